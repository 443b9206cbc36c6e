package za.co.tellalix.bacs.net.mlm;

import java.util.Objects;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import za.co.tellalix.tools.LharIp;

/**
 * For each device we need an address given the connection type
 * if the connection type is USB then the address is the usb serial number
 * if the connection type is UDP/TCP then the address is an ip address
 * For UDP/TCP then we also need the port number!
 * For USB then we do not need a port.
 */
@XmlRootElement
public class DeviceAddress {
    @XmlElement(required=true)
    private String address; // tcp/udp - ip addr, usb - usb serial number
    @XmlElement(required=true)
    private int port; // 4/5 digit number for tcp/udp - value ignored for USB

    public static final int PORT_IGNORE = -1; // used for USB connections
    public ConnectionType connectionType;

    /**
     * JAXB needs this no-argument constructor. Fields that unmarshalling leaves unset keep these
     * UDP defaults.
     */
    public DeviceAddress() {
        address = "192.168.0.140";
        port = 5000;
        connectionType = ConnectionType.UDP;
    }

    public DeviceAddress(ConnectionType ct, String add, int port) { //for UDP and TCP which have 4/5 digit port numbers
        connectionType = ct;
        address = add;
        this.port = port;
        // USB and MSTP always get PORT_IGNORE, whatever port the caller passes, so equals never
        // compares their ports.
        if (connectionType==ConnectionType.USB | connectionType==ConnectionType.MSTP) this.port = PORT_IGNORE;
    }

    public DeviceAddress(ConnectionType ct, String add, String port) { // passing the port as string
        // Throws NumberFormatException unless port parses as a decimal int, e.g. "5000" gives
        // 5000.
        this(ct, add, Integer.parseInt(port));
        if (connectionType==ConnectionType.USB | connectionType==ConnectionType.MSTP) this.port = PORT_IGNORE;
    }

    public DeviceAddress(String usbSerialNumber) { // USB connection type
        this.connectionType = ConnectionType.USB;
        this.address = usbSerialNumber;
        this.port = PORT_IGNORE;
    }

    /**
     * The flag's value is never read. Any call builds an MSTP address with an empty address.
     */
    public DeviceAddress(boolean makeMstpConnection) { // MSTP connection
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
        port = Integer.parseInt(sport);
    }

    /**
     * returns the connection type followed by the device's address
     * @return full ip address with port number as a string
     * or
     * the usb serial number
     */
    public String getFullAddress() {
        String result = "";
        if (connectionType == ConnectionType.UDP || connectionType == ConnectionType.TCP) {
            result = address + ":" + port;
        } else if (connectionType == ConnectionType.USB) {
            result = address;
        } else if (connectionType == ConnectionType.MSTP) {
            result = "USB";
        }
        return connectionType + "-" + result;
    }

    @Override
    public String toString() {
        return getFullAddress();
    }

    @Override
    public int hashCode() {
        return Objects.hash(connectionType, address);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DeviceAddress) {
            DeviceAddress mca = (DeviceAddress) obj;
            boolean contypeEqual = this.connectionType == mca.connectionType;
            boolean addrEqual = this.address.equals(mca.address);
            boolean portEqual = true; // true for USB and MSTP connection types
            // Ports are compared only when both types match and use ports. USB and MSTP match on
            // type and address alone.
            if (contypeEqual && connectionType != ConnectionType.USB && connectionType != ConnectionType.MSTP) {
                portEqual = this.port == mca.port; // if its an ip connection then the port needs to be equal too
            }
            if (contypeEqual && addrEqual && portEqual) {
                return true;
            }
        }
        return false;
    }

    /**
     * checks if the device has some valid settings
     *
     * @return true if valid, false if not
     */
    public boolean isValid() {
        boolean result = false;
        // A null address throws NullPointerException here.
        if (!address.isEmpty()) {
            if (connectionType == ConnectionType.UDP | connectionType == ConnectionType.TCP) {
                // Only UDP and TCP need a positive port and an address LharIp.validIP accepts. Any
                // other non-empty address passes.
                if (port > 0 && LharIp.validIP(address)) {
                    result = true;
                }
            } else {
                result = true;
            }
        }
        // MSTP is always valid, even with the empty address its constructor sets.
        if (connectionType == ConnectionType.MSTP) {
            result = true;
        }
        return result;
    }

    /**
     * Returns -1 for SIM, RMI and DEFAULT.
     */
    public int getMaxChannels() {
        int maxChannels = -1;
        switch (connectionType) {
            case UDP:
                maxChannels = 4;
                break;
            case TCP:
                maxChannels = 4;
                break;
            case USB:
                maxChannels = 1;
                break;
            case MSTP:
                maxChannels = 4;
                break;
            default:
                maxChannels = -1;
        }
        return maxChannels;
    }

    /**
     * method To Set the address
     *
     * @param add the new address
     */
    public void sextAddress(String add) {
        address = add;
    }

    @Override
    public DeviceAddress clone() {
        // Goes through the three-argument constructor, so USB and MSTP copies get PORT_IGNORE
        // regardless of the source port.
        DeviceAddress da = new DeviceAddress(connectionType, "" + address, port);
        return da;
    }

    public boolean isEthernetConnection() {
        // Every type other than USB and MSTP counts as Ethernet, including SIM, RMI and DEFAULT.
        if (connectionType != ConnectionType.USB && connectionType != ConnectionType.MSTP) {
            return true;
        }
        return false;
    }
    
    public String getIpWithPort() {
        // Appends the port for every type, so a USB address gives "serial:-1".
        String ipWithPort=address+":"+port;
        return ipWithPort;
    
    }
}
