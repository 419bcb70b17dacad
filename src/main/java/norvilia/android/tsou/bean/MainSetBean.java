/*
 * Read-only holder of an id and a title, both strings.
 */
package norvilia.android.tsou.bean;

public class MainSetBean {
	private String id;
	private String title;

	public MainSetBean() {
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
