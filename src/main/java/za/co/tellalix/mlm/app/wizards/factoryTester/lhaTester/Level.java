/*
 * The three severity levels passed to DbMessageHandler: Info, Warn and Error.
 */
package za.co.tellalix.mlm.app.wizards.factoryTester.lhaTester;

enum Level {
	Info, Warn, Error
}
