/*
 * Static state shared by the tester: database, parsed code, retest flag, flasher and temporary
 * code-file paths.
 */
package za.co.tellalix.mlm.app.wizards.factoryTester.lhaTester;

public class Tester {
	public static DataBase db;
	public static Code code;
	public static boolean retest;
	public static final String cmdFlasher = "C:\\apps\\MSP430Flasher\\MSP430Flasher.exe";

	public static final String CODE_FILE_PATH = System.getProperty("java.io.tmpdir") + "\\code.txt";
}
