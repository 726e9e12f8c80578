package oscar.oscarEncounter.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class ImagingStudiesDaoTest {

	@BeforeClass
	public static void putRows() throws Exception {
		ImagingStudyRows.put("dao-three",
				new String[] {"dao-31", "A31", "Knee", "20240601", "080000"},
				new String[] {"dao-32", "A32", "Chest", "20240601", "093012.5"},
				new String[] {"dao-33", "A33", "Head", "20230310", ""});
		ImagingStudyRows.put("dao-one", new String[] {"dao-11", "A11", "Hand", "20220105", "101500"});
		ImagingStudyRows.put("dao-undated",
				new String[] {"dao-21", "A21", "Dated", "20240601", "080000"},
				new String[] {"dao-22", "A22", "Undated", "", ""});
		ImagingStudyRows.put("dao-none");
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
	public void everyDatedStudyGetsItsDisplayDateAndNoStudiesGiveAnEmptyList() {
		assertEquals("2022-01-05", new ImagingStudiesDao().getStudiesForPatient("dao-one").get(0).get("STUDY_DATE_DISPLAY"));

		List<Map> studies = new ImagingStudiesDao().getStudiesForPatient("dao-undated");
		Map dated = studies.get(0).get("STUDYID").equals("dao-21") ? studies.get(0) : studies.get(1);
		Map undated = studies.get(0) == dated ? studies.get(1) : studies.get(0);
		assertEquals("2024-06-01", dated.get("STUDY_DATE_DISPLAY"));
		assertFalse(undated.containsKey("STUDY_DATE_DISPLAY"));

		assertTrue(new ImagingStudiesDao().getStudiesForPatient("dao-none").isEmpty());
	}

	@Test
	public void sqlServerBranchGivesRowsThroughTheStandInAndNullWhenItCannotConnect() {
		List<Map> studies = ImagingStudyRows.builtWith("SQLSERVER", "3306", ImagingStudiesDao::new).getStudiesForPatient("dao-one");
		assertEquals("dao-11", studies.get(0).get("STUDYID"));
		assertEquals("2022-01-05", studies.get(0).get("STUDY_DATE_DISPLAY"));

		assertNull(ImagingStudyRows.builtWith("SQLSERVER", "not a port", ImagingStudiesDao::new).getStudiesForPatient("dao-one"));
		assertNull(ImagingStudyRows.builtWith("SQLSERVER", "1", ImagingStudiesDao::new).getStudiesForPatient("dao-one"));
	}

	@Test
	public void resultSetRowsAreKeyedByUpperCaseLabels() throws Exception {
		ImagingStudiesDao dao = new ImagingStudiesDao();
		assertNull(dao.getListOfMapFromResultSet(null));
		try (Connection conn = ImagingStudyRows.connect()) {
			List<Map> rows = dao.getListOfMapFromResultSet(conn.createStatement().executeQuery("SELECT 'x' AS shortName"));
			assertEquals("x", rows.get(0).get("SHORTNAME"));
			assertEquals(1, rows.get(0).size());
		}
	}
}
