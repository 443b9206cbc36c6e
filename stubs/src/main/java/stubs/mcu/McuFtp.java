package stubs.mcu;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import za.co.tellalix.bacs.net.mlm.NodeFirmwareUpgrader;
import za.co.tellalix.mlm.app.dialogs.flowCoef.FlowTableModel;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.ResourceManager;

/**
 * The MCU stand-in's FTP side: an anonymous FTP server (Apache FtpServer) on the stand-in's own
 * address, port 21, that keeps what is uploaded in a folder of its own (the MCU's file system). At
 * the MCU's reset an uploaded &lt;O&gt;Cfg.fls becomes its config file and C.flc its flow
 * coefficient file; other files (the firmware's web pages and files) are kept, and each upload is
 * handed to the bootloader (McuBootloader), which flashes a firmware file it waits for.
 */
class McuFtp implements AutoCloseable
{
	private static LharLogger logger = new LharLogger(McuFtp.class);

	static final int PORT = 21;

	final Path folder;
	private final FtpServer server;
	/**
	 * Uploads begun and not yet ended, which a reset waits for (the program sends it right after its
	 * uploads), and the files whose upload has ended: only those are the MCU's at a reset.
	 */
	private int uploading = 0;
	private final Set<String> uploaded = new HashSet<String>();

	McuFtp(McuStandIn mcu, InetAddress address) throws IOException
	{
		folder = Files.createTempDirectory("mcu-ftp");
		BaseUser anonymous = new BaseUser();
		anonymous.setName("anonymous");
		anonymous.setHomeDirectory(folder.toString());
		anonymous.setAuthorities(Collections.<Authority> singletonList(new WritePermission()));
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress(address.getHostAddress());
		listener.setPort(PORT);
		FtpServerFactory factory = new FtpServerFactory();
		factory.addListener("default", listener.createListener());
		// the server clears this map when it stops
		Map<String, Ftplet> ftplets = new HashMap<String, Ftplet>();
		ftplets.put("bootloader", new DefaultFtplet()
		{
			@Override
			public FtpletResult onUploadStart(FtpSession session, FtpRequest request)
			{
				uploading(Paths.get(request.getArgument()).getFileName().toString(), 1);
				return FtpletResult.DEFAULT;
			}

			@Override
			public FtpletResult onUploadEnd(FtpSession session, FtpRequest request)
			{
				uploading(Paths.get(request.getArgument()).getFileName().toString(), -1);
				mcu.bootloader.uploaded(folder.resolve(Paths.get(request.getArgument()).getFileName()));
				return FtpletResult.DEFAULT;
			}
		});
		factory.setFtplets(ftplets);
		try
		{
			UserManager users = new PropertiesUserManagerFactory().createUserManager();
			users.save(anonymous);
			factory.setUserManager(users);
			server = factory.createServer();
			server.start();
		}
		catch (FtpException | RuntimeException e)
		{
			throw new IOException("FTP on " + address.getHostAddress() + ":" + PORT + ": " + e.getMessage(), e);
		}
	}

	private synchronized void uploading(String name, int change)
	{
		uploading += change;
		if (change < 0)
			uploaded.add(name);
		notifyAll();
	}

	/** The MCU's reset: the config file and flow coefficient file uploaded since become the MCU's. */
	void reset(McuStandIn mcu)
	{
		synchronized (this)
		{
			long end = System.currentTimeMillis() + 5000;
			while (uploading > 0 && System.currentTimeMillis() < end)
			{
				try
				{
					wait(100);
				}
				catch (InterruptedException e)
				{
					break;
				}
			}
		}
		byte[] config = take(McuStandIn.CONFIG_FILE_NAME + "Cfg.fls");
		if (config != null)
			mcu.configBlock = config;
		byte[] flowCoef = take("C.flc");
		if (flowCoef != null)
			mcu.flowCoefBlock = flowCoef;
	}

	/** The uploaded file's bytes, taken out of the folder, or null when none was uploaded (or its upload has not ended). */
	private synchronized byte[] take(String name)
	{
		Path file = folder.resolve(name);
		try
		{
			if (!uploaded.remove(name) || !Files.exists(file))
				return null;
			byte[] bytes = Files.readAllBytes(file);
			Files.delete(file);
			logger.writeInfo("took " + name + " (" + bytes.length + " bytes)");
			return bytes;
		}
		catch (IOException e)
		{
			logger.writeWarning(name + ": " + e.getMessage());
			return null;
		}
	}

	/**
	 * The flow coefficient file an MCU holds at first: the program's own flowTable.csv converted as
	 * FlowConstTable converts it (with the program's default update rate and height above sea
	 * level), its version replaced by version when that is not null.
	 */
	static byte[] flowCoefFile(Integer version)
	{
		NodeFirmwareUpgrader.initForStandAlone();
		FlowTableModel model = new FlowTableModel();
		String csvVersion = model.insertFromCsv(ResourceManager.getInputStream(Workspace.getDiskFlowCsvCoefFileName()), ",",
				Workspace.workspace.otherSettings.getHeightAboveSeaLevelInMeters());
		byte[] file = model.saveToInputStream(version != null ? version : Integer.parseInt(csvVersion), Workspace.workspace.getFlowControlUpdateRate(), 1.0f, 0.5f, 1.0f);
		return file;
	}

	@Override
	public void close()
	{
		server.stop();
		// the MCU's files go with it (the folder holds no subfolders)
		for (File file : folder.toFile().listFiles())
			file.delete();
		folder.toFile().delete();
	}
}
