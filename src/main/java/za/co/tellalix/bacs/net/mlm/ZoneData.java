/*
 * Holds one zone's readings and its motor, heat and occupancy values as plain fields, each with a
 * getter and setter, plus a toString that prints them all on one line. Setters store exactly what
 * they are given, with no checks or conversion.
 */
package za.co.tellalix.bacs.net.mlm;

public class ZoneData {
private int zone;
private String serial;
private double temp;
private double tempCO;
private double setpoint;
private double pdodeadband;
private int command;
private int motorgoto;
private int motormax;
private int motormin;
private int motorpos;
private int heatout;
private int heatmax;
private int motorstatus;
private int occcount;
private int backoffbits;
private int currunoccdelayy;
private int currunoccdelayx;
 /**
  * The motor and heat fields, which are not set here, start at Java's default 0 like the ones set
  * explicitly; serial starts as an empty string rather than null.
  */
 public ZoneData(int zn) {
	zone = zn;
	serial = "";
	temp = 0;
	tempCO = 0;
	setpoint = 0;
	pdodeadband = 0;
	command = 0;
	occcount = 0;
	backoffbits = 0;
	currunoccdelayy = 0;
	currunoccdelayx = 0;
}
/**
 * The serial, temperature, setpoint, deadband and command accessors lock on the object; the motor,
 * heat, occupancy and delay accessors further down do not.
 */
public synchronized String getSerial() { return serial;}
public synchronized void setSerial(String srl) { serial = srl; }
public synchronized void setTemp(double tmp) { temp = tmp;}
public synchronized double getTemp() { return temp;}
public synchronized void setTempCO(double co) { tempCO = co;}
public synchronized double getTempCO() { return tempCO;}
public synchronized void setSetpoint(double sp) { setpoint = sp;}
public synchronized double getSetpoint() { return setpoint;}
public synchronized void setPdoDeadband(double db) { pdodeadband = db;}
public synchronized double getPdoDeadband() { return pdodeadband;}
public synchronized void setCommand(int cmd) { command = cmd;}
/**
 * Command is stored as an int and returned widened to double, so a set of 3 reads back as 3.0.
 */
public synchronized double getCommand() { return command;}

public  int getMotorGoto() { return motorgoto; }
public  void setMotorGoto(int mg) { motorgoto = mg; }

public  int getMotorMax() { return motormax; }
public  void setMotorMax(int mmax) { motormax = mmax; }

public  int getMotorMin() { return motormin; }
public  void setMotorMin(int mmin) { motormin = mmin; }

public  int getMotorPos() { return motorpos; }
public  void setMotorPos(int mpos) { motorpos = mpos; }

public  int getHeatOut() { return heatout; }
public  void setHeatOut(int htout) { heatout = htout; }

public  int getHeatMax() { return heatmax; }
public  void setHeatMax(int htmax) { heatmax = htmax; }

public  int getStatus() { return motorstatus; }
public  void setStatus(int mstatus) { motorstatus = mstatus; }

public  int getOccCount() { return occcount; }
public  void setOccCount(int count) { occcount = count; }

public  int getBackoffBits() { return backoffbits; }
public  void setBackoffBits(int bobits) { backoffbits = bobits; }


public  int getCurrUnOccDelayX() { return currunoccdelayx; }
public  void setCurrUnOccDelayX(int currUnOccDelayX) { currunoccdelayx = currUnOccDelayX; }
public  int getCurrUnOccDelayY() { return currunoccdelayy; }
public  void setCurrUnOccDelayY(int currUnOccDelayY) { currunoccdelayy = currUnOccDelayY; }

/**
 * Labels follow field order, except that the delays print x before y and backoffbits appears under
 * OccBits; serial is not printed.
 */
public String toString() {
	String s = "Zone " + zone + " ";
	s += "Temp " + temp + " ";
	s += "CO " + tempCO + " ";
	s += "SP " + setpoint + " ";
	s += "DB " + pdodeadband + " ";
	s += "CMD " + command + " ";
	s += "MTGoto " + motorgoto + " ";
	s += "MTMax " + motormax + " ";
	s += "MTMin " + motormin + " ";
	s += "MTPos " + motorpos + " ";
	s += "HTMax " + heatmax + " ";
	s += "HTOut " + heatout + " ";
	s += "MTStatus " + motorstatus+ " ";
	s += "OccCount " + occcount+ " ";
	s += "OccBits " + backoffbits+ " ";
	s += "CccDelayx " + currunoccdelayx+ " ";
	s += "OccDelayy " + currunoccdelayy;
	return s;
	
}
}
