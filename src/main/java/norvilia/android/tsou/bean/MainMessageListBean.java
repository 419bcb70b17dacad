/*
 * Read-only holder of three strings, uid, content and regtime, none of which the class sets.
 */
package norvilia.android.tsou.bean;

public class MainMessageListBean {
	private String uid;
	private String content;
	private String regtime;

	public MainMessageListBean() {
	}

	public String getUid() {
		return uid;
	}

	public String getContent() {
		return content;
	}

	public String getRegtime() {
		return regtime;
	}
}
