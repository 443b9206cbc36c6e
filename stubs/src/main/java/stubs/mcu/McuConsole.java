package stubs.mcu;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import za.co.tellalix.tools.LharLogger;

/**
 * The MCU stand-in's menu console over telnet (port 23 of its address), as the program's terminal
 * (TerminalFrame, TelnetConsoleConnection) drives it. It is not the device's console: a main menu
 * with three menus (1 IP settings, 4 System, 10 MS/TP settings), "up" back to the main menu, and in
 * each menu the commands the terminal sends there. The settings are the stand-in's own: its IP
 * address (at first the address it listens on), subnet mask, default gateway, MAC address, BACnet id
 * and name, baud rate and degrees F; its web pages report the same mask, MAC and BACnet id. A set_
 * command changes a setting, save keeps them all, reset drops what was not saved and ends the
 * session; the MS/TP menu keeps set_mac, save_id and set_baud at once (the terminal sends no save
 * after them). An invalid value or unknown command gets an "ERROR:" line.
 */
class McuConsole
{
	private static LharLogger logger = new LharLogger(McuConsole.class);

	private static final int IAC = 255, SB = 250, SE = 240, WILL = 251;
	/** The menus by number: the title, then the commands the menu takes besides "up". */
	private static final Map<String, String[]> MENUS = Map.of(
			"0", new String[] { "Main menu" },
			"1", new String[] { "IP settings", "show_config", "set_ip_add", "set_ip_mask", "set_ip_gway", "save", "validate" },
			"4", new String[] { "System", "show_config", "set_name", "save", "reset" },
			"10", new String[] { "MS/TP settings", "show_config", "set_mac", "save_id", "set_baud", "deg_f" });
	private static final String[] BAUD_RATES = { "9600", "19200", "38400", "57600", "76800", "115200" };
	private static final int MAX_BACNET_ID = 4194302;

	private final McuStandIn mcu;
	private String ipAddress;
	private String gateway = "127.0.0.1";
	private String name = "MCU " + McuStandIn.SERIAL;
	private String baudRate = "38400";
	private String degF = "disable";
	/** The settings as save kept them (see settings()). */
	private String[] saved;

	McuConsole(McuStandIn mcu, String ipAddress)
	{
		this.mcu = mcu;
		this.ipAddress = ipAddress;
		saved = settings();
	}

	/** The settings as they stand, in the order restore takes them. */
	private String[] settings()
	{
		return new String[] { ipAddress, mcu.SUBNET_MASK, gateway, mcu.MAC, mcu.BACNET_ID, name, baudRate, degF };
	}

	private void restore(String[] settings)
	{
		ipAddress = settings[0];
		mcu.SUBNET_MASK = settings[1];
		gateway = settings[2];
		mcu.MAC = settings[3];
		mcu.BACNET_ID = settings[4];
		name = settings[5];
		baudRate = settings[6];
		degF = settings[7];
	}

	void serve(ServerSocket server)
	{
		while (!server.isClosed())
		{
			try
			{
				Socket socket = server.accept();
				McuStandIn.thread(() -> session(socket));
			}
			catch (IOException e)
			{
				logger.writeInfo("console listener closed: " + e.getMessage());
			}
		}
	}

	/** One telnet session: the main menu first; each line read is answered until reset or the end. */
	private void session(Socket socket)
	{
		try (Socket s = socket)
		{
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			String menu = "0";
			write(out, "MCU console, serial number " + McuStandIn.SERIAL + "\r\n" + menuText(menu));
			for (String line = readLine(in); line != null; line = readLine(in))
			{
				String[] words = line.trim().split("\\s+", 2);
				String command = words[0];
				String value = words.length > 1 ? words[1].trim() : "";
				logger.writeInfo("console " + menu + ": " + line.trim());
				if (command.isEmpty())
					write(out, prompt(menu));
				else if (command.equals("up"))
					write(out, menuText(menu = "0"));
				else if (menu.equals("0") && MENUS.containsKey(command) && !command.equals("0"))
					write(out, menuText(menu = command));
				else if (!Arrays.asList(MENUS.get(menu)).subList(1, MENUS.get(menu).length).contains(command))
					write(out, "ERROR: unknown command " + command + "\r\n" + prompt(menu));
				else if (command.equals("reset"))
				{
					reset();
					write(out, "Resetting...\r\n");
					return;
				}
				else
					write(out, answer(command, value) + "\r\n" + prompt(menu));
			}
		}
		catch (IOException e)
		{
			logger.writeInfo("console session ended: " + e.getMessage());
		}
	}

	private synchronized void reset()
	{
		restore(saved);
		mcu.resetUntilMs = System.currentTimeMillis() + McuStandIn.RESET_TIME_MS;
	}

