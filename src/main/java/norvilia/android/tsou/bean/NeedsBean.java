/*
 * Read-only holder of id, title and regtime, all strings that start null.
 */
package norvilia.android.tsou.bean;

public class NeedsBean {
	private String id;
	private String title;
	private String regtime;

	public NeedsBean() {
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getRegtime() {
		return regtime;
	}
}
