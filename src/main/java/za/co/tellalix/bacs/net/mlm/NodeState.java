/*
 * Extends LharState with two public request flags, both starting false.
 */
package za.co.tellalix.bacs.net.mlm;

import za.co.tellalix.tools.LharState;

public class NodeState extends LharState<NodeState> {

    public boolean requesting = false;
    public boolean requested = false;

}
