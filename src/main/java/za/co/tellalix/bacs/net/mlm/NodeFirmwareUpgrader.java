package za.co.tellalix.bacs.net.mlm;

import java.io.File;
import java.util.UUID;

import javax.xml.bind.annotation.XmlRootElement;

import za.co.tellalix.bacs.net.data.SdoHelper;
import za.co.tellalix.bacs.net.mlm.flash.FileParser;
import za.co.tellalix.bacs.net.mlm.flash.FlashUpdater;
import za.co.tellalix.bacs.net.mlm.flash.TiTextParser;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharXmlLoadAndSaver;
import za.co.tellalix.tools.ResourceManager;
import za.co.tellalix.tools.Ref;

/**
 * Updates the firmware of the nodes of one type on the chosen channels of an MCU: it opens its own
 * connection to the MCU and sends the node image (TI-TXT or zip) through the MCU's flash updater.
 */
@XmlRootElement
public class NodeFirmwareUpgrader extends FirmwareUpgrader
{
	private static LharLogger logger = new LharLogger(NodeFirmwareUpgrader.class);
	private static final int MAX_SECONDS_CONNECT = 30;
	private static final int MAX_SECONDS_ROUTING_TABLE = 120;

	public NodeType.NodeTypes nodeType = NodeType.NodeTypes.Undefined;
	public ChannelsToUpdate channelsToUpdate = new ChannelsToUpdate();

	/**
	 * Without the main window nothing sets the resource folders, makes the workspace (settings at
	 * their defaults) with the program's data description and its live network (which the dialog
	 * disconnects before an update), or hands the flow coefficients to the model; node updating
	 * needs none, so the model is initialised without them.
	 */
	public static void initForStandAlone()
	{
		if (ResourceManager.iconAbsPath.equals(""))
		{
			ResourceManager.iconAbsPath = "/za/co/tellalix/mlm/app/resources/icon/";
			ResourceManager.miscAbsPath = "/za/co/tellalix/mlm/app/resources/misc/";
		}
		if (Workspace.workspace == null)
		{
			Workspace.workspace = new Workspace();
			SdoHelper.setMlmDataDescription(Workspace.gextAppMlmDataDescription());
			Workspace.workspace.liveNetwork = new Network(true);
			Workspace.workspace.liveNetwork.start();
		}
		if (!Network.initialized)
			Network.init(null, null);
	}

	public static NodeFirmwareUpgrader load(String fileName)
	{
		return LharXmlLoadAndSaver.loadFromDisk(fileName, NodeFirmwareUpgrader.class);
	}

	public void save(String fileName)
	{
		LharXmlLoadAndSaver.save(fileName, this);
	}

	private FileParser parseFile() throws Exception
	{
		return new TiTextParser(new File(firmwareUpdateFile));
	}

	/**
	 * @return the version of the image file, or null when it can't be read
	 */
	public String getNodeDiskVersion()
	{
		try
		{
			return parseFile().getVersion();
		}
		catch (Exception e)
		{
			logger.writeWarning(e);
			return null;
		}
	}

	/**
	 * Connects, waits for the routing table and lists serial and firmware version of every node of
	 * the chosen type, one per line.
	 */
	public String getNodeVersions()
	{
		StringBuilder sb = new StringBuilder();
		MasterController mc = connect(sb);
		if (mc == null)
			return sb.toString();
		try
		{
			for (int i = 0; i < MAX_SECONDS_ROUTING_TABLE && !mc.state.routingTableReceived; i++)
				Thread.sleep(1000);
			if (!mc.state.routingTableReceived)
				sb.append("No routing table received\r\n");
			for (Node node : mc.getAllNodesOfType(nodeType))
				sb.append(String.format("%s v%s\r\n", node.getSerialNumber(), node.getFirmwareRevision()));
		}
		catch (InterruptedException e)
		{
			logger.writeWarning(e);
		}
		finally
		{
			mc.disconnect();
		}
		return sb.toString();
	}

