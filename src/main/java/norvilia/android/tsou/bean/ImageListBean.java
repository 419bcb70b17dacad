/*
 * Read-only holder of one item's fields; gid is the only int and so starts at 0, while the nine
 * strings, price2, maplat and maplng among them, start null and need parsing before arithmetic.
 */
package norvilia.android.tsou.bean;

public class ImageListBean {
	private String id;
	private String iid;
	private String proid;
	private int gid;
	private String chid;
	private String title;
	private String logo;
	private String price2;
	private String maplat;
	private String maplng;

	public ImageListBean() {
	}

	public String getId() {
		return id;
	}

	public String getIid() {
		return iid;
	}

	public String getProid() {
		return proid;
	}

	public int getGid() {
		return gid;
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

	public String getPrice2() {
		return price2;
	}

	public String getMaplat() {
		return maplat;
	}

	public String getMaplng() {
		return maplng;
	}
}
