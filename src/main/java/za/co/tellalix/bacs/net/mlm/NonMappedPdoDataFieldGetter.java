/*
 * Fetches a field's value by its name, typed as whatever the caller assigns the result to.
 */
package za.co.tellalix.bacs.net.mlm;

public interface NonMappedPdoDataFieldGetter
{
	<T extends Object> T getFieldValueForNonMappedPdoData(String fieldName);
}
