/*
 * Static fields serve as globals that one screen writes and another reads; channelBean starts
 * empty, the Strings given "" start empty, the other Strings start null, and the ints start at 0.
 */
package norvilia.android.tsou.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide shared state passed between screens.
 */
public class AdvDataShare {
	/**
	 * Shared by reference, so every caller sees the same list and all its changes.
	 */
	public static List<ChannelBean> channelBean = new ArrayList<ChannelBean>();
	public static String typeid = "";
	public static String infoType = "";
	public static String title = "";
	public static String contentSign = "";
	public static int chid;
	public static int id;
	public static String messageId;
	/**
	 * "" while no user is logged in.
	 */
	public static String userId = "";
	public static String TAG = "";
	public static String shareString;
	public static boolean ISMENU = false;
	public static String staticUrl;
	public static String COLUMN_Content;
	public static String grabbleStr;
	public static String mapSearchText;
	public static String mapSearchRange;
	public static boolean FirstTimeYouStart = false;
}
