/*
 * Checks McuFirmwareUpgrader's version test against firmware files on disk, for devices reached
 * over UDP and for addresses built with DeviceAddress(true). One shared upgrader is reused
 * throughout. Each case sets the device address, then the firmware file, then calls
 * isValidUpdateVersion with a shared Ref and compares the result with true, false or null. The
 * results depend on the files under firmwareLoction and on the devices answering at the given
 * hosts, so the test only passes in that environment.
 */
package za.co.tellalix.bacs.net.mlm;

import static org.junit.Assert.assertEquals;

import java.util.logging.Level;

import org.junit.BeforeClass;
import org.junit.Test;

import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.NotRun;
import za.co.tellalix.tools.Ref;

public class McuFirmwareUpgraderTest {

	/**
	 * A single instance is reused by every case, so each case must set both the address and the
	 * file before checking, or it would carry over the previous case's settings.
	 */
	McuFirmwareUpgrader mfu=new McuFirmwareUpgrader();
	/**
	 * Folder prefix joined to each file name by plain concatenation, so it must end with a
	 * separator.
	 */
	String firmwareLoction ="C:\\Users\\test.user\\Documents\\Mlm1\\Firmware\\";
	@BeforeClass
	public static void init(){
		LharLogger.setup(Level.WARNING, null, null,false);
	}	
	
	@Test
	public void isValidUpdateVersionTestShouldWork()
	{
		
		// The same Ref is handed to every check below, and its contents are never asserted.
		final Ref<String> outputMsg=new Ref<String>(null);
        // go() is called as soon as the anonymous object is built, so these UDP cases run in the
        // order written.
        new NotRun(){ void go() {
        	DeviceAddress deviceAddress=null;
        	deviceAddress=new DeviceAddress(ConnectionType.UDP,"192.168.0.141",5000);
        	mfu.setDeviceAddress(deviceAddress);
        	mfu.setMcuFirmwareUpdateFile(firmwareLoction+"BW2011-V06.06K.mcu");		
        	assertEquals("UDP connection disk 6.06k and mcu 6.08k valid must be true",true, mfu.isValidUpdateVersion(outputMsg));
        	deviceAddress=new DeviceAddress(ConnectionType.UDP,"192.168.0.140",5000);
        	mfu.setDeviceAddress(deviceAddress);
        	mfu.setMcuFirmwareUpdateFile(firmwareLoction+"BW2011-V6.08K.mcu");		
        	assertEquals("UDP connection disk 6.08k and mcu 6.06k valid must be true",true, mfu.isValidUpdateVersion(outputMsg));
        	deviceAddress=new DeviceAddress(ConnectionType.UDP,"192.168.0.144",5000);
        	mfu.setDeviceAddress(deviceAddress);
        	mfu.setMcuFirmwareUpdateFile(firmwareLoction+"BW2011_V05.10B.mcu");		
        	assertEquals("UDP connection disk 5.10B and mcu 5.14B valid must be true",true, mfu.isValidUpdateVersion(outputMsg));
        	deviceAddress=new DeviceAddress(ConnectionType.UDP,"192.168.0.144",5000);
        	mfu.setDeviceAddress(deviceAddress);
        	mfu.setMcuFirmwareUpdateFile(firmwareLoction+"BW2011-V05.17B.mcu");		
        	assertEquals("UDP connection disk 5.17B and mcu 5.14B valid must be true",true, mfu.isValidUpdateVersion(outputMsg));
        	deviceAddress=new DeviceAddress(ConnectionType.UDP,"192.168.0.170",5000);
        	mfu.setDeviceAddress(deviceAddress);
        	mfu.setMcuFirmwareUpdateFile(firmwareLoction+"BW2011-V05.17M.mcu");		
        	assertEquals("MSTP connection disk 5.17M and mcu 6.06K valid must be false",false, mfu.isValidUpdateVersion(outputMsg));
        	deviceAddress=new DeviceAddress(ConnectionType.UDP,"192.168.0.144",5000);
        	mfu.setDeviceAddress(deviceAddress);
        	mfu.setMcuFirmwareUpdateFile(firmwareLoction+"BW2011-V6.01B.mcu");		
        	assertEquals("MSTP connection disk 6.01B and mcu 5.14B valid must be false",false, mfu.isValidUpdateVersion(outputMsg));
        	deviceAddress=new DeviceAddress(ConnectionType.UDP,"192.168.0.142",5000);
        	mfu.setDeviceAddress(deviceAddress);
        	mfu.setMcuFirmwareUpdateFile(firmwareLoction+"BW2011-V05.17B.mcu");		
        	// The expected value here is null, so isValidUpdateVersion's result must be a type
        	// that allows null, and assertEquals compares it with equals.
        	assertEquals("UDP connection disk 5.17B and mcu ? valid must be null",null, mfu.isValidUpdateVersion(outputMsg));
        	
        }}.go();

        new NotRun(){ void go() {
        	DeviceAddress deviceAddress=null;
        	// Built with the boolean constructor rather than a host and port; all three cases in
        	// this block expect false.
        	deviceAddress=new DeviceAddress(true);
        	mfu.setDeviceAddress(deviceAddress);
        	mfu.setMcuFirmwareUpdateFile(firmwareLoction+"BW2011-V06.06K.mcu");		
        	assertEquals("MSTP connection disk 6.06k and mcu 6.08k valid must be false",false, mfu.isValidUpdateVersion(outputMsg));
        	deviceAddress=new DeviceAddress(true);
        	mfu.setDeviceAddress(deviceAddress);
        	mfu.setMcuFirmwareUpdateFile(firmwareLoction+"BW2011-V06.06M.mcu");		
        	assertEquals("MSTP connection disk 6.06M and mcu 6.08k valid must be false",false, mfu.isValidUpdateVersion(outputMsg));
        	deviceAddress=new DeviceAddress(true);
        	mfu.setDeviceAddress(deviceAddress);
        	mfu.setMcuFirmwareUpdateFile(firmwareLoction+"BW2011-V05.17T.mcu");		
        	assertEquals("MSTP connection disk 05.17T and mcu 6.08k valid must be false",false, mfu.isValidUpdateVersion(outputMsg));
        }}.go();
        
       

	}
	
}
