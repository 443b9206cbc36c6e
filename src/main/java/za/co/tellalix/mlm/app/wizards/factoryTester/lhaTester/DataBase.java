/*
 * Stores and checks tester records in a MySQL table keyed by serialNo over a single JDBC
 * connection. open must succeed before any other method, since they all use conn. A record is
 * inserted per unit and then updated with boot and firmware versions, programming time and pass
 * flags; checkCode and checkIfTestSucceeded read those values back. Progress and errors go to the
 * registered DbMessageHandlers through fireMessage.
 */
package za.co.tellalix.mlm.app.wizards.factoryTester.lhaTester;

import com.mysql.jdbc.exceptions.jdbc4.MySQLIntegrityConstraintViolationException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import za.co.tellalix.bacs.net.mlm.NodeType;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.Ref;

public class DataBase {
	private LharLogger logger = new LharLogger(DataBase.class);
	private Connection conn;
	private final String table;
	private final String serverPath;
	private final String user;
	private final String password;
	public boolean serverAvailable = true;
	/**
	 * fireMessage passes every message to each handler in list order: the SQL text after a
	 * successful update, or the exception message on failure.
	 */
	public ArrayList<DbMessageHandler> eventHandlers = new ArrayList<DbMessageHandler>();

	public DataBase(String table, String serverPath, String user, String password) {
		this.table = table;
		this.serverPath = serverPath;
		this.user = user;
		this.password = password;
	}

	public String open() {
		String err = null;
		try {
			// The URL is "jdbc:mysql:" followed directly by serverPath and then the user and
			// password parameters, so serverPath must supply everything up to and including the
			// separator before them. Returns null on success, otherwise a three-line error text.
			conn = DriverManager.getConnection("jdbc:mysql:" + serverPath + "user=" + user + "&" + "password=" + password);
			conn.setAutoCommit(true);
		} catch (SQLException e1) {
			logger.writeWarningInSingleLine(e1);
			err = "SQLException: " + e1.getMessage() + "\r\n" + 
					"SQLState: " + e1.getSQLState() + "\r\n" + 
					"VendorError: " + e1.getErrorCode();
		}
		return err;
	}

	/**
	 * Returns the open ResultSet, or null after an error; the statement is not closed here, so the
	 * caller owns the result.
	 */
	public ResultSet select(String serialNo) {
		ResultSet res = null;
		try {
			PreparedStatement stmt = conn.prepareStatement("SELECT * FROM " + table + " WHERE `serialNo`=?");
			stmt.setString(1, serialNo);
			res = stmt.executeQuery();
		} catch (SQLException e) {
			e.printStackTrace();
			fireMessage(Level.Error, e.getMessage());
		}
		return res;
	}

