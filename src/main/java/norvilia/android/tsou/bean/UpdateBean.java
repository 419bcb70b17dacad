/*
 * Offers setters and no getters, so toString is the only way the values come back out, as one line
 * of name=value pairs.
 */
package norvilia.android.tsou.bean;

/**
 * Version info of the update reply, filled by UtlJson.
 */
public class UpdateBean {
	private String appName;
	private String apkName;
	/**
	 * verName and verCode are kept as text, so comparing versions needs parsing first; as strings,
	 * "10" sorts before "9".
	 */
	private String verName;
	private String verCode;
	private String content_ch;
	private String content_en;

	public UpdateBean() {
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setApkName(String apkName) {
		this.apkName = apkName;
	}

	public void setVerName(String verName) {
		this.verName = verName;
	}

	public void setVerCode(String verCode) {
		this.verCode = verCode;
	}

	public void setContent_ch(String content_ch) {
		this.content_ch = content_ch;
	}

	public void setContent_en(String content_en) {
		this.content_en = content_en;
	}

	@Override
	public String toString() {
		return "appName=" + appName + " apkName=" + apkName + " verName=" + verName + " verCode="
				+ verCode + " content_ch=" + content_ch + " content_en=" + content_en;
	}
}
