package welralio.android.tsou.activity;

import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** A device's WebView refuses calls off the UI thread (targetSdk 22); this one does too. */
@Implements(WebView.class)
public class UiThreadWebView extends ShadowWebView {
	@Implementation
	@Override
	protected void loadUrl(String url) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new IllegalStateException("A WebView method was called on thread " + Thread.currentThread());
		}
		super.loadUrl(url);
	}
}
