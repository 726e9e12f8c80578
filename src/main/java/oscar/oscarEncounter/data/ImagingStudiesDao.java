package oscar.oscarEncounter.data;

import com.microsoft.sqlserver.jdbc.SQLServerDataSource;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import oscar.trimara.util.TrimaraImagingStudyProperties;

/**
 * Reads imaging studies for one patient from a separate database, either MySQL or SQL Server. Each
 * row comes back as a map keyed by upper-case column labels.
 */
public class ImagingStudiesDao {
	private static Log logger = LogFactory.getLog(ImagingStudiesDao.class);
	private TrimaraImagingStudyProperties trimaraProperties = TrimaraImagingStudyProperties.getInstance();
	private String database = "";
	private String hostAddress = "";
	private String databaseName = "";
	private String userName = "";
	private String password = "";
	private String portNo = "";

	/**
	 * Connection settings are read once, when the object is built. Later changes to the properties
	 * are not seen by this instance.
	 */
	public ImagingStudiesDao() {
		database = trimaraProperties.getProperty("IMAGING_STUDIES.DATABASE");
		hostAddress = trimaraProperties.getProperty("IMAGING_STUDIES.DB_SERVER_ADDRESS");
		databaseName = trimaraProperties.getProperty("IMAGING_STUDIES.DATABASE_NAME");
		userName = trimaraProperties.getProperty("IMAGING_STUDIES.DB_USERNAME");
		password = trimaraProperties.getProperty("IMAGING_STUDIES.DB_PASSWORD");
		portNo = trimaraProperties.getProperty("IMAGING_STUDIES.DB_PORT_NO");
	}
	
	/**
	 * Returns null if connecting or querying throws, because the exception is caught and logged
	 * here. Returns an empty list if no rows match. Otherwise rows are sorted newest first.
	 */
	public List<Map> getStudiesForPatient(String demographicNo) {
		logger.debug("in ImagingStudiesDao : getStudiesForPatient");
		logger.debug("demographicNo = " + demographicNo);
		List<Map> resultList = null;
		Connection conn = null;
		PreparedStatement stmt=null;
		ResultSet rs = null;
		try {
			// Only "MYSQL" (any case) selects MySQL; every other value, including a blank one,
			// goes to SQL Server.
			if (database.equalsIgnoreCase("MYSQL")) {
				conn = this.getImagingStudiesDBConnection_mysql();
			} else {
				conn = this.getImagingStudiesDBConnection_sqlserver();
			}
			String sqlQuery = "SELECT Study.StudyId, Patient.PatientId, Patient.PatientsName, Study.AccessionNumber, Study.StudyDescription, Study.StudyDate, Study.ReferringPhysiciansName, Study.StudyTime FROM Patient INNER JOIN Study ON Patient.GUID = Study.PatientGUID where Patient.PatientId = ?";
			logger.debug("sqlQuery = " + sqlQuery);
			stmt = conn.prepareStatement(sqlQuery);
			stmt.setString(1, demographicNo);
			rs = stmt.executeQuery();
			resultList = getListOfMapFromResultSet(rs);
		}
		catch(Exception e) {
			logger.error(e.getMessage(), e);
			e.printStackTrace();
		}
		finally {
			try {
				if(rs!=null) rs.close();
				if(stmt!=null) stmt.close();
				if(conn!=null) conn.close();
			} catch (SQLException e) {
				// can not close anything, no needs to continue here
				e.printStackTrace();
			}
		}
		
		logger.debug("out ImagingStudiesDao : getStudiesForPatient");
		logger.debug("resultList = "+resultList);
		
		// every study with a parsable date gets its display date
		if (resultList != null) {
			for (Map map : resultList) addStudyDisplayDateFormat(map);
		}
		// sort the list by reverse date
		sortList(resultList);
		
		return resultList;
	}

	/**
	 * Parses the date and time joined by a space: eight date digits, a space, then six time
	 * digits. One DAO serves every request of its action and these formats are not thread-safe, so
	 * the methods that use them are synchronized.
	 */
	SimpleDateFormat studyDateTimeFormat = new SimpleDateFormat("yyyyMMdd HHmmss");
	SimpleDateFormat displayDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * Adds STUDY_DATE_DISPLAY as yyyy-MM-dd. The key is left absent when STUDYDATE is empty or the
	 * combined text does not parse.
	 */
	private synchronized void addStudyDisplayDateFormat(Map map) {
		if (map.get("STUDYDATE") != null && !map.get("STUDYDATE").toString().isEmpty()) {
			String date = map.get("STUDYDATE").toString();
			if (map.get("STUDYTIME") != null && !map.get("STUDYTIME").toString().isEmpty()) {
				String time = map.get("STUDYTIME").toString();
				// Drops fractional seconds, e.g. "093012.5" becomes "093012". A leading dot is
				// left as is.
				if (time.indexOf(".") > 0) {
					time = time.substring(0, time.indexOf("."));
				}
				date = date + " " + time;
			}
			else {
				// A missing time is treated as midnight so the combined value still matches the
				// pattern.
				date = date + " " + "000000";
			}

			try {
				Date dateObj = studyDateTimeFormat.parse(date);
				map.put("STUDY_DATE_DISPLAY", displayDateFormat.format(dateObj));
			} catch(Exception e) {
			}
		}
	}

