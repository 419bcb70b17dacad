/*
 * Read-only holder of two strings, str and click; click is text, not a number.
 */
package norvilia.android.tsou.bean;

public class GrabbleHoodBean {
	private String str;
	private String click;

	public GrabbleHoodBean() {
	}

	public String getStr() {
		return str;
	}

	public String getClick() {
		return click;
	}
}
