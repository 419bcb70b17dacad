/*
 * Holds constant strings from which request URLs and local cache file names are built.
 */
package norvilia.android.tsou.util;

public class UrlConnect {
	public static final String url = "http://appserver.example/MobiSoft/apk/";

	/**
	 * Same value as url.
	 */
	public static final String urlStr = url;
	public static final String urlImgStr = "http://appserver.example/g2manage/upload/";

	public static final String urlUpdateStr = "norvilia1.0.apk";
	public static final String urlRegisterStr = "reg";
	/**
	 * These three append a path segment to url, for example url + "ch/" for the column list.
	 */
	public static final String urlColumnStr = url+ "ch/";
	public static final String urlMoreColumnStr = url+"more/";
	public static final String urlMessage = url+"list/";

	
	public static final String url_update = "http://192.168.18.47:8080/bbus/";
	public static final String SLASH = "/";
	public static final String addmsg = "addmsg/";
	public static final String disadd= "disadd/";
	public static final String usernum = "usernum/";
	public static final String USER_NAME_PRE = "UserInfo";
	public static final String dis = "dis/";
	public static final String VIEW ="view/";
	/**
	 * Ends with "id=" so the caller appends the id value.
	 */
	public static final String ABS_VIEW = "abs_view?id=";
	public static final String msg = "msg/";
	public static final String num = "num/";
	public static final String disE = "dis_";
	/**
	 * A query string that fixes the page size at 10.
	 */
	public static final String PAGE = "?size=10";
	public static final String disview = "disview/";
	public static final String LOGIN = "login/";
	/**
	 * The only field that is not final; it can be changed at run time.
	 */
	public static Boolean bl = true;

	
	public static final String FILE_IMAGE_PATH = "/data/data/com.g2/cache/img";
	public static final String FILE_JSON_PATH = "/data/data/com.g2/cache/josn";
	public static final String ADV_IMG = "advImg/";
	public static final String ADV = "adv";
	public static final String COLUMN_IMG = "columnImg/";

	public static final String chineseColumn = "chiness";
	public static final String englishColumn = "english";
	
	public static final String ADV_JSON = "adv.txt";
	public static final String COLUMN_JSON = "columen.txt";
}
