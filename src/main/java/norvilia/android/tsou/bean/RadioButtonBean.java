package norvilia.android.tsou.bean;

/**
 * A sub-channel: a row of a channel list, a tab, or an element of ChannelBean.son.
 */
public class RadioButtonBean {
	private String chid;
	private String title;
	private String type = "";
	private String typeid;
	private String content;

	public RadioButtonBean() {
	}

	public String getChid() {
		return chid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTypeid() {
		return typeid;
	}

	public String getContent() {
		return content;
	}
}
