/*
 * Holds the settings for one factory test run as public fields with defaults. The node type, its
 * type code number and the database scheme name are all derived from productCode. checkSerialValid
 * first requires eight digits, then applies a per-product range to digits five to eight, and
 * reports the reason through the Ref argument. toString lists the public field values by
 * reflection, and clone returns a shallow copy.
 */
package za.co.tellalix.mlm.app.wizards.factoryTester;

import javax.xml.bind.annotation.XmlTransient;

import za.co.tellalix.tools.LharAnnoObjectEditorInfo;
import za.co.tellalix.tools.Ref;

public class LhaTestObject implements Cloneable {
  public String serialNumber = "17070726";
  public String operator = "John Doe";
  public za.co.tellalix.bacs.net.mlm.NodeType.ProductCode productCode = za.co.tellalix.bacs.net.mlm.NodeType.ProductCode.BT2711;
  public int hwVersion = 55;
  @LharAnnoObjectEditorInfo(editType = LharAnnoObjectEditorInfo.EditType.FILE)
  public String firmwareUpdateFile = "Q:\\prog\\mlm\\BT\\DiffuserController_V_06_14.txt";
  public boolean sendReset = false;
  public boolean flash = false;
  public boolean extraVerifyFlash = true;
  public boolean runTester = true;
  public boolean writeSerial = false;
  public boolean blowFuse = false;
  public boolean extraVerifyBlowFuse = true;
  public String dbServer = "//tester-desk.example/";

  public za.co.tellalix.bacs.net.mlm.NodeType.NodeTypes getNodeType() {
    return za.co.tellalix.bacs.net.mlm.NodeType.getNodeTypeFromProductCode(productCode);
  }

  /**
   * Only the BU21 and BU22 product codes need calibration first.
   */
  public boolean isCalibrationFirstRequired() {
    return productCode == za.co.tellalix.bacs.net.mlm.NodeType.ProductCode.BU21
        || productCode == za.co.tellalix.bacs.net.mlm.NodeType.ProductCode.BU22;
  }

  public String getDbScheme() {
    // The scheme is the first two characters of the product code name in lower case, so BT2711
    // gives "bt". A name shorter than two characters would throw.
    return productCode.toString().substring(0, 2).toLowerCase();
  }

  public int getNodeTypeInt() {
    return za.co.tellalix.bacs.net.mlm.NodeType.getTypeCodeNumber(getNodeType());
  }

  private boolean isReTest;

  public void setReTest(boolean isReTest) {
    this.isReTest = isReTest;
  }

  public String getHwVersionStr() {
    return hwVersion + "";
  }

  @XmlTransient
  public boolean dataBaseConnected = true;

  public boolean ignoreSerialCheck = false;

  @Override
  public String toString() {
    // getFields returns only public fields, so the private isReTest is left out. Each value is
    // followed by a space, so a non-empty result ends with one.
    java.lang.reflect.Field[] fs = LhaTestObject.class.getFields();

    String ret = "";
    for (int i = 0; i < fs.length; i++) {
      try {
        ret += fs[i].get(this) + " ";
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      }
    }

    return ret;
  }

  @Override
  public Object clone() {
    try {
      // Object.clone copies each field's value, so reference fields end up shared between the copy
      // and the original.
      return (LhaTestObject) super.clone();
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
    }
    return null;
  }

  private String validateSerialAccordingToType() {
    // This takes digits five to eight as a number. For "17070726" that is "0726", which gives 726.
    // The caller must already have checked for eight digits, otherwise substring or parseInt
    // throws.
    int serialSubString = Integer.parseInt(serialNumber.substring(4, 8));
    
    switch (productCode) {
      case BU20:
        if (serialSubString >= 9000 && serialSubString <= 9999)
          return null;
        else
          return "AP serial must be between NNNN9000 and NNNN9999";
      case BU21:
        if (serialSubString >= 0 && serialSubString <= 4999)
          return null;
        else
          return "Wireless Wallstat serial must be between NNNN0000 and NNNN4999";
      case BU22:
        if (serialSubString >= 5000 && serialSubString <= 8999)
          return null;
        else
          return "POD serial must be between NNNN5000 and NNNN8999";

      // Product codes other than BU20, BU21 and BU22 accept any eight-digit serial.
      default:
        return null; // No restriction
    }
  }

  /**
   * The Ref is always written: null when the serial is valid, and a message otherwise. A null
   * serialNumber throws.
   */
  public boolean checkSerialValid(Ref<String> invalidDescription) {
    boolean allDigits = false;
    if (serialNumber.length() == 8) {
      int i;
      for (i = 0; i < 8; i++) {
        if (!Character.isDigit(serialNumber.charAt(i)))
          break;
      }

      // The loop reaches 8 only when no non-digit caused an early break.
      if (i == 8)
        allDigits = true;
    }

    boolean ret;
    if (allDigits) {
      String errorString = validateSerialAccordingToType();
      invalidDescription.set(errorString);
      ret = errorString == null;

    } else {
      invalidDescription.set("Invalid serial number.  Length must be 8 and only digits.");
      ret = false;
    }
    return ret;
  }

}
