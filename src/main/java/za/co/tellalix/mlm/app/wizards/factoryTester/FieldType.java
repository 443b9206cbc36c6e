/*
 * Defines FieldType as a self-typed LharState subclass carrying one boolean flag.
 */
package za.co.tellalix.mlm.app.wizards.factoryTester;

import za.co.tellalix.tools.LharState;

public class FieldType extends LharState<FieldType> {
    /**
     * Public and mutable; it starts false until a caller sets it.
     */
    public boolean isXlsParemter;
}
