/*
 * Holds app-wide switches. The final booleans are fixed feature choices, the non-final ones steer
 * screens at run time, and the strings name the personal-centre list modes.
 */
package tiansou.protocol.constant;

/**
 * Feature flags, run-time route flags and the personal-centre modes.
 */
public class EffectConstant {
	public static final boolean GPS = true;
	public static final boolean GPS_CITY = false;
	public static final boolean GPS_CURRENT_POSITION = true;
	public static final boolean ISHOMEIMAGEUPTEXT = true;

	public static boolean FIXEDDATA = false;
	public static boolean HIDDENCOLUMNS = false;
	public static boolean ISALL = false;
	public static boolean LISTSHOW = false;
	public static boolean onClickALL = false;
	public static boolean onClickTitle = false;
	public static boolean news = false;

	public static final String my_message_comment = "my_message_comment";
	public static final String my_goods_comment = "my_goods_comment";
	public static final String my_forum_comment = "my_forum_comment";
	public static final String Collection = "Collection";

	/**
	 * Resets the flags that ColumnClassification.onItemClick sets.
	 */
	public static void initializeConstant() {
		// ISALL and news are left untouched; only the five flags assigned here are cleared.
		FIXEDDATA = false;
		HIDDENCOLUMNS = false;
		LISTSHOW = false;
		onClickALL = false;
		onClickTitle = false;
	}
}
