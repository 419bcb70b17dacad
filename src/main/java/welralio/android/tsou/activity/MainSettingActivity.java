/*
 * Settings screen that fetches a list of about and help entries from the server and lets the user
 * open them, send feedback or check for a newer app version. onCreate builds the views, then
 * setDataList submits HelpListTask to the shared task manager. The task fills list from JSON and
 * posts HELP_DATA_END or DATA_END to mHandler, which calls setView on the UI thread to show the
 * first two titles and close the progress dialog. The update row runs UpdateSoftware, an AsyncTask
 * that parses version JSON into versionList and then hands off to UpdateNorviliaApk. Both requests
 * read the inherited httpUrl field, so it is set right before each one starts.
 */
package welralio.android.tsou.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.bean.MainSetBean;
import norvilia.android.tsou.bean.Ver_AndroidBean;
import norvilia.android.tsou.mainTabManage.TabManager;
import norvilia.android.tsou.task.Task;
import norvilia.android.tsou.tuils.Utils;

/**
 * 功能描述：安装
 * 
 */
public class MainSettingActivity extends ManagersActivity implements
		View.OnClickListener {
	private ImageView title_back_img;
	private TextView top_title_tv;
	private RelativeLayout personal_about_layout;
	private RelativeLayout personal_update_layout;
	private RelativeLayout personal_help_layout;
	private RelativeLayout personal_feedback_layout;
	private TextView About_Us;
	private TextView newHandHelp;
	/**
	 * Server entries in reply order: index 0 feeds the about row and index 1 the help row. It is
	 * filled by HelpListTask and read on the UI thread only after mHandler gets a message.
	 */
	private List<MainSetBean> list = new ArrayList<MainSetBean>();

	/** 新闻详细结束 */
	private final int NEWSLISTBEAN_DATA_END = 1001;
	/** 帮助界面结束 */
	private final int HELP_DATA_END = 1003;

	/**
	 * Filled by UpdateSoftware; it starts empty and is never reassigned.
	 */
	private List<Ver_AndroidBean> versionList = new ArrayList<Ver_AndroidBean>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_setting);
		initGeneral(this);
		initView();
		setDataList();

	}

	/** 获取列表 */
	private void setDataList() {
		// When offline, no dialog opens and no task runs; the toast shows and the rows keep their
		// layout titles.
		if (Utils.isConnect(mContext)) {
			Utils.onCreateDialog(this);
			httpUrl = mServersPort.Help_List();
			// The result comes back through mHandler, not as a return value.
			mTaskManager.submit(new HelpListTask(Task.TASK_PRIORITY_HIGH));
		} else {
			mToastShow.show();
		}
	}

	private void initView() {
		title_back_img = (ImageView) findViewById(R.id.title_back_img);
		title_back_img.setOnClickListener(this);
		top_title_tv = (TextView) findViewById(R.id.top_title_tv);
		top_title_tv.setText(R.string.install);
		personal_about_layout = (RelativeLayout) findViewById(R.id.personal_about_layout);
		personal_about_layout.setOnClickListener(this);
		personal_update_layout = (RelativeLayout) findViewById(R.id.personal_update_layout);
		personal_update_layout.setOnClickListener(this);
		personal_help_layout = (RelativeLayout) findViewById(R.id.personal_help_layout);
		personal_help_layout.setOnClickListener(this);
		personal_feedback_layout = (RelativeLayout) findViewById(R.id.personal_feedback_layout);
		personal_feedback_layout.setOnClickListener(this);

		About_Us = (TextView) findViewById(R.id.About_Us);
		newHandHelp = (TextView) findViewById(R.id.newHandHelp);

	}

	@Override
	public void onClick(View v) {
		try {
			// Every click, the back arrow included, needs a connection; offline, only the toast
			// shows.
			if (Utils.isConnect(mContext)) {
				switch (v.getId()) {
				case R.id.title_back_img:
					finish();
					break;
				case R.id.personal_about_layout:
					// The rows do nothing until at least one entry has loaded; with a single
					// entry, the help row stays inert because it needs size greater than 1.
					if (list.size() > 0) {
						// A non-numeric id throws NumberFormatException, which the empty catch
						// below absorbs, so the click then does nothing.
						AdvDataShare.id = Integer.valueOf(list.get(0).getId());
						AdvDataShare.title = list.get(0).getTitle();
						toOtherActivity();
					}
					break;
				case R.id.personal_help_layout:
					if (list.size() > 1) {
						AdvDataShare.id = Integer.valueOf(list.get(1).getId());
						AdvDataShare.title = list.get(1).getTitle();
						toOtherActivity();
					}
					break;
				case R.id.personal_feedback_layout:
					AdvDataShare.TAG = "Feedback";
					startActivity(new Intent(this, BBSReport.class));
					break;
				case R.id.personal_update_layout:
					updateSoftware();
					break;
				}
			} else {
				mToastShow.show();
			}
		} catch (Exception e) {
			
		}
	}

	/**
	 * 帮助或关于。页面跳转
	 **/
	private void toOtherActivity() {
		// The current tab's spec is overwritten with HelpWebActivity and restarted, so the page
		// opens inside the tab host in place of this screen.
		TabManager tm = TabManager.instance();
		tm.setTabSpac(tm.getCurPosition(), tm.getTabSpac("activity",
				HelpWebActivity.class));
		tm.startTabActivity(tm.getCurPosition());
	}

	/**
	 * 跟新
	 */
	private void updateSoftware() {
		// This dialog is closed in UpdateSoftware.onPostExecute.
		Utils.onCreateDialog(this);
		httpUrl = mServersPort.Ver_Android();
		new UpdateSoftware().execute();
	}

	/**
	 * Only the first two entries are shown; extra ones are ignored. The dialog is closed even when
	 * the list is empty.
	 */
	private void setView() {
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (i == 0) {
					About_Us.setText(list.get(0).getTitle());
				} else if (i == 1) {
					newHandHelp.setText(list.get(1).getTitle());
				}
			}
		}
		Utils.onfinishDialog();
	}

	public class UpdateSoftware extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// The reply is wrapped in brackets so a single JSON object parses as a one-element
				// list; an empty reply becomes "[]" and is skipped, leaving versionList unchanged.
				String versionJson = "["
						+ mProtocol.getJsonData(httpUrl) + "]";
				if (!versionJson.isEmpty() && !versionJson.equals("[]")) {
					Type listType = new TypeToken<ArrayList<Ver_AndroidBean>>() {
					}.getType();
					// 解析json数据集
					Gson gson = new Gson();
					// Cleared first so that repeated checks do not pile up old entries.
					versionList.clear();
					versionList.addAll(gson
							.fromJson(versionJson, listType));
				}
			} catch (HttpHostConnectException e) {
				// On a connection error versionList keeps its earlier content and onPostExecute still
				// runs.
				e.printStackTrace();
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// versionList is never null, so UpdateNorviliaApk is created after every check,
			// whether or not new data was parsed.
			if (versionList != null) {
				new UpdateNorviliaApk(mContext, true);

			}
			Utils.onfinishDialog();
		}

	}

	/**
	 * Created as a field during activity construction, so it handles messages on the main thread;
	 * worker code reaches the views only through it.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case NEWSLISTBEAN_DATA_END:
				if (versionList != null) {
					int localVersionCode = Utils.getAppVersionCode(mContext);
					// Compared with a fixed 2: a local code of 1 closes the dialog, while 0
					// (unknown) or 3 leaves it open.
					int newVersionCode = 2;
					if (localVersionCode != 0
							&& localVersionCode < newVersionCode) {
						Utils.onfinishDialog();
					}
				} else {
					Utils.onfinishDialog();
				}
				break;
			// DATA_END (2000) comes from ManagersActivity and takes the same path as a successful
			// load.
			case DATA_END:
			case HELP_DATA_END:
				setView();
				break;
			}
		}

	};

	/**
	 * Runs through mTaskManager and touches the UI only by sending messages to mHandler.
	 */
	class HelpListTask extends Task {

		public HelpListTask(int priority) {
			super(priority);

		}

		@Override
		protected void doTask() {
			try {
				String newsListString = mProtocol.getJsonData(httpUrl);
				// On an empty reply DATA_END is sent, which mHandler handles like HELP_DATA_END, so
				// setView closes the dialog and the rows keep their titles.
				if (!newsListString.isEmpty() && !newsListString.equals("[]")) {
					Type listType = new TypeToken<ArrayList<MainSetBean>>() {
					}.getType();
					// 解析json数据集
					Gson gson = new Gson();
					// Cleared before addAll so a reload replaces the old entries instead of
					// appending to them.
					list.clear();
					list.addAll(gson
							.fromJson(newsListString, listType));
					mHandler.sendEmptyMessage(HELP_DATA_END);
				} else {
					mHandler.sendEmptyMessage(DATA_END);
				}
			} catch (HttpHostConnectException e) {
				// On a connection error DATA_END is sent, as for an empty reply.
				e.printStackTrace();
				mHandler.sendEmptyMessage(DATA_END);
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DATA_END);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Drops the entries when the screen is destroyed.
		list.clear();
		super.onDestroy();
		
	}

}
