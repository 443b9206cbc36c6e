package za.co.tellalix.bacs.net.mlm;

import java.util.ArrayList;
import java.util.Vector;
import javax.xml.bind.annotation.XmlAccessOrder;
import javax.xml.bind.annotation.XmlAccessorOrder;
import javax.xml.bind.annotation.XmlRootElement;
import za.co.tellalix.bacs.net.data.FanCoilPdo2;
import za.co.tellalix.bacs.net.event.ConnectionStateListener;
import za.co.tellalix.bacs.net.message.McCommsManager;
import za.co.tellalix.tools.Worker;
import za.co.tellalix.tools.r;

/**
 * JAXB writes this class's properties in alphabetical order.
 */
@XmlAccessorOrder(XmlAccessOrder.ALPHABETICAL)
@XmlRootElement
public class MasterController  extends Worker 
		implements Channel.ChannelUpdateEventListener, 
		Channel.ChannelRequestEventListener, 
		McCommsManager.McCommsUpdateEventListener, 
		ConnectionStateListener 
		{

	public void doCO2ComfortChecksAndEnableCO2(Integer occupancyDelay1,
			Integer occupancyDelay2,
			r<String> errorStr,
			ArrayList<Zone> z,
			r<Boolean> foundNodeTypeZero,
			Boolean enableCo2WithoutOccupancy,
			r<Boolean> refStuffWasWritten) {

		// errorStr is reset so the emptiness test after the loop sees only this call's messages.
		// On success it ends as null, not "".
		errorStr.s("");
		// Also check if diffuser type zero is present
		boolean foundZeroDiffuserType = false;
		for (Zone zone : z) {

			// Check for diffuser type zero
			ArrayList<Node> allDiffusers = zone.getAllNodesOfType(10);
			for (Node curNode : allDiffusers) {

				DiffuserNode curDn = (DiffuserNode)curNode;

				if (curDn.getDiffuserType() == 0) {
					// The flag lives outside the zone loop, so only the first type zero diffuser
					// across all zones is reported.
					if(foundZeroDiffuserType == false) {
						foundZeroDiffuserType = true;
						// This is only ever set to true and never to false, so the caller must
						// initialise it.
						foundNodeTypeZero.s(true);
						errorStr.s( errorStr.g() +
								String.format("\r\n" + Messages.getString("MasterController.91") + " '%s' " 
										+ Messages.getString("MasterController.93") + " %d." 
										+ "\r\n" + Messages.getString("MasterController.96"), 
										curDn.getSerialNumber(),
										zone.getZoneId() ));
					}
				}

			}// END for



			// A zone with no wallstat, or with one that is not CO2 capable, gets the same message
			// as one whose CO2 sensor is absent.
			WallStatNode curWsn = zone.gextFirstWallstat();
			if (curWsn != null && curWsn.isCO2Capable()) {

				double fwVersion = curWsn.getFirmwareRevisionAsDouble();
				// For example, 4.07 is reported as too old, while 4.08 goes on to the CO2 presence
				// check.
				if (fwVersion < 4.08) {
					errorStr.s(
							String.format(
									errorStr.g() +
									"\r\n" +
									Messages.getString("MasterController.3")
									+" '%s' "
									+ Messages.getString("MasterController.107")
									+ " %d."
									+ "\r\n"
									+ Messages.getString("MasterController.2"),
									curWsn.getSerialNumber(),
									zone.getZoneId())
							);

				} else {
					if (!curWsn.isCO2Present()) {
						errorStr.s(errorStr.g() +
								"\r\n" + Messages.getString("MasterController.1")
								+ " '" + zone.getZoneId() + "'.");
					}
				}

			} else {
				// No CO2 capable wallstat
				errorStr.s(errorStr.g() +
						"\r\n" + Messages.getString("MasterController.1")
						+ " '" + zone.getZoneId() + "'.");
			}

			// The faulty sensor test runs whatever the capability result was, so one zone can add
			// two messages.
			if (curWsn != null && curWsn.isCO2SensorFaulty()) {

				String msg = String.format("%s\r\nCO2 sensor faulty for Wallstat %s on Zone '%s'",
						errorStr.g(),
						curWsn.getSerialNumber(),
						zone.getZoneId());

				errorStr.s(msg);

			}

		}// END for

		// Any message at all blocks every write. The caller receives the wrapped text instead.
		if (!errorStr.g().equals("")) {
			// We have voiced a problem
			errorStr.s(Messages.getString("MasterController.6") + ":" + errorStr.g() +
					"\n\r" + Messages.getString("MasterController.9") + "\r\n");
		} else {

			// All dandy
			errorStr.s(null);
			// A null enableCo2WithoutOccupancy means check only and write nothing.
			// refStuffWasWritten is then left as the caller set it, as it also is when any check
			// fails.
			if (enableCo2WithoutOccupancy != null) {
				// occupancyDelay1 and occupancyDelay2 are passed on as the high and low CO2
				// setpoints, in that order.
				boolean stuffWasWritten = doCO2ComfortConfiguration(z, occupancyDelay1, occupancyDelay2, enableCo2WithoutOccupancy);
				if (refStuffWasWritten != null)
					refStuffWasWritten.s(stuffWasWritten);
			}
		}
	}

	/**
	 * Checks the firmware of all Wallstats and all Diffusers.
	 * @param ventCo2OccupancyOffDelay value passed on as the Vent CO2 setpoint
	 * @param errorStr receives the error text, or null if all checks passed
	 * @param selectedZones zones to check and configure
	 * @param foundNodeTypeZero set to true if a diffuser of type zero was found
	 * @param refStuffWasWritten receives whether anything was written
	 */
	public void doCO2VentCo2ChecksAndEnableCO2(Integer ventCo2OccupancyOffDelay,
			r<String> errorStr,
			ArrayList<Zone> selectedZones,
			r<Boolean> foundNodeTypeZero,
			r<Boolean> refStuffWasWritten) {

		errorStr.s("");
		// Also check if diffuser type zero is present
		boolean foundZeroDiffuserType = false;
		// CO2 also requires latest diffuser and latest wallstat firmware
		boolean foundHwdOld = false;
		boolean foundFwrOld = false;
		for (Zone curZone : selectedZones) {

			// Check diffuser firmware 'hwd' and 'fwr'
			ArrayList<Node> vDiffusers = curZone.getAllNodesOfType(10);
			for (Node curNode : vDiffusers) {

				DiffuserNode curDn = (DiffuserNode)curNode;

				if (curDn.getDiffuserType() == 0) {
					if(foundZeroDiffuserType == false) {
						foundZeroDiffuserType = true;
						foundNodeTypeZero.s(true);
						errorStr.s( errorStr.g() +
								String.format("\r\n" + Messages.getString("MasterController.91") + " '%s' " 
										+ Messages.getString("MasterController.93") + " %d." 
										+ "\r\n" + Messages.getString("MasterController.96"), 
										curDn.getSerialNumber(),
										curZone.getZoneId() ));
					}
				}

				// A missing hardware revision counts as too old
				if (curDn.getHwRevisionAsDouble() == null
						|| curDn.getHwRevisionAsDouble() < 4) {
					if(foundHwdOld == false) {
						foundHwdOld = true;
						errorStr.s(
								String.format(
										errorStr.g() +
										"\r\n" +
										"Diffuser hardware version must be '4.0' or greater for node" 
										+" '%s' "
										+ Messages.getString("MasterController.86")
										+ " %d."
										+ "\r\n"
										+ Messages.getString("MasterController.89"),
										curNode.getSerialNumber(),
										curZone.getZoneId())
								);
					}
				}
				

				// Diffuser firmware is compared on a different scale from the wallstat's 4.08. For
				// example, 39 fails and 40 passes.
				if (curDn.getFirmwareRevisionAsDouble() < 40) {
					if(foundFwrOld == false) {
						foundFwrOld = true;
						errorStr.s(
								String.format(
										errorStr.g() +
										"\r\n" +
										"Diffuser firmware version must be '40' or greater for node" 
										+" '%s' "
										+ Messages.getString("MasterController.107")
										+ " %d."
										+ "\r\n"
										+ "See 'Node Editor View' 'Diffuser/Identification/Device ID/FW Revision'",
										curNode.getSerialNumber(),
										curZone.getZoneId())
								);
					}
				}
			
			}// END FOR


			// ===============================
			// HANDLE SENSOR
			WallStatNode curWsn = curZone.gextFirstWallstat();
			if (curWsn != null && curWsn.isCO2Capable()) {

				double fwVersion = curWsn.getFirmwareRevisionAsDouble();
				if (fwVersion < 4.08) {
					errorStr.s(
							String.format(
									errorStr.g() +
									"\r\n" +
									Messages.getString("MasterController.3")
									+" '%s' "
									+ Messages.getString("MasterController.107")
									+ " %d."
									+ "\r\n"
									+ Messages.getString("MasterController.2"),
									curWsn.getSerialNumber(),
									curZone.getZoneId())
							);

				} else {
					if (!curWsn.isCO2Present()) {
						errorStr.s(errorStr.g() +
								"\r\n" + Messages.getString("MasterController.1")
								+ " '" + curZone.getZoneId() + "'.");
					}
				}

			} else {
				// No CO2 capable wallstat
				errorStr.s(errorStr.g() +
						"\r\n" + Messages.getString("MasterController.1")
						+ " '" + curZone.getZoneId() + "'.");
			}

			if (curWsn != null && curWsn.isCO2SensorFaulty()) {

				String msg = String.format("%s\r\nCO2 sensor faulty for Wallstat %s on Zone '%s'",
						errorStr.g(),
						curWsn.getSerialNumber(),
						curZone.getZoneId());

				errorStr.s(msg);

			}

		}// END for

		if (!errorStr.g().equals("")) {
			// We have voiced a problem
			errorStr.s(Messages.getString("MasterController.6") + ":" + errorStr.g() +
					"\n\r" + Messages.getString("MasterController.9") + "\r\n");
		} else {

			// All dandy
			errorStr.s(null);
			// Unlike the comfort variant, configuration always runs once all checks pass.
			boolean stuffWasWritten = doCO2VentCo2Configuration(selectedZones, ventCo2OccupancyOffDelay);
			if (refStuffWasWritten != null)
				refStuffWasWritten.s(stuffWasWritten);
		}

	}

	/**
	 * Writes the fan coil configuration to the fan coil node of each selected zone and, if present,
	 * to its fan coil wallstat. Zones whose master host node is not a fan coil node are skipped.
	 * @return true if anything was written
	 */
	public boolean doFanCoilConfiguration(boolean wallstatIsSenseSetpointMaster, 
			ArrayList<Zone> z,
			boolean isElectricHeater,
			boolean is3Speed,
			boolean isAcCold,
			boolean isAcHot,
			boolean isDualPipe,
			boolean isModulatedColdValve,
			boolean isModulatedHotValve,
			boolean unoccupiedInputNormallyOpen, 
			boolean auxInputNormallyOpen, 
			FanCoilPdo2.ControlMode fallBackbackOperationMode, 
			FanCoilPdo2.ControlMode unoccupiedOperationMode, 
			FanCoilPdo2.ControlMode auxInOperationMode, 
			int fallBackFanSpeed, 
			int unoccupiedFanSpeed, 
			int auxInFanSpeed,
			int unOccDeboucncePeriodSeconds, 
			int unOccPersistenceTimeoutMinutes, 
			int auxInDeboucncePeriodSeconds, 
			int auxInPersistenceTimeoutMinutes,
			int minFanValue, int maxFanValueCool, int maxFanValueHeat,
			double hidbMidPointVoltage,
			String valveHysteresis,
			boolean useCoSensorInFanCoilNodes, 
			boolean useDiffuserDataForFanCoils, 
			int diskPositioningFanLowSpeed,
			int diskPositioningFanHighSpeed,
			boolean useOccupancyTriggerOfFanNodeOrUseDiffuserNodeOccupancy, 
			int heaterRundownTime, 
			String wallstatPowerUpMode,
			FanCoilPdo2.ControlMode controlMode,
			int fanSpeedForControlModeFanOnly) {
		boolean stuffWasWritten = false;

		for (Zone curZone : z) {
			Node masterHostNode =  curZone.gextMasterHostNode();

			// Only fan coil nodes are configured
			if (!(masterHostNode instanceof FanCoilNode)) {
				continue;
			}

			FanCoilWallStatNode fcns = null;

			// Check for wallstat node
			FanCoilNodeGroup fcng = (FanCoilNodeGroup) curZone.gextNodeGroupContainingNode(masterHostNode);
			if (fcng != null)
				fcns = fcng.gextFanCoilWallStatNode();


			// Flag that we have something to write
			if (!stuffWasWritten) {
				stuffWasWritten = true;
			}

			requestSdoRequestSingleWrite(masterHostNode, 60, 1, (int)unOccDeboucncePeriodSeconds);
			requestSdoRequestSingleWrite(masterHostNode, 60, 2, (int)unOccPersistenceTimeoutMinutes);
			requestSdoRequestSingleWrite(masterHostNode, 61, 1, (int)auxInDeboucncePeriodSeconds);
			requestSdoRequestSingleWrite(masterHostNode, 61, 2, (int)auxInPersistenceTimeoutMinutes);

			requestSdoRequestSingleWrite(masterHostNode, 64, 1, unoccupiedInputNormallyOpen);
			requestSdoRequestSingleWrite(masterHostNode, 64, 2, auxInputNormallyOpen);

			requestSdoRequestSingleWrite(masterHostNode, 77, 1, isElectricHeater);
			requestSdoRequestSingleWrite(masterHostNode, 77, 2, is3Speed);
			requestSdoRequestSingleWrite(masterHostNode, 77, 3, isAcCold);
			// The hot AC flag is sent only for dual pipe units. Dual pipe itself is written
			// separately to 64/3.
			requestSdoRequestSingleWrite(masterHostNode, 77, 4, isAcHot && isDualPipe);
			// The EC fan flag is always the inverse of is3Speed, so exactly one fan type is set.
			requestSdoRequestSingleWrite(masterHostNode, 77, 5, !is3Speed); // EC Fan = !is3Speed
			requestSdoRequestSingleWrite(masterHostNode, 77, 6, isModulatedColdValve);
			requestSdoRequestSingleWrite(masterHostNode, 77, 7, isModulatedHotValve);

			requestSdoRequestSingleWrite(masterHostNode, 87, 1, fallBackbackOperationMode);
			requestSdoRequestSingleWrite(masterHostNode, 73, 1, unoccupiedOperationMode);
			requestSdoRequestSingleWrite(masterHostNode, 74, 1, auxInOperationMode);

			requestSdoRequestSingleWrite(masterHostNode, 88, 1, (int)fallBackFanSpeed);
			requestSdoRequestSingleWrite(masterHostNode, 75, 1, (int)unoccupiedFanSpeed);
			requestSdoRequestSingleWrite(masterHostNode, 76, 1, (int)auxInFanSpeed);

			requestSdoRequestSingleWrite(masterHostNode, 78, 1, (int)minFanValue);
			requestSdoRequestSingleWrite(masterHostNode, 86, 1, (int)maxFanValueCool);
			requestSdoRequestSingleWrite(masterHostNode, 86, 2, (int)maxFanValueHeat);

			requestSdoRequestSingleWrite(masterHostNode, 84, 1, hidbMidPointVoltage);
			requestSdoRequestSingleWrite(masterHostNode, 84, 2, valveHysteresis);

			requestSdoRequestSingleWrite(masterHostNode, 64, 3, isDualPipe);

			requestSdoRequestSingleWrite(masterHostNode, 13, 2, useCoSensorInFanCoilNodes);
			requestSdoRequestSingleWrite(masterHostNode, 13, 7, useDiffuserDataForFanCoils);	

			// Exactly one of the fan coil node and its wallstat gets true for sense setpoint
			// (13/1) and disk positioning (13/3), and the other gets false. Diffuser data
			// overrides wallstatIsSenseSetpointMaster. The wallstat only takes them when it exists
			// and is the sense setpoint master.
			if (useDiffuserDataForFanCoils) {
				// Enforce parameters
				requestSdoRequestSingleWrite(masterHostNode, 13, 1, true);	// Sense Setpoint = true
				requestSdoRequestSingleWrite(masterHostNode, 13, 3, true);	// Do Disk Positioning = true

				if (fcns != null) {
					// Enforce parameters
					requestSdoRequestSingleWrite(fcns, 13, 1, false);	// Sense Setpoint = false (wallstat)
					requestSdoRequestSingleWrite(fcns, 13, 3, false);	// Do Disk Positioning = false (wallstat)
				}


				// Disk positioning fan speeds and the occupancy source are only sent when diffuser
				// data is used.
				requestSdoRequestSingleWrite(masterHostNode, 85, 1, (int)diskPositioningFanLowSpeed);
				requestSdoRequestSingleWrite(masterHostNode, 85, 2, (int)diskPositioningFanHighSpeed);
				requestSdoRequestSingleWrite(masterHostNode, 85, 3, useOccupancyTriggerOfFanNodeOrUseDiffuserNodeOccupancy);
			}
			else {
				if (wallstatIsSenseSetpointMaster) {
					if (fcns !=null) {

						requestSdoRequestSingleWrite(masterHostNode, 13, 1, false);	// Sense Setpoint = false
						requestSdoRequestSingleWrite(masterHostNode, 13, 3, false);	// Do Disk Positioning = false

						// Wallstat senses the setpoint
						requestSdoRequestSingleWrite(fcns, 13, 1, true);	// Sense Setpoint = true
						requestSdoRequestSingleWrite(fcns, 13, 3, true);	// Do Disk Positioning = true
					}
					else {
						requestSdoRequestSingleWrite(masterHostNode, 13, 1, true);	// Sense Setpoint = true
						requestSdoRequestSingleWrite(masterHostNode, 13, 3, true);	// Do Disk Positioning = true	
					}
				} else {

					requestSdoRequestSingleWrite(masterHostNode, 13, 1, true);	// Sense Setpoint = true
					requestSdoRequestSingleWrite(masterHostNode, 13, 3, true);	// Do Disk Positioning = true

					if (fcns != null) {
						// Enforce parameters
						requestSdoRequestSingleWrite(fcns, 13, 1, false);	// Sense Setpoint = false
						requestSdoRequestSingleWrite(fcns, 13, 3, false);	// Do Disk Positioning = false 
					}
				}
			}


			if (fcns != null) {
				// The wallstat's 13/2 is always cleared, while the fan coil node takes
				// useCoSensorInFanCoilNodes.
				requestSdoRequestSingleWrite(fcns, 13, 2, false);
			}


			requestSdoRequestSingleWrite(masterHostNode, 83, 1, heaterRundownTime);

			if (fcns != null) {
				requestSdoRequestSingleWrite(fcns, 87, 1, wallstatPowerUpMode);
			}



			// The control mode goes to both the node and the wallstat. The manual fan speed
			// follows only for FanOnly and ManualFanAutoTemp, and other modes leave 65/1
			// untouched.
			requestSdoRequestSingleWrite(masterHostNode, 72, 1, controlMode);
			// Send the fan speed only for the manual fan modes
			if (controlMode == FanCoilPdo2.ControlMode.FanOnly || controlMode == FanCoilPdo2.ControlMode.ManualFanAutoTemp) {
				requestSdoRequestSingleWrite(masterHostNode, 65, 1, (int) fanSpeedForControlModeFanOnly);
			}
			if (fcns != null) {
				requestSdoRequestSingleWrite(fcns, 72, 1, controlMode);	
				// Send the fan speed only for the manual fan modes
				if (controlMode == FanCoilPdo2.ControlMode.FanOnly || controlMode == FanCoilPdo2.ControlMode.ManualFanAutoTemp) {
					requestSdoRequestSingleWrite(fcns, 65, 1, (int) fanSpeedForControlModeFanOnly);
				}
			}

		}// END FOR

		return stuffWasWritten;
	}




	public ArrayList<DiffuserNode> getAllAutoZonedDiffusers() {	
		// Every node of type Diffuser is cast to DiffuserNode. The list returned is new and is
		// empty when there are none.
		Vector<Node> vdn = getAllNodesOfType(NodeType.NodeTypes.Diffuser);
		ArrayList<DiffuserNode> autoDiffusers = new ArrayList<DiffuserNode>();
		for (int i=0; i<vdn.size(); i++) {
			DiffuserNode dn = (DiffuserNode)vdn.get(i);
			if (dn.isAutoZoningEnabled()) {
				autoDiffusers.add(dn);
			}
		}
		return autoDiffusers;
	}

	/**
	 * Sets the loop number of all auto zoned diffusers, either to their current loop number
	 * or to 0, and turns off their manual loop mode.
	 */
	public void doAutoZoneConfiguration(boolean isKeepCurrentZoneNumbersAndJustEnableManualAssignment) {

		ArrayList<DiffuserNode> autoDiffusers = getAllAutoZonedDiffusers();
		for (Node curDn1 : autoDiffusers) {
			DiffuserNode dn = (DiffuserNode)curDn1;

			if (dn.isAutoZoningEnabled()) {
				if (isKeepCurrentZoneNumbersAndJustEnableManualAssignment) {
					
					int curLoopNumber = dn.getLoopNo();
					// Writing the current loop number back keeps existing zone numbers. The else
					// branch resets them to 0.
					requestSdoRequestSingleWrite(dn, 0x05, 0x01, curLoopNumber);
				}
				else {
					requestSdoRequestSingleWrite(dn, 0x05, 0x01, 0);
				}

				// Turn off manualLoopMode for this node
				requestSdoRequestSingleWrite(dn, 0x43, 0x01, false);
			}
		}// END FOR

	}



	/**
	 * Writes the Vent CO2 setpoint to the first wallstat of each zone and enables CO2 on it.
	 * @param zoneList zones to configure
	 * @return true if anything was written
	 */
	public boolean doCO2VentCo2Configuration(ArrayList<Zone> zoneList, Integer co2Setpoint) {
		boolean stuffWasWritten = false;

		for (Zone z : zoneList) {

			WallStatNode wsn0 =  z.gextFirstWallstat();
			z.gextOnboardMasterNodeFromCO2WallstatNodeGroup();

			if (wsn0 != null) {

				// Set the Vent CO2 setpoint
				requestSdoRequestSingleWrite(wsn0, 56, 1, (double) co2Setpoint);

				requestSdoRequestSingleWrite(wsn0, 50, 4, true);

				requestSdoRequestSingleWrite(wsn0, 75, 1, FanCoilPdo2.Co2RhtOverride.CO2);

				// Zones without a wallstat are skipped and do not count towards the result.
				if (!stuffWasWritten) {
					stuffWasWritten = true;
				}

			}// END IF
		}// END FOR

		return stuffWasWritten;
	}


	/**
	 * Writes the CO2 comfort settings to the first wallstat of each zone. If CO2 is enabled the wallstat
	 * becomes the CO2 sensor instead of the onboard master node.
	 * @param zoneList zones to configure
	 * @param ventCo2SetpointHigh high CO2 setpoint
	 * @param ventCo2SetpointLow low CO2 setpoint
	 * @param comfortCo2 whether to enable CO2 on the wallstat
	 * @return true if anything was written
	 */
	public boolean doCO2ComfortConfiguration(ArrayList<Zone> zoneList, Integer ventCo2SetpointHigh, Integer ventCo2SetpointLow, boolean comfortCo2) {
		boolean stuffWasWritten = false;

		for (Zone z : zoneList) {

			WallStatNode wsn0 =  z.gextFirstWallstat();
			OnboardMasterNode omn0 = z.gextOnboardMasterNodeFromCO2WallstatNodeGroup();

			if (wsn0 != null) {

				// When comfortCo2 is false the CO2 sensor flags and override are left as they are,
				// but the setpoints below are still written.
				if (comfortCo2 == true) {

					requestSdoRequestSingleWrite(wsn0, 12, 4, true);	// CO2 cap. sensor = true (Wallstat)
					// The onboard master is cleared so that only the wallstat acts as the CO2
					// sensor in the zone.
					if (omn0 != null)
						requestSdoRequestSingleWrite(omn0, 12, 4, false);	// CO2 cap. sensor = false (Onboard master if present)
					requestSdoRequestSingleWrite(wsn0, 75, 1, FanCoilPdo2.Co2RhtOverride.CO2);
				}

				// The casts unbox the Integer setpoints, so null values throw
				// NullPointerException.
				requestSdoRequestSingleWrite(wsn0, 57, 1, (double) ventCo2SetpointHigh);
				requestSdoRequestSingleWrite(wsn0, 57, 2, (double) ventCo2SetpointLow);

				if (!stuffWasWritten) {
					stuffWasWritten = true;
				}

			}// END IF
		}// END FOR

		return stuffWasWritten;
	}

}
