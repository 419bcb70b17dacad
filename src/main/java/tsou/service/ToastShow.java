/*
 * Shows short toasts on the main thread through a Handler bound to the main looper, keeping one
 * static toast so that each new message cancels the one before it. The singleton stores an
 * application context so that callers need not pass one each time.
 */
package tsou.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import welralio.android.tsou.activity.R;

public class ToastShow {
	static Handler handler = new Handler(Looper.getMainLooper());
	static Toast toast = null;
	static Object synObj = new Object();
	public static void showUnConnectMessage(final Context context) {
		showUnConnectMessage(context, R.string.waiting_no_net , Toast.LENGTH_SHORT);
	}
	
	public static void showUnConnectMessage(final Context context ,final int resId,final int duration) {
		// The extra thread only posts to the handler; the toast itself is built and shown on the
		// main thread.
		new Thread(new Runnable() {
			public void run() {
				 handler.post(new Runnable() {
				 @Override
				 public void run() {
				 	// Cancelling first keeps toasts from queueing up behind one another.
				 	if (toast != null) {
				 		toast.cancel();
				 		toast = null;
				 	}
				 	toast = Toast.makeText(context, resId, duration);
				 	toast.show();
				 }
				});
			}
			}).start();
	}

	private static ToastShow instance;
	private Context context;

	private ToastShow(Context context) {
		this.context = context;
	}

	public static synchronized ToastShow getInstance(Context context) {
		if (instance == null) {
			// Only the first caller's context is used, converted to the application context.
			instance = new ToastShow(context.getApplicationContext());
		}
		return instance;
	}

	public void show() {
		showUnConnectMessage(context);
	}

	public void show(int resId) {
		showUnConnectMessage(context, resId, Toast.LENGTH_SHORT);
	}

	public void show(final String text) {
		// Posts straight to the handler with no extra thread, cancelling the previous toast the
		// same way.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (toast != null) {
					toast.cancel();
				}
				toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
				toast.show();
			}
		});
	}
}
