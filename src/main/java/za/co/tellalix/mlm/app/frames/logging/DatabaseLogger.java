/*
 * Records periodic readings from the nodes of the live master controller into an embedded Apache
 * Derby database, and writes that data back out as text or Excel sheets. The constructor sizes a
 * Swing timer from the project's trend data, then opens or creates the database and one table per
 * device kind. Each tick walks the nodes and inserts rows whose ENTRY_DATE is that tick's single
 * time string. exportAccordingToZone reads those tables per channel and loop, chains per-serial
 * copies into Export tables joined on that shared time, and appends them to a file. Logging and
 * exporting share the connection field, and exports turn auto-commit off only for the span of one
 * loop.
 */
package za.co.tellalix.mlm.app.frames.logging;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.UUID;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import jxl.write.DateFormat;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import za.co.tellalix.bacs.net.mlm.AccessPointNode;
import za.co.tellalix.bacs.net.mlm.DiffuserNode;
import za.co.tellalix.bacs.net.mlm.FanCoilNode;
import za.co.tellalix.bacs.net.mlm.FanCoilWallStatNode;
import za.co.tellalix.bacs.net.mlm.FlowNode;
import za.co.tellalix.bacs.net.mlm.LightSwitchNode;
import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.Node;
import za.co.tellalix.bacs.net.mlm.NodeType;
import za.co.tellalix.bacs.net.mlm.PcdNode;
import za.co.tellalix.bacs.net.mlm.TempNode;
import za.co.tellalix.bacs.net.mlm.WallStatNode;
import za.co.tellalix.bacs.net.mlm.ZonesInfo;
import za.co.tellalix.mlm.app.Program;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.mlm.app.services.trend.TrendData;
import za.co.tellalix.tools.LharDirectory;
import za.co.tellalix.tools.LharLogOutputStream;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharSystemProperty;
import za.co.tellalix.tools.LharTime;

/**
 * One instance owns both the timer and the connection, so the tick inserts and the export joins
 * run against the same database and share its transaction state. getColumnValue, exportExportTable
 * and the query helpers are static and work on whatever connection or result set is passed in.
 */
public class DatabaseLogger{
	private static LharLogger logger = new LharLogger(DatabaseLogger.class);

    /**
     * The Swing timer fires on the event dispatch thread, so every insert pass and the update
     * event that follows it run there. setLoggingDelay sets its period and decides whether it
     * runs; startTimer and stopTimer only start or stop it.
     */
    private Timer timerLogger;
	
    
    /**
     * Set once, at the end of the constructor, and stays null if opencreateDB cannot connect even
     * after moving the old database aside. The insert and query helpers test for null and then do
     * nothing, so with a null connection each tick runs but writes no rows.
     */
    public Connection connection;
    /**
     * Owner for the error and information dialogs; it is assigned just before opencreateDB runs,
     * which reads it into a final local for a dialog shown later.
     */
    private JFrame parent;
    
    
    
    /**************************************************************************************************************************************************************************************************
     * Constants
     **************************************************************************************************************************************************************************************************/
	private static final SimpleDateFormat TIMESTAMP_FORMATTER;
	static {
		// Used by getColumnValue for TIMESTAMP columns: two-digit day, three-letter month,
		// four-digit year and a 24-hour clock to the second, with hyphens in the date part. Those
		// hyphens are what exportExcel reacts to when it decides a value is text.
		TIMESTAMP_FORMATTER = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
	}
	/**
	 * A jxl cell date pattern; unlike the formatters here it uses hh, a 12-hour clock, and carries
	 * no AM or PM marker. dateFormat wraps it as a cell format.
	 */
	private static DateFormat customDateFormat = new DateFormat ("dd MMM yyyy hh:mm:ss");
    private static WritableCellFormat dateFormat  = new WritableCellFormat (customDateFormat);
	/**
	 * Used by getColumnValue for DATE columns, giving the same day, month and year layout as the
	 * timestamp formatter without the time part.
	 */
	private static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("dd-MMM-yyyy");

	
	
    /**************************************************************************************************************************************************************************************************
     * Event Listener
     **************************************************************************************************************************************************************************************************/
    public DbLoggerUpdateEventListener dbLoggerUpdateEventListener;
    public void saveDone(boolean success, MasterController masterController){
    }
    

    /**
     * Delivers a new event carrying the given action to the single registered listener,
     * synchronously on the calling thread; with no listener set the call does nothing. The timer's
     * action calls it after every pass, including passes that returned early because no project is
     * loaded, so a listener cannot take the event as proof that rows were written.
     */
    protected void fireDbLoggerUpdateEvent(DbLoggerUpdateEvent.Action action){
    	if(this.dbLoggerUpdateEventListener != null){
    		DbLoggerUpdateEvent event = new DbLoggerUpdateEvent();
    		event.action = action;
    		this.dbLoggerUpdateEventListener.DbLoggerUpdateEvent(event);
    	}
    }
    



    /**
     * Reads the static Workspace.workspace on every call, so a workspace or project swapped in at
     * run time is seen on the next tick.
     */
    private Workspace getWorkspace(){return Workspace.workspace;}

