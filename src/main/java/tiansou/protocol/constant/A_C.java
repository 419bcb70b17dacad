package tiansou.protocol.constant;

/**
 * Signs stored in AdvDataShare.contentSign, and the mode of the personal-centre lists.
 */
public class A_C {
	public static final String AC_3001 = "3001";
	public static final String AC_3002 = "3002";
	public static final String AC_3003 = "3003";
	public static final String AC_3004 = "3004";

	/**
	 * Starts as Collection so the Collection tab lists the favourites without going through
	 * the personal centre.
	 */
	public static String ActivityEffect = EffectConstant.Collection;
}
