/*
 * A static text helper that shortens a string for display.
 */
package oscar.util;

public class StringUtils {

	/**
	 * Returns str when it has at most maxLen characters, else its first shortLen characters
	 * followed by moreStr.
	 */
	public static String maxLenString(String str, int maxLen, int shortLen, String moreStr) {
		if (str.length() <= maxLen) {
			return str;
		}
		// For example, "abcdefgh" with 5, 3 and "..." gives "abc...". A null str throws at
		// length().
		return str.substring(0, shortLen) + moreStr;
	}
}
