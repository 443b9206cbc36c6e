/*
 * A plain mutable record that pairs a typed value with two integer indices.
 */
package za.co.tellalix.mlm.app.wizards.factoryTester.Compact;

public class FieldCompact<T> {
	public int sdoIndex;
	public int fieldIndex;
	public T value;
}
