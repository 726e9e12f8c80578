/*
 * Builds the encounter navigation-bar section that lists a patient's imaging studies. getInfo sets
 * fixed headings on the NavBarDisplayDAO and asks the ImagingStudiesDao for the demographic's
 * studies, which arrive sorted newest first with display dates already added. It then adds one
 * item per non-null study row. Each item's title is the display date wrapped in divs whose ids
 * carry the row index, plus a hidden div holding an HTML-escaped clipboard string. For each row,
 * setJavaScript is called with imagingStudyLoaded and that same index.
 */
package oscar.oscarEncounter.pageUtil;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.util.MessageResources;
import org.oscarehr.casemgmt.service.CaseManagementManager;

import oscar.oscarEncounter.data.ImagingStudiesDao;
import oscar.util.StringUtils;

public class EctDisplayImagingStudiesAction extends EctDisplayAction {
  /**
   * Serves as the right heading ID and is also what getCmd returns.
   */
  private String cmd="img_std";
  
	private CaseManagementManager caseManagementMgr;
	private static Log logger = LogFactory.getLog(EctDisplayImagingStudiesAction.class);
	/**
	 * The DAO reads its connection settings from the imaging-study properties when it is
	 * constructed, which happens once per action instance.
	 */
	private ImagingStudiesDao imagingStudiesDao = new ImagingStudiesDao();
	
	public void setCaseManagementManager(CaseManagementManager caseManagementMgr) {
        this.caseManagementMgr = caseManagementMgr;
    } 
  
  public boolean getInfo(EctSessionBean bean, HttpServletRequest request, NavBarDisplayDAO Dao, MessageResources messages){
	logger.debug("in EctDisplayImagingStudiesAction : getInfo");

    // The same script text is used for the heading URL and for every item's URL.
    String Url="return false;";
    Dao.setRightURL(Url);
    Dao.setRightHeadingID(cmd);      // no menu
    Dao.setLeftHeading("Imaging Studies");
    Dao.setMenuHeader("Menu Header Imaging Study");
    
    String demographicNo = bean.demographicNo;

    // The DAO returns null when the query throws, so a failure leaves only the headings and
    // getInfo still returns true.
    List<Map>studiesList = imagingStudiesDao.getStudiesForPatient(demographicNo);
    logger.debug("studiesList = "+studiesList);
    
    if (studiesList != null) {
        int size = studiesList.size();
        Map studyMap = null;
        
        // String.replace swaps every occurrence, so both #studyDate# placeholders, StudyDateFrom
        // and StudyDateTo, receive the same raw STUDYDATE value.
        String clipboardStrTemplate = "TrimaraCC:PatientId=#patientId#;PatientName=#patientName#;AccessionNo=#accessionNumber#;StudyDescription=#studyDescr#;StudyDateFrom=#studyDate#;StudyDateTo=#studyDate#;PhysicianName=#referringPhysiciansName#";

        for (int idx=0; idx<size; idx++) {
        	String studyDescr = "";
        	String entryTitle = "";
        	String toolTip = "";
        	String clipboardStr = "";
        	String studyId = "";
        	String patientId = "";
        	String patientName = "";
        	String accessionNumber = "";
        	String studyDate = "";
        	String referringPhysiciansName = "";
        	String study_date_display = "";
        	studyMap = studiesList.get(idx);
        	
        	if (studyMap != null) {
        		// A missing or null column leaves its field as the empty string, so its
        		// placeholder is replaced with nothing. If the DAO could not parse the date, the
        		// entry title stays empty.
        		if (studyMap.get("STUDYID") != null) studyId = studyMap.get("STUDYID").toString();
        		if (studyMap.get("PATIENTID") != null) patientId = studyMap.get("PATIENTID").toString();
        		if (studyMap.get("PATIENTSNAME") != null) patientName = studyMap.get("PATIENTSNAME").toString();
        		if (studyMap.get("ACCESSIONNUMBER") != null) accessionNumber = studyMap.get("ACCESSIONNUMBER").toString();
        		if (studyMap.get("STUDYDESCRIPTION") != null) studyDescr = studyMap.get("STUDYDESCRIPTION").toString();
        		if (studyMap.get("STUDYDATE") != null) studyDate = studyMap.get("STUDYDATE").toString();
        		if (studyMap.get("REFERRINGPHYSICIANSNAME") != null) referringPhysiciansName = studyMap.get("REFERRINGPHYSICIANSNAME").toString();
        		if (studyMap.get("STUDY_DATE_DISPLAY") != null) study_date_display = studyMap.get("STUDY_DATE_DISPLAY").toString();
        		
        		// idx is the row's position in the sorted list, so a null row leaves a gap in the
        		// div ids and script indexes that follow.
        		NavBarDisplayDAO.Item item = NavBarDisplayDAO.Item();
        		entryTitle = study_date_display;
        		toolTip = studyId + " - " + studyDescr;
        		toolTip = toolTip + " (click to copy)";
        		
        		clipboardStr = clipboardStrTemplate;
        		clipboardStr = clipboardStr.replace("#patientId#", patientId);
        		clipboardStr = clipboardStr.replace("#patientName#", patientName);
        		clipboardStr = clipboardStr.replace("#accessionNumber#", accessionNumber);
        		clipboardStr = clipboardStr.replace("#studyDescr#", studyDescr);
        		clipboardStr = clipboardStr.replace("#studyDate#", studyDate);
        		clipboardStr = clipboardStr.replace("#referringPhysiciansName#", referringPhysiciansName);
        		logger.debug("clipboardStr = "+clipboardStr);
        		
        		// Shortening happens before the markup is wrapped around the date, so the div tags
        		// are never cut off.
        		entryTitle = StringUtils.maxLenString(entryTitle, 48, 45, "...");
        		
        		// the hidden div carries the text copied to the clipboard
        		entryTitle = "<div style='position:relative;' id='con_div_imaging_study_copy_"+idx+"'>" +
        				     "<div id='div_imaging_study_copy_"+idx+"'>" + entryTitle + "</div>"+
        				     "<div style='display: none;'>"+escapeHtml(clipboardStr) + "</div>"+
        				     "</div>";
        		item.setTitle(entryTitle);
        		item.setLinkTitle(toolTip);
        		        		
        		Url="return false;";
        		        
        		item.setURL(Url);
        		        		
        		// Add item (sub menu) 
        		Dao.addItem(item);
        		
    			// The index passed here matches the suffix of this row's div ids.
    			Dao.setJavaScript("<script>"+"imagingStudyLoaded("+idx+");"+"</script>");

        	} // end of if each study is not null
        } // end of loop
    } // end of if studiesList is not null

    logger.debug("out EctDisplayImagingStudiesAction : getInfo");
    return true;
  }
  
  public String getCmd(){
      return cmd;
    }

  /**
   * Replaces the five HTML-special characters so database values stay plain text inside the hidden
   * div. For example, A&B <x> becomes A&amp;B &lt;x&gt;. The input must be non-null, which holds
   * here because the clipboard string is always built from the template.
   */
  private static String escapeHtml(String text) {
      StringBuilder sb = new StringBuilder(text.length());
      for (int i = 0; i < text.length(); i++) {
          char c = text.charAt(i);
          switch (c) {
              case '&': sb.append("&amp;"); break;
              case '<': sb.append("&lt;"); break;
              case '>': sb.append("&gt;"); break;
              case '"': sb.append("&quot;"); break;
              case '\'': sb.append("&#39;"); break;
              default: sb.append(c);
          }
      }
      return sb.toString();
  }

}
