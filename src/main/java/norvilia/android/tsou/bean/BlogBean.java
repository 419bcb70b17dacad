/*
 * Read-only holder of four strings, bid, title, content and regtime; the class itself never sets
 * them.
 */
package norvilia.android.tsou.bean;

public class BlogBean {
	private String bid;
	private String title;
	private String content;
	private String regtime;

	public BlogBean() {
	}

	public String getBid() {
		return bid;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getRegtime() {
		return regtime;
	}
}
