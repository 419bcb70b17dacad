/*
 * Read-only holder of eight strings in three id and title pairs, iid with ititle, proid with
 * ptitle, bid with btitle, plus content and regtime; the class sets none of them.
 */
package norvilia.android.tsou.bean;

public class MyCommentsListBean {
	private String iid;
	private String ititle;
	private String proid;
	private String ptitle;
	private String bid;
	private String btitle;
	private String content;
	private String regtime;

	public MyCommentsListBean() {
	}

	public String getIid() {
		return iid;
	}

	public String getItitle() {
		return ititle;
	}

	public String getProid() {
		return proid;
	}

	public String getPtitle() {
		return ptitle;
	}

	public String getBid() {
		return bid;
	}

	public String getBtitle() {
		return btitle;
	}

	public String getContent() {
		return content;
	}

	public String getRegtime() {
		return regtime;
	}
}
