/*
 * Read-only holder of five strings, id, infotype, infoid, infotitle and regtime; with no setters,
 * the class never changes them.
 */
package norvilia.android.tsou.bean;

public class CollectBean {
	private String id;
	private String infotype;
	private String infoid;
	private String infotitle;
	private String regtime;

	public CollectBean() {
	}

	public String getId() {
		return id;
	}

	public String getInfotype() {
		return infotype;
	}

	public String getInfoid() {
		return infoid;
	}

	public String getInfotitle() {
		return infotitle;
	}

	public String getRegtime() {
		return regtime;
	}
}
