/*
 * A callback interface that receives message text tagged with a severity level.
 */
package za.co.tellalix.mlm.app.wizards.factoryTester.lhaTester;

interface DbMessageHandler {

	void onMessage(Level level, String msg);

}
