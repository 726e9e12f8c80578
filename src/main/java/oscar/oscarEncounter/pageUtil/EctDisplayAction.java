/*
 * Each call builds its own bean and empty section, passes them to the subclass's getInfo to fill,
 * then stores the section and forwards to "success". So no state carries over between requests,
 * and getInfo's boolean result never changes the outcome.
 */
package oscar.oscarEncounter.pageUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

/**
 * Fills one section of the encounter navigation bar for the request's demographicNo and hands it
 * to the view as the request attribute "DAO".
 */
public abstract class EctDisplayAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		EctSessionBean bean = new EctSessionBean();
		bean.demographicNo = request.getParameter("demographicNo");
		NavBarDisplayDAO Dao = new NavBarDisplayDAO();
		getInfo(bean, request, Dao, getResources(request));
		request.setAttribute("DAO", Dao);
		return mapping.findForward("success");
	}

	/**
	 * Implementations must fill Dao in place, because execute stores that same object and reads
	 * nothing else back.
	 */
	public abstract boolean getInfo(EctSessionBean bean, HttpServletRequest request, NavBarDisplayDAO Dao, MessageResources messages);
}
