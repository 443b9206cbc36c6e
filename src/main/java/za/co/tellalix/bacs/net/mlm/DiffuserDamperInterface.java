/*
 * Exposes a diffuser's numeric type and its neck size as text.
 */
package za.co.tellalix.bacs.net.mlm;

public interface DiffuserDamperInterface {

	int getDiffuserType();
	String getNeckSize();

}
