/*
 * Carries a channel's strings through getters only, plus a son list that starts empty rather than
 * null.
 */
package norvilia.android.tsou.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A top-level channel; son holds its sub-channels.
 */
public class ChannelBean {
	private String chid;
	private String title;
	private String type;
	private String typeid;
	private String logo;
	private String content;
	private List<RadioButtonBean> son = new ArrayList<RadioButtonBean>();

	public ChannelBean() {
	}

	public String getChid() {
		return chid;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public String getTypeid() {
		return typeid;
	}

	public String getLogo() {
		return logo;
	}

	public String getContent() {
		return content;
	}

	/**
	 * Returns the list itself, not a copy, so a caller's changes to it show up in this channel.
	 */
	public List<RadioButtonBean> getSon() {
		return son;
	}
}
