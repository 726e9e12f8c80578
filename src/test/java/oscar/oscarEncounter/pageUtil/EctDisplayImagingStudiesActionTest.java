/*
 * Runs EctDisplayImagingStudiesAction through execute with a mocked request, then captures the
 * section stored as "DAO". The tests check each item's link text and the clipboard text hidden in
 * its title, with HTML-escaped values. They also check one script call per item, empty fields for
 * a study lacking values, and a bare heading when the database call fails.
 */
package oscar.oscarEncounter.pageUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mockito.ArgumentCaptor;

import oscar.oscarEncounter.data.ImagingStudyRows;

public class EctDisplayImagingStudiesActionTest {

	@BeforeClass
	public static void putRows() throws Exception {
		// The description holds every character the escaping must change: apostrophe, ampersand,
		// angle brackets and double quote.
		ImagingStudyRows.put("nav-two",
				new String[] {"nav-21", "A21", "CT 'Head' & <Neck> \"W/O\"", "20240601", "080000"},
				new String[] {"nav-22", "A22", "Chest", "20250115", "093012.5"});
		ImagingStudyRows.put("nav-missing",
				new String[] {"nav-31", "A31", "Dated", "20250115", "080000"},
				new String[] {"nav-32", null, "Undated", "", ""});
	}

	/**
	 * Registers only the "success" forward; assertSame proves execute returns exactly that
	 * forward, and the captor takes the section handed to setAttribute.
	 */
	private NavBarDisplayDAO execute(String demographicNo) throws Exception {
		HttpServletRequest request = mock(HttpServletRequest.class);
		when(request.getParameter("demographicNo")).thenReturn(demographicNo);
		ActionMapping mapping = new ActionMapping();
		ActionForward success = new ActionForward("success", "/view.jsp", false);
		mapping.addForwardConfig(success);
		assertSame(success, new EctDisplayImagingStudiesAction().execute(mapping, null, request, null));
		ArgumentCaptor<NavBarDisplayDAO> dao = ArgumentCaptor.forClass(NavBarDisplayDAO.class);
		verify(request).setAttribute(eq("DAO"), dao.capture());
		return dao.getValue();
	}

	@Test
	public void sectionListsStudiesNewestFirstWithEscapedClipboardText() throws Exception {
		NavBarDisplayDAO dao = execute("nav-two");
		assertEquals("Imaging Studies", dao.getLeftHeading());
		List<NavBarDisplayDAO.Item> items = dao.getItems();
		assertEquals(2, items.size());
		assertEquals("nav-22 - Chest (click to copy)", items.get(0).getLinkTitle());
		// Items are only clicked to copy text, so the URL just returns false.
		assertEquals("return false;", items.get(0).getURL());
		assertTrue(items.get(0).getTitle().contains("<div id='div_imaging_study_copy_0'>2025-01-15</div>"));
		// Index 1 is the older study, and the div ids carry the item's index. StudyDateFrom and
		// StudyDateTo are both the raw StudyDate, and PatientId is the demographicNo.
		assertEquals("<div style='position:relative;' id='con_div_imaging_study_copy_1'><div id='div_imaging_study_copy_1'>2024-06-01</div>"
				+ "<div style='display: none;'>TrimaraCC:PatientId=nav-two;PatientName=Name nav-two;AccessionNo=A21;"
				+ "StudyDescription=CT &#39;Head&#39; &amp; &lt;Neck&gt; &quot;W/O&quot;;StudyDateFrom=20240601;StudyDateTo=20240601;PhysicianName=Dr nav-two</div></div>",
				items.get(1).getTitle());
		// One script per item, appended in item order.
		assertEquals("<script>imagingStudyLoaded(0);</script><script>imagingStudyLoaded(1);</script>", dao.getJavaScript());
	}

	@Test
	public void studyWithoutValuesDoesNotShowThePreviousStudysValues() throws Exception {
		NavBarDisplayDAO.Item undated = execute("nav-missing").getItems().get(1);
		assertEquals("nav-32 - Undated (click to copy)", undated.getLinkTitle());
		assertTrue(undated.getTitle().contains("<div id='div_imaging_study_copy_1'></div>"));
		assertTrue(undated.getTitle().contains(";AccessionNo=;"));
	}

	@Test
	public void failingDatabaseCallGivesTheHeadingWithoutItems() {
		// The action is built with an unparsable port, so its database call fails. getInfo is
		// called directly with a null request and null messages, and it still completes on this
		// path.
		EctDisplayImagingStudiesAction action = ImagingStudyRows.builtWith("SQLSERVER", "not a port", EctDisplayImagingStudiesAction::new);
		EctSessionBean bean = new EctSessionBean();
		bean.demographicNo = "nav-two";
		NavBarDisplayDAO dao = new NavBarDisplayDAO();
		// getInfo still returns true and sets the heading.
		assertTrue(action.getInfo(bean, null, dao, null));
		assertEquals("Imaging Studies", dao.getLeftHeading());
		assertTrue(dao.getItems().isEmpty());
		assertEquals("", dao.getJavaScript());
	}
}