	/**
	 * Returns 0 on success, -1 on an integrity violation and -2 on any other SQL error, whose
	 * message goes into errorMessageHolder. typeCode is stored only when it is NodeType.FLOW.
	 */
	public int insert(String serialNo, String hwVer, String operator, int typeCode, Ref<String> errorMessageHolder) {
		String sql = null;
		try {
			sql = "";
			if (typeCode == NodeType.FLOW)
				sql = "INSERT INTO " + table + " (serialNo,hwVer,operator,typeCode) VALUES (?,?,?,?)";
			else 
				sql = "INSERT INTO " + table + " (serialNo,hwVer,operator) VALUES (?,?,?)";
			// try-with-resources closes the statement on both the success and the exception paths.
			try (PreparedStatement stmt = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE)) {
			stmt.setString(1, serialNo);
			stmt.setString(2, hwVer);
			stmt.setString(3, operator);
			if (typeCode == NodeType.FLOW)
				stmt.setInt(4, typeCode);
					
			stmt.executeUpdate();
			fireMessage(Level.Info, sql);
			return 0;
			}
		} catch (MySQLIntegrityConstraintViolationException e) {
			// A duplicate serial is reported to handlers without a stack trace; on this -1 path
			// errorMessageHolder is left unchanged.
			if (!e.getMessage().contains("Duplicate entry"))
				e.printStackTrace();
			fireMessage(Level.Error, e.getMessage());
			return -1;
		} catch (SQLException e) {
			errorMessageHolder.set(e.getMessage());
			e.printStackTrace();
			return -2;
		}
	}

	public void setBootloaderVersionProgramTimeStampAndHwVersion(String serialNo, String bootVersion, String hwVersion) {
		try {
			// prog is stored as Timestamp.toString text, i.e. "yyyy-mm-dd hh:mm:ss.fffffffff", not
			// as a timestamp parameter.
			final Timestamp ts = new Timestamp(System.currentTimeMillis()); 
			final String sql = "UPDATE " + table + " SET bootVer=?, hwVer=?, prog=? WHERE serialNo=?";
			try (PreparedStatement stmt = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE)) {
			stmt.setString(1, bootVersion);
			stmt.setString(2, hwVersion);
			stmt.setString(3, ts.toString());
			stmt.setString(4, serialNo);
			stmt.executeUpdate();
			fireMessage(Level.Info, sql);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			fireMessage(Level.Error, e.getMessage());
		}
	}

	public void setFirmwareVersion(String serialNo, String fwVersion) {
		try {
			final String sql = "UPDATE " + table + " SET fwVer=? WHERE serialNo=?";
			try (PreparedStatement stmt = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE)) {
			stmt.setString(1, fwVersion);
			stmt.setString(2, serialNo);
			stmt.executeUpdate();
			fireMessage(Level.Info, sql);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			fireMessage(Level.Error, e.getMessage());
		}
	}

	public void setPassFieldsAndMore(String serialNo, Boolean calibPass, boolean testPass, String operator) {
		final int numOfFWTestsInSet = 5;
		try {
			final Timestamp ts = new Timestamp(System.currentTimeMillis());
			final String sql = null;
			// A null calibPass marks a plain test result: pass, operator and test time are set and
			// testCnt is then incremented. A non-null calibPass also sets calabPass and leaves
			// testCnt alone.
			final String sql0 = calibPass == null ? 
					"update " + table + " set pass=?, operator=?, test=? where serialNo=?" :
					"update " + table + " set calabPass=?, pass=?, operator=?, test=? where serialNo=?";
			try (PreparedStatement stmt = conn.prepareStatement(sql0, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE)) {
			// The index runs on so the positions match the chosen statement: serialNo ends up as
			// parameter 5 with calibPass and as parameter 4 without it.
			int index = 1;
			if (calibPass != null)
				stmt.setBoolean(index++, calibPass);
			stmt.setBoolean(index++, testPass);
			stmt.setString(index++, operator);
			stmt.setString(index++, ts.toString());
			stmt.setString(index, serialNo);
			
			stmt.executeUpdate();
			fireMessage(Level.Info, sql0);
			}

			if (calibPass == null) {
				final String sql1 = "UPDATE " + table + " SET testCnt = testCnt+1 WHERE (serialNo = ?)";
				try (PreparedStatement stmt1 = conn.prepareStatement(sql1, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE)) {
				stmt1.setString(1, serialNo);
				stmt1.executeUpdate();
				fireMessage(Level.Info, sql1);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			fireMessage(Level.Error, e.getMessage());
		}
	}

	/**
	 * With programBoot false, only the firmware version is read and compared.
	 */
	public boolean checkCode(String bootVersion, String fwVersion, String serialNo, boolean programBoot) {
		String sql = "SELECT bootVer, fwVer FROM " + table + " WHERE serialNo = ?";
		if (!programBoot)
			sql = "SELECT fwVer FROM " + table + " WHERE serialNo = ?";
		try {
			try (PreparedStatement stmt = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE)) {
			stmt.setString(1, serialNo);
			ResultSet res = stmt.executeQuery();
			// With no row for the serial, reading a column throws an SQLException, so the catch
			// ends the call with false.
			res.first();
			String dbBootVersion = null;
			if (programBoot)
				dbBootVersion = res.getString("bootVer");
			String dbFwVersion = res.getString("fwVer");
			final String log = String.format("db bootVersion=%s, fwVersion=%s code bootVersion=%s, fwVersion=%s|", dbBootVersion, dbFwVersion, bootVersion, fwVersion);  
			fireMessage(Level.Info, log);
			// && binds tighter than ||, so this fails on a missing bootVer only when programBoot
			// is set, but on a missing fwVer always.
			if (programBoot && dbBootVersion == null || dbFwVersion == null)
				return false;
			// Versions must match as exact strings, so "01.02" and "1.2" differ.
			return ( !programBoot || (bootVersion != null && bootVersion.compareTo(dbBootVersion) == 0) ) && fwVersion != null && fwVersion.compareTo(dbFwVersion) == 0;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			fireMessage(Level.Error, e.getMessage());
		}
		return false;
	}
	
	public boolean checkIfTestSucceeded(String serialNo) {
		String sql = "SELECT pass FROM " + table + " WHERE serialNo = ?";
		try {
			try (PreparedStatement stmt = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE)) {
			stmt.setString(1, serialNo);
			ResultSet res = stmt.executeQuery();
			res.first();
			// The flag is read as text and only the exact value "1" counts as passed.
			String pass = res.getString("pass");
			final String log = String.format("db pass=%s", pass); 
			fireMessage(Level.Info, log);
			if (pass == null)
				return false;
			return pass.compareTo("1") == 0;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			fireMessage(Level.Error, e.getMessage());
		}
		return false;
	}

	public void fireMessage(Level level, String msg) {
		// Handlers run synchronously on the caller's thread, before the calling method returns.
		for (final DbMessageHandler h: eventHandlers)
			h.onMessage(level, msg);
	}
}
