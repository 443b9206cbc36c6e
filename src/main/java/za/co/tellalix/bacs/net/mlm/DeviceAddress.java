/*
 * Describes where a device is reached: a connection type, an address string and a port, read and
 * written by JAXB. The constructors force the port to PORT_IGNORE for USB and MSTP. equals,
 * isValid, getFullAddress and getMaxChannels branch on the type in a similar way, treating UDP and
 * TCP as an IP plus a port. A default instance is UDP with a fixed IP and port 5000.
 */
package za.co.tellalix.bacs.net.mlm;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import za.co.tellalix.tools.LharFormatChecker;
import za.co.tellalix.tools.LharIp;

@XmlRootElement
public class DeviceAddress // Address could be IP address, USB address, or some
							// other address
{

	@XmlElement(required = true)
	public String address = "192.168.0.140";
	@XmlElement(required = true)
	public int port = 5000;
	public final static int PORT_IGNORE = -1;
	public ConnectionType connectionType = ConnectionType.UDP;

	public DeviceAddress() {
	}

	public DeviceAddress(ConnectionType connectionType, String address, int port) {
		super();
		this.connectionType = connectionType;
		this.address = address;
		this.port = port;

		// USB and MSTP carry no port, so any port given is replaced by -1; for example, (USB,
		// serial, 5000) stores port -1.
		if ((connectionType == ConnectionType.USB) || (connectionType == ConnectionType.MSTP)) // #todo
																								// #eh:
																								// When
																								// USB
																								// ip
																								// connections
																								// are
																								// considered
																								// then
																								// this
																								// will
																								// have
																								// to
																								// go
			this.port = PORT_IGNORE;

		// This is because when you add a USB entry it has no port
	}

	public DeviceAddress(ConnectionType connectionType, String address, String port) {
		// Integer.parseInt runs even for USB and MSTP, so the port string must still be numeric or
		// NumberFormatException is thrown before the port is reset.
		this(connectionType, address, Integer.parseInt(port));

		if ((connectionType == ConnectionType.USB) || (connectionType == ConnectionType.MSTP)) // #todo
																								// #eh:
																								// When
																								// USB
																								// ip
																								// connections
																								// are
																								// considered
																								// then
																								// this
																								// will
																								// have
																								// to
																								// go
			this.port = PORT_IGNORE;
	}

	public DeviceAddress(String usbSerialNumber) {
		this.connectionType = ConnectionType.USB;
		this.address = usbSerialNumber;
		this.port = PORT_IGNORE;

	}

	/**
	 * The flag's value is never read; every call makes an MSTP address with an empty address and
	 * no port.
	 */
	public DeviceAddress(boolean makeMstpConnection) {
		this.connectionType = ConnectionType.MSTP;
		this.address = "";
		this.port = PORT_IGNORE;

	}

	public String getAddress() {
		return address;
	}

	public int getPort() {
		return port;
	}

	public String getPortStr() {
		return "" + port;
	}

	public void setPortFromStr(String sport) {
		this.port = Integer.parseInt(sport);
	}

	public String getFullAddress() {
		String result = "";

		if ((connectionType == ConnectionType.UDP) || (connectionType == ConnectionType.TCP)) {
			result = address + ":" + port;
		}

		else if (connectionType == ConnectionType.USB) {
			result = address;
		} 
		else if (connectionType == ConnectionType.MSTP) {
			result = "USB";
		}

		return connectionType + "-" + result;
	}

	@Override
	public String toString() {

		return getFullAddress();
	}

	@Override
	public boolean equals(Object obj) {
		

		int i = 5;
		
		if (obj instanceof DeviceAddress)
		{
			DeviceAddress mca = (DeviceAddress) obj;
			
			boolean contypeEqual = connectionType == mca.connectionType;
			// The address must be non-null, because equals is called on it.
			boolean addrEqual = address.equals(mca.address);
			boolean portEqual = true;
			
			// Ports count only for types other than USB and MSTP; for example, two USB addresses
			// with the same serial are equal whatever their ports.
			if(contypeEqual && (connectionType != ConnectionType.USB) && (connectionType != ConnectionType.MSTP))
				portEqual = port == mca.port;

			if (contypeEqual && addrEqual && portEqual)

				return true;
		}
		return false;
	}

	public boolean isValid() {
		boolean result = false;

		// An empty address fails for every type except MSTP, which the check below always passes;
		// DEFAULT always fails, even when the branch above set true.
		if (!address.isEmpty()) {

			if ((connectionType == ConnectionType.UDP) || (connectionType == ConnectionType.TCP)) {
				if ((port > 0)) {
					if (LharIp.validIP(address))
						result = true;
				}
			}

			else if (connectionType == ConnectionType.USB) {
				// A USB address must pass LharFormatChecker.isNumeric with 8 as the second
				// argument.
				result = LharFormatChecker.isNumeric(address, 8);
			} else { // Could be other types, so make assumption that its ok
				result = true;
			}
		}

		if (connectionType == ConnectionType.MSTP)
			result = true;
		else if (connectionType == ConnectionType.DEFAULT)
			result = false;

		return result;
	}

	public int getMaxChannels() {

		int maxChannels = -1;

		// MSTP, TCP and UDP report 4 channels, USB reports 1, and DEFAULT reports -1.
		switch (connectionType) {

		case MSTP:
		case TCP:
		case UDP:
			maxChannels = 4;
			break;
		case USB:
			maxChannels = 1;
			break;
		default:
			maxChannels = -1;
			break;
		}

		return maxChannels;
	}

	public void sextAddress(String address) {
		this.address = address;
	}

	@Override
	public DeviceAddress clone() {

		// The copy goes through the three-argument constructor, so a USB or MSTP copy gets port -1
		// whatever port the source held.
		DeviceAddress da = new DeviceAddress(connectionType, new String(address), port);

		return da;
	}

	public boolean isEthernetConnection() {
		// Any type other than USB or MSTP counts as Ethernet, including DEFAULT.
		if ((connectionType != ConnectionType.USB) && (connectionType != ConnectionType.MSTP)) {
			return true;
		}
		return false;
	}

	public boolean isUsbBoxConnection() {

		if (connectionType == ConnectionType.USB)
			return true;

		return false;
	}

	public String getIpWithPort() {
		// There is no type check here, so a USB address yields the serial followed by ":-1".
		String str = address + ":" + port;
		return str;
	}

	public String toReflectString() {
		return getFullAddress();
	}
}