	// sort the list of the maps in reverse order by study date/time
	private synchronized void sortList(List<Map> list) {
		if (list != null) {
			// Besides ordering, the comparator writes STUDY_DATE_DISPLAY into both maps it
			// compares, the same value that getStudiesForPatient has already added.
			Collections.sort(list, new Comparator<Map>(){  
			    public int compare(Map map1, Map map2){
			    	int retVal = 0;
			    	// Null maps compare as equal to any other row.
			    	if (map1 == null || map2 == null) {
			    		return retVal;
			    	}
			    	// Rows without a parsable date, which getStudiesForPatient left without a display
			    	// date, go after all dated rows and keep their order among themselves.
			    	boolean undated1 = map1.get("STUDY_DATE_DISPLAY") == null, undated2 = map2.get("STUDY_DATE_DISPLAY") == null;
			    	if (undated1 || undated2) {
			    		return Boolean.compare(undated1, undated2);
			    	}
			    	if (map1.get("STUDYDATE") == null || map1.get("STUDYDATE").toString().isEmpty()) {
			    		return retVal;
			    	}
			    	if (map2.get("STUDYDATE") == null || map2.get("STUDYDATE").toString().isEmpty()) {
			    		return retVal;
			    	}
			    	String date1 = map1.get("STUDYDATE").toString();
			    	String date2 = map2.get("STUDYDATE").toString();
			    	
			    	// if the time is null, set it to 00:00:00 for the compare func
			    	if (map1.get("STUDYTIME") != null && !map1.get("STUDYTIME").toString().isEmpty()) {
			    		String time = map1.get("STUDYTIME").toString();
			    		if (time.indexOf(".") > 0) {
			    			time = time.substring(0, time.indexOf("."));
			    		}
			    		date1 = date1 + " "+time;
			    	}
			    	else {
			    		date1 = date1 + " "+"000000";
			    	}
			    	if (map2.get("STUDYTIME") != null && !map2.get("STUDYTIME").toString().isEmpty()) {
			    		String time = map2.get("STUDYTIME").toString();
			    		if (time.indexOf(".") > 0) {
			    			time = time.substring(0, time.indexOf("."));
			    		}
			    		date2 = date2 + " "+time;
			    	}
			    	else {
			    		date2 = date2 + " "+"000000";
			    	}
			    	
			    	Date dateObj1, dateObj2;
					try {
						dateObj1 = studyDateTimeFormat.parse(date1);
						dateObj2 = studyDateTimeFormat.parse(date2);
				    	// The arguments are swapped so that later studies sort first.
				    	retVal = dateObj2.compareTo(dateObj1);
				    	
						map1.put("STUDY_DATE_DISPLAY", displayDateFormat.format(dateObj1));
						map2.put("STUDY_DATE_DISPLAY", displayDateFormat.format(dateObj2));
					} catch (ParseException e) {
					}
					
					return retVal;
			    }
			});

		}
	}

	/*
	 * returns the list of maps of column names - value 
	 */
	public List<Map> getListOfMapFromResultSet(ResultSet rs) throws Exception {
		// Returns null only for a null result set. The column label is used, so an SQL alias
		// becomes the key. If two columns share a label, the later column overwrites the earlier
		// one.
		List<Map> resultList = null;
		if (rs != null) {
			resultList = new ArrayList<Map>();
			// get the results meta data
	        ResultSetMetaData rsMetaData= rs.getMetaData();
	        // returns total no of columns 
	        int metaDataCount = rsMetaData.getColumnCount();
	        
	        Map map = null;
	        while (rs.next()) {
	        	// one row
	        	map = new HashMap();
	        	for (int i=1; i<=metaDataCount; i++) {
	        		// register the column label/ column name
	        		String columnLabel = rsMetaData.getColumnLabel(i);
	        		// keys are stored as upper case column labels
	        		columnLabel = columnLabel.toUpperCase();
	        		
	        		// insert the column name/value to the map
		            map.put(columnLabel, rs.getObject(i)); 
	        	}
	            // insert one row to the list
	            resultList.add(map); 
	        } 
		}
		return resultList;
	}
	
	private Connection getImagingStudiesDBConnection_mysql() throws Exception {
		logger.debug("in ImagingStudiesDao : getImagingStudiesDBConnection_mysql");
		Connection conn = null;
		Class.forName("com.mysql.jdbc.Driver");
		// This URL carries only the host and database name, so any port has to be part of the host
		// value.
		String connectionStr = "jdbc:mysql://" + hostAddress + "/" + databaseName;
		conn = DriverManager.getConnection(connectionStr, userName, password);
		logger.debug("out ImagingStudiesDao : getImagingStudiesDBConnection_mysql");
		return conn;
	}

	private Connection getImagingStudiesDBConnection_sqlserver() throws Exception {
		logger.debug("in ImagingStudiesDao : getImagingStudiesDBConnection_sqlserver");
	    Connection conn  = null;
	    Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver").newInstance();
	    
	    SQLServerDataSource ds = new SQLServerDataSource();
	    ds.setUser(userName);
	    ds.setPassword(password);
	    ds.setServerName(hostAddress);
	    // Throws NumberFormatException if the port property is missing or not numeric. The caller
	    // catches it and returns null.
	    ds.setPortNumber(Integer.parseInt(portNo));
	    ds.setDatabaseName(databaseName);
	    conn = ds.getConnection();
	    logger.debug("out ImagingStudiesDao : getImagingStudiesDBConnection_sqlserver");
	    logger.debug("conn = " + conn);
	    return conn;
	}
}