    /**
     * The timer must exist before setLoggingDelay runs, since that method sets its delay and may
     * restart it, so it is built first. With no project loaded the trend-data block is skipped and
     * the timer stays stopped at the default period. The database is opened last, after parent is
     * set.
     */
    public DatabaseLogger(JFrame parent) {
    	// Default period of 5 seconds, 5000 ms once multiplied below; it is only kept when there
    	// is no trend data to override it.
    	int defaultTimerDelay = 5;//seconds
    	timerLogger = new Timer(defaultTimerDelay*1000, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Runs the insert pass, then tells the listener the database was updated.
				timerLogging_actionPerformed(e);
				fireDbLoggerUpdateEvent(DbLoggerUpdateEvent.Action.UpdatedDB);
			}
		});
       
    	
    	TrendData trendData = getTrendData();
    	if(trendData != null){
	    	int loggingDelay = getWorkspace().project.trendData.loggingIntervalSeconds;
	    	// setLoggingDelay already restarts the timer with zero initial delay when logging is
	    	// enabled, so the first tick follows at once.
	    	setLoggingDelay(trendData.loggingIntervalSeconds);
	    	
	    	if(trendData.isLoggingEnabled){
	    		startTimer();
	    	}
    	}
    	
        
    	this.parent = parent;
    	// The database directory name comes from the workspace; opencreateDB places it under the
    	// zipped-log directory.
    	connection = opencreateDB(Workspace.getDbName());
    	
    }
    
    
    /**
     * Closes the given connection, then asks Derby to shut down every embedded database in the JVM
     * through a URL that names no database. Derby signals a successful system shutdown by throwing
     * an SQLException with state XJ015, so catching that state is the normal path. A null
     * connection skips both steps.
     */
    public void closeDB(Connection conn){
    	if(conn != null){
    		try{
    			conn.close();
    			boolean gotSQLExc = false;
    			try {
    				// This call is expected to throw; a returned connection would mean the
    				// shutdown did not happen.
    				DriverManager.getConnection("jdbc:derby:;shutdown=true");
    			} catch (SQLException se) {
    				if (se.getSQLState().equals("XJ015")){ 
    					gotSQLExc = true;
    				}
    			}
    			// No exception, or an exception with any other state, is logged as an abnormal
    			// shutdown.
    			if (!gotSQLExc){
    				logger.writeInfo("Database did not shut down normally");
    			}else{
    				logger.writeInfo("Database shut down normally");
    			}
    		}catch(java.sql.SQLException e){
    			e.printStackTrace();
    		}
    	}
    }
    
    
    
    
    /**
     * Drops the table only if the probe finds it. Failures from the probe are printed and
     * updateTable logs its own, so the caller always proceeds. The export calls it before each
     * CREATE TABLE ... AS so that an Export or temp table left from an earlier run cannot block
     * the create.
     */
    private static void dropTable(Connection conn, String table){
    	try {
    		if(checkIfTableExists(conn, table)){
    			updateTable(conn, "drop table " + table);
    		}
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
    /**
     * Tests existence by running select * on the table and treating success as present. SQL state
     * 42X05 returns false; states 42X14 and 42821, and any other state, are logged and rethrown.
     * With a null connection nothing runs and the result is true. The table name is spliced into
     * the SQL text, so only names built by this code should be passed.
     */
    private static boolean checkIfTableExists(Connection conn, String tableName) throws SQLException {
	    try {
			if (conn != null){
				String s = "*";
				String sQuery = String.format("select %s from %s",s,tableName);
				Statement st1 = conn.createStatement();
				try{
					// Only whether the query runs matters; its rows are never read, and the
					// finally closes the statement whether or not the query fails.
					st1.execute(sQuery);
				}finally{
					st1.close();
				}
			}
	    } catch (SQLException sqle) {
	        String theError = sqle.getSQLState();
	        if (theError.equals("42X05"))   // Table does not exist
	        {   return false;
	        }else if (theError.equals("42X14") || theError.equals("42821")){
	            logger.writeInfo("WwdChk4Table: Incorrect table definition. Drop table WISH_LIST " +  "and rerun this program");
	            throw sqle;
	        }else{
	            logger.writeInfo("WwdChk4Table: Unhandled SQLException" );
	            throw sqle;
	        }
	    }
	    return true;
	}
    
    
	/**
	 * Runs one DDL or DML statement and returns executeUpdate's count: rows touched for inserts, 0
	 * for DDL such as create or drop, and -1 when the connection is null or the statement fails.
	 * Failures are logged as severe with the SQL text and never thrown, so callers that ignore the
	 * result carry on after a failed create or insert.
	 */
	public static int updateTable(Connection connection, String theSQL){
    	int rowCountUpdated = -1;
    	try {
			Connection con = null;
			if (connection != null){
				logger.writeInfo("sCreate: " + theSQL);
				Statement st = connection.createStatement(
				ResultSet.TYPE_SCROLL_INSENSITIVE,
				ResultSet.CONCUR_UPDATABLE);
				try{
					// The finally closes the statement even when executeUpdate throws; the
					// exception still reaches the catch below.
					rowCountUpdated = st.executeUpdate(theSQL);
				}finally{
					st.close();
				}
			}
    	}catch (Exception e) {
    		logger.writeSevere(String.format("problem with '%s'", theSQL),e);
    	}
    	return rowCountUpdated;
    }
	
	/**
	 * Counts rows by jumping to the last row and reading its number, then rewinds so the caller
	 * can iterate from the start. This needs a scrollable result set, which queryTable and
	 * queryTableWithParameters create. For three rows, last() lands on row 3 and 3 is returned.
	 * For an empty set last() is false, the cursor is left alone and 0 is logged and returned.
	 */
	public static int showRowCount(String txt,ResultSet resultSet){
        int sqlRowCount = 0;
        try {
            if (resultSet.last()){
                sqlRowCount = resultSet.getRow();
                // Rewinding puts the cursor where a fresh result set starts, so the caller's first
                // next() reads row 1.
                resultSet.beforeFirst();
            }
        }catch (SQLException se){
            se.printStackTrace();
        }
        logger.writeInfo(txt + " " + sqlRowCount);
        return sqlRowCount;
    }
	/**
	 * Returns a scroll-insensitive result set so showRowCount can move to the end and back. The
	 * statement is left open; exportExportTable closes it through rs.getStatement() once it has
	 * written the rows. Returns null when the connection is null or the query fails.
	 */
	public static ResultSet queryTable(Connection connection, String theQuery){
		ResultSet rs = null;
		Statement s = null;
		if (connection != null){
			try {
				logger.writeInfo("sQuery: " + theQuery);
				s = connection.createStatement(
					ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_UPDATABLE);
			}catch (SQLException se) {
				se.printStackTrace();
			}
			try {
				rs = s.executeQuery(theQuery);
			} catch (SQLException se) {
				se.printStackTrace();
			}
		}
		return rs;
	}
	
	
	/**
	 * Appends one block to the file at filePath: a blank line, the extraInfo line, a header of
	 * column names joined by strSeparator, then one line per row built by getColumnValue. Because
	 * the file is opened in append mode, successive calls from exportAccordingToZone stack their
	 * blocks in one file. At the end the statement behind rs is closed, which also closes rs, so
	 * the caller must not use it afterwards. Errors are printed and the method returns normally.
	 */
	public static void exportExportTable(String tableName, String filePath, String extraInfo, ResultSet rs, String strSeparator, ProgressMonitor pm){
		try {
			// Append mode keeps what earlier calls wrote; the header then begins with its own line
			// break so each block is set apart from the last.
			FileOutputStream fop = new FileOutputStream(filePath,true);
    		PrintStream p = new PrintStream(fop);

	    	//Add extra info and column names as header
			ResultSetMetaData rsmd = rs.getMetaData();
	        int columnsNumber = rsmd.getColumnCount();
	        StringBuffer buff = new StringBuffer();

	        buff.append("\r\n");
	        buff.append(extraInfo + "\r\n");
        	for(int i=0; i<columnsNumber; i++){
	        	if(i != 0){
	        		buff.append(strSeparator);
	        	}
	        	buff.append(rsmd.getColumnName(i+1));
        	}
        	p.println(buff.toString());
        	p.flush();
	        	
	        //ROWs
	    	buff = new StringBuffer();
	        int i = 0;
        	int showProgress = 0;
        	// Progress moves one step per hundred rows and wraps after 99: for 250 rows i reaches
        	// 100 at rows 100 and 200, sending 1 then 2, and the call after the loop sends 99.
        	// Because 99 is reset to 0 before the increment, the steps run 1 to 99 and then
        	// restart at 1.
        	while(rs.next()){
        	if(++i == 100){
	        	if(showProgress == 99){showProgress = 0;}
        		++showProgress;

        		if(pm != null){pm.setProgress(showProgress);}

	    		i = 0;
        	}

	        	// JDBC column indexes start at 1, hence j+1 for both the type and the value.
	        	for(int j=0; j<columnsNumber; j++) {
	        		if(j != 0){
	        			buff.append(strSeparator);
	        		}
		        	buff.append(getColumnValue(rs,rsmd.getColumnType(j+1),j+1));
	        	}
	        	p.println(buff.toString());
	        	p.flush();
	        	
	        	// A fresh buffer per row keeps each line separate; the header buffer was also
	        	// replaced before this loop.
	        	buff = new StringBuffer();
	        }if(pm != null){pm.setProgress(99);}
	        fop.close();
			p.close();
			// Closes the statement that queryTable left open; closing a statement also closes its
			// result set.
			rs.getStatement().close();
	        
    	} catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch (SQLException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}
	}

    /**
     * Adds a new sheet at position 0 named tabName plus one more than the number of existing
     * sheets, so with two sheets already present it is named tabName3 and becomes the first sheet.
     * Row 0 holds the column names and data starts at row 1. Neither the workbook nor rs is
     * written or closed here; the caller owns both. Errors are printed and the method returns.
     */
    public void exportExcel(String tableName,WritableWorkbook workbook,ResultSet rs, String filePath, ProgressMonitor pm,String tabName){	    	
    	try {
    		int sheetNo = workbook.getSheets().length;
            WritableSheet sheet1 = workbook.createSheet(tabName + (sheetNo + 1), 0);

            
    		// Column names in the first row
	        ResultSetMetaData rsmd = rs.getMetaData();
	        int columnsNumber = rsmd.getColumnCount();
	        
	        for(int i=0; i<columnsNumber; i++){
	        	sheet1.addCell(new Label(i, 0, rsmd.getColumnName(i+1))); 	
        	}
	        
	        
	        //ROWs
	        int i = 0;
    		int showProgress = 0;
    		// The row index starts at 1 because row 0 holds the headers.
    		int row = 1;
    		while(rs.next()){
    		// Progress steps once every hundred data rows, at rows 100, 200 and so on, wrapping
    		// after 99 in the same way as exportExportTable.
    		if(row % 100 == 0){
	    		if(showProgress == 99){showProgress = 0;}
    			++showProgress;
    			
	    		if(pm != null){pm.setProgress(showProgress);}
    		}

	        	for(i=0; i<columnsNumber; i++) {
	        		try{
	        			// Each value becomes a jxl Number if it parses as a double, otherwise a
	        			// Label. For example "21.5" becomes the number 21.5, "-3" starts with a
	        			// hyphen and so is parsed as -3, "A-1" becomes the label "A 1", and an
	        			// empty string fails to parse and is written as an empty label by the
	        			// catch below.
	        			String theColValue = getColumnValue(rs,rsmd.getColumnType(i+1),i+1);
	        			// Any value with a hyphen after its first character, such as the dd-MMM-yyyy
	        			// date text, is written as a label with hyphens turned into spaces.
	        			if(theColValue.contains("-") && !theColValue.startsWith("-")){
	        				sheet1.addCell(new Label(i, row, theColValue.replace("-", " ")));
	        			}else{
	        				double d = Double.parseDouble(theColValue);
	    	        		sheet1.addCell(new jxl.write.Number(i, row, d));
	        			}
	        		}catch (NumberFormatException ex){
	        			// Reads the value again for the text cell, since the first read was local
	        			// to the try block.
	        			sheet1.addCell(new Label(i, row, getColumnValue(rs,rsmd.getColumnType(i+1),i+1)));
	        			
	        		}
	        	}
	        	row ++;
	        	
	        }
	        if(pm != null){pm.setProgress(99);}

    	} catch (IOException e) {
			e.printStackTrace();
		}catch (WriteException e) {
			e.printStackTrace();
		}
    	catch (SQLException e) {
			e.printStackTrace();
		}
	
    }
    
    
    
    
    /**
     * Appends the header and rows of rs to filePath in the same line layout as exportExportTable,
     * but with no extraInfo line, and it leaves the statement behind rs open. If the file cannot
     * be opened the user sees an error dialog naming the path; other failures are only printed.
     */
    public void  exportTxt(String tableName, String filePath, ResultSet rs, String strSeparator, ProgressMonitor pm){
    	try {
    		FileOutputStream fop = new FileOutputStream(filePath,true);
    		PrintStream p = new PrintStream(fop);

	    	//Add coloum names to first row
			ResultSetMetaData rsmd = rs.getMetaData();
	        int columnsNumber = rsmd.getColumnCount();
	        StringBuffer buff = new StringBuffer();

	        buff.append("\r\n");
        	for(int i=0; i<columnsNumber; i++){
	        	if(i != 0){
	        		buff.append(strSeparator);
	        	}
	        	buff.append(rsmd.getColumnName(i+1));
        	}
        	p.println(buff.toString());
        	p.flush();
	        	
	        //ROWs
	    	buff = new StringBuffer();
	        int i = 0;
        	int showProgress = 0;
        	if(++i == 100){
	        	if(showProgress == 99){showProgress = 0;}
        		++showProgress;

        		if(pm != null){pm.setProgress(showProgress);}

	    		i = 0;
        	}

        	while(rs.next()){
	        	for(int j=0; j<columnsNumber; j++) {
	        		if(j != 0){
	        			buff.append(strSeparator);
	        		}
		        	buff.append(getColumnValue(rs,rsmd.getColumnType(j+1),j+1));
	        	}
	        	p.println(buff.toString());
	        	p.flush();
	        	
	        	buff = new StringBuffer();
	        }if(pm != null){pm.setProgress(99);}
	        // Closing the file stream here finishes the appended lines; the result set and its
	        // statement stay with the caller.
	        fop.close();
			p.close();
	        
    	} catch (FileNotFoundException e) {
			JOptionPane.showMessageDialog(parent, "Cannot use file name: " + filePath, "Error", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}catch (SQLException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}
	}
    /**
     * Converts one column of the current row to text by its JDBC type, so SQL NULL and any
     * unlisted type both give an empty string. Every floating or decimal type goes through
     * BigDecimal.doubleValue, so the real CHANNEL value 2 is written as "2.0". DATE and TIMESTAMP
     * use the shared formatters, TIME uses java.sql.Time's hh:mm:ss text, and BIT and JAVA_OBJECT
     * use String.valueOf of the object.
     */
    private static String getColumnValue(ResultSet rs,int colType, int colIndex) throws SQLException, IOException {
    	String value="";

    	switch(colType){
    	case Types.BIT:
    		Object mBit = rs.getObject(colIndex);
    		value = (mBit != null ? String.valueOf(mBit) : "");
    		break;
    	case Types.TINYINT:
    	case Types.SMALLINT:
    	case Types.INTEGER:
    		int integer = rs.getInt(colIndex);
    		// getInt returns 0 for NULL, so wasNull, called right after it, is what tells a stored
    		// 0 from a missing value.
    		value = (!rs.wasNull() ? integer+"" : "");
    		break;
    	// BIGINT, DECIMAL and NUMERIC also pass through a double here, so their text uses Java's
    	// double form.
    	case Types.BIGINT:
    	case Types.DECIMAL:
    	case Types.DOUBLE:
    	case Types.FLOAT:
    	case Types.NUMERIC:
    	case Types.REAL:
    		BigDecimal bigDec = rs.getBigDecimal(colIndex);
    		value = (bigDec != null ? bigDec.doubleValue()+"" : "");
    		break;
    	case Types.CHAR:
    	case Types.LONGVARCHAR:
    	case Types.VARCHAR:
    		// getString returns null for NULL; the check after the switch turns that into an empty
    		// string.
    		value = rs.getString(colIndex);
    		break;
    	case Types.BOOLEAN:
    		boolean bool = rs.getBoolean(colIndex);
    		value = (!rs.wasNull() ? String.valueOf(bool)+"" : "");
    		break;
    	case Types.DATE:
    		Date date = rs.getDate(colIndex);
    		value = (date != null ? DATE_FORMATTER.format(date) : "");
    		break;
    	case Types.TIME:
    		Time time = rs.getTime(colIndex);
    		value = (time != null ? time.toString() : "");
    		break;
    	case Types.TIMESTAMP:
    		Timestamp timestamp = rs.getTimestamp(colIndex);
    		value = (timestamp != null ?
    			TIMESTAMP_FORMATTER.format(timestamp) : "");
    		break;
    	case Types.JAVA_OBJECT:
    		Object o =  rs.getObject(colIndex);
    		value = (o != null ? String.valueOf(o) : "");
    		break;
    	default:
    		value ="";
    	}
    	
    	// Only the string branch can leave value null; every other branch already maps null to "".
    	if(value == null){
    		value = "";
    	}
    	return value;
    }
    
    

    

    /**
     * Requires an existing file at filePath and a non-null pm. Returns false, after a dialog, if
     * the file is missing, false if the user cancels, and true otherwise. For each channel and
     * loop it finds the distinct serials logged in the date range in six tables and copies each
     * serial's rows into a temp table whose columns carry that serial as a suffix. It chains those
     * copies into Export1, Export2 and so on, each joined to the one before on equal entry times,
     * then appends the loop's tables to the file as tab-separated blocks.
     */
    public boolean exportAccordingToZone(Connection connection, String filePath, String startDate, String endDate, ProgressMonitor pm){
    	
		if(!(new File(filePath)).exists() ){
			String errorMsg = "Problem with file " + filePath;
			JOptionPane.showMessageDialog(parent, errorMsg);
			return false;
		}
		
		
		// Quotes are doubled because the per-serial queries below splice the dates into SQL text;
		// for example a'b becomes a''b. The six distinct-serial queries bind the raw dates as
		// parameters instead.
		final String startDateLiteral = escapeLiteral(startDate);
		final String endDateLiteral = escapeLiteral(endDate);
		
		//Go through every Channel / Zone and add it to a export list
		String test = "";
		// Marks that at least one Export table was built in the current loop; it is reset after
		// the write, so a loop that builds nothing writes nothing.
		Boolean dataExported = false;
		// Cancel is tested before each loop; after each channel the method returns false if cancel
		// was pressed.
		for(int chan = 0; chan < MasterController.MAX_CHANNEL_COUNT; chan ++){
			for(int loop = 0; loop < ZonesInfo.LOOP_COUNT && !pm.isCanceled(); loop++){
				// Progress follows the loop index only, out of 15: loop 3 gives 3*100/15 = 20, and
				// the channel does not change it.
				pm.setProgress(loop*100/15);
				final String curtLoopLabel = "Channel " + chan + " Loop " + loop;
				pm.setNote(curtLoopLabel);
				logger.writeInfo(curtLoopLabel);
				
				
				// Counts only the diffuser, onboard master and wall stat steps, so the final write
				// can tell which Export tables belong to the chains built before the diffusers.
				int numExportsPerLoopPreONboardExport = 0;
				//Loop through the public devices (Diffuser, PCD, Access Points)
				ResultSet rsDiff = queryTableWithParameters(connection, String.format("select DISTINCT %s from %s where (%s=%s) and (%s=%s) and (%s Between ? And ?)","SERIALNR","Diffuser", "CHANNEL",chan, "LOOP", loop, "ENTRY_DATE"), startDate, endDate);  // Sets DISTINCT
				ResultSet rsPcd = queryTableWithParameters(connection, String.format("select DISTINCT %s from %s where (%s=%s) and (%s=%s) and (%s Between ? And ?)","SERIALNR","PCD", "CHANNEL",chan, "LOOP", loop, "ENTRY_DATE"), startDate, endDate);  // Sets DISTINCT
				ResultSet rsAccessPoint = queryTableWithParameters(connection, String.format("select DISTINCT %s from %s where (%s=%s) and (%s=%s) and (%s Between ? And ?)","SERIALNR","AccessPoint", "CHANNEL",chan, "LOOP", loop, "ENTRY_DATE"), startDate, endDate);  // Sets DISTINCT
				ResultSet rsRFWallSat = queryTableWithParameters(connection, String.format("select DISTINCT %s from %s where (%s=%s) and (%s=%s) and (%s Between ? And ?)","SERIALNR","RFWallStat", "CHANNEL",chan, "LOOP", loop, "ENTRY_DATE"), startDate, endDate);  // Sets DISTINCT

				//Devices connected to the public device
				ResultSet rsOnboardMaster = queryTableWithParameters(connection, String.format("select DISTINCT %s from %s where (%s=%s) and (%s=%s) and (%s Between ? And ?)","SERIALNR","OnboardMaster", "CHANNEL",chan, "LOOP", loop, "ENTRY_DATE"), startDate, endDate);  // Sets DISTINCT
				ResultSet rsWallStat = queryTableWithParameters(connection, String.format("select DISTINCT %s from %s where (%s=%s) and (%s=%s) and (%s Between ? And ?)","SERIALNR","WallStat", "CHANNEL",chan, "LOOP", loop, "ENTRY_DATE"), startDate, endDate);  // Sets DISTINCT

				try {
					// Turning auto-commit off groups this loop's drops, creates and inserts into
					// one transaction, committed after the file writes.
					connection.setAutoCommit(false);
					
					ResultSetMetaData rsmdDiff = rsDiff.getMetaData(); 
					ResultSetMetaData rsmdObm = rsOnboardMaster.getMetaData(); 
					ResultSetMetaData rsmdWal = rsWallStat.getMetaData(); 
					ResultSetMetaData rsmdPcd = rsPcd.getMetaData(); 
					ResultSetMetaData rsmdApn = rsAccessPoint.getMetaData(); 
					ResultSetMetaData rsmdRFWall = rsRFWallSat.getMetaData(); 


					// Counts the Export tables built in this loop; Export plus this number always
					// names the newest one, and incrementing it names the next.
					int numExportsPerLoop = 0;
					// Each of these holds the last serial used in its group, which names the join
					// column for the next serial of that group.
					String prevDiff = "";
					String prevPcd = "";
					String prevAcc = "";
					String prevRfWall = "";
					// PCD serials form the first chain of the loop.
					while(rsPcd.next()){
						try{
							String previousPcd = prevPcd;
							prevPcd = getColumnValue(rsPcd,rsmdPcd.getColumnType(1),1);
							// Serial "00" is skipped and the previous serial is put back, so the
							// next PCD still joins on the last real one.
							if(prevPcd.equals("00")){
								prevPcd = previousPcd;
								continue;
							}
							// Every column is renamed with the serial as suffix, so a serial P1
							// gives columns such as ENTRY_DATE_P1 and the PCD abbreviation plus
							// SERIALNR_P1. This keeps column names distinct when several devices
							// are joined into one Export table.
							final String selectQPcd = String.format("select %s.%s as %s_%s","PCD","ENTRY_DATE","ENTRY_DATE",prevPcd)+
									String.format(", %s.%s as %s%s_%s","PCD","SERIALNR",SqlStr.abrevPCD,"SERIALNR",prevPcd)+
									String.format(", %s.%s as %s%s_%s","PCD","CHANNEL",SqlStr.abrevPCD,"CHANNEL",prevPcd)+
									String.format(", %s.%s as %s%s_%s","PCD","LOOP",SqlStr.abrevPCD,"LOOP",prevPcd)+
										
									String.format(", %s.%s as %s%s_%s","PCD","Pressure",SqlStr.abrevPCD,"Pressure",prevPcd)+
									String.format(", %s.%s as %s%s_%s","PCD","SETPOINTPRESSURE",SqlStr.abrevPCD,"SETPOINTPRESSURE",prevPcd)+
									String.format(", %s.%s as %s%s_%s","PCD","INLINEBYPASS",SqlStr.abrevPCD,"INLINEBYPASS",prevPcd)+
									String.format(", %s.%s as %s%s_%s","PCD","MOTORPOS",SqlStr.abrevPCD,"MOTORPOS",prevPcd)+
									String.format(", %s.%s as %s%s_%s","PCD","STATUSBUTTONPRESSED",SqlStr.abrevPCD,"STATUSBUTTONPRESSED",prevPcd)+
									String.format(", %s.%s as %s%s_%s","PCD","STATUSMOTORSTOPPED",SqlStr.abrevPCD,"STATUSMOTORSTOPPED",prevPcd)+
									String.format(", %s.%s as %s%s_%s","PCD","STATUSMOTOROC",SqlStr.abrevPCD,"STATUSMOTOROC",prevPcd)+
									String.format(", %s.%s as %s%s_%s","PCD","STATUSMOTORMANUAL",SqlStr.abrevPCD,"STATUSMOTORMANUAL",prevPcd)+
									String.format(", %s.%s as %s%s_%s","PCD","STATUSMOTORIDDLE",SqlStr.abrevPCD,"STATUSMOTORIDDLE",prevPcd)+
									String.format(", %s.%s as %s%s_%s","PCD","STATUSMOTORFUALT",SqlStr.abrevPCD,"STATUSMOTORFUALT",prevPcd)+
									String.format(", %s.%s as %s%s_%s","PCD","STATUSMOTORATMINLIMIT",SqlStr.abrevPCD,"STATUSMOTORATMINLIMIT",prevPcd)+
									String.format(", %s.%s as %s%s_%s","PCD","STATUSMOTORATMAXLIMIT",SqlStr.abrevPCD,"STATUSMOTORATMAXLIMIT",prevPcd)+
									String.format(", %s.%s as %s%s_%s","PCD","STATUSMOTORMOVETOMINLIMIT",SqlStr.abrevPCD,"STATUSMOTORMOVETOMINLIMIT",prevPcd)+
									String.format(", %s.%s as %s%s_%s","PCD","STATUSMOTORMOVETOMAXLIMIT",SqlStr.abrevPCD,"STATUSMOTORMOVETOMAXLIMIT",prevPcd)+
									String.format(", %s.%s as %s%s_%s","PCD","STATUSMOTORINITIALISING",SqlStr.abrevPCD,"STATUSMOTORINITIALISING",prevPcd)+
									
									String.format(" from %s ","PCD")+
									String.format("where %s.%s='%s'","PCD","SERIALNR",escapeLiteral(prevPcd)) +String.format(" and (%s=%s) and (%s=%s)","CHANNEL",chan,"LOOP",loop)+
									String.format(" and (%s.%s Between '%s' And '%s')","PCD","ENTRY_DATE",startDateLiteral,endDateLiteral);
							
							// The temp table is rebuilt for each serial. Derby's CREATE TABLE ...
							// AS needs WITH NO DATA, so each copy is a create with the query's
							// shape followed by an insert of the same query.
							if(checkIfTableExists(connection, "TempPCD")){
								updateTable(connection, "drop table TempPCD");
							}
							updateTable(connection, "create table TempPCD as " + selectQPcd + " WITH NO DATA");
							updateTable(connection, "insert into TempPCD " + selectQPcd);
							
							pm.setNote(String.format("%s, diff=%s, n=%d", curtLoopLabel, prevPcd,numExportsPerLoop));
							// Returning here still runs the finally, which restores auto-commit
							// before the method exits.
							if(pm.isCanceled()){return false;}

							
							// The first table of the loop is a plain copy; each later PCD joins
							// the previous Export table. For serials P1 then P2, Export1 copies
							// P1's rows and Export2 is Export1 joined to P2's rows on
							// Export1.ENTRY_DATE_P1 = TempPCD.ENTRY_DATE_P2, so only times logged
							// for both serials survive.
							if(numExportsPerLoop == 0){
								++numExportsPerLoop;
								dropTable(connection, "Export" + numExportsPerLoop);
								updateTable(connection, "create table Export" + numExportsPerLoop + " as " + "select * from TempPCD WITH NO DATA");
								updateTable(connection, "insert into Export" + numExportsPerLoop + " select * from TempPCD");
								dataExported = true;
							}else{//With previous
								++numExportsPerLoop;
								dropTable(connection, "Export" + numExportsPerLoop);
								// previousPcd is the serial added just before, so the Export side
								// of the join uses its suffix and the temp side uses the current
								// serial's suffix.
								updateTable(connection, "create table Export" + numExportsPerLoop + " as " + String.format("select * from %1$s%2$d INNER JOIN %3$s ON (%1$s%2$s.%4$s_%5$s = %3$s.%4$s_%6$s)","Export",numExportsPerLoop-1, "TempPCD","ENTRY_DATE",previousPcd, prevPcd) + " WITH NO DATA");
								updateTable(connection, "insert into Export" + numExportsPerLoop + " " + String.format("select * from %1$s%2$d INNER JOIN %3$s ON (%1$s%2$s.%4$s_%5$s = %3$s.%4$s_%6$s)","Export",numExportsPerLoop-1, "TempPCD","ENTRY_DATE",previousPcd, prevPcd));
								dataExported = true;
							}
						}catch(IOException e){
							e.printStackTrace();
						}
					}
					
					
					
					// Access points start their own chain: previousAcc is empty for the first one,
					// so it is copied into a new Export table rather than joined to the PCD chain.
					// With two PCD tables already built, the first access point becomes Export3
					// and the next one Export4, joined to Export3.
					while(rsAccessPoint.next()){
						try{
							String previousAcc = prevAcc;
							prevAcc = getColumnValue(rsAccessPoint,rsmdApn.getColumnType(1),1);
							// As with PCDs, "00" is skipped and the last real serial kept.
							if(prevAcc.equals("00")){
								prevAcc = previousAcc;
								continue;
							}
							final String selectQAccessPoint = String.format("select %s.%s as %s_%s","AccessPoint","ENTRY_DATE","ENTRY_DATE",prevAcc)+
									String.format(", %s.%s as %s%s_%s","AccessPoint","SERIALNR",SqlStr.abrevAccPoint,"SERIALNR",prevAcc)+
									String.format(", %s.%s as %s%s_%s","AccessPoint","CHANNEL",SqlStr.abrevAccPoint,"CHANNEL",prevAcc)+
									String.format(", %s.%s as %s%s_%s","AccessPoint","LOOP",SqlStr.abrevAccPoint,"LOOP",prevAcc)+
									
									String.format(", %s.%s as %s%s_%s","AccessPoint","STATUSBATTERYLOW",SqlStr.abrevAccPoint,"STATUSBATTERYLOW",prevAcc)+
									String.format(", %s.%s as %s%s_%s","AccessPoint","STATUSRSSISLOW",SqlStr.abrevAccPoint,"STATUSRSSISLOW",prevAcc)+
									String.format(" from %s ","AccessPoint")+
									String.format("where %s.%s='%s'","AccessPoint","SERIALNR",escapeLiteral(prevAcc))+ String.format(" and (%s=%s) and (%s=%s)","CHANNEL",chan,"LOOP",loop)+
									String.format(" and (%s.%s Between '%s' And '%s')","AccessPoint","ENTRY_DATE",startDateLiteral,endDateLiteral);
							
							if(checkIfTableExists(connection, "TempAccessPoint")){
								updateTable(connection, "drop table TempAccessPoint");
							}
							updateTable(connection, "create table TempAccessPoint as " + selectQAccessPoint + " WITH NO DATA");
							updateTable(connection, "insert into TempAccessPoint " + selectQAccessPoint);
	        			
							pm.setNote(String.format("%s, diff=%s, n=%d", curtLoopLabel, prevAcc,numExportsPerLoop));
							if(pm.isCanceled()){return false;}

							
		        			// Opens a new chain on the first table of the loop, or when there is
		        			// no previous access point serial to join on.
		        			if(numExportsPerLoop == 0 || previousAcc.equalsIgnoreCase("") || previousAcc.equalsIgnoreCase("00")){
		        				++numExportsPerLoop;
			    				dropTable(connection, "Export" + numExportsPerLoop);
								updateTable(connection, "create table Export" + numExportsPerLoop + " as " + "select * from TempAccessPoint WITH NO DATA");
								updateTable(connection, "insert into Export" + numExportsPerLoop + " select * from TempAccessPoint");
								dataExported = true;
							}else{//With previous
		        				++numExportsPerLoop;
			    				dropTable(connection, "Export" + numExportsPerLoop);
								updateTable(connection, "create table Export" + numExportsPerLoop + " as " + String.format("select * from %1$s%2$d INNER JOIN %3$s ON (%1$s%2$s.%4$s_%5$s = %3$s.%4$s_%6$s)","Export",numExportsPerLoop-1, "TempAccessPoint","ENTRY_DATE",previousAcc, prevAcc) + " WITH NO DATA");
								updateTable(connection, "insert into Export" + numExportsPerLoop + " " + String.format("select * from %1$s%2$d INNER JOIN %3$s ON (%1$s%2$s.%4$s_%5$s = %3$s.%4$s_%6$s)","Export",numExportsPerLoop-1, "TempAccessPoint","ENTRY_DATE",previousAcc, prevAcc));
								dataExported = true;
							}
						}catch(IOException e){
							e.printStackTrace();
						}
					}
					// RF wall stat entry-time columns carry the RF abbreviation as well as the
					// serial, ENTRY_DATE_<abbrev>_<serial>, so the join below puts the
					// abbreviation between the two parts on both sides.
					while(rsRFWallSat.next()){
						String previousRfWall = prevRfWall;
						try{
							prevRfWall = getColumnValue(rsRFWallSat,rsmdRFWall.getColumnType(1),1); 
							// Here prevRfWall keeps the "00" value when it is skipped, so the next
							// RF wall stat sees "00" as its previous serial and starts a new chain
							// instead of joining.
							if(prevRfWall.equals("00")){
								continue;
							}
							final String selectQRFWAll = String.format("select %s.%s as %s_%s_%s","RFWallStat","ENTRY_DATE","ENTRY_DATE",SqlStr.abrevRFWallStat, prevRfWall)+
									String.format(", %s.%s as %s%s_%s","RFWallStat","SERIALNR",SqlStr.abrevRFWallStat,"SERIALNR",prevRfWall)+
									String.format(", %s.%s as %s%s_%s","RFWallStat","CHANNEL",SqlStr.abrevRFWallStat,"CHANNEL",prevRfWall)+
									String.format(", %s.%s as %s%s_%s","RFWallStat","LOOP",SqlStr.abrevRFWallStat,"LOOP",prevRfWall)+
									String.format(", %s.%s as %s%s_%s","RFWallStat","STATUSRFWALLSTATBATTERYVOLTAGE",SqlStr.abrevRFWallStat,"STATUSRFWALLSTATBATTERYVOLTAGE",prevRfWall)+
									String.format(", %s.%s as %s%s_%s","RFWallStat","STATUSRFWALLSTATRSSIDB",SqlStr.abrevRFWallStat,"STATUSRFWALLSTATRSSIDB",prevRfWall)+
									String.format(", %s.%s as %s%s_%s","RFWallStat","STATUSRFWALLSTATTXCOMMSINTERVAL",SqlStr.abrevRFWallStat,"STATUSRFWALLSTATTXCOMMSINTERVAL",prevRfWall)+
									String.format(" from %s ","RFWallStat")+
									String.format("where %s.%s='%s'","RFWallStat","SERIALNR",escapeLiteral(prevRfWall))+ String.format(" and (%s=%s) and (%s=%s)","CHANNEL",chan,"LOOP",loop)+
									String.format(" and (%s.%s Between '%s' And '%s')","RFWallStat","ENTRY_DATE",startDateLiteral,endDateLiteral);
		        				
							// Temp table for RF wall stats, rebuilt per serial with the same
							// create-then-insert pair.
							if(checkIfTableExists(connection, "TempRRFWallStat")){
								updateTable(connection, "drop table TempRRFWallStat");
							}
							updateTable(connection, "create table TempRRFWallStat as " + selectQRFWAll + " WITH NO DATA");
							updateTable(connection, "insert into TempRRFWallStat " + selectQRFWAll);
		        			
							pm.setNote(String.format("%s, diff=%s, n=%d", curtLoopLabel, prevRfWall,numExportsPerLoop));
							if(pm.isCanceled()){return false;}

							
		        			// Like access points, the first RF wall stat after the other groups
		        			// opens a new chain.
		        			if(numExportsPerLoop == 0 || previousRfWall.equalsIgnoreCase("") || previousRfWall.equalsIgnoreCase("00")){
		        				++numExportsPerLoop;
			    				dropTable(connection, "Export" + numExportsPerLoop);
								updateTable(connection, "create table Export" + numExportsPerLoop + " as " + "select * from TempRRFWallStat WITH NO DATA");
								updateTable(connection, "insert into Export" + numExportsPerLoop + " select * from TempRRFWallStat");
								dataExported = true;
							}else{//With previous
		        				++numExportsPerLoop;
			    				dropTable(connection, "Export" + numExportsPerLoop);
								// Format index 7 supplies the abbreviation, giving
								// Export<n-1>.ENTRY_DATE_<abbrev>_<previous> =
								// TempRRFWallStat.ENTRY_DATE_<abbrev>_<current>.
								updateTable(connection, "create table Export" + numExportsPerLoop + " as " + String.format("select * from %1$s%2$d INNER JOIN %3$s ON (%1$s%2$s.%4$s_%7$s_%5$s = %3$s.%4$s_%7$s_%6$s)","Export",numExportsPerLoop-1, "TempRRFWallStat","ENTRY_DATE",previousRfWall, prevRfWall, SqlStr.abrevRFWallStat) + " WITH NO DATA");
								updateTable(connection, "insert into Export" + numExportsPerLoop + " " + String.format("select * from %1$s%2$d INNER JOIN %3$s ON (%1$s%2$s.%4$s_%7$s_%5$s = %3$s.%4$s_%7$s_%6$s)","Export",numExportsPerLoop-1, "TempRRFWallStat","ENTRY_DATE",previousRfWall, prevRfWall, SqlStr.abrevRFWallStat));
								dataExported = true;
							}
						}catch(IOException e){
							e.printStackTrace();
						}
					}
					
					// Diffusers run last; each opens or extends a diffuser chain, and the nested
					// loops below join onboard master and wall stat rows onto it. These are the
					// steps counted in numExportsPerLoopPreONboardExport.
					while(rsDiff.next()){//Loop through every public device serial number for point
						try{
							String previousDiff = prevDiff;
							prevDiff = getColumnValue(rsDiff,rsmdDiff.getColumnType(1),1);
							if(prevDiff.equals("00")){
								prevDiff = previousDiff;
								continue;
							}
							logger.writeInfo("Diffuser serial: " + prevDiff);
							logger.writeInfo("PrevDiffuser serial: " + previousDiff);

							// Same renaming pattern as PCD: ENTRY_DATE_<serial>, with the diffuser
							// abbreviation before each value column.
							final String selectQ = String.format("select %s.%s as %s_%s","Diffuser","ENTRY_DATE","ENTRY_DATE",prevDiff)+
									String.format(", %s.%s as %s%s_%s","Diffuser","SERIALNR",SqlStr.abrevDiff,"SERIALNR",prevDiff)+
									String.format(", %s.%s as %s%s_%s","Diffuser","CHANNEL",SqlStr.abrevDiff,"CHANNEL",prevDiff)+
									String.format(", %s.%s as %s%s_%s","Diffuser","LOOP",SqlStr.abrevDiff,"LOOP",prevDiff)+

	    							String.format(", %s.%s as %s%s_%s","Diffuser","MOTORMIN",SqlStr.abrevDiff,"MOTORMIN",prevDiff)+
	    							String.format(", %s.%s as %s%s_%s","Diffuser","MOTORMAX",SqlStr.abrevDiff,"MOTORMAX",prevDiff)+
	    							String.format(", %s.%s as %s%s_%s","Diffuser","MOTORGOTO",SqlStr.abrevDiff,"MOTORGOTO",prevDiff)+
	    							String.format(", %s.%s as %s%s_%s","Diffuser","MOTORPOS",SqlStr.abrevDiff,"MOTORPOS",prevDiff)+
	    							String.format(", %s.%s as %s%s_%s","Diffuser","HEATERMAX",SqlStr.abrevDiff,"HEATERMAX",prevDiff)+
	    							String.format(", %s.%s as %s%s_%s","Diffuser","HEATEROUT",SqlStr.abrevDiff,"HEATEROUT",prevDiff)+
	    							String.format(", %s.%s as %s%s_%s","Diffuser","FLOW",SqlStr.abrevDiff,"FLOW",prevDiff)+
	    							String.format(", %s.%s as %s%s_%s","Diffuser","Pressure",SqlStr.abrevDiff,"Pressure",prevDiff)+
									String.format(", %s.%s as %s%s_%s","Diffuser","STATUSMODE",SqlStr.abrevDiff,"STATUSMODE",prevDiff)+

									String.format(", %s.%s as %s%s_%s","Diffuser","STATUSMOTOROC",SqlStr.abrevDiff,"STATUSMOTOROC",prevDiff)+
									String.format(", %s.%s as %s%s_%s","Diffuser","STATUSMOTORFUALT",SqlStr.abrevDiff,"STATUSMOTORFUALT",prevDiff)+
									String.format(", %s.%s as %s%s_%s","Diffuser","STATUSMOTORMANUAL",SqlStr.abrevDiff,"STATUSMOTORMANUAL",prevDiff)+
									String.format(", %s.%s as %s%s_%s","Diffuser","STATUSHEATERMANUAL",SqlStr.abrevDiff,"STATUSHEATERMANUAL",prevDiff)+
									String.format(" from %s ","Diffuser")+
									String.format("where %s.%s='%s'","Diffuser","SERIALNR",escapeLiteral(prevDiff))+ String.format(" and (%s=%s) and (%s=%s)","CHANNEL",chan,"LOOP",loop)+
									String.format(" and (%s.%s Between '%s' And '%s')","Diffuser","ENTRY_DATE",startDateLiteral,endDateLiteral);
							
	    					if(checkIfTableExists(connection, "TempDiffuser")){
	    						updateTable(connection, "drop table TempDiffuser");
	    					}
	    					updateTable(connection, "create table TempDiffuser as " + selectQ + " WITH NO DATA");
	    					updateTable(connection, "insert into TempDiffuser " + selectQ);
	    					
							pm.setNote(String.format("%s, diff=%s, n=%d", curtLoopLabel, prevDiff,numExportsPerLoop));
							if(pm.isCanceled()){return false;}

	    					//export diffuser select query
	    					dataExported = true;
	            			// The first diffuser after PCDs, access points or RF wall stats starts
	            			// a fresh chain because previousDiff is empty; later diffusers join
	            			// the newest Export table on the previous diffuser's entry time, a
	            			// column that select * carries into every later table.
	            			if(numExportsPerLoop == 0 || previousDiff.equalsIgnoreCase("") || previousDiff.equalsIgnoreCase("00")){
			    				++numExportsPerLoop;	++numExportsPerLoopPreONboardExport;
			    				dropTable(connection, "Export" + numExportsPerLoop);
								updateTable(connection, "create table Export" + numExportsPerLoop + " as " + "select * from TempDiffuser WITH NO DATA");
								updateTable(connection, "insert into Export" + numExportsPerLoop + " select * from TempDiffuser");
							}else{//With previous
			    				++numExportsPerLoop;	++numExportsPerLoopPreONboardExport;
			    				dropTable(connection, "Export" + numExportsPerLoop);
			    				
								updateTable(connection, "create table Export" + numExportsPerLoop + " as " + String.format("select * from %1$s%2$d INNER JOIN %3$s ON (%1$s%2$s.%4$s_%5$s = %3$s.%4$s_%6$s)","Export",numExportsPerLoop-1, "TempDiffuser","ENTRY_DATE",previousDiff, prevDiff) + " WITH NO DATA");
								updateTable(connection, "insert into Export" + numExportsPerLoop + " " + String.format("select * from %1$s%2$d INNER JOIN %3$s ON (%1$s%2$s.%4$s_%5$s = %3$s.%4$s_%6$s)","Export",numExportsPerLoop-1, "TempDiffuser","ENTRY_DATE",previousDiff, prevDiff));
							}

	                		//With previous
	    					while(rsOnboardMaster.next()){
	    							
	    						// Onboard master rows are joined onto the current diffuser chain,
	    						// one serial at a time.
	    						String serialNumber = getColumnValue(rsOnboardMaster,rsmdObm.getColumnType(1),1);
	    						if(serialNumber.equals("00")){
	    							continue;
	    						}
	    						// The entry-time column is named ENTRY_DATE_<abbrev>_<serial>,
	    						// matching the join below, which uses index 7 for the
	    						// abbreviation.
	    						final String obp = String.format("%s as %s_%s_%s","ENTRY_DATE","ENTRY_DATE",SqlStr.abrevOBM,serialNumber);
	    						final String serial = String.format(",  %s as %s%s_%s","SERIALNR",SqlStr.abrevOBM,"SERIALNR",serialNumber);
	    						final String chanExport = String.format(",  %s as %s%s_%s","CHANNEL",SqlStr.abrevOBM,"CHANNEL",serialNumber);
	    						final String loopExport = String.format(",  %s as %s%s_%s","LOOP",SqlStr.abrevOBM,"LOOP",serialNumber);
	    						final String spTemp = String.format(",  %s as %s%s_%s","SpaceTemp",SqlStr.abrevOBM,"SpaceTemp",serialNumber);
	    						final String coTemp = String.format(",  %s as %s%s_%s","CoTemp",SqlStr.abrevOBM,"CoTemp",serialNumber);
	    						final String setPoint = String.format(",  %s as %s%s_%s","Setpoint",SqlStr.abrevOBM,"Setpoint",serialNumber);
	    						final String boBand = String.format(",  %s as %s%s_%s","BoBand",SqlStr.abrevOBM,"BoBand",serialNumber);
	    						final String overrideCmd = String.format(",  %s as %s%s_%s","OVERRIDECMD",SqlStr.abrevOBM,"OVERRIDECMD",serialNumber);
	    						
	    						final String selectQWithPrefixes = "select "+obp+serial+chanExport+loopExport+spTemp + coTemp + setPoint + 
	    								boBand + overrideCmd +
	    								String.format(" from %s ","OnboardMaster")+
	    								String.format("where %s='%s'","SERIALNR",escapeLiteral(serialNumber))+ String.format(" and (%s=%s) and (%s=%s)","CHANNEL",chan,"LOOP",loop)+
	    								String.format(" and (%s Between '%s' And '%s')","ENTRY_DATE",startDateLiteral,endDateLiteral);
	    						
	        					// dropTable probes first, so a missing temp table is not an error
	        					// here.
	        					dropTable(connection, "TempOnboardMaster");
	        					updateTable(connection, String.format("create table %s as %s WITH NO DATA","TempOnboardMaster", selectQWithPrefixes));
	        					updateTable(connection, String.format("insert into %s %s","TempOnboardMaster",selectQWithPrefixes));
	        					
	            				// Counted in both totals, so this table falls among those written
	            				// only when it is the newest.
	            				++numExportsPerLoop;	++numExportsPerLoopPreONboardExport;
	    						dropTable(connection, "Export" + numExportsPerLoop);
	    						// The join condition is Export<n-1>.ENTRY_DATE_<current diffuser>
	    						// = TempOnboardMaster.ENTRY_DATE_<abbrev>_<serial>, so each
	    						// onboard master lines up with the diffuser's logged times.
	    						updateTable(connection, "create table Export" + numExportsPerLoop + " as " + String.format("select * from %1$s%2$d INNER JOIN %3$s ON (%1$s%2$s.%4$s_%5$s = %3$s.%4$s_%7$s_%6$s)","Export",numExportsPerLoop-1, "TempOnboardMaster","ENTRY_DATE",prevDiff, serialNumber, SqlStr.abrevOBM) + " WITH NO DATA");
	        					updateTable(connection, "insert into Export" + numExportsPerLoop + " " +String.format("select * from %1$s%2$d INNER JOIN %3$s ON (%1$s%2$s.%4$s_%5$s = %3$s.%4$s_%7$s_%6$s)","Export",numExportsPerLoop-1, "TempOnboardMaster","ENTRY_DATE",prevDiff, serialNumber, SqlStr.abrevOBM));
	        					dataExported = true;
	                			pm.setNote(String.format("%s, diff=%s, onboardM=%s, n=%d", curtLoopLabel, serialNumber, prevDiff,numExportsPerLoop));
	                			
	    						if(pm.isCanceled()){return false;}
	    					}
	    					
	    					
	    					// Wall stats join onto the chain the same way as onboard masters,
	    					// using the wall stat abbreviation and their own temp table.
	    					while(rsWallStat.next()){
	    						final String serialNumber = getColumnValue(rsWallStat,rsmdWal.getColumnType(1),1);
	    						if(serialNumber.equals("00")){
	    							continue;
	    						}
	    						final String obp = String.format("%s as %s_%s_%s","ENTRY_DATE","ENTRY_DATE",SqlStr.abrevWallSTS,serialNumber);
	    						final String serial = String.format(",  %s as %s%s_%s","SERIALNR",SqlStr.abrevWallSTS,"SERIALNR",serialNumber);
	    						final String chanExport = String.format(",  %s as %s%s_%s","CHANNEL",SqlStr.abrevWallSTS,"CHANNEL",serialNumber);
	    						final String loopExport = String.format(",  %s as %s%s_%s","LOOP",SqlStr.abrevWallSTS,"LOOP",serialNumber);
	    						final String spTemp = String.format(",  %s as %s%s_%s","SpaceTemp",SqlStr.abrevWallSTS,"SpaceTemp",serialNumber);
	    						final String coTemp = String.format(",  %s as %s%s_%s","CoTemp",SqlStr.abrevWallSTS,"CoTemp",serialNumber);
	    						final String setPoint = String.format(",  %s as %s%s_%s","Setpoint",SqlStr.abrevWallSTS,"Setpoint",serialNumber);
	    	    				final String boBand = String.format(",  %s as %s%s_%s","BoBand",SqlStr.abrevWallSTS,"BoBand",serialNumber);
	    						final String overrideCmd = String.format(",  %s as %s%s_%s","OVERRIDECMD",SqlStr.abrevWallSTS,"OVERRIDECMD",serialNumber);
	    						
	    						final String selectQWithPrefixes = "select "+obp+serial+chanExport+loopExport+spTemp + coTemp + setPoint + boBand + overrideCmd+
	    								String.format(" from %s ","WallStat")+
	    								String.format("where %s='%s'","SERIALNR",escapeLiteral(serialNumber))+ String.format(" and (%s=%s) and (%s=%s)","CHANNEL",chan,"LOOP",loop)+
	    								String.format(" and (%s Between '%s' And '%s')","ENTRY_DATE",startDateLiteral, endDateLiteral);
	    						

	        					dropTable(connection, "TempWallStat");
	        					updateTable(connection, String.format("create table %s as %s WITH NO DATA","TempWallStat", selectQWithPrefixes));
	        					updateTable(connection, String.format("insert into %s %s","TempWallStat",selectQWithPrefixes));
	        					
	            				++numExportsPerLoop;	++numExportsPerLoopPreONboardExport;
	    						dropTable(connection, "Export" + numExportsPerLoop);
	    						updateTable(connection, "create table Export" + numExportsPerLoop + " as " + String.format("select * from %1$s%2$d INNER JOIN %3$s ON (%1$s%2$s.%4$s_%5$s = %3$s.%4$s_%7$s_%6$s)","Export",numExportsPerLoop-1, "TempWallStat","ENTRY_DATE",prevDiff, serialNumber, SqlStr.abrevWallSTS) + " WITH NO DATA");
	        					updateTable(connection, "insert into Export" + numExportsPerLoop + " " +String.format("select * from %1$s%2$d INNER JOIN %3$s ON (%1$s%2$s.%4$s_%5$s = %3$s.%4$s_%7$s_%6$s)","Export",numExportsPerLoop-1, "TempWallStat","ENTRY_DATE",prevDiff, serialNumber, SqlStr.abrevWallSTS));
	        					dataExported = true;
	                			pm.setNote(String.format("%s, diff=%s, onboardM=%s, n=%d", curtLoopLabel, serialNumber, prevDiff,numExportsPerLoop));
	                			
	    						if(pm.isCanceled()){return false;}
	    					}
						}catch(IOException e){
							e.printStackTrace();
						}
        			}
    				// Runs only when this loop built at least one Export table. With no diffuser
    				// step (pre count 0) only the newest table is written: for PCDs P1 and P2
    				// followed by access point A1, that is Export3.
    				if(dataExported){
    					// numExportsPerLoopPreONboardExport counts only the diffuser, onboard
    					// master and wall stat steps. Example: 2 PCD exports, then 1 diffuser and
    					// 2 onboard masters, gives total 5 and pre 3. The loop writes Export1 and
    					// Export2, then Export5.
    					if(numExportsPerLoopPreONboardExport < numExportsPerLoop && numExportsPerLoopPreONboardExport != 0){
    						//Export Previous select queries to file
	    					for(int i=1; i<(numExportsPerLoop - numExportsPerLoopPreONboardExport) + 1; i ++){
	    	    				// Each earlier table's statement is closed by exportExportTable
	    	    				// after it writes the rows.
	    	    				ResultSet rs = queryTable(connection, "select * from Export" + i);
	    						showRowCount("Export row Count: ", rs);
	    						exportExportTable("select * from Export" + i, filePath,"Export Channel: " + chan + " Loop: " + loop, rs, "\t",pm);
	    					}
    						
    						// The newest table holds the last chain with all its joins.
    						ResultSet rs = queryTable(connection, "select * from Export" + numExportsPerLoop);
    						showRowCount("Export row Count: ", rs);
    						
    						exportExportTable("select * from Export" + numExportsPerLoop, filePath,"Export Channel: " + chan + " Loop: " + loop, rs, "\t",pm);
    					}else{
    						//Export current query to file
    						ResultSet rs = queryTable(connection, "select * from Export" + numExportsPerLoop);
    						showRowCount("Export row Count: ", rs);
    						
    						exportExportTable("select * from Export" + numExportsPerLoop, filePath,"Export Channel: " + chan + " Loop: " + loop, rs, "\t",pm);
    					}
    					// Reset so the next loop writes only if it builds its own tables.
    					dataExported = false;
    				}
        			// Commits the temp and Export tables of this loop; the finally restores auto-commit
        			// for the logger's own inserts.
        			connection.commit();
					
				}catch(SQLException e){
					// A failure skips the rest of this loop, including the commit.
					e.printStackTrace();
				}finally{
					try{
						// Restores auto-commit for the timer's inserts on the same connection. Per
						// JDBC, changing auto-commit back on commits any pending work, so changes
						// made before a failure or a cancel are committed here.
						connection.setAutoCommit(true);
					}catch(SQLException e){
						e.printStackTrace();
					}
					// Closes the statements of the six distinct-serial queries; null entries from
					// failed queries are skipped.
					closeResultSets(rsDiff, rsPcd, rsAccessPoint, rsRFWallSat, rsOnboardMaster, rsWallStat);
				}
			}
			// Checked once per channel, after all its loops.
			if(pm.isCanceled()){return false;}
		}

		// Also returned when no data matched the range, in which case the file gained nothing.
		return true;
    	
    }
    
    
    
    /**************************************************************************************************************************************************************************************************
     * Command
     **************************************************************************************************************************************************************************************************/
    public void startTimer(){
    	// Starts sending ticks at the period last set.
    	timerLogger.start();
    }
    /**
     * Stops ticks; setLoggingDelay can start them again.
     */
    public void stopTimer(){
    	timerLogger.stop();
    }
    /**
     * Code stored in the Diffuser STATUSMODE column: 0 while the motor initialises or when no mode
     * is set, otherwise 1 idle, 2 heat, 3 cool, 4 override, with the first true test winning in
     * that order.
     */
    private int getDiffuserStatusMode(DiffuserNode diffNode){
    	int returnThis = 0;
    	if(!diffNode.isMotorInitializing()){
			if(diffNode.isIdleMode()){
				returnThis = 1;
			}else if(diffNode.isHeatMode()){
				returnThis = 2;
			}else if(diffNode.isCoolMode()){
				returnThis = 3;
			}else if(diffNode.isOverrideMode()){
				returnThis = 4;
    		}
    	}
    	return returnThis;
    }
    /**
     * Stored in PCD INLINEBYPASS: 1 when the mode text equals "Inline" ignoring case, such as
     * "INLINE", and 0 for any other text.
     */
    private int getPcdInlineByPassmode(PcdNode pcdNode){
    	int returnThis = 0;
    	String pcdInlineByPassString = pcdNode.getInlineByPassMode();

		if(pcdInlineByPassString.equalsIgnoreCase("Inline")){
			returnThis = 1;
		}
    	return returnThis;
    }
    /**
     * Sets the tick period in seconds, with a floor of one second, then runs or stops the timer
     * according to the project's isLoggingEnabled. For 30 the period is 30000 ms; 0 or a negative
     * value gives 1000 ms. The product is int arithmetic: 3,000,000 seconds gives 3,000,000,000,
     * which wraps to -1,294,967,296 and is then raised to 1000 ms. Requires a loaded project,
     * since getTrendData's result is dereferenced.
     */
    public void setLoggingDelay(int loggingDelaySeconds){
    	int delay = loggingDelaySeconds * 1000;
    	if(delay < 1000){
    		delay = 1000;
    	}
    	logger.writeInfo(loggingDelaySeconds + " seconds");
        timerLogger.setDelay(delay);
        // A zero initial delay makes restart fire the first tick at once instead of waiting a full
        // period.
        timerLogger.setInitialDelay(0);
        if(getTrendData().isLoggingEnabled){
        	timerLogger.restart();
        }else{
        	timerLogger.stop();
        }
    }
    /**
     * Null when no project is loaded.
     */
    private TrendData getTrendData(){
    	if(getWorkspace().project != null){
    		return getWorkspace().project.trendData;
    	}
    	return null;
    }
    /**
     * Creates the Diffuser table on first run only; an existing table is kept as it is, so a
     * column added here does not reach a database created earlier. ENTRY_DATE defaults to the
     * current time, but every insert in this code supplies the tick's time string instead.
     */
    private void createTableDiffuser(Connection connection){
    	try {
			if(!checkIfTableExists(connection, "Diffuser")){//Check which table does not exist and create table
				String sCreate;
				
				
				// CHANNEL and LOOP are real, so exports show them as decimals such as 2.0;
				// SERIALNR holds up to 32 characters.
				sCreate = "create table Diffuser" +
                " ("+ "SERIALNR" + " varchar(32), " +
                "CHANNEL" + " real, " +
                "LOOP" + " real, " +
               "MOTORMIN" + " real, " + 
               "MOTORMAX" + " real, " + 
               "MOTORGOTO" + " real,"+
               "MOTORPOS" + " real,"+
               "HEATERMAX" + " real,"+
               "HEATEROUT" + " real,"+
               "FLOW" + " real,"+
               "Pressure" + " real,"+
               "MinFlow" + " real,"+
               "MaxFlow" + " real,"+
               "STATUSMODE"+ " integer, " +
               
               "STATUSMOTOROC"+ " integer, " +
               "STATUSMOTORFUALT"+ " integer, " +
               "STATUSMOTORMANUAL"+ " integer, " +
               "STATUSHEATERMANUAL"+ " integer, " +
                "ENTRY_DATE" + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP" + ")";


				Statement s = null;
				s = connection.createStatement();
				s.executeUpdate(sCreate);
				s.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
    /**
     * Same create-if-missing rule for PCD readings; the status flags are integers written as 0 or
     * 1 by boolToInt.
     */
    private void createTablePcd(Connection connection){
    	try {
			if(!checkIfTableExists(connection, "PCD")){//Check which table does not exist and create table
				String sCreate = "create table PCD" +
                " ("+ "SERIALNR" + " varchar(32), " +
                "CHANNEL" + " real, " +
                "LOOP" + " real, " +
               "Pressure" + " real, " + 
               "SETPOINTPRESSURE" + " real, " + 
               "INLINEBYPASS" + " integer,"+
               "MOTORPOS" + " integer,"+
               "STATUSBUTTONPRESSED" + " integer,"+
               "STATUSMOTORSTOPPED" + " integer,"+
               "STATUSMOTOROC" + " integer,"+
               "STATUSMOTORMANUAL" + " integer,"+
               "STATUSMOTORIDDLE" + " integer,"+
               "STATUSMOTORFUALT" + " integer,"+
               "STATUSMOTORATMINLIMIT" + " integer,"+
               "STATUSMOTORATMAXLIMIT" + " integer,"+
               "STATUSMOTORMOVETOMINLIMIT" + " integer,"+
               "STATUSMOTORMOVETOMAXLIMIT" + " integer,"+
               "STATUSMOTORINITIALISING" + " integer,"+
                "ENTRY_DATE" + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP";

                // The closing parenthesis is added separately; the column list must stay in step
                // with createPCDQueryAndExe.
                sCreate = sCreate + ")";

				Statement s = null;
				s = connection.createStatement();
				s.executeUpdate(sCreate);
				s.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
    /**
     * Fan coil table. The column list relies on SqlStr.concatWithComma ending its output with a
     * comma, since ENTRY_DATE follows with no separator of its own. FanSpeedMode holds the ordinal
     * of the relay fan speed enum.
     */
    private void createTableFanCoil(Connection connection){
    	try {
			if(!checkIfTableExists(connection, "Fancoil")){//Check which table does not exist and create table

				String sCreate = "create table Fancoil" +
                " ("+ "SERIALNR" + " varchar(32), " +
                "CHANNEL" + " real, " +
                "LOOP" + " real, " +
                SqlStr.concatWithComma("SpaceTemp real","CoTemp real","Setpoint real",
                		"StatusIsTemp integer","StatusIsCo integer","StatusIsSetpoint integer",
	                	"HeaterOn integer","FanSpeedMode integer","CoolAcOn integer","HotAcOn integer")  +
                "ENTRY_DATE" + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP" + ")";
				
				Statement s = connection.createStatement();
				s.executeUpdate(sCreate);
				s.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Same shape as Fancoil without HeaterOn, matching createFanCoilWallstatQueryAndExe.
     */
    private void createTableFanCoilWallstat(Connection connection){
    	try {
			if(!checkIfTableExists(connection, "FanCoilWallstat")){//Check which table does not exist and create table
				String sCreate = "create table FanCoilWallstat" +
                " ("+ "SERIALNR" + " varchar(32), " +
                "CHANNEL" + " real, " +
                "LOOP" + " real, " +
                	SqlStr.concatWithComma("SpaceTemp real","CoTemp real","Setpoint real",
		                	"StatusIsTemp integer","StatusIsCo integer","StatusIsSetpoint integer",
		                	"FanSpeedMode integer","CoolAcOn integer","HotAcOn integer") + 
	                "ENTRY_DATE" + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP" + ")";
		
	
				Statement s = connection.createStatement();
				s.executeUpdate(sCreate);
				s.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
	/**
	 * Access point table; both status columns record the low condition, written as the reverse of
	 * the node's high flags.
	 */
	private void createTableAccessPoint(Connection connection){
		try {
			if(!checkIfTableExists(connection, "AccessPoint")){//Check which table does not exist and create table
				String sCreate = "create table AccessPoint" +
                " ("+ "SERIALNR" + " varchar(32), " +
                "CHANNEL" + " real, " +
                "LOOP" + " real, " +
                "STATUSBATTERYLOW" + " integer, " + 
                "STATUSRSSISLOW" + " integer, " + 
	                "ENTRY_DATE" + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP)";
	
				Statement s = connection.createStatement();
				s.executeUpdate(sCreate);
				s.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Table for wireless wall stats: battery voltage is real, while the RSSI and transmit interval
	 * are integers.
	 */
	private void createTableRfWallStat(Connection connection){
		try {
			if(!checkIfTableExists(connection, "RFWallStat")){//Check which table does not exist and create table
				String sCreate = "create table RFWallStat" +
               " ("+ "SERIALNR" + " varchar(32), " +
               "CHANNEL" + " real, " +
               "LOOP" + " real, " +
               "STATUSRFWALLSTATBATTERYVOLTAGE" + " real, " + 
               "STATUSRFWALLSTATRSSIDB" + " integer, " + 
               "STATUSRFWALLSTATTXCOMMSINTERVAL" + " integer, " + 
	                "ENTRY_DATE" + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP)";
	
				Statement s = connection.createStatement();
				s.executeUpdate(sCreate);
				s.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
    /**
     * Builds a temperature table under the given name. opencreateDB calls it for OnboardMaster and
     * WallStat, so both share one layout and createTemperaturQueryAndExe can write either.
     * OVERRIDECMD holds the code from encodeBmsInfo.
     */
    private void createTableOnboardMaster(Connection connection, String tableName){
    	try {
			if(!checkIfTableExists(connection, tableName)){//Check which table does not exist and create table
				// Table does not exist so create it
				logger.writeInfo("create new tables");
				
				String sCreate;
				sCreate = "create table " + tableName +
	                " ("+ "SERIALNR" + " varchar(32)," +
	                "CHANNEL" + " real,"+
	                "LOOP" + " real, " +
	                SqlStr.concatWithComma("SpaceTemp real","CoTemp real","Setpoint real","BoBand real") + 
	                SqlStr.concatWithComma("StatusIsTemp integer","StatusIsCo integer","StatusIsSetpoint integer")+ 
	                "StatusIsCntrlOveride" + " integer, " + 
	                "OVERRIDECMD" + " integer, " +
	                SqlStr.concatWithComma("VENTVALUE real","VENTSETPOINT real") +
	                "ENTRY_DATE" + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP" + 
		")";
            
				Statement s = connection.createStatement();
				s.executeUpdate(sCreate);
				s.close();
			}//else table exists
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
    /**
     * Light switch table; the second column is spelled LigthSwitchBOn here and in the insert, and
     * the two must match exactly.
     */
    private void createTableLightSwitch(Connection connection){
    	try {
			if(!checkIfTableExists(connection, "LightSwitch")){//Check which table does not exist and create table
				// Table does not exist so create it
				logger.writeInfo("create new tables");
				
				String sCreate;
				sCreate = "create table LightSwitch" +
	                " ("+ "SERIALNR" + " varchar(32)," +
	                "CHANNEL" + " real,"+
	                "LOOP" + " real, " +
                	"LightSwitchAOn" + " integer, " +
                	"LigthSwitchBOn" + " integer," +
	                "ENTRY_DATE" + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP)";
	
				Statement s = connection.createStatement();
				s.executeUpdate(sCreate);
				s.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
    /**
     * Occupancy table shared by diffusers and wall stats; TYPE holds the node's type code, which
     * tells them apart.
     */
    private void createTableOccupancy(Connection connection){

    	try {
			if(!checkIfTableExists(connection, "Occupancy")){//Check which table does not exist and create table
				String sCreate = "create table Occupancy" +
                " ("+ "SERIALNR" + " varchar(32)," +
                "CHANNEL" + " real,"+
                "LOOP" + " real, " +
                "TYPE" + " real, " +
                "COUNT" + " real," +
                "ENTRY_DATE" + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP)";
	
				Statement s = connection.createStatement();
				s.executeUpdate(sCreate);
				s.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
    
    
    
    /**************************************************************************************************************************************************************************************************
     * Methods
     **************************************************************************************************************************************************************************************************/
    private Connection opencreateDB(final String tempDbName){
        // opencreateDB opens the database directory under the zipped-log directory, creating it if
        // absent. If no connection can be made, the directory is renamed with a _broken_ suffix
        // plus a time string, one more attempt is made, and the user is told afterwards. When a
        // connection exists, every device table is then created if missing. Returns null, after an
        // error dialog, when both attempts fail.
        int     tempInterval = 6;
    	logger.writeInfo("starting db...");
    	
    	Connection connection;
    	
    	String sDbdir;
    	// The database lives in a directory named tempDbName inside the zipped-log directory,
    	// joined with the platform separator.
    	sDbdir = Program.gextZipedLogFileDirectory() + LharSystemProperty.getSep() + tempDbName;

		String sJdbc = "org.apache.derby.jdbc.EmbeddedDriver";

		// Create the Connection object and create/open the database
		// add ";create=true" to create the db if not exists, or open it
		String sUrl;
		
		// create=true makes Derby build the database if the directory does not exist and open it
		// otherwise.
		sUrl = "jdbc:derby:" + sDbdir + ";create=true";

		// LharLogOutputStream is switched off while the driver loads and the tables are made, and
		// switched back on in both branches below and in getConnection's failure path.
		LharLogOutputStream.enabled = false;
		
		final JFrame parent = this.parent;
		try{
			//LoadDriver
    		String driver = sJdbc;
			// Loading the class registers the embedded driver with DriverManager; if it is missing
			// the error is printed and the connection attempt then fails.
			Class.forName(driver);
			
		} catch(ClassNotFoundException e){
			System.err.print("ClassNotFoundException: ");
			System.err.println(e.getMessage());
		}
		

		connection = getConnection(sUrl);
		// A null here means the first attempt threw an SQLException.
		if(connection == null){
			Exception ex = null;
			String date;
			try{
				// Colons and dots are replaced so the time can be part of a directory name; if
				// reading the time fails, a random UUID is used instead.
				date = LharTime.getCurrentAsString();
				date = date.replace(":","_");
				date = date.replace(".","_");
			}catch(Exception e){
				date = UUID.randomUUID().toString();
			}
			
			// Move the broken database aside so a fresh one can be created
			boolean success = LharDirectory.rename(sDbdir, tempDbName + "_broken_" + date);
			// If the rename fails, the retry opens the same directory again.
			if(!success){logger.writeSevere("#############################Not able to rename directory");}
			
			// When the rename worked, this attempt creates a new, empty database at the original
			// path.
			connection = getConnection(sUrl);
			// The notice is queued on the event dispatch thread and is shown whether or not the
			// retry succeeded.
			SwingUtilities.invokeLater(new Runnable(){
				@Override
				public void run() {
					JOptionPane.showMessageDialog(parent, "Not able to connect to DB.  Clearing DataBase to fix the problem.", "DataBase Connection Problem", JOptionPane.INFORMATION_MESSAGE);
				}
			});
		}

		try{
			if (connection != null){
				// Create the tables if they don't already exist
				
				createTableDiffuser(connection);
				// Each creator checks for its table first, so restarting keeps the logged data.
				createTablePcd(connection);
				createTableFanCoil(connection);
				createTableFanCoilWallstat(connection);
				
				
				createTableAccessPoint(connection);
				createTableRfWallStat(connection);
				
				// The same creator is used twice, giving OnboardMaster and WallStat identical
				// columns.
				createTableOnboardMaster(connection,"OnboardMaster");
				createTableOnboardMaster(connection,"WallStat");
				createTableLightSwitch(connection);
				createTableOccupancy(connection);
			}
			LharLogOutputStream.enabled = true;
		}catch(Exception e){
			LharLogOutputStream.enabled = true;
			System.err.println("Exception: " + e.getMessage());
		}

		// Reached with null only when both attempts failed.
		if(connection == null){
			JOptionPane.showMessageDialog(parent, "Not able to create database connection", "DB Connection Error", JOptionPane.ERROR_MESSAGE);
		}
		return connection;
    }
    /**
     * Wraps DriverManager.getConnection, turning a failure into null after printing the message
     * and switching LharLogOutputStream back on.
     */
    private Connection getConnection(String sUrl){
    	Connection connection;
    	try {
			connection = DriverManager.getConnection(sUrl);
			logger.writeInfo("Database opened...");
			
		} catch (SQLException e) {
			LharLogOutputStream.enabled = true;
			System.err.println("SQLException: " + e.getMessage());
			connection = null;
		}
    	return connection;
    }
    /**
     * The per-tick insert pass. It does nothing without a project, with logging disabled, or with
     * no live master controller. For each active node with a non-empty serial it picks the inserts
     * by type code. All rows of one tick carry the same time string, which lets
     * exportAccordingToZone join rows of different devices on ENTRY_DATE.
     */
    private void timerLogging_actionPerformed(ActionEvent e){
    	MasterController pcXlCu;
    	logger.writeInfo();
    	if(getWorkspace().project == null){
    		return;
    	}
    	
		if(getWorkspace().project.trendData.isLoggingEnabled){
			pcXlCu = getWorkspace().gextCurrentLiveOpenMasterController();
			int numNodes = 0;
			Vector<LightSwitchNode> switchNodes = null;

    		if(pcXlCu != null){
    			Vector<Node> nodes = pcXlCu.getAllNodes();
    			
    			if(nodes.size() > 0){
    				// One time string for the whole pass, written as the ENTRY_DATE literal of
    				// every insert below.
    				String now = LharTime.getCurrentAsString();
    				Timestamp ts = new Timestamp(System.currentTimeMillis());
					
					for (Node node : nodes) {
						String serialNumber = node.getSerialNumber();
						int nodeType = node.getTypeCode();
						boolean connected = true;
						
						// Nodes with an empty serial, and inactive nodes, are skipped; the empty
						// branch is the skip.
						if(serialNumber.equals("") || !connected ||!node.isActive()){
    					}else{
        					switch (node.getTypeCode()) {//If node is logable
								case NodeType.FANCOIL://fan coil 

									FanCoilNode fcn = (FanCoilNode) node;
									createFanCoilQueryAndExe(connection, fcn, now);
									break;
								case NodeType.FANCOILWALLSTAT://fan coil wallstat
									FanCoilWallStatNode fcwn = (FanCoilWallStatNode) node;
									createFanCoilWallstatQueryAndExe(connection, fcwn, now);
									break;
									
								case NodeType.ACCESSPOINT://access point node
									AccessPointNode apn = (AccessPointNode) node;
									createAccessPointQueryAndExe(connection, apn, now);
									break;
								// A wall stat falls through to the onboard-master case so that
								// both write a temperature row; createTemperaturQueryAndExe then
								// picks the table by isWallStat.
								case NodeType.WALL://wall stat node
									//no break
								case NodeType.ONBOARDMASTER://Master Controller node
									TempNode tpNode = (TempNode) node;
									createTemperaturQueryAndExe(connection, tpNode, now);
									
									// Onboard masters stop here; wall stats go on to write an
									// occupancy row and, when wireless, an RF wall stat row.
									if(node.getTypeCode() == NodeType.ONBOARDMASTER){//checks if not a wall stat, break out
										break;
									}
									WallStatNode wSNode = (WallStatNode) node;
									createOccupancyQueryAndExe(connection, wSNode, wSNode.getOccupancyCount(), now);
									if(wSNode.isWirelessDevice()){
										createRfWallStatQueryAndExe(connection,wSNode,now);
									}
									
									break;
								case NodeType.PCD://pcd node
									PcdNode pcdNode = (PcdNode) node;
							    	createPCDQueryAndExe(connection, pcdNode, now);
									
									break;
								// Diffusers write a reading row and an occupancy row.
								case NodeType.DIFFUSER://diffuser node
									DiffuserNode differNode = (DiffuserNode)node;
									createDiffuserQueryAndExe(connection, differNode, now);
									createOccupancyQueryAndExe(connection, differNode, differNode.getOccupancyCount(), now);
									break;
								case NodeType.LIGHTSWITCH://LightSwitch node
									LightSwitchNode lightSwitchNode = (LightSwitchNode)node;
									createLightSwitchQueryAndExe(connection, lightSwitchNode, now);
									break;
								case NodeType.FLOW://Flow node
									FlowNode flowNode = (FlowNode)(Object)node;
									break;
								default:
									break;
							}
    					}
    				}
				}
    		}
    	}
    }
    /**
     * Maps a flag to the 0 or 1 stored in the integer status columns.
     */
    public int boolToInt(boolean var){
    	return var ? 1 : 0;
    }
    /**
     * Inverse mapping, used where a high flag is stored in a low column: a true battery-high flag
     * is stored as STATUSBATTERYLOW 0.
     */
    public int boolToIntReverse(boolean var){
    	return var ? 0 : 1;
    }
    /**
     * Inserts one Diffuser row. Only the serial is bound as a parameter; every numeric value is
     * concatenated into the SQL text through Java's string conversion, and the time goes in as a
     * quoted literal. The values must stay in the same order as the column list.
     */
    private void createDiffuserQueryAndExe(Connection connection, DiffuserNode differNode, String now){

    	int diffModeInt = getDiffuserStatusMode(differNode);
    	
    	/**** Quarry Building and Execution ****/
    	double pressure = -1;
    	// The workspace flag chooses the pressure source: getPressure normally,
    	// getPressureFromPdo3 when isShowPdoPressureEnabled is set.
    	if(!Workspace.workspace.isShowPdoPressureEnabled){
    		 pressure = differNode.getPressure();
    	}else{
    		pressure = differNode.getPressureFromPdo3();
    	}
    	
    	// The single ? is the serial, bound by the varargs executeStatement.
    	executeStatement(connection, "insert into Diffuser"					+ "("+
    			   SqlStr.concatWithComma("SERIALNR", "CHANNEL", "LOOP")
    			+  SqlStr.concatWithComma("MOTORMIN","MOTORMAX","MOTORGOTO","MOTORPOS","HEATERMAX","HEATEROUT")
    			+  SqlStr.concatWithComma("FLOW","Pressure","MinFlow","MaxFlow")
    			+  SqlStr.concatWithComma("STATUSMODE")
    			+  SqlStr.concatWithComma("STATUSMOTOROC","STATUSMOTORFUALT","STATUSMOTORMANUAL","STATUSHEATERMANUAL")
                + " " + "ENTRY_DATE" + ") values (" 
                	      + "?," 								//Serial Number
				 + differNode.getExactChannelNumber() + ","									//Channel
                	  	  + differNode.getLoopNo() + ","										//Loop
                	  	  + differNode.getMotorMin() + ","										//Motor min
                	  	  + differNode.getMotorMax() + ","										//Motor max
                	  	  + differNode.getMotorGoto() + ","										//Target motor
                	  	  + differNode.getMotorPos() + ","								//Motor position
                	  	  + differNode.getHeatMax() + "," //Heat max
                	  	  + differNode.getHeatOut() + "," //Heat out
                 	  	  + differNode.getFlow() + ","	//Flow
               	  	      + pressure + ","	//pressure                   	  	  
                 	  	  + differNode.getAnMinFlow() + ","	//MinFlow
                 	  	  + differNode.getMaxFlow() + ","		//MaxFlow
                 	  	  + diffModeInt + ","	//status
                		  + boolToInt(differNode.isMotorOverCurrent()) + "," 	//MotorOC
	                	  + boolToInt(differNode.isMotorFault()) + "," 			//Motor Fault
	                	  + boolToInt(differNode.isMotorManualMode()) + ","		//Manual mode
	                	  + boolToInt(differNode.isHeaterManualMode()) + ","	//Heater in manual mode
                      + "'" + now + "'" + ")"
    	, differNode.getSerialNumber());
    }
    /**
     * Inserts one PCD row; pressure and its setpoint come from the node's Pdo2 getters, and
     * INLINEBYPASS comes from getPcdInlineByPassmode.
     */
    private void createPCDQueryAndExe(Connection connection, PcdNode pcdNode, String now){
    	
    	// Must match the table name used in createTablePcd.
    	String tableName = "PCD";
    	/**** Int Values ****/
    	
    	int pcdIbMode = getPcdInlineByPassmode(pcdNode);
    	
    	/**** Quarry Building and Execution ****/
    	executeStatement(connection, "insert into "+tableName				+ "("+
    			   SqlStr.concatWithComma("SERIALNR","CHANNEL","LOOP")
    			+  SqlStr.concatWithComma("Pressure","SETPOINTPRESSURE","INLINEBYPASS","MOTORPOS","STATUSBUTTONPRESSED")
    			+  SqlStr.concatWithComma("STATUSMOTORSTOPPED","STATUSMOTOROC","STATUSMOTORMANUAL","STATUSMOTORIDDLE","STATUSMOTORFUALT")
    			+  SqlStr.concatWithComma("STATUSMOTORATMINLIMIT","STATUSMOTORATMAXLIMIT","STATUSMOTORMOVETOMINLIMIT","STATUSMOTORMOVETOMAXLIMIT","STATUSMOTORINITIALISING")
                + " " + "ENTRY_DATE" + ") values (" 
                	      + "?," 								//Serial Number
				 + pcdNode.getExactChannelNumber() + ","									//Channel
                	  	  + pcdNode.getLoopNo() + ","										//Loop
                	  	  + pcdNode.getPressureFromPdo2() + ","								//Pressure
                 	  	  + pcdNode.getPressureSetpointFromPdo2() + ","	//Pressure setpoint
                 	  	  + pcdIbMode + ","	//Inline / bypass
                 	  	  + pcdNode.getMotorPos() + ","	//Motor position
                 	  	  + boolToInt(pcdNode.isButtonPressed()) + ","	//Button pressed
                 	  	  
               	  	      + boolToInt(pcdNode.isMotorStopped()) + ","
               	  	      + boolToInt(pcdNode.isMotorOverCurrent()) + ","
               	  	      + boolToInt(pcdNode.isMotorManualMode()) + ","
               	  	      + boolToInt(pcdNode.isIdleMode()) + ","
               	  	      + boolToInt(pcdNode.isMotorFault()) + ","
               	  	      + boolToInt(pcdNode.isMotorAtMinLimit()) + ","
               	  	      + boolToInt(pcdNode.isMotorAtMaxLimit()) + ","
               	  	      + boolToInt(pcdNode.isMotorMoveToMinLimit()) + ","
               	  	      + boolToInt(pcdNode.isMotorMoveToMaxLimit()) + ","
               	  	      + boolToInt(pcdNode.isMotorInitializing()) + ","
                      + "'" + now + "'" + ")"
    	, pcdNode.getSerialNumber());
    	
    	
    }
    /**
     * Inserts one AccessPoint row; battery and RSSI are stored as low flags through
     * boolToIntReverse.
     */
    private void createAccessPointQueryAndExe(Connection connection, AccessPointNode accessPointNode, String now){
    	
    	String tableName = "AccessPoint";
    	
    	/**** Quarry Building and Execution ****/
    	executeStatement(connection, "insert into "+tableName				+ "("+
    			   SqlStr.concatWithComma("SERIALNR","CHANNEL","LOOP")
    			+  SqlStr.concatWithComma("STATUSBATTERYLOW","STATUSRSSISLOW")
                + " " + "ENTRY_DATE" + ") values (" 
                	      + "?," 								//Serial Number
				 + accessPointNode.getExactChannelNumber() + ","									//Channel
                	  	  + accessPointNode.getLoopNo() + ","										//Loop
                	  	  + boolToIntReverse(accessPointNode.isBatteryHigh()) + ","								//Battery low
                 	  	  + boolToIntReverse(accessPointNode.isRssiHigh()) + ","	//RSSI low
               	  	      + "'" + now + "'" + ")"
    	, accessPointNode.getSerialNumber());
    }

    /**
     * Inserts one RFWallStat row for a wall stat; the tick calls it only when isWirelessDevice is
     * true.
     */
    private void  createRfWallStatQueryAndExe(Connection connection,WallStatNode wallNode, String now){
		String tableName = "RFWallStat";

		/**** Quarry Building and Execution ****/
		executeStatement(connection, "insert into "+tableName				+ "("+
				   SqlStr.concatWithComma("SERIALNR","CHANNEL","LOOP")
				+  SqlStr.concatWithComma("STATUSRFWALLSTATBATTERYVOLTAGE","STATUSRFWALLSTATRSSIDB","STATUSRFWALLSTATTXCOMMSINTERVAL")
	            + " " + "ENTRY_DATE" + ") values ("
	                	      + "?," 										//Serial Number
					 + wallNode.getExactChannelNumber() + ","											//Channel
	                	  	  + wallNode.getLoopNo() + ","												//Loop
	                	  	  + wallNode.getBatteryVoltage() +","										//Battery Voltage
	                	  	  + wallNode.getRssiPerc() + "," 											//RSSI perc
	                	  	  + wallNode.getTxInterval() + "," 											//TX Interval
	               	  	      + "'" + now + "'" + ")"
		, wallNode.getSerialNumber());
    }
    /**
     * Inserts one row into OnboardMaster or, for a wall stat, into WallStat, since both tables
     * share a layout. OVERRIDECMD holds encodeBmsInfo's code, and the vent columns hold the
     * dedicated flow or CO2 value and its setpoint.
     */
    private void createTemperaturQueryAndExe(Connection connection, TempNode tmNode, String now){
    	/**** Int Values ****/
    	String tableName = "OnboardMaster";
    	if(tmNode.isWallStat()){
    		tableName = "WallStat";
    	}
    	
    	/**** Quarry Building and Execution ****/
    	String nodeMeasurment = String.valueOf(tmNode.getMeasurement());
    	// String.valueOf gives Java's text for each number, which is spliced into the SQL
    	// unchanged.
    	String nodeCoTemp = String.valueOf(tmNode.getTempCO());
    	String nodeSetpoint = String.valueOf(tmNode.getSetpoint());

    	String nodeBoBand = String.valueOf(tmNode.getPdoDeadBand());
    	String nodeVentVal = String.valueOf(tmNode.getDedicatedFlowOrCo2Value());
    	String nodeVentSp = String.valueOf(tmNode.getDedicatedFlowOrCo2Setpoint());

    	// Columns and values must stay in the same order: thirteen values sit between the serial
    	// placeholder and the time literal, one for each column from CHANNEL to VENTSETPOINT.
    	executeStatement(connection, "insert into "+tableName				+ " ("+
    			   SqlStr.concatWithComma("SERIALNR","CHANNEL","LOOP")
    			+  SqlStr.concatWithComma("SpaceTemp","CoTemp","Setpoint","BoBand")
    			+  SqlStr.concatWithComma("StatusIsTemp","StatusIsCo","StatusIsSetpoint")
    			
    			+  SqlStr.concatWithComma("StatusIsCntrlOveride")
    			+  SqlStr.concatWithComma("OVERRIDECMD")
    			+  SqlStr.concatWithComma("VENTVALUE","VENTSETPOINT")
                + "ENTRY_DATE" + ") values (" 
                	      + "?," 								//Serial Number
				 + tmNode.getExactChannelNumber() + ","									//Channel
                	  	  + tmNode.getLoopNo() + ","										//Loop
                	  	  + nodeMeasurment + ","								//Temp
                 	  	  + nodeCoTemp + ","	//Change over temp
                 	  	  + nodeSetpoint + ","	//Setpoint
                 	  	  
                 	  	  + nodeBoBand + ","	//Dead band
              	  	 
              	  	      + boolToInt(tmNode.isMeasureEnabled())  + ","
              	  	      + boolToInt(tmNode.isCoEnabled())  + ","
              	  	      + boolToInt(tmNode.isSpEnabled())  + ","
              	  	      
              	  	      + boolToInt(tmNode.isCntrlOverrideEnabled())  + ","
              	  	      + encodeBmsInfo(tmNode) + ","			//Override command
              	  	      + nodeVentVal + ","//Vent value
            	  	      + nodeVentSp  + ","//Vent setpoint
            	  	      
              	  	      + "'" + now + "'" + ")"
    	, tmNode.getSerialNumber());
    	
    }
    /**
     * Inserts one Fancoil row. FanSpeedMode is stored as the ordinal of getRelayFanSpeed, so
     * reordering that enum's constants changes the meaning of rows already logged.
     */
    private void createFanCoilQueryAndExe(Connection connection, FanCoilNode fcNode, String now){
    	/**** Int Values ****/
    	String tableName = "Fancoil";
    	
    	/**** Quarry Building and Execution ****/
    	String measurement = String.valueOf(fcNode.getMeasurement());
    	String changeOverCold = String.valueOf(fcNode.getChangeOverCold());
    	String setpoint = String.valueOf(fcNode.getSetpoint());
    	// The last four values are joined by concatWithComma, whose output must end with a comma
    	// because the time literal follows directly.
    	executeStatement(connection, "insert into "+tableName				+ " ("+
    			   SqlStr.concatWithComma("SERIALNR","CHANNEL","LOOP")
    			+  SqlStr.concatWithComma("SpaceTemp","CoTemp","Setpoint","StatusIsTemp","StatusIsCo","StatusIsSetpoint")
    			+  SqlStr.concatWithComma("HeaterOn","FanSpeedMode","CoolAcOn","HotAcOn")
    			+  "ENTRY_DATE" + ") values (" 
                	      + "?," 								//Serial Number
				 + fcNode.getExactChannelNumber() + ","									//Channel
                	  	  + fcNode.getLoopNo() + ","											//Loop
                	  	  + measurement 				+ ","								//Temp
	                 	  + changeOverCold 				+ ","								//Change over temp
	                 	  + setpoint 					+ ","								//Setpoint
	                 	  	  
	              	  	  + boolToInt(fcNode.isMeasureEnabled())  	+ ","
	              	  	  + boolToInt(fcNode.isCoEnabled())  		+ ","
	              	  	  + boolToInt(fcNode.isSpEnabled())  		+ ","

	              	  	  + SqlStr.concatWithComma(boolToInt(fcNode.isHeaterOn())+"",fcNode.getRelayFanSpeed().ordinal()+"",boolToInt(fcNode.isColdValveOn())+"",boolToInt(fcNode.isHotValveOn())+"")
	              	  	  
              	  	      + "'" + now + "'" + ")"
    	, fcNode.getSerialNumber());
    	
    }
    /**
     * Same as the fan coil insert without HeaterOn, for FanCoilWallstat.
     */
    private void createFanCoilWallstatQueryAndExe(Connection connection, FanCoilWallStatNode fcNode, String now){
    	/**** Int Values ****/
    	String tableName = "FanCoilWallstat";
    	
    	/**** Quarry Building and Execution ****/
    	String measurement = String.valueOf(fcNode.getMeasurement());
    	String changeOverCold = String.valueOf(fcNode.getChangeOverCold());
    	String setpoint = String.valueOf(fcNode.getSetpoint());
    	executeStatement(connection, "insert into "+tableName				+ " ("+
    			   SqlStr.concatWithComma("SERIALNR","CHANNEL","LOOP")
    					+ SqlStr.concatWithComma("SpaceTemp","CoTemp","Setpoint","StatusIsTemp","StatusIsCo","StatusIsSetpoint")
    					+ SqlStr.concatWithComma("FanSpeedMode","CoolAcOn","HotAcOn")
    	                + "ENTRY_DATE" + ") values (" 
                	      + "?," 								//Serial Number
				 + fcNode.getExactChannelNumber() + ","									//Channel
                	  	  + fcNode.getLoopNo() + ","											//Loop
                	  	  + measurement 				+ ","								//Temp
	                 	  + changeOverCold 				+ ","								//Change over temp
	                 	  + setpoint 					+ ","								//Setpoint
	                 	  	  
	              	  	  + boolToInt(fcNode.isMeasureEnabled())  	+ ","
	              	  	  + boolToInt(fcNode.isCoEnabled())  		+ ","
	              	  	  + boolToInt(fcNode.isSpEnabled())  		+ ","

              	  	  + SqlStr.concatWithComma(fcNode.getRelayFanSpeed().ordinal()+"",boolToInt(fcNode.isColdValveOn())+"",boolToInt(fcNode.isHotValveOn())+"")
              	  	  
              	  	      + "'" + now + "'" + ")"
    	, fcNode.getSerialNumber());
    	
    }
    /**
     * Reduces the node's override flags to one code for OVERRIDECMD, with the first match winning:
     * emergency with open 3, emergency with close 4, open 0, close 1, emergency 2, backoff 5, max
     * heat 6, occupancy 7, none -1. For a node with open and emergency both set the result is 3,
     * not 0, because the combined tests come first. The starting 5 is always replaced by one of
     * the branches.
     */
    private int encodeBmsInfo(TempNode tmNode){
    	int encodedInt = 5;
		
		boolean isOpenOverride;
		boolean isCloseOverride;
		boolean isEmerOverride;
		
		boolean isEmerAndOpenOverride;
		boolean isEmerAndCloseOverride;
		
		boolean isBackOff;
		boolean isMaxHeat;
		boolean isOcc;
    	
    	isOpenOverride = tmNode.isCntrlOverrideOpen();
    	isCloseOverride = tmNode.isCntrlOverrideClose();
    	isEmerOverride = tmNode.isCntrlOverrideEmergency();
		
		// The combined cases are derived first so they can outrank the single flags in the chain
		// below.
		isEmerAndOpenOverride = isEmerOverride && isOpenOverride;
		isEmerAndCloseOverride = isEmerOverride && isCloseOverride;

		isBackOff = tmNode.isCntrlOverrideBackoffActive();
		isMaxHeat = tmNode.isCntrlOverrideMaxHeat();
		isOcc = tmNode.isCntrlOverrideOccupancyMode();
		
		Boolean [] overrideConditions = {isOpenOverride, isCloseOverride, isEmerOverride, isEmerAndOpenOverride, isEmerAndCloseOverride, isBackOff, isMaxHeat, isOcc};
		
		if(isEmerAndOpenOverride){
			encodedInt = 3;
		}else if(isEmerAndCloseOverride){
			encodedInt = 4;
		}else if(isOpenOverride){
			encodedInt = 0;
		}else if(isCloseOverride){
			encodedInt = 1;
		}else if(isEmerOverride){
			encodedInt = 2;
		}else if(isBackOff){
			encodedInt = 5;
		}else if(isMaxHeat){
			encodedInt = 6;
		}else if(isOcc){
			encodedInt = 7;
		}else{
			encodedInt = -1;
		}

    	return encodedInt;
    }
    /**
     * Inserts one LightSwitch row with both switch states as 0 or 1.
     */
    private void createLightSwitchQueryAndExe(Connection connection, LightSwitchNode lightSwitchNode, String now){
    	executeStatement(connection, "insert into LightSwitch ("+
  			   SqlStr.concatWithComma("SERIALNR","CHANNEL","LOOP")
  			+  SqlStr.concatWithComma("LightSwitchAOn","LigthSwitchBOn")
        	   + "ENTRY_DATE" + ") values ("
           	      + "?,"       // Serial number
                   + lightSwitchNode.getExactChannelNumber() + ","               //Channel
                 	  	  + lightSwitchNode.getLoopNo() 			+ ","        //Loop
                 + boolToInt(lightSwitchNode.isSwitchAOn()) 		+ ","        //Switch A
                 + boolToInt(lightSwitchNode.isSwitchBOn()) 		+ ","        //Switch B
                 + "'" + now + "'" +")"
    	, lightSwitchNode.getSerialNumber());
    }
    /**
     * Inserts one Occupancy row for a diffuser or wall stat; TYPE is the node's type code and
     * COUNT is the occupancy passed in.
     */
    private void createOccupancyQueryAndExe(Connection connection, Node tmNode, int occupancy, String now){
    	
    	String tableName = "Occupancy";
    	String stmt = String.format("insert into %s (%s,%s,%s,%s,%s,%s)"
    							,tableName,"SERIALNR","CHANNEL","LOOP","TYPE","COUNT","ENTRY_DATE");
    	// Every value is appended as text except the serial, which is bound to the one ?.
    	stmt = stmt + " values (?," + tmNode.getExactChannelNumber() + ","+ tmNode.getLoopNo() + ","+ tmNode.getTypeCode() + ","+ occupancy+ ",'"+ now + "'"+")";
    	
    	executeStatement(connection, stmt, tmNode.getSerialNumber());
    }
    /**
     * Runs a statement that has no parameters; nothing happens when the connection is null, and
     * errors are printed.
     */
    private void executeStatement(Connection connection, String stmt){
    	PreparedStatement pstmt;

 		try {
 			if (connection != null){
 				pstmt = connection.prepareStatement(stmt);
 				pstmt.executeUpdate();
 			}
 		}catch (SQLException se) {
 			se.printStackTrace();
 		}
      
    }
    /**
     * Prepares stmt, binds each param as a string at positions 1 to n, and runs it. The statement
     * is closed in the finally even if binding or execution fails. An SQLException is printed, so
     * one failed insert drops only that row and the tick goes on. Passing fewer values than the
     * statement has placeholders makes execution fail.
     */
    private void executeStatement(Connection connection, String stmt, String... params){
    	try {
    		if (connection != null){
    			PreparedStatement pstmt = connection.prepareStatement(stmt);
    			try{
    				for(int i = 0; i < params.length; i++){
    					pstmt.setString(i + 1, params[i]);
    				}
    				pstmt.executeUpdate();
    			}finally{
    				pstmt.close();
    			}
    		}
    	}catch (SQLException se) {
    		se.printStackTrace();
    	}
    }
    /**
     * Like queryTable, but binds the ? values as strings and returns a scroll-insensitive result
     * set. The prepared statement stays open, and closeResultSets closes it through
     * rs.getStatement(). Returns null when the connection is null or when preparing or running
     * fails.
     */
    private static ResultSet queryTableWithParameters(Connection connection, String theQuery, String... params){
    	ResultSet rs = null;
    	if (connection != null){
    		try {
    			logger.writeInfo("sQuery: " + theQuery);
    			PreparedStatement ps = connection.prepareStatement(theQuery,
    				ResultSet.TYPE_SCROLL_INSENSITIVE,
    				ResultSet.CONCUR_UPDATABLE);
    			for(int i = 0; i < params.length; i++){
    				ps.setString(i + 1, params[i]);
    			}
    			rs = ps.executeQuery();
    		}catch (SQLException se) {
    			se.printStackTrace();
    		}
    	}
    	return rs;
    }
    /**
     * Doubles each single quote so the value can sit inside a quoted SQL literal: a'b becomes
     * a''b. String.valueOf turns null into the text "null".
     */
    private static String escapeLiteral(String value){
    	return String.valueOf(value).replace("'", "''");
    }
    /**
     * Closes the statement behind each result set, which also closes the result set; nulls are
     * skipped, and a failure on one does not stop the rest.
     */
    private static void closeResultSets(ResultSet... sets){
    	for(ResultSet rs : sets){
    		if(rs != null){
    			try{
    				rs.getStatement().close();
    			}catch(SQLException e){
    				e.printStackTrace();
    			}
    		}
    	}
    }
}
