/*
 * Shows the signed-in user's profile and lets them edit and save it, along with an avatar image.
 * On create, a background task fetches the avatar and the profile JSON, then posts a message so
 * the handler fills the fields on the UI thread. One button toggles the fields between read-only
 * and editable. In editable mode it saves by submitting an update task, which sends the form as
 * query parameters, uploads the avatar, and then triggers a fresh fetch. Tapping the avatar while
 * editable offers camera or gallery; both go through a crop activity whose bitmap becomes the
 * pending upload.
 */
package welralio.android.tsou.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.bean.UserInfoBean;
import norvilia.android.tsou.mainTabManage.TabManager;
import norvilia.android.tsou.task.Task;
import norvilia.android.tsou.tuils.Utils;

import tiansou.protocol.Protocol;

/***
 * 我的资料
 */
public class My_materialActivity extends ManagersActivity implements
		View.OnClickListener, View.OnFocusChangeListener {

	/**
	 * Message codes the background tasks post to mHandler so that view work happens on the main
	 * thread.
	 */
	private final int UPDATE_USER_END = 1002;
	private final int GET_USER_END = 1003;// 获取用户信息结束

	/**
	 * Request codes that onActivityResult uses to tell apart the camera, gallery and crop results;
	 * camera and gallery both lead on to the crop step.
	 */
	private final int MEDIA_CAMERA_REQUEST_CODE = 203949;// 拍照
	private final int MEDIA_IMAGE_REQUEST_CODE = 203948;// 相册
	private final int MEDIA_CROP_REQUEST_CODE = 203947;// 裁剪

	private Button login_zc;
	private Button zhuXiao;
	private ImageView image_head;
	/**
	 * MediaStore entry created just before the camera launches; the camera writes into it, and it
	 * is then either handed to the crop step or deleted if the shot was cancelled.
	 */
	private Uri imageFilePath;

	private EditText userName_e;// 姓名
	private EditText userUnit_e;// 工作单位
	private EditText zipCode_e;
	private EditText phone_e;
	private EditText email_e;
	private EditText address_e;
	private EditText qq_e;
	private EditText microblog_e;
	private EditText explain_e;
	private RadioButton reg_man;
	private RadioButton reg_woman;

	/**
	 * Base64 avatar text fetched by UserDetailsTask and decoded in setUserData; if the fetch
	 * throws, it keeps whatever value it held before.
	 */
	private String loadImg = null;
	/**
	 * Holds the mode that the next setViewVisibility call will apply, not the current one: true
	 * means the next call unlocks the fields.
	 */
	private boolean isEdit = false;
	/**
	 * True only while the fields are editable; onClick uses it so the avatar picker opens only in
	 * that mode.
	 */
	private boolean isUpdateHead = false;

	/**
	 * Refilled on each successful fetch; setUserData reads only element 0.
	 */
	private List<UserInfoBean> list = new ArrayList<UserInfoBean>();// 用戶信息;

	/**
	 * Runs on the main thread, so the tasks, which run elsewhere, report here instead of touching
	 * views directly.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_USER_END:// 获取用户信息结束
				Utils.onfinishDialog();
				setUserData();
				break;
			case UPDATE_USER_END:// 用户信息更新完成
				// The server's "1" means success: the fields are locked again and the profile is
				// fetched anew so the screen shows the stored values. On failure the form stays
				// editable so the user can retry.
				if ("1".equals(returnCode)) {
					setViewVisibility();
					mTaskManager.submit(new UserDetailsTask(
							Task.TASK_PRIORITY_HIGH));
				} else {
					mToastShow.show(R.string.update_error);
				}
				break;
			// The server returned no user or could not be reached, so only the progress dialog is
			// dismissed.
			case DATA_END:// 没有用户数据
				Utils.onfinishDialog();
				break;
			}
		}
	};
	/**
	 * Written by UpdataUserTask before it posts UPDATE_USER_END and read in the handler, so it
	 * always reflects the latest attempt.
	 */
	private String returnCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_center_xml);
		initGeneral(this);
		initView();
		// initView must run first because setUserData later writes into the views it looks up.
		setDataList();
	}

	/** 请求获取用户资料的数据 **/
	private void setDataList() {
		// When offline, only a toast is shown: no dialog or task starts, so the fields stay empty.
		if (Utils.isConnect(mContext)) {// 联网 获取数据
			Utils.onCreateDialog(this);
			mTaskManager.submit(new UserDetailsTask(Task.TASK_PRIORITY_HIGH));
		} else {
			mToastShow.show();
		}
	}

	/**
	 * 初始化页面
	 */
	private void initView() {
		reg_man = (RadioButton) findViewById(R.id.reg_man);
		reg_woman = (RadioButton) findViewById(R.id.reg_woman);

		userName_e = (EditText) findViewById(R.id.userName_e);// 姓名
		userName_e.setOnFocusChangeListener(this);
		userUnit_e = (EditText) findViewById(R.id.userUnit_e);
		userUnit_e.setOnFocusChangeListener(this);// 工作单位
		phone_e = (EditText) findViewById(R.id.phone_e);
		phone_e.setOnFocusChangeListener(this);
		email_e = (EditText) findViewById(R.id.email_e);
		email_e.setOnFocusChangeListener(this);
		address_e = (EditText) findViewById(R.id.address_e);
		address_e.setOnFocusChangeListener(this);
		zipCode_e = (EditText) findViewById(R.id.zipCode_e);
		zipCode_e.setOnFocusChangeListener(this);
		qq_e = (EditText) findViewById(R.id.qq_e);
		qq_e.setOnFocusChangeListener(this);
		microblog_e = (EditText) findViewById(R.id.microblog_e);
		microblog_e.setOnFocusChangeListener(this);
		explain_e = (EditText) findViewById(R.id.explain_e);
		explain_e.setOnFocusChangeListener(this);

		login_zc = (Button) findViewById(R.id.login_zc);
		login_zc.setVisibility(View.VISIBLE);
		login_zc.setText(R.string.user_compile);
		login_zc.setOnClickListener(this);
		image_head = (ImageView) findViewById(R.id.image_head);
		image_head.setOnClickListener(this);

		zhuXiao = (Button) findViewById(R.id.zhuxiao);
		zhuXiao.setOnClickListener(this);

		setViewVisibility();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.login_zc:
			// Trace from start: initView leaves the fields locked with isEdit true, so the first
			// tap unlocks them and flips isEdit to false. The next tap then saves.
			if (isEdit) {
				setViewVisibility();
				login_zc.setText(R.string.user_save);
			} else {
				if (!Utils.isConnect(mContext)) {
					mToastShow.show();
				} else {
					mTaskManager.submit(new UpdataUserTask(
							Task.TASK_PRIORITY_HIGH));
				}
			}
			break;
		case R.id.image_head:
			// The avatar can be changed only while the form is editable.
			if (isUpdateHead) {
				getSDcardImage();
			}
			break;
		case R.id.zhuxiao:
			this.finish();
			break;
		}
	}

	public void setCurView(int index) {
		// Each tab button gets the image at its own position in menu_toolbar_image_array, so that
		// array needs at least as many entries as mBtnList has buttons.
		setBarStatus(index);
		TabManager.instance().startTabActivity(index);
	}

	private void setBarStatus(int index) {
		int i = 0;
		for (Button b : MainTabhostActivity.mBtnList) {
			b.setBackgroundResource(MainTabhostActivity.menu_toolbar_image_array[i]);
			i++;
		}
	}

	/**
	 * 填充用戶數據
	 */
	private void setUserData() {
		// Called only after GET_USER_END, which is sent only once the list has been refilled, so
		// element 0 exists.
		userName_e.setText(list.get(0).getRealname());
		zipCode_e.setText(list.get(0).getPostcode());
		// The stored sex is compared with the localized "man" string; any other value checks the
		// woman button.
		if (list.get(0).getSex().equals(getString(R.string.man))) {
			reg_man.setChecked(true);
		} else {
			reg_woman.setChecked(true);
		}
		userUnit_e.setText(list.get(0).getCompany());
		phone_e.setText(list.get(0).getPhone());
		email_e.setText(list.get(0).getEmail());
		address_e.setText(list.get(0).getAddress());
		qq_e.setText(list.get(0).getQq());
		microblog_e.setText(list.get(0).getWeb());
		explain_e.setText(list.get(0).getDes());
		// Any decoding failure is swallowed, and the avatar keeps its previous image.
		try {
			if(!loadImg.equals(null) && loadImg != null && !loadImg.equals("") && loadImg != ""){
				byte[] bs = Base64.decode(loadImg, Base64.DEFAULT);
				image_head.setImageBitmap(BitmapFactory.decodeByteArray(bs, 0, bs.length));
			}			
		} catch (Exception e) {
		}
	}

	/**
	 * 切换控件的可编辑(true)与不可编辑(false)状态
	 */
	private void setViewVisibility() {
		// True unlocks every field, gives it the edit background and enables avatar picking; false
		// disables the fields and removes their backgrounds.
		if (isEdit) {
			isUpdateHead = true;

			userName_e.setEnabled(true);
			userUnit_e.setEnabled(true);
			phone_e.setEnabled(true);
			email_e.setEnabled(true);
			address_e.setEnabled(true);
			zipCode_e.setEnabled(true);
			qq_e.setEnabled(true);
			microblog_e.setEnabled(true);
			explain_e.setEnabled(true);

			userName_e.setFocusable(true);
			userUnit_e.setFocusable(true);
			phone_e.setFocusable(true);
			email_e.setFocusable(true);
			address_e.setFocusable(true);
			zipCode_e.setFocusable(true);
			qq_e.setFocusable(true);
			microblog_e.setFocusable(true);
			explain_e.setFocusable(true);

			login_zc.setText(R.string.user_save);
			userName_e.setBackgroundResource(R.drawable.bg_bbs_head);
			userUnit_e.setBackgroundResource(R.drawable.bg_bbs_head);
			phone_e.setBackgroundResource(R.drawable.bg_bbs_head);
			email_e.setBackgroundResource(R.drawable.bg_bbs_head);
			address_e.setBackgroundResource(R.drawable.bg_bbs_head);
			zipCode_e.setBackgroundResource(R.drawable.bg_bbs_head);
			qq_e.setBackgroundResource(R.drawable.bg_bbs_head);
			microblog_e.setBackgroundResource(R.drawable.bg_bbs_head);
			explain_e.setBackgroundResource(R.drawable.bg_bbs_head);

		} else {
			isUpdateHead = false;

			login_zc.setText(R.string.user_compile);
			userName_e.setEnabled(false);
			userName_e.setBackgroundDrawable(null);
			userUnit_e.setEnabled(false);
			userUnit_e.setBackgroundDrawable(null);
			phone_e.setEnabled(false);
			phone_e.setBackgroundDrawable(null);
			email_e.setEnabled(false);
			email_e.setBackgroundDrawable(null);
			address_e.setEnabled(false);
			address_e.setBackgroundDrawable(null);
			zipCode_e.setEnabled(false);
			zipCode_e.setBackgroundDrawable(null);
			qq_e.setEnabled(false);
			qq_e.setBackgroundDrawable(null);
			microblog_e.setEnabled(false);
			microblog_e.setBackgroundDrawable(null);
			explain_e.setEnabled(false);
			explain_e.setBackgroundDrawable(null);
		}
		// The flag flips after each call. Example: with false, the fields are locked and it
		// becomes true; the next call unlocks them and sets it back to false.
		isEdit = isEdit ? false : true;
	}

	/**
	 * 获取用户信息
	 */
	class UserDetailsTask extends Task {
		public UserDetailsTask(int priority) {
			super(priority);
		}

		@Override
		protected void doTask() {
			// The avatar is fetched before the profile data, so loadImg is already set when
			// GET_USER_END makes setUserData decode it.
			String url_head = "http://appserver.example/MobiSoft/User_Logo?id=";
			try {
				loadImg = mProtocol.getHttpGet(url_head + AdvDataShare.userId);
			} catch (Exception e) {
				e.printStackTrace();
			}

			String data;
			try {
				data = mProtocol.getJsonData(mServersPort.User_Json());
				// The server returns one object, so it is wrapped in brackets to parse as a list.
				// An empty reply or "[]" posts DATA_END instead, which only closes the dialog.
				if (!data.isEmpty() && !data.equals("[]")) {
					data = "[" + data + "]";
					Type type = new TypeToken<ArrayList<UserInfoBean>>() {
					}.getType();
					Gson gson = new Gson();
					// Cleared before adding, so element 0 is always the newest record.
					list.clear();
					list.addAll(gson
							.fromJson(data, type));
					mHandler.sendEmptyMessage(GET_USER_END);
				} else {
					mHandler.sendEmptyMessage(DATA_END);
				}
			} catch (HttpHostConnectException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DATA_END);
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DATA_END);
			}
		}
	}

	/**
	 * 更新用户资料
	 */
	class UpdataUserTask extends Task {

		public UpdataUserTask(int priority) {
			super(priority);
		}

		@Override
		protected void doTask() {
			// Reset first, so a failed request leaves null and the handler shows the error toast
			// rather than a stale success.
			returnCode = null;
			try {
				// The query starts with the user id, and getUpdateParams appends each field after
				// it.
				returnCode = Protocol.getInstance(My_materialActivity.this).getJsonData("User_Update?info.uid="
						+ AdvDataShare.userId + getUpdateParams());
			} catch (HttpHostConnectException e) {
				e.printStackTrace();
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			}
			try {
				// The avatar upload runs whatever returnCode came back; bmpImg is null unless a
				// cropped image was chosen during this activity's life.
				Protocol.getInstance(My_materialActivity.this).postUpLogo(bmpImg);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Posted on every path, so the handler always receives a result.
			mHandler.sendEmptyMessage(UPDATE_USER_END);
		}
	}

	/**
	 * Each text value passes through Uri.encode, so the name "Li Lei" becomes
	 * "&info.realname=Li%20Lei". Sex is sent as the localized man or woman string without
	 * encoding.
	 */
	private StringBuffer getUpdateParams() {
		StringBuffer sb = new StringBuffer();
		sb.append("&info.realname=");
		sb.append(Uri.encode(userName_e.getText().toString()));
		sb.append("&info.postcode=");
		sb.append(Uri.encode(zipCode_e.getText().toString()));
		sb.append("&info.sex=");

		if (reg_man.isChecked()) {
			sb.append(getString(R.string.man));
		} else {
			sb.append(getString(R.string.woman));
		}
		sb.append("&info.company=");
		sb.append(Uri.encode(userUnit_e.getText().toString()));
		sb.append("&info.phone=");
		sb.append(Uri.encode(phone_e.getText().toString()));
		sb.append("&info.email=");
		sb.append(Uri.encode(email_e.getText().toString()));
		sb.append("&info.address=");
		sb.append(Uri.encode(address_e.getText().toString()));
		sb.append("&info.qq=");
		sb.append(Uri.encode(qq_e.getText().toString()));
		sb.append("&info.web=");
		sb.append(Uri.encode(microblog_e.getText().toString()));
		sb.append("&info.des=");
		sb.append(Uri.encode(explain_e.getText().toString()));
		return sb;
	}

	/**
	 * Builds an indeterminate progress dialog that the user can cancel, showing the given string
	 * resource.
	 */
	protected ProgressDialog onCreateDialogByResId(int messageId) {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getResources().getText(messageId));
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		return dialog;
	}

	private void getSDcardImage() {
		CharSequence[] items = { getString(R.string.camera),
				getString(R.string.gallery) };
		new AlertDialog.Builder(this).setTitle(R.string.uppic)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {// 在这个方法中which就是你所选的那一项的id，
						// Item 0 is the camera and item 1 the gallery, in the order of items.
						if (which == 0) {
							Intent intent = new Intent(
									"android.media.action.IMAGE_CAPTURE");
							ContentValues values = new ContentValues(3);

							values.put(MediaStore.Images.Media.DISPLAY_NAME,
									"testing");
							values.put(MediaStore.Images.Media.DESCRIPTION,
									"this is description");
							values.put(MediaStore.Images.Media.MIME_TYPE,
									"image/jpeg");
							// Inserting first creates an empty MediaStore row; EXTRA_OUTPUT makes
							// the camera write the full photo there instead of returning a
							// thumbnail.
							imageFilePath = getContentResolver().insert(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									values);
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									imageFilePath);
							startActivityForResult(intent,
									MEDIA_CAMERA_REQUEST_CODE);
						} else if (which == 1) {
							Intent getImageFromGalleryIntent = new Intent(
									Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(getImageFromGalleryIntent,
									MEDIA_IMAGE_REQUEST_CODE);

						}
					}
				}).create().show();
	}

	/**
	 * Base64 PNG of the cropped avatar, set only when the crop returns, and sent by
	 * UpdataUserTask.
	 */
	private String bmpImg = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Gallery picks and successful camera shots both go on to the crop step. The crop's bitmap
		// comes back in the "data" extra because the crop intent sets return-data.
		if (requestCode == MEDIA_CROP_REQUEST_CODE) {
			if (data != null) {
				Bitmap b = data.getParcelableExtra("data");
				image_head.setImageBitmap(b);

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// PNG is lossless, so the quality value of 100 has no effect on the output.
				b.compress(Bitmap.CompressFormat.PNG, 100, baos);
				bmpImg = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

			}
		} else if (requestCode == MEDIA_IMAGE_REQUEST_CODE) {
			if (data != null) {
				Uri imageUri = data.getData();
				startActivityForResult(getCropImageIntent(imageUri), MEDIA_CROP_REQUEST_CODE);
			}
		} else if (requestCode == MEDIA_CAMERA_REQUEST_CODE && resultCode == RESULT_OK) {
			startActivityForResult(getCropImageIntent(imageFilePath), MEDIA_CROP_REQUEST_CODE);
		} else if (requestCode == MEDIA_CAMERA_REQUEST_CODE && imageFilePath != null) {
			// No photo was taken, so the empty entry made for it is removed.
			getContentResolver().delete(imageFilePath, null, null);
		}
	}

	/**
	 * Asks a crop activity for a 1:1 region scaled to 300×300, with the bitmap returned in the
	 * result extras rather than saved to a file.
	 */
	public static Intent getCropImageIntent(Uri photoUri) {
		Intent intent = new Intent("com.android.camera.action.CROP");

		intent.setData(photoUri);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);

		intent.putExtra("return-data", true);
		return intent;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Each field clears its hint while focused and restores its own hint string when focus
		// leaves.
		switch (v.getId()) {
		case R.id.userName_e:
			if (hasFocus) {
				userName_e.setHint("");
			} else {
				userName_e.setHint(R.string.hint_userName_e);
			}
			break;
		case R.id.userUnit_e:
			if (hasFocus) {
				userUnit_e.setHint("");
			} else {
				userUnit_e.setHint(R.string.hint_userUnit_e);
			}
			break;
		case R.id.phone_e:
			if (hasFocus) {
				phone_e.setHint("");
			} else {
				phone_e.setHint(R.string.hint_phone_e);
			}
			break;
		case R.id.email_e:
			if (hasFocus) {
				email_e.setHint("");
			} else {
				email_e.setHint(R.string.hint_email_e);
			}
			break;
		case R.id.address_e:
			if (hasFocus) {
				address_e.setHint("");
			} else {
				address_e.setHint(R.string.hint_address_e);
			}
			break;
		case R.id.zipCode_e:
			if (hasFocus) {
				zipCode_e.setHint("");
			} else {
				zipCode_e.setHint(R.string.hint_zipCode_e);
			}
			break;
		case R.id.qq_e:
			if (hasFocus) {
				qq_e.setHint("");
			} else {
				qq_e.setHint(R.string.hint_qq_e);
			}
			break;
		case R.id.microblog_e:
			if (hasFocus) {
				microblog_e.setHint("");
			} else {
				microblog_e.setHint(R.string.hint_microblog_e);
			}
			break;
		case R.id.explain_e:
			if (hasFocus) {
				explain_e.setHint("");
			} else {
				explain_e.setHint(R.string.hint_explain_e);
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Drops the fetched profile records before the activity goes away.
		list.clear();
		super.onDestroy();
	}
}
