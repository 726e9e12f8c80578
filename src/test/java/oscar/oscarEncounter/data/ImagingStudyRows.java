/*
 * Test helper built on the settings singleton. connect opens a jdbc:mysql connection from the
 * IMAGING_STUDIES server, database, user and password settings, and put rewrites one patient's
 * Patient and Study rows through it. builtWith changes two settings only while a supplier runs.
 */
package oscar.oscarEncounter.data;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Properties;
import java.util.function.Supplier;

import oscar.trimara.util.TrimaraImagingStudyProperties;

/**
 * Puts a test's own rows into the imaging database that the settings name, and builds objects
 * under changed settings.
 */
public class ImagingStudyRows {

	public static Connection connect() throws SQLException {
		Properties p = TrimaraImagingStudyProperties.getInstance();
		return DriverManager.getConnection("jdbc:mysql://" + p.getProperty("IMAGING_STUDIES.DB_SERVER_ADDRESS") + "/" + p.getProperty("IMAGING_STUDIES.DATABASE_NAME"),
				p.getProperty("IMAGING_STUDIES.DB_USERNAME"), p.getProperty("IMAGING_STUDIES.DB_PASSWORD"));
	}

	/**
	 * Replaces the patient's rows. Each study is {StudyId, AccessionNumber, StudyDescription,
	 * StudyDate, StudyTime}; the patient's name is "Name " + patientId.
	 */
	public static void put(String patientId, String[]... studies) throws SQLException {
		// The GUID is derived from patientId, so the Study rows link to the Patient row and a
		// repeated put deletes the same rows it wrote before.
		String guid = "guid-" + patientId;
		try (Connection conn = connect()) {
			run(conn, "DELETE FROM Study WHERE PatientGUID = ?", guid);
			run(conn, "DELETE FROM Patient WHERE GUID = ?", guid);
			run(conn, "INSERT INTO Patient (GUID, PatientId, PatientsName) VALUES (?, ?, ?)", guid, patientId, "Name " + patientId);
			for (String[] s : studies) {
				// ReferringPhysiciansName is always "Dr " + patientId, which gives each patient a
				// value that tests can predict.
				run(conn, "INSERT INTO Study (StudyId, PatientGUID, AccessionNumber, StudyDescription, StudyDate, StudyTime, ReferringPhysiciansName) VALUES (?, ?, ?, ?, ?, ?, ?)",
						s[0], guid, s[1], s[2], s[3], s[4], "Dr " + patientId);
			}
		}
	}

	private static void run(Connection conn, String sql, String... values) throws SQLException {
		try (PreparedStatement stmt = conn.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				// JDBC parameter positions count from 1.
				stmt.setString(i + 1, values[i]);
			}
			stmt.executeUpdate();
		}
	}

	/** Builds with the given DATABASE and DB_PORT_NO settings, then puts the settings back. */
	public static <T> T builtWith(String database, String portNo, Supplier<T> build) {
		Properties p = TrimaraImagingStudyProperties.getInstance();
		// The clone holds the earlier values; the finally block writes every saved key back, even
		// when build throws.
		Properties saved = (Properties) p.clone();
		p.setProperty("IMAGING_STUDIES.DATABASE", database);
		p.setProperty("IMAGING_STUDIES.DB_PORT_NO", portNo);
		try {
			// Only what the supplier reads during construction sees the changed settings.
			return build.get();
		} finally {
			p.putAll(saved);
		}
	}
}
