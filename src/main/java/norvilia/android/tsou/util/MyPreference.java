package norvilia.android.tsou.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the remember flag, user name and password in the private preferences file
 * user_info; the reads give false and "" when nothing was saved.
 */
public class MyPreference {
	private static final String NAME = "user_info";
	private SharedPreferences preferences;
	public SharedPreferences.Editor editor;

	public MyPreference(Context context) {
		preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		editor = preferences.edit();
	}

	public boolean isRemember() {
		return preferences.getBoolean("remember", false);
	}

	public String getUserName() {
		return preferences.getString("userName", "");
	}

	public String getPassWord() {
		return preferences.getString("passWord", "");
	}

	// The name and password are kept only when remember is set.
	public void saveUser(boolean remember, String userName, String passWord) {
		// commit writes synchronously through a fresh editor, not the public editor field, so
		// changes pending there are not saved by this call.
		preferences.edit().putBoolean("remember", remember)
				.putString("userName", remember ? userName : "")
				.putString("passWord", remember ? passWord : "").commit();
	}
}
