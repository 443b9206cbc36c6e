package za.co.tellalix.bacs.net.mlm;

/**
 * enum for connection types
 * MSTP (Master Slave Token Passing)
 * SIM - simulation
 */
public enum ConnectionType {
    /**
     * DeviceAddress ignores the port only for USB and MSTP; every other type keeps it.
     */
    UDP,
    USB,
    TCP,
    MSTP,
    SIM,
    RMI,
    DEFAULT;
}
