/*
 * Declares a public class that has no fields, constructors or methods.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

public class GroupUpdater
{
		
}
