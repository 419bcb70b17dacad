/*
 * Read-only holder of eleven strings; even status and the coordinates maplat and maplng are text,
 * so a caller compares or parses them itself, and any field that is never filled stays null.
 */
package norvilia.android.tsou.bean;

public class NewsListBean {
	private String id;
	private String iid;
	private String chid;
	private String title;
	private String des;
	private String logo;
	private String regtime;
	private String master;
	private String status;
	private String maplat;
	private String maplng;

	public NewsListBean() {
	}

	public String getId() {
		return id;
	}

	public String getIid() {
		return iid;
	}

	public String getChid() {
		return chid;
	}

	public String getTitle() {
		return title;
	}

	public String getDes() {
		return des;
	}

	public String getLogo() {
		return logo;
	}

	public String getRegtime() {
		return regtime;
	}

	public String getMaster() {
		return master;
	}

	public String getStatus() {
		return status;
	}

	public String getMaplat() {
		return maplat;
	}

	public String getMaplng() {
		return maplng;
	}
}
