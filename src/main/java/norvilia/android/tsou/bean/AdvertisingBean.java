/*
 * Holds an id and a logo as strings; it has no setters.
 */
package norvilia.android.tsou.bean;

public class AdvertisingBean {
	private String id;
	private String logo;

	public AdvertisingBean() {
	}

	public String getId() {
		return id;
	}

	public String getLogo() {
		return logo;
	}
}
