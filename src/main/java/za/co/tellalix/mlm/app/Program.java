/*
 * Starts the application: a single-instance check on a port saved in the settings folder runs
 * first, then command-line arguments are parsed, logging is configured so exception messages of
 * type Other reach MlmFrame.errorEmailOptimiser, the MySQL JDBC driver is loaded, and the main
 * frame is built on the Swing event thread. The directory helpers build paths under the user's
 * documents folder in Mlm and create a missing folder as a side effect of being asked for it.
 */
package za.co.tellalix.mlm.app;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.nimbus.NimbusLookAndFeel;

import net.htmlparser.jericho.Config;
import net.htmlparser.jericho.LoggerProvider;

import za.co.tellalix.bacs.net.mlm.DiffuserNode;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.tools.LharExceptionOccurredHandler;
import za.co.tellalix.tools.LharLogOutputStream;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharSingleInstance;
import za.co.tellalix.tools.LharSystemProperty;
import za.co.tellalix.tools.LharVersion;
import za.co.tellalix.tools.LogConfiguration;
import za.co.tellalix.tools.ResourceManager;

public class Program {
	public static LharLogger logger = new LharLogger(Program.class);
	public static String appUniqueName = "mlm";
	public static final String workspaceDirectory = "Mlm";

	private static Integer findRandomOpenPortOnAllLocalInterfaces() {
		try {
			// Binding port 0 makes the operating system pick a free port; the socket is closed at
			// once and only the number is kept, with -1 on failure.
			ServerSocket socket = new ServerSocket(0);
			int localPort = socket.getLocalPort();
			socket.close();
			return localPort;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
	}

	// "key=value" arguments are stored by key, any other argument is the project file to open
	private static HashMap<String, String> parseMainArguments(String[] args) {
		HashMap<String, String> arguments = new HashMap<>();
		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				String arg = args[i];
				if (arg.contains("=")) {
					// split keeps trailing empty strings, so "key=" stores an empty value.
					// "a=b=c" keeps only "b".
					String[] keyValue = arg.split("=", -1);
					arguments.put(keyValue[0], keyValue[1]);
				} else {
					// Any argument without "=" is taken as the project path; if several are given,
					// the last one wins.
					arguments.put("doubleClickedProjectFullFilePath", arg);
				}
			}
		}
		return arguments;
	}

	/**
	 * Matches on toString(); an unknown value or null yields null.
	 */
	private static DiffuserNode.DiffuserPrimaryControlLoopType getEnumFromStringVal(String value) {
		DiffuserNode.DiffuserPrimaryControlLoopType[] types = DiffuserNode.DiffuserPrimaryControlLoopType.values();
		for (int i = 0; i < types.length; i++) {
			if (types[i].toString().equals(value)) {
				return types[i];
			}
		}
		return null;
	}

	private static void useDefaultTrustStoreForHttps() {
		try {
			TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the JVM's default trust store; the resulting
			// socket factory becomes the default for later HttpsURLConnection instances, and on
			// error the previous default is left unchanged.
			trustManagerFactory.init((KeyStore) null);
			SSLContext sslContext = SSLContext.getInstance("SSL");
			sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
		} catch (KeyManagementException e) {
			e.printStackTrace();
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) {
		String doubleClickedProjectFullFilePath = null;
		DiffuserNode.DiffuserPrimaryControlLoopType primaryControlLoopType = null;
		// Runs before any logging setup, so a second instance can exit without touching the log
		// files.
		doAppOpenCheck();
		// gextZipedLogFileDirectory creates the Log folder if needed, so Derby gets an existing
		// home.
		System.getProperties().setProperty("derby.system.home", gextZipedLogFileDirectory());
		ResourceManager.iconAbsPath = "/za/co/tellalix/mlm/app/resources/icon/";
		ResourceManager.miscAbsPath = "/za/co/tellalix/mlm/app/resources/misc/";
		HashMap<String, String> arguments = parseMainArguments(args);
		for (String key : arguments.keySet()) {
			String value = arguments.get(key);
			switch (key) {
				case "writeDebugToConsole":
					// Boolean.parseBoolean is case-insensitive; "false" does not clear a property
					// already set by a -D JVM option.
					if (Boolean.parseBoolean(value)) {
						System.setProperty("writeDebugToConsole", "true");
					}
					break;
				case "doubleClickedProjectFullFilePath":
					doubleClickedProjectFullFilePath = value;
					break;
				case "DiffuserPrimaryControlLoopType":
					primaryControlLoopType = getEnumFromStringVal(value);
					break;
				case "release":
					Workspace.release = new LharVersion(value);
					break;
				default:
					break;
			}
		}
		String logFileName = "mlm.log";
		boolean logToFile = true;
		// The property can come from the argument above or a -D option; either way logging goes to
		// the console only and the uncaught-exception hook is installed.
		if (System.getProperty("writeDebugToConsole") != null) {
			logFileName = "";
			logToFile = false;
			hookOntoUncaughtExceptionsForEclipseDebugging();
		}
		LharLogger.setup(Workspace.globalLogLevel, Workspace.getMlmLogDirectoryFfn(), logFileName, logToFile);
		LogConfiguration configuration = LogConfiguration.load(Workspace.getDebugConfFileFullFileName());
		Workspace.debugLogConfiguration = configuration;
		LharLogger.setClassLogConfiguration(configuration);
		LharLogger.createClassLogConfiguration(Workspace.class.getName());
		LharLogger.createClassLogConfiguration("ConnectDisconnect");
		LharLogger.createClassLogConfiguration(LharLogOutputStream.class.getName());
		LharLogger.addLharExceptionOccuredHandler(new LharExceptionOccurredHandler() {
			@Override
			public void exceptionOccurred(LharExceptionOccurredHandler.Type type, String message) {
				if (type == LharExceptionOccurredHandler.Type.Other) {
					int i = 5;
					i++;
					MlmFrame.errorEmailOptimiser.addExceptionLineForLaterMail(message);
				}
			}
		});
		Workspace.debugLogConfiguration.applyChangesToLoggers();
		// Turns off logging from the Jericho HTML parser.
		Config.LoggerProvider = LoggerProvider.DISABLED;
		System.setProperty("sun.java2d.d3d", "false");
		try {
			// Any failure to load the driver ends the process with status -1 before a window is
			// shown.
			Class.forName("com.mysql.jdbc.Driver").newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
			System.exit(-1);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			System.exit(-1);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			System.exit(-1);
		}
		// The frame is created asynchronously, so main returns before it appears.
		createMlmFrame(doubleClickedProjectFullFilePath, primaryControlLoopType);
		// Re-created after LharLogger.setup, whereas the static initializer ran before it.
		logger = new LharLogger(Program.class);
	}

	// single instance check on a port that is remembered in the settings directory
	private static void doAppOpenCheck() {
		int port = -1;
		String portFfn = getSettingsDirectory() + LharSystemProperty.getSep() + "port.txt";
		File file = new File(portFfn);
		if (file.exists()) {
			try (FileInputStream stream = new FileInputStream(portFfn)) {
				// An empty or non-numeric first line throws NumberFormatException, which leaves
				// the port at -1.
				port = Integer.parseInt(new BufferedReader(new InputStreamReader(stream)).readLine());
			} catch (IOException | NumberFormatException e) {
				e.printStackTrace();
			}
		}
		// The first run, or a port.txt that could not be read, stores a free port in port.txt.
		// Later runs reuse it, so every instance checks the same port.
		if (port == -1) {
			int newPort = findRandomOpenPortOnAllLocalInterfaces();
			port = newPort;
			if (newPort == -1) {
				JOptionPane.showMessageDialog(null, Messages.getString("Program.15"));
				System.exit(1);
			}
			try {
				file.createNewFile();
				FileWriter writer = new FileWriter(file);
				writer.write(newPort + "");
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// When checkIfRunning reports true, the user chooses whether to quit or continue.
		if (LharSingleInstance.checkIfRunning("MLM Tool already open.", port)) {
			Object[] options = {Messages.getString("Program.1"), Messages.getString("Program.19")};
			int selectedOption = JOptionPane.showOptionDialog(null,
					Messages.getString("Program.2") + "\r\n" + Messages.getString("Program.4") + "\r\n - "
					+ Messages.getString("Program.6") + "\r\n - " + Messages.getString("Program.8"),
					Messages.getString("Program.24"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE,
					null, options, 0);
			// Index 1 is the second button and exits; index 0 leads to the confirmation below;
			// closing the dialog returns -1, so startup continues on the same port.
			if (selectedOption == 1) {
				System.exit(1);
			} else if (selectedOption == 0) {
				if (JOptionPane.showConfirmDialog(null,
						Messages.getString("Program.9") + "\r\n" + Messages.getString("Program.11") + "\r\n - "
						+ Messages.getString("Program.0") + "\r\n - " + Messages.getString("Program.16") + "\r\n - "
						+ Messages.getString("Program.18"), Messages.getString("Program.30"),
						JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
					int newPort = findRandomOpenPortOnAllLocalInterfaces();
					int checkPort = newPort;
					if (newPort == -1) {
						JOptionPane.showMessageDialog(null, Messages.getString("Program.31"));
						System.exit(1);
					}
					try {
						// Opening a PrintWriter truncates port.txt, and the append writer then
						// stores the new port alone.
						PrintWriter clearWriter = new PrintWriter(file);
						clearWriter.print("");
						clearWriter.close();
						FileWriter writer = new FileWriter(file, true);
						writer.write(newPort + "");
						writer.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (LharSingleInstance.checkIfRunning("MLM Tool already open.", checkPort)) {}
				} else {
					// Declining the confirmation also quits.
					System.exit(1);
				}
			}
		}
	}

	private static void hookOntoUncaughtExceptionsForEclipseDebugging() {
		logger.writeWarning("hookOntoUncaughtExceptions");
		// The handler applies to every thread without its own handler and only logs, as severe.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable e) {
				Program.logger.writeSevere("An uncaught exception has been thrown, " + e, e);
			}
		});
	}

	public static void createMlmFrame(String doubleClickedProjectFullFilePath,
			DiffuserNode.DiffuserPrimaryControlLoopType pclt) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					// The look and feel is set before the frame is built so its components use
					// Nimbus; if it is unsupported, the default stays.
					UIManager.setLookAndFeel(new NimbusLookAndFeel());
				} catch (UnsupportedLookAndFeelException e) {}
				Program.useDefaultTrustStoreForHttps();
				System.setProperty("sun.java2d.d3d", "false");
				MlmFrame frame = new MlmFrame(doubleClickedProjectFullFilePath, pclt);
				// The frame is registered as a second exception handler, after the one added in
				// main.
				LharLogger.addLharExceptionOccuredHandler(frame);
				frame.setVisible(true);
				int i = 55;
				i++;
				int j = i;
			}
		});
	}

	public static String getSettingsDirectory() {
		String directory = getWorkspaceDirectory() + LharSystemProperty.getSep() + "Settings";
		File file = new File(directory);
		if (!file.exists()) {
			// mkdirs creates the Mlm workspace folder too, which the single-level mkdir calls
			// below rely on.
			file.mkdirs();
		}
		return directory;
	}

	public static String getWorkspaceDirectory() {
		return LharSystemProperty.getUsersMyDocumentsFolder() + LharSystemProperty.getSep() + "Mlm";
	}

	public static String gextZipedLogFileDirectory() {
		String directory = getWorkspaceDirectory() + LharSystemProperty.getSep() + "Log";
		File file = new File(directory);
		if (!file.exists()) {
			// mkdir creates only the last level; Mlm exists by then because doAppOpenCheck already
			// called getSettingsDirectory.
			file.mkdir();
		}
		return directory;
	}

	public static String gextLogMaintainDirectory() {
		// Calling gextZipedLogFileDirectory first makes sure Log exists before Maintain is created
		// under it.
		String directory = gextZipedLogFileDirectory() + LharSystemProperty.getSep() + "Maintain";
		File file = new File(directory);
		if (!file.exists()) {
			file.mkdir();
		}
		return directory;
	}

	public static String gextSwopToWesselsLogFileDirectory() {
		// Unlike the other helpers, this path is not under the workspace directory.
		String directory = "\\\\fileserver.example\\Swop\\toColleague" + LharSystemProperty.getSep() + "Log";
		File file = new File(directory);
		if (!file.exists()) {
			file.mkdir();
		}
		return directory;
	}
}
