/*
 * Carries only demographicNo, which EctDisplayAction copies from the request parameter.
 */
package oscar.oscarEncounter.pageUtil;

/**
 * The encounter's state that a navigation bar section reads.
 */
public class EctSessionBean {
	public String demographicNo;
}
