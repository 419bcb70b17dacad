/*
 * Checks the server's Android version and, when it is newer, downloads the package and hands it to
 * the system installer. Network work runs as Tasks on the shared TaskManager and reports back to
 * mHandler with one of four codes. The handler then shows a toast, the update prompt or the
 * install screen. The same download path fetches the map app for GPS_Service, whose caller has
 * already opened the Utils progress dialog that DOWN_END and DOWN_ERROR close.
 */
package welralio.android.tsou.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.g2.thread.MyThread;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import norvilia.android.tsou.task.Task;
import norvilia.android.tsou.task.TaskManager;
import norvilia.android.tsou.tuils.Utils;
import norvilia.android.tsou.util.UrlConnect;
import norvilia.android.tsou.util.UtlJson;

import tiansou.protocol.Protocol;

import tsou.service.ServersPort;
import tsou.service.ToastShow;

/**
 * 功能描述：检查服务器上的版本，下载更新包并交给系统安装
 */
public class UpdateNorviliaApk {
	private static final int VERSION_END = 1;
	private static final int VERSION_ERROR = 2;
	private static final int DOWN_END = 3;
	private static final int DOWN_ERROR = 4;
	private Context mContext;

	/**
	 * With check true the server version is fetched at once and the user is told the result.
	 */
	public UpdateNorviliaApk(Context context, boolean check) {
		this.mContext = context;
		if (check) {
			// With check false nothing runs until downMapAppFile is called, which is how
			// GPS_Service uses this class.
			TaskManager.getInstance().submit(new VersionTask(Task.TASK_PRIORITY_HIGH));
		}
	}

	/**
	 * 下载地图程序；调用前已打开Utils的对话框，下载结束时关闭
	 */
	public void downMapAppFile() {
		downAppFile(UrlConnect.url + UrlConnect.urlUpdateStr);
	}

	private void downAppFile(String url) {
		TaskManager.getInstance().submit(new DownTask(Task.TASK_PRIORITY_HIGH, url));
	}

	private void showUpdateDialog() {
		// The dialog is shown over Utils.topActivity(mContext) rather than over mContext itself.
		new AlertDialog.Builder(Utils.topActivity(mContext))
				.setTitle(R.string.software_update)
				.setMessage(R.string.install_tip)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Opened before the download so that the DOWN_END or DOWN_ERROR branch has
						// a dialog to close.
						Utils.onCreateDialog(mContext);
						downAppFile(UrlConnect.url + MyThread.getMyThread().g2UpdateName);
					}
				})
				.setNeutralButton(R.string.no_is_update, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				}).show();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case VERSION_END:
				// Compares integer version codes: a server code of 12 against an installed 11
				// shows the prompt, while an equal or lower code shows the no-update toast.
				if (MyThread.getMyThread().g2VersionCode > Utils.getAppVersionCode(mContext)) {
					showUpdateDialog();
				} else {
					ToastShow.getInstance(mContext).show(R.string.no_update);
				}
				break;
			case VERSION_ERROR:
				ToastShow.getInstance(mContext).show(R.string.fail);
				break;
			case DOWN_END:
				Utils.onfinishDialog();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// This MIME type makes the view intent open the system package installer on the
				// saved file.
				intent.setDataAndType(Uri.fromFile((File) msg.obj),
						"application/vnd.android.package-archive");
				mContext.startActivity(intent);
				break;
			case DOWN_ERROR:
				Utils.onfinishDialog();
				ToastShow.getInstance(mContext).show(R.string.fail);
				break;
			}
		}
	};

	class VersionTask extends Task {
		public VersionTask(int priority) {
			super(priority);
		}

		@Override
		protected void doTask() {
			boolean ok = UtlJson.getServerVersion(mContext, Protocol.BASE_URL
					+ ServersPort.getInstance().Ver_Android());
			// A false result from getServerVersion, whatever its cause, becomes the generic
			// failure toast.
			mHandler.sendEmptyMessage(ok ? VERSION_END : VERSION_ERROR);
		}
	}

	class DownTask extends Task {
		private String url;

		public DownTask(int priority, String url) {
			super(priority);
			this.url = url;
		}

		@Override
		protected void doTask() {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				InputStream in = conn.getInputStream();
				File dir = Environment.getExternalStorageDirectory();
				dir.mkdirs();
				// The file takes the URL's last path segment, so ".../files/app.apk" is saved as
				// app.apk in the external storage root, overwriting any file of that name.
				File file = new File(dir, url.substring(url.lastIndexOf('/') + 1));
				FileOutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				out.close();
				in.close();
				// The File travels in msg.obj to the DOWN_END branch.
				mHandler.obtainMessage(DOWN_END, file).sendToTarget();
			} catch (IOException e) {
				e.printStackTrace();
				// Any I/O failure, from connect through write, closes the dialog by way of
				// DOWN_ERROR.
				mHandler.sendEmptyMessage(DOWN_ERROR);
			}
		}
	}
}
