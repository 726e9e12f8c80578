/*
 * Plain mutable state that a getInfo implementation fills and the view then reads. Items keep the
 * order in which addItem received them, and the script text grows with each setJavaScript call
 * rather than being replaced. Every string field starts empty, not null, so a section that is
 * never filled still renders.
 */
package oscar.oscarEncounter.pageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One section of the encounter navigation bar: its heading, its items and the scripts that go with
 * them.
 */
public class NavBarDisplayDAO {
	private String leftHeading = "";
	private String rightURL = "";
	private String rightHeadingID = "";
	private String menuHeader = "";
	private String javaScript = "";
	private List<Item> items = new ArrayList<Item>();

	/**
	 * A static factory named like the class; it is the same as new Item() and gives an item whose
	 * three strings are all empty.
	 */
	public static Item Item() {
		return new Item();
	}

	public String getLeftHeading() {
		return leftHeading;
	}

	public void setLeftHeading(String leftHeading) {
		this.leftHeading = leftHeading;
	}

	public void setRightURL(String rightURL) {
		this.rightURL = rightURL;
	}

	public void setRightHeadingID(String rightHeadingID) {
		this.rightHeadingID = rightHeadingID;
	}

	public void setMenuHeader(String menuHeader) {
		this.menuHeader = menuHeader;
	}

	/**
	 * Returns the live list itself, so changes made through it show up in the section.
	 */
	public List<Item> getItems() {
		return items;
	}

	public void addItem(Item item) {
		items.add(item);
	}

	public String getJavaScript() {
		return javaScript;
	}

	// each call adds its script after those given before
	public void setJavaScript(String javaScript) {
		// Passing null appends the text "null", as Java string concatenation does.
		this.javaScript += javaScript;
	}

	public static class Item {
		private String title = "";
		private String linkTitle = "";
		private String URL = "";

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getLinkTitle() {
			return linkTitle;
		}

		public void setLinkTitle(String linkTitle) {
			this.linkTitle = linkTitle;
		}

		public String getURL() {
			return URL;
		}

		public void setURL(String URL) {
			this.URL = URL;
		}
	}
}