	/** The answer to a command of the current menu, with the setting it names changed when value is valid. */
	private synchronized String answer(String command, String value)
	{
		switch (command)
		{
		case "show_config":
			return "IPV4 address = " + ipAddress + "\r\nSubnet mask = " + mcu.SUBNET_MASK + "\r\nDefault gateway = " + gateway
					+ "\r\nMAC address = " + mcu.MAC + "\r\nBACnet ID = " + mcu.BACNET_ID + "\r\nBACnet name = " + name
					+ "\r\nBaud rate = " + baudRate + "\r\nDegrees F = " + (degF.equals("enable") ? "enabled" : "disabled");
		case "set_ip_add":
			if (ip(value) == null)
				return "ERROR: invalid IP address " + value;
			ipAddress = value;
			return "OK";
		case "set_ip_mask":
			if (ip(value) == null || ((~ip(value) + 1) & ~ip(value)) != 0)
				return "ERROR: invalid subnet mask " + value;
			mcu.SUBNET_MASK = value;
			return "OK";
		case "set_ip_gway":
			if (ip(value) == null)
				return "ERROR: invalid default gateway " + value;
			gateway = value;
			return "OK";
		case "validate":
			if ((ip(ipAddress) & ip(mcu.SUBNET_MASK)) != (ip(gateway) & ip(mcu.SUBNET_MASK)))
				return "ERROR: default gateway " + gateway + " is not in the subnet of " + ipAddress;
			return "Settings valid";
		case "set_name":
			if (value.isEmpty())
				return "ERROR: no name given";
			name = value;
			return "OK";
		case "deg_f":
			if (!value.equals("enable") && !value.equals("disable"))
				return "ERROR: deg_f takes enable or disable";
			degF = value;
			return "OK";
		case "save":
			saved = settings();
			return "Settings saved";
		case "set_mac":
			if (!value.matches("[0-9A-Fa-f]{2}([-:]?[0-9A-Fa-f]{2}){5}"))
				return "ERROR: invalid MAC address " + value;
			mcu.MAC = saved[3] = value.replaceAll("[-:]", "").toUpperCase().replaceAll("(..)(?!$)", "$1-");
			return "OK, saved";
		case "save_id":
			if (!value.matches("\\d{1,7}") || Integer.parseInt(value) > MAX_BACNET_ID)
				return "ERROR: invalid BACnet ID " + value;
			mcu.BACNET_ID = saved[4] = Integer.toString(Integer.parseInt(value));
			return "OK, saved";
		case "set_baud":
			if (!Arrays.asList(BAUD_RATES).contains(value))
				return "ERROR: invalid baud rate " + value;
			baudRate = saved[6] = value;
			return "OK, saved";
		}
		return "ERROR: unknown command " + command;
	}

	/** A dotted IPv4 address as an int, or null when it is not one. */
	private static Integer ip(String value)
	{
		if (!value.matches("\\d{1,3}(\\.\\d{1,3}){3}"))
			return null;
		int ip = 0;
		for (String part : value.split("\\."))
		{
			if (Integer.parseInt(part) > 255)
				return null;
			ip = ip << 8 | Integer.parseInt(part);
		}
		return ip;
	}

	private static String menuText(String menu)
	{
		StringBuilder text = new StringBuilder(MENUS.get(menu)[0]).append("\r\n");
		if (menu.equals("0"))
			for (String number : new String[] { "1", "4", "10" })
				text.append(String.format(" %-3s%s\r\n", number, MENUS.get(number)[0]));
		else
			for (int i = 1; i < MENUS.get(menu).length; i++)
				text.append("  ").append(MENUS.get(menu)[i]).append("\r\n");
		return text + prompt(menu);
	}

	private static String prompt(String menu)
	{
		return (menu.equals("0") ? "MCU" : "MCU/" + menu) + "> ";
	}

	private static void write(OutputStream out, String text) throws IOException
	{
		out.write(text.getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
	}

	/**
	 * Reads one line ending in LF, leaving out CR, NUL and the client's telnet option negotiation
	 * (IAC sequences); null at the end of the stream.
	 */
	private static String readLine(InputStream in) throws IOException
	{
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) >= 0 && b != '\n')
		{
			if (b == IAC)
			{
				b = in.read();
				if (b >= WILL && b < IAC)
					in.read();
				else if (b == SB)
					while ((b = in.read()) >= 0 && b != SE)
					{
					}
				if (b != IAC)
					continue;
			}
			if (b != '\r' && b != 0)
				line.write(b);
		}
		if (b < 0 && line.size() == 0)
			return null;
		return line.toString(StandardCharsets.ISO_8859_1);
	}
}
