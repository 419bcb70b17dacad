package norvilia.android.tsou.bean;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * A company on the map. getCompanyInfo() returns the one shared instance.
 */
public class CompanyInfo {
	private static CompanyInfo mCompanyInfo;

	private String id;
	private String title;
	private String name;
	private String maplat;
	private String maplng;

	public static CompanyInfo getCompanyInfo() {
		if (mCompanyInfo == null) {
			mCompanyInfo = new CompanyInfo();
		}
		return mCompanyInfo;
	}

	/**
	 * Turns the JSON array of the map reply into a list; an empty reply gives an empty list.
	 */
	public List<CompanyInfo> shiftCompanylist(String json) {
		Type listType = new TypeToken<ArrayList<CompanyInfo>>() {
		}.getType();
		List<CompanyInfo> list = new Gson().fromJson(json, listType);
		return list == null ? new ArrayList<CompanyInfo>() : list;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getName() {
		return name;
	}

	public String getMaplat() {
		return maplat;
	}

	public String getMaplng() {
		return maplng;
	}
}