	/**
	 * True when the image file is for the chosen node type and a channel is chosen; the message
	 * then holds the file's version, else the reason.
	 */
	@Override
	public Boolean isValidUpdateVersion(Ref<String> refStrUpdateResultMsg)
	{
		FileParser fp;
		try
		{
			fp = parseFile();
		}
		catch (Exception e)
		{
			logger.writeWarning(e);
			refStrUpdateResultMsg.set(String.format("Problem with file '%s'", firmwareUpdateFile));
			return false;
		}
		if (fp.getTypeCode() != NodeType.getTypeCodeNumber(nodeType))
		{
			refStrUpdateResultMsg.set(String.format("File '%s' is for %s, not %s", firmwareUpdateFile, NodeType.getTypeCodeString(fp.getTypeCode()), nodeType));
			return false;
		}
		if (!channelsToUpdate.hasChannelToUpdate())
		{
			refStrUpdateResultMsg.set("No channel selected");
			return false;
		}
		refStrUpdateResultMsg.set(fp.getVersion());
		return true;
	}

	@Override
	public boolean startUpdateSync(Ref<String> refStrUpdateResultMsg, boolean async)
	{
		FileParser fp;
		try
		{
			fp = parseFile();
		}
		catch (Exception e)
		{
			logger.writeWarning(e);
			appendToRefStr(refStrUpdateResultMsg, String.format("Problem with file '%s'", firmwareUpdateFile));
			return false;
		}
		StringBuilder sb = new StringBuilder();
		MasterController mc = connect(sb);
		if (mc == null)
		{
			appendToRefStr(refStrUpdateResultMsg, sb.toString());
			fireLocalStatusUpdateEvent(sb.toString());
			fireProgressUpdateEvent(0, sb.toString().trim(), false);
			fireStatusUpdateEvent(UpdateEventSource.UpdateEvent.UpdateEventSubType.Error, sb.toString());
			return false;
		}
		boolean success = false;
		FlashUpdater flashUpdater = null;
		try
		{
			String msg = String.format("Updating %s v%s on %s of '%s'\r\n", nodeType, fp.getVersion(), channelsToUpdate, deviceAddress.getFullAddress());
			fireLocalStatusUpdateEvent(msg);
			String tempFtpFile = new File(System.getProperty("java.io.tmpdir"), "ftpload.fls").getAbsolutePath();
			flashUpdater = mc.createFlashUpdater(fp, channelsToUpdate.toArray(), null, tempFtpFile);
			flashUpdater.addUpdateListener(e -> fireUpdateEvent(e));
			fireProgressUpdateEvent(0, "Sending firmware", true);
			flashUpdater.startUpdate();
			int lastProgress = -1;
			while (!flashUpdater.isUpdateComplete())
			{
				Thread.sleep(1000);
				int progress = flashUpdater.getProgress();
				if (progress > 0 && progress != lastProgress)
				{
					lastProgress = progress;
					fireProgressUpdateEvent(progress, flashUpdater.getAddressHex(), false);
				}
			}
			success = !flashUpdater.hasErrorOccurred();
		}
		catch (Exception e)
		{
			logger.writeSevere("", e);
		}
		finally
		{
			if (flashUpdater != null)
				flashUpdater.stopUpdate();
			mc.disconnect();
		}
		String msg = success ? "Node firmware update done" : "Node firmware update failed";
		fireLocalStatusUpdateEvent(msg + "\r\n");
		fireProgressUpdateEvent(success ? 100 : 0, msg, false);
		if (!success)
			fireStatusUpdateEvent(UpdateEventSource.UpdateEvent.UpdateEventSubType.Error, msg);
		appendToRefStr(refStrUpdateResultMsg, msg);
		return success;
	}

	/**
	 * @return the connected controller, or null with the reason appended to sb
	 */
	private MasterController connect(StringBuilder sb)
	{
		MasterController mc = new MasterController(UUID.randomUUID(), deviceAddress, channelsToUpdate.toArray(), false);
		Ref<String> refMsg = new Ref<>("");
		MasterController.ConnectResult result = mc.connect(5, 200, 1000, true, true, refMsg, new Ref<String>(null), false);
		if (result != MasterController.ConnectResult.Success)
		{
			sb.append(String.format("Not able to connect to '%s': %s %s\r\n", deviceAddress.getFullAddress(), result, refMsg.get()));
			return null;
		}
		try
		{
			for (int i = 0; i < MAX_SECONDS_CONNECT && !mc.state.connected; i++)
				Thread.sleep(1000);
		}
		catch (InterruptedException e)
		{
			logger.writeWarning(e);
		}
		if (!mc.state.connected)
		{
			sb.append(String.format("Not connected to '%s' within %d seconds\r\n", deviceAddress.getFullAddress(), MAX_SECONDS_CONNECT));
			mc.disconnect();
			return null;
		}
		return mc;
	}
}
