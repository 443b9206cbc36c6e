/*
 * Bundles one named graph view: a set of per-device-type selection objects, chart attributes
 * holding the name, and the active flag that TrendData reads. generateDefault builds the starting
 * view with a few series switched on.
 */
package za.co.tellalix.mlm.app.services.trend;

import java.io.IOException;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlRootElement;

import za.co.tellalix.tools.LharXmlSerializer;

@XmlRootElement
public class TrendViewConfiguration implements Cloneable{
	public ChartViewAttributes chartViewAttributes=new ChartViewAttributes();
	public Heater heater =new Heater();
	public Disk disk=new Disk();
	public Temperature temp=new Temperature();
	public Occupancy occupancy=new Occupancy();
	public Overridden override=new Overridden();
	public Flow flow=new Flow();
	public LightSwitch lightSwitch=new LightSwitch();
	public Pcd pcd=new Pcd();
	public AccessPoint accessPoint=new AccessPoint();
	public RfWallStat rfWallStat=new RfWallStat();
	public Ventilation ventilation =new Ventilation();
	public FanCoil fanCoil =new FanCoil();
	public boolean isActive;
	public TrendViewConfiguration(){
	}
	public String toString(){
		return chartViewAttributes.getName();
	}
	@Override
	public TrendViewConfiguration clone() {
		try {
			return LharXmlSerializer.cloneUsingMemory(TrendViewConfiguration.class, this);
		} catch (JAXBException | IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	public String getName(){
		return this.chartViewAttributes.getName();
	}
	/**
	 * Named Default, with isDiffHeaterOut, isDiffMotorPos and the temperature sense, setpoint and
	 * change-over flags on; all other flags keep their field defaults.
	 */
	public static TrendViewConfiguration generateDefault(){
		TrendViewConfiguration trendViewConfiguration=new TrendViewConfiguration();
		trendViewConfiguration.chartViewAttributes.setName("Default");
		trendViewConfiguration.heater.isDiffHeaterOut=true;
		trendViewConfiguration.disk.isDiffMotorPos=true;
		trendViewConfiguration.temp.setTempChangeOver(true);
		trendViewConfiguration.temp.setTempSense(true);
		trendViewConfiguration.temp.setTempSetpoint(true);
		return trendViewConfiguration;
	}
}
