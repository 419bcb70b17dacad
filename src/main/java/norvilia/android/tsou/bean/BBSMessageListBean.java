/*
 * Read-only holder of content, btitle and regtime, all strings that start null.
 */
package norvilia.android.tsou.bean;

public class BBSMessageListBean {
	private String content;
	private String btitle;
	private String regtime;

	public BBSMessageListBean() {
	}

	public String getContent() {
		return content;
	}

	public String getBtitle() {
		return btitle;
	}

	public String getRegtime() {
		return regtime;
	}
}
