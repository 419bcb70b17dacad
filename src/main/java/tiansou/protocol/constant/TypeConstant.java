package tiansou.protocol.constant;

/**
 * Channel type values (ChannelBean/RadioButtonBean "type") and company typeid values.
 */
public class TypeConstant {
	public static final String MENU = "menu";
	public static final String NEWS = "news";
	public static final String IMAGE = "image";
	public static final String COMPANY = "company";
	public static final String PRODUCT = "product";
	public static final String GROUP = "group";
	public static final String BLOG = "blog";
	public static final String TXT = "txt";
	public static final String NEEDS = "needs";
	public static final String SHOW = "show";

	/**
	 * Company typeids. "0" is the one MenuActivity also shows as an image list.
	 */
	public static final String SHOW_TITLE_TWO_iMAGE = "0";
	public static final String NOT_TITLE_THREE_iMAGE = "1";
	public static final String NOT_TITLE_TWO_iMAGE = "2";
	public static final String DISPLAYUSAGE = "3";
}
