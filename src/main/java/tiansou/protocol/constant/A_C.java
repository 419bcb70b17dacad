package tiansou.protocol.constant;

/**
 * Signs stored in AdvDataShare.contentSign, and the mode of the personal-centre lists.
 */
public class A_C {
	public static final String SEARCH_RESULTS = "3001";
	public static final String NEWS_LIST = "3002";
	public static final String SHOW_LIST = "3003";
	public static final String FORUM_POST = "3004";

	/**
	 * Starts as Collection so the Collection tab lists the favourites without going through
	 * the personal centre.
	 */
	public static String ActivityEffect = EffectConstant.Collection;
}
