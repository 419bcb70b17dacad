/*
 * Base activity that gives each screen shared services and paging state. initGeneral must be
 * called from onCreate before these fields are used, since the service fields stay null until
 * then. dataPage, ifFinish and httpUrl carry per-screen paging and request state that toRestore
 * resets; here onPause does not call it, so that state survives a pause. initFaces wires a grid of
 * face images to an edit box.
 */
package welralio.android.tsou.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import norvilia.android.tsou.adapter.GridViewFaceAdapter;
import norvilia.android.tsou.task.TaskManager;
import norvilia.android.tsou.tuils.Utils;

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
	/** 服务器连接失败 */
	public static final int NET_ERROR = 2001;
	/**
	 * The context passed to initGeneral; subclasses pass themselves.
	 */
	public Context mContext;
	public ToastShow mToastShow;
	public Protocol mProtocol;
	public ServersPort mServersPort;
	public TaskManager mTaskManager;
	public boolean ifFinish = false;
	public String FatherId;
	/**
	 * Page to load next; starts at 1 and is reset by toRestore.
	 */
	public int dataPage = 1;
	public String httpUrl = "";
	public int position;

	public void initGeneral(Context mContext) {
		this.mContext = mContext;

		this.mToastShow = ToastShow.getInstance(mContext);
		this.mProtocol = Protocol.getInstance(mContext);
		this.mServersPort = ServersPort.getInstance();
		this.mTaskManager = TaskManager.getInstance();
	}

	/** The server could not be reached: the dialog closes, no network is told, and the next load asks for this page again. */
	public void onNetError() {
		// Steps the page back by one, for example from 3 to 2.
		dataPage--;
		mToastShow.show();
		Utils.onfinishDialog();
	}

	public void toRestore() {
		httpUrl = "";
		ifFinish = false;
		dataPage = 1;
	}

	/** 初始化GridView表情: a tapped face goes into the box at its cursor, drawn as the face image. */
	public void initFaces(GridView faces, final EditText box) {
		// The adapter's item id at each position is used as a drawable resource id in the click
		// handler below.
		faces.setAdapter(new GridViewFaceAdapter(this));
		faces.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The view's tag gives the face's text; the image span covers the whole string, so
				// the text stays in the Editable but is drawn as the picture.
				SpannableString ss = new SpannableString(view.getTag().toString());
				Drawable d = getResources().getDrawable((int) parent.getItemIdAtPosition(position));
				d.setBounds(0, 0, 45, 45);// 设置表情图片的显示大小
				ss.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Inserts at the selection start; any selected text is kept, not replaced.
				box.getText().insert(box.getSelectionStart(), ss);
			}
		});
	}

	@Override
	protected void onPause() {

		super.onPause();
	}
}
