/*
 * Read-only holder of six strings; maplat and maplng are kept as text, so a caller must parse them
 * before any arithmetic.
 */
package norvilia.android.tsou.bean;

public class CompanyImageBean {
	private String id;
	private String chid;
	private String title;
	private String logo;
	private String maplat;
	private String maplng;

	public CompanyImageBean() {
	}

	public String getId() {
		return id;
	}

	public String getChid() {
		return chid;
	}

	public String getTitle() {
		return title;
	}

	public String getLogo() {
		return logo;
	}

	public String getMaplat() {
		return maplat;
	}

	public String getMaplng() {
		return maplng;
	}
}
