/*
 * Callback handed one string through onFinish; it can be null.
 */
package norvilia.android.tsou.datacache;

public interface StringCacheListener {
	void onFinish(String string);
}
