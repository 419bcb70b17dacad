package welralio.android.tsou.activity;

import android.app.Activity;
import android.content.Context;

import norvilia.android.tsou.task.TaskManager;

import tiansou.protocol.Protocol;

import tsou.service.ServersPort;
import tsou.service.ToastShow;

/**
 * 功能描述：创建一些通行参数，供每个界面single
 * 
 */
public class ManagersActivity extends Activity {
	/** 单个界面结束 */
	public static final int DATA_END = 2000;
	public Context mContext;
	public ToastShow mToastShow;
	public Protocol mProtocol;
	public ServersPort mServersPort;
	public TaskManager mTaskManager;
	public boolean ifFinish = false;
	public String FatherId;
	public int dataPage = 1;
	public String httpUrl = "";
	public int position;

	/**
	 * Must be called before any member is used; until then they are null.
	 */
	public void initGeneral(Context mContext) {
		this.mContext = mContext;

		this.mToastShow = ToastShow.getInstance(mContext);
		this.mProtocol = Protocol.getInstance(mContext);
		this.mServersPort = ServersPort.getInstance();
		this.mTaskManager = TaskManager.getInstance();
	}

	public void toRestore() {
		httpUrl = "";
		ifFinish = false;
		dataPage = 1;
	}

	@Override
	protected void onPause() {

		super.onPause();
	}
}
