/*
 * Holds general application settings saved as an XML root element, through public fields and
 * getter/setter pairs that JAXB maps. A copy is made through the project's XML serializer, and a
 * static helper turns a flow unit label into the FlowUnit enum.
 */
package za.co.tellalix.mlm.app.services.settings;

import java.io.IOException;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import za.co.tellalix.tools.LharSystemProperty;
import za.co.tellalix.tools.LharXmlSerializer;

@XmlRootElement
public class Other implements Cloneable {
    /**
     * Matches labels exactly and case-sensitively: "m3/h" gives CubicMetersPerHour, while "cfm" or
     * any unknown text falls back to LitersPerSecond. A null argument throws NullPointerException,
     * because a string switch calls hashCode on its value.
     */
    public static FlowUnit getFlowUnitFromString(String flowUnitAsString) {
        switch (flowUnitAsString) {
            case "l/s":
                return FlowUnit.LitersPerSecond;
            case "m3/h":
                return FlowUnit.CubicMetersPerHour;
            case "CFM":
                return FlowUnit.CubicFeetPerMinute;
            default:
                return FlowUnit.LitersPerSecond;
        }
    }

    public Other() {
    }

    public String getIpSubnet() {
        return IpSubnet;
    }

    public void setIpSubnet(String ipSubnet) {
        IpSubnet = ipSubnet;
    }

    /**
     * The default is a three-octet prefix ending in a dot rather than a full address.
     */
    private String IpSubnet = "192.168.0.";
    private boolean reconnectAutomatically = false;

    public String testerLastJobNumber = "";
    public String testerLastOperator = "";
    public String testerLastSelectedTestName = "";
    public int testerLastNumberOfConnectedNodes = 1;
    public String testerLastSelectedNodeTypePath;

    public boolean startWithPreviouseProject = false;
    public boolean neverShowFlowHintDialogAgain = false;

    /**
     * XmlTransient keeps this flag out of the XML, so it lasts only for the running object. It
     * comes back false after loading, or after any copy that round-trips through XML.
     */
    @XmlTransient
    public boolean neverShowFlowCheckProblem = false;
    public boolean hasFixedFpingPacketSize = false;

    private boolean pingFailureBeepEnabled = false;

    private LharSystemProperty.DecimalSymbolOption decimalSymbol = LharSystemProperty.DecimalSymbolOption.Default;
    private FlowUnit flowUnit = FlowUnit.LitersPerSecond;
    private boolean showPressureDecimal = false;
    private int heightAboveSeaLevelInMeters = 1;

    /**
     * Defaults are five retries, a 1000 ms ping interval and an offset of 10; the setters below
     * store any int without range checks.
     */
    private int firmwareAutoUpgradeMcuRetryCount = 5;
    private int networkDiagnosticsPingIntervalMs = 1000;
    private int fanCoilMultiZoneAvgDiskMinOffset = 10;

    /**
     * Copies through LharXmlSerializer instead of Object.clone, so only what that serializer
     * writes carries over. On JAXBException or IOException the stack trace is printed and null is
     * returned, so callers must handle a null copy.
     */
    @Override
    public Other clone() {
        try {
            return LharXmlSerializer.cloneUsingMemory(Other.class, this);
        } catch (JAXBException | IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean isPingFailureBeepEnabled() {
        return pingFailureBeepEnabled;
    }

    public void setPingFailureBeepEnabled(boolean pingFailureBeepEnabled) {
        this.pingFailureBeepEnabled = pingFailureBeepEnabled;
    }

    public LharSystemProperty.DecimalSymbolOption getDecimalSymbol() {
        return decimalSymbol;
    }

    public void setDecimalSymbol(LharSystemProperty.DecimalSymbolOption decimalSymbol) {
        this.decimalSymbol = decimalSymbol;
    }

    public FlowUnit getFlowUnit() {
        return flowUnit;
    }

    public void setFlowUnit(FlowUnit flowUnit) {
        this.flowUnit = flowUnit;
    }

    public int getHeightAboveSeaLevelInMeters() {
        return heightAboveSeaLevelInMeters;
    }

    public void setHeightAboveSeaLevelInMeters(int heightAboveSeaLevelInMeters) {
        this.heightAboveSeaLevelInMeters = heightAboveSeaLevelInMeters;
    }

    public boolean isShowPressureDecimal() {
        return showPressureDecimal;
    }

    public void setShowPressureDecimal(boolean showPressureDecimal) {
        this.showPressureDecimal = showPressureDecimal;
    }

    public int getFirmwareAutoUpgradeMcuRetryCount() {
        return firmwareAutoUpgradeMcuRetryCount;
    }

    public void setFirmwareAutoUpgradeMcuRetryCount(int firmwareAutoUpgradeMcuRetryCount) {
        this.firmwareAutoUpgradeMcuRetryCount = firmwareAutoUpgradeMcuRetryCount;
    }

    public int getNetworkDiagnosticsPingIntervalMs() {
        return networkDiagnosticsPingIntervalMs;
    }

    public void setNetworkDiagnosticsPingIntervalMs(int networkDiagnosticsPingIntervalMs) {
        this.networkDiagnosticsPingIntervalMs = networkDiagnosticsPingIntervalMs;
    }

    public int getFanCoilMultiZoneAvgDiskMinOffset() {
        return fanCoilMultiZoneAvgDiskMinOffset;
    }

    public void setFanCoilMultiZoneAvgDiskMinOffset(int fanCoilMultiZoneAvgDiskMinOffset) {
        this.fanCoilMultiZoneAvgDiskMinOffset = fanCoilMultiZoneAvgDiskMinOffset;
    }

    /**
     * The three units recognised by getFlowUnitFromString; LitersPerSecond is both the field
     * default and the fallback for unknown labels.
     */
    public enum FlowUnit {LitersPerSecond, CubicMetersPerHour, CubicFeetPerMinute}
}
