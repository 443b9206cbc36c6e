/*
 * Two named view modes, Basic and Project, carrying no data or behaviour.
 */
package za.co.tellalix.mlm.app.services;

public enum View {
	Basic,
	Project,
}
