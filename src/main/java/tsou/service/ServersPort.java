/*
 * Builds query paths for each backend action by plain string concatenation, with no I/O. The
 * user-specific paths read AdvDataShare.userId when the method runs, and the location list reads
 * StaticConstant the same way, so whatever values are current at that moment are the ones sent.
 * Only News_SchAll encodes its own argument; the other methods insert their arguments as given,
 * and Protocol's escaping leaves existing %XX sequences alone.
 */
package tsou.service;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import norvilia.android.tsou.bean.AdvDataShare;

import tiansou.protocol.constant.StaticConstant;

/**
 * Builds the backend paths that Protocol.getJsonData puts under its base. A path ending in "page="
 * gets the page number from the caller. Comments and titles arrive URL-encoded already.
 */
public class ServersPort {
	/**
	 * Appears as "cid=83" after "?", or as "obj.cid=83" after "&obj." in the add actions.
	 */
	private static final String CID = "cid=83";
	/**
	 * Twelve items per page. For example, News_List("5") yields "News_List?id=5&size=12&page=",
	 * and the caller appends "2" to get the second page.
	 */
	private static final String PAGE = "&size=12&page=";
	private static ServersPort mServersPort;

	public static synchronized ServersPort getInstance() {
		if (mServersPort == null) {
			mServersPort = new ServersPort();
		}
		return mServersPort;
	}

	public String ZChannel_List() {
		return "ZChannel_List?" + CID;
	}

	public String Adv_List() {
		return "Adv_List?" + CID;
	}

	public String Ver_Android() {
		return "Ver_Android?" + CID;
	}

	public String Help_List() {
		return "Help_List?" + CID;
	}

	public String Channel_List(String chid) {
		return "Channel_List?id=" + chid;
	}

	public String News_List(String chid) {
		return "News_List?id=" + chid + PAGE;
	}

	public String Pro_List(String chid) {
		return "Pro_List?id=" + chid + PAGE;
	}

	public String Company_List(String chid) {
		return "Company_List?id=" + chid + PAGE;
	}

	public String Group_List(String chid) {
		return "Group_List?id=" + chid + PAGE;
	}

	public String Company_List_latorlog(String chid) {
		// The coordinates use Java's default text for a double, so 31.2 gives "lat=31.2"; before
		// any position is stored, both are 0.0.
		return "Company_List_latorlog?id=" + chid + "&lat=" + StaticConstant.latitude + "&lng="
				+ StaticConstant.longitude + PAGE;
	}

	public String Show_List(String chid) {
		return "Show_List?id=" + chid + PAGE;
	}

	public String Show_Page(String id) {
		return "Show_Page?id=" + id;
	}

	public String News_SchAll(String str) {
		// If encoding throws, str is sent unencoded.
		try {
			str = URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "News_SchAll?" + CID + "&str=" + str + PAGE;
	}

	public String SchKey_Cid() {
		return "SchKey_Cid?" + CID + PAGE;
	}

	public String Blog_List(String chid) {
		return "Blog_List?id=" + chid + PAGE;
	}

	public String Blog_Json(String bid) {
		return "Blog_Json?id=" + bid;
	}

	public String BlogRe_List(String bid) {
		return "BlogRe_List?id=" + bid + PAGE;
	}

	public String BlogRe_Add(String comment, String bid, String title) {
		return "BlogRe_Add?obj.bid=" + bid + "&obj.uid=" + AdvDataShare.userId + "&obj.content=" + comment
				+ "&obj.btitle=" + title + "&obj." + CID;
	}

	public String BlogRe_Local() {
		// The id is concatenated as it stands, so a null id appears as the text "null".
		return "BlogRe_Local?uid=" + AdvDataShare.userId + PAGE;
	}

	public String NewsDis_Local() {
		return "NewsDis_Local?uid=" + AdvDataShare.userId + PAGE;
	}

	public String ProDis_Local() {
		return "ProDis_Local?uid=" + AdvDataShare.userId + PAGE;
	}

	public String NewsDis_List(String iid, int page) {
		// Unlike the other list paths, these append the page themselves: ("7", 3) gives
		// "NewsDis_List?id=7&size=12&page=3".
		return "NewsDis_List?id=" + iid + PAGE + page;
	}

	public String ProDis_List(String proid, int page) {
		return "ProDis_List?id=" + proid + PAGE + page;
	}

	public String NewsDis_Add(String iid, String comment) {
		return "NewsDis_Add?obj.iid=" + iid + "&obj.uid=" + AdvDataShare.userId + "&obj.content=" + comment
				+ "&obj." + CID;
	}

	public String ProDis_Add(String proid, String comment, String title) {
		return "ProDis_Add?obj.proid=" + proid + "&obj.uid=" + AdvDataShare.userId + "&obj.content=" + comment
				+ "&obj.ptitle=" + title + "&obj." + CID;
	}

	public String CompanyDis_Add(String comid, String comment) {
		return "CompanyDis_Add?obj.comid=" + comid + "&obj.uid=" + AdvDataShare.userId + "&obj.content="
				+ comment + "&obj." + CID;
	}

	public String Fav_List() {
		return "Fav_List?uid=" + AdvDataShare.userId + PAGE;
	}

	public String Fav_Add(String type, String infoid) {
		return "Fav_Add?obj.uid=" + AdvDataShare.userId + "&obj.infotype=" + type + "&obj.infoid=" + infoid
				+ "&obj." + CID;
	}

	public String Fav_Del(String id) {
		// Carries no cid; the favourite is identified by its own id together with the user.
		return "Fav_Del?id=" + id + "&uid=" + AdvDataShare.userId;
	}

	public String User_Json() {
		return "User_Json?id=" + AdvDataShare.userId;
	}

	public String Needs_List(String chid, String type) {
		return "Needs_List?id=" + chid + "&type=" + type + PAGE;
	}
}
