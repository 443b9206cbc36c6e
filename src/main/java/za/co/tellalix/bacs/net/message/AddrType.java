/*
 * Enumerates five address categories, with Unknown declared first.
 */
package za.co.tellalix.bacs.net.message;

public enum AddrType {
	Unknown,
	Single,
	All,
	Zone,
	DiffType;
}
