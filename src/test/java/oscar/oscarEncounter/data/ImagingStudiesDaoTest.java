/*
 * Checks ImagingStudiesDao against rows that ImagingStudyRows writes into the imaging database
 * once, before any test runs. The tests cover result order, map keys, the yyyy-MM-dd display date,
 * concurrent calls on one DAO, the SQL Server branch and ResultSet mapping. Patient ids start with
 * "dao-", which keeps these rows apart from the other test class's "nav-" rows.
 */
package oscar.oscarEncounter.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

public class ImagingStudiesDaoTest {

	/**
	 * put deletes a patient's earlier rows first, so a rerun starts from the same data.
	 */
	@BeforeClass
	public static void putRows() throws Exception {
		// dao-32 and dao-31 share a date, so only dao-32's later time (093012.5 against 080000)
		// can put it first. dao-33 has an empty time.
		ImagingStudyRows.put("dao-three",
				new String[] {"dao-31", "A31", "Knee", "20240601", "080000"},
				new String[] {"dao-32", "A32", "Chest", "20240601", "093012.5"},
				new String[] {"dao-33", "A33", "Head", "20230310", ""});
		ImagingStudyRows.put("dao-one", new String[] {"dao-11", "A11", "Hand", "20220105", "101500"});
		// dao-21 has an empty date and dao-22 an unparsable one; the test expects both after the
		// dated studies, with dao-21 first.
		ImagingStudyRows.put("dao-undated",
				new String[] {"dao-21", "A21", "Undated", "", ""},
				new String[] {"dao-22", "A22", "Unparsable", "unknown", "080000"},
				new String[] {"dao-23", "A23", "Older", "20230310", "101500"},
				new String[] {"dao-24", "A24", "Newer", "20240601", "080000"});
		// A patient who has no studies at all.
		ImagingStudyRows.put("dao-none");
		String[][] many = new String[30][];
		for (int i = 0; i < many.length; i++) {
			// Dates vary in month and day. For i = 13, 20200101 + 100 * 1 + 13 = 20200214, and the
			// time is "031500". Every value stays a real date, since the month runs 1 to 12 and
			// the day 1 to 28.
			many[i] = new String[] {"dao-4" + i, "A4" + i, "Study", String.valueOf(20200101 + 100 * (i % 12) + i % 28), "0" + i % 10 + "1500"};
		}
		ImagingStudyRows.put("dao-many", many);
	}

	@Test
	public void studiesComeBackNewestFirstWithDisplayDatesAndUpperCaseKeys() {
		List<Map> studies = new ImagingStudiesDao().getStudiesForPatient("dao-three");
		assertEquals(3, studies.size());
		assertEquals("dao-32", studies.get(0).get("STUDYID"));
		assertEquals("dao-31", studies.get(1).get("STUDYID"));
		assertEquals("dao-33", studies.get(2).get("STUDYID"));
		assertEquals("2024-06-01", studies.get(0).get("STUDY_DATE_DISPLAY"));
		assertEquals("2023-03-10", studies.get(2).get("STUDY_DATE_DISPLAY"));
		assertEquals(new HashSet<String>(Arrays.asList("STUDYID", "PATIENTID", "PATIENTSNAME", "ACCESSIONNUMBER", "STUDYDESCRIPTION", "STUDYDATE",
				"REFERRINGPHYSICIANSNAME", "STUDYTIME", "STUDY_DATE_DISPLAY")), studies.get(0).keySet());
		assertEquals("Name dao-three", studies.get(0).get("PATIENTSNAME"));
	}

	@Test
	public void everyDatedStudyGetsItsDisplayDateBeforeTheUndatedOnesAndNoStudiesGiveAnEmptyList() {
		assertEquals("2022-01-05", new ImagingStudiesDao().getStudiesForPatient("dao-one").get(0).get("STUDY_DATE_DISPLAY"));

		List<Map> studies = new ImagingStudiesDao().getStudiesForPatient("dao-undated");
		assertEquals(Arrays.asList("dao-24", "dao-23", "dao-21", "dao-22"), studies.stream().map(s -> s.get("STUDYID")).collect(Collectors.toList()));
		assertEquals("2023-03-10", studies.get(1).get("STUDY_DATE_DISPLAY"));
		// A study without a parsable date gets no STUDY_DATE_DISPLAY key at all, rather than an
		// empty value.
		assertFalse(studies.get(2).containsKey("STUDY_DATE_DISPLAY"));
		assertFalse(studies.get(3).containsKey("STUDY_DATE_DISPLAY"));

		assertTrue(new ImagingStudiesDao().getStudiesForPatient("dao-none").isEmpty());
	}

	@Test
	public void requestsSharingOneDaoGetTheSameDates() throws Exception {
		ImagingStudiesDao dao = new ImagingStudiesDao();
		// The single-threaded result is the reference. Comparing toString output compares every
		// key and value of every row, so 80 calls spread over 8 threads on the same dao must all
		// produce identical dates.
		String expected = dao.getStudiesForPatient("dao-many").toString();
		ExecutorService pool = Executors.newFixedThreadPool(8);
		List<Future<String>> results = new ArrayList<Future<String>>();
		for (int i = 0; i < 80; i++) {
			results.add(pool.submit(() -> String.valueOf(dao.getStudiesForPatient("dao-many"))));
		}
		for (Future<String> result : results) {
			assertEquals(expected, result.get());
		}
		pool.shutdown();
	}

	@Test
	public void sqlServerBranchGivesRowsThroughTheStandInAndNullWhenItCannotConnect() {
		// builtWith restores the settings right after construction, so the DAO must read DATABASE
		// and the port when it is built. With port 3306 the SQL Server branch reaches the same
		// test database.
		List<Map> studies = ImagingStudyRows.builtWith("SQLSERVER", "3306", ImagingStudiesDao::new).getStudiesForPatient("dao-one");
		assertEquals("dao-11", studies.get(0).get("STUDYID"));
		assertEquals("2022-01-05", studies.get(0).get("STUDY_DATE_DISPLAY"));

		// Both an unparsable port and port 1 make the call return null rather than throw.
		assertNull(ImagingStudyRows.builtWith("SQLSERVER", "not a port", ImagingStudiesDao::new).getStudiesForPatient("dao-one"));
		assertNull(ImagingStudyRows.builtWith("SQLSERVER", "1", ImagingStudiesDao::new).getStudiesForPatient("dao-one"));
	}

	@Test
	public void resultSetRowsAreKeyedByUpperCaseLabels() throws Exception {
		ImagingStudiesDao dao = new ImagingStudiesDao();
		// A null ResultSet gives null, not an empty list.
		assertNull(dao.getListOfMapFromResultSet(null));
		try (Connection conn = ImagingStudyRows.connect()) {
			// The alias shortName comes back as SHORTNAME, showing that keys are the column labels
			// upper-cased.
			List<Map> rows = dao.getListOfMapFromResultSet(conn.createStatement().executeQuery("SELECT 'x' AS shortName"));
			assertEquals("x", rows.get(0).get("SHORTNAME"));
			assertEquals(1, rows.get(0).size());
		}
	}
}
