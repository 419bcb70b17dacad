/*
 * Root screen holding five tabs: bottom radio buttons choose which child activity TabManager
 * starts inside the content frame. onCreate records in the "start" preferences whether this is the
 * first launch and starts GPS when either GPS flag is set. initView then registers the buttons,
 * gives TabManager the host and the frame, fills specs 0 to 4 and shows tab 0. A checked button
 * calls setCurView with its position; the personal and collection tabs first swap their spec to
 * LoadOrRegister when no user id is stored. A back key press is caught here and asks for
 * confirmation before finishing.
 */
package welralio.android.tsou.activity;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import java.util.ArrayList;

import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.datacache.DataCacheManager;
import norvilia.android.tsou.mainTabManage.TabManager;

import tiansou.help.HelpClass;
import tiansou.protocol.constant.A_C;
import tiansou.protocol.constant.EffectConstant;

/**
 * 功能描述：进入MainActivity等界面的统一入口。
 */
@SuppressWarnings("deprecation")
public class MainTabhostActivity extends ActivityGroup implements
		CompoundButton.OnCheckedChangeListener {
	/** 当前tab */
	private FrameLayout mContent;
	private RadioButton tabhostPersonal;
	private RadioButton tabhostCollection;
	private RadioButton tabhostHome;
	private RadioButton tabhostSearch;
	private RadioButton tabhostSetting;
	/**
	 * Drawables in the same order as mBtnList, matched by index in setBarStatus.
	 */
	public static int[] menu_toolbar_image_array = {
			R.drawable.bottom_personalcenter, R.drawable.bottom_collection,
			R.drawable.bottom_home, R.drawable.bottom_search,
			R.drawable.bottom_setting };
	/**
	 * Static, so it outlives this instance; onDestroy clears it, which keeps it at five buttons
	 * when a new instance runs initView again.
	 */
	public static ArrayList<RadioButton> mBtnList = new ArrayList<RadioButton>();
	public static String cityName;
	Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tabhost);
		DataCacheManager.init(this);
		// The stored flag is read before it is written as false, so only the very first launch
		// sees true; commit writes synchronously.
		SharedPreferences start = getSharedPreferences("start", MODE_PRIVATE);
		AdvDataShare.FirstTimeYouStart = start.getBoolean("first", true);
		start.edit().putBoolean("first", false).commit();
		if(EffectConstant.GPS || EffectConstant.GPS_CITY){
			HelpClass.setGps(this);
		}
		context = this;
		initView();
	}

	private void initView() {
		mContent = (FrameLayout) findViewById(R.id.layout_content);
		tabhostPersonal = (RadioButton) findViewById(R.id.tabhost_personal);
		tabhostPersonal.setOnCheckedChangeListener(this);
		tabhostCollection = (RadioButton) findViewById(R.id.tabhost_collection);
		tabhostCollection.setOnCheckedChangeListener(this);

		tabhostHome = (RadioButton) findViewById(R.id.tabhost_home);
		// Home is checked before its listener is attached, so this fires no onCheckedChanged; the
		// first tab comes from setCurView(0) below.
		tabhostHome.setChecked(true);
		tabhostHome.setOnCheckedChangeListener(this);

		tabhostSearch = (RadioButton) findViewById(R.id.tabhost_search);
		tabhostSearch.setOnCheckedChangeListener(this);
		tabhostSetting = (RadioButton) findViewById(R.id.tabhost_setting);
		tabhostSetting.setOnCheckedChangeListener(this);

		mBtnList.add(tabhostPersonal);
		mBtnList.add(tabhostCollection);
		mBtnList.add(tabhostHome);
		mBtnList.add(tabhostSearch);
		mBtnList.add(tabhostSetting);

		TabManager tm = TabManager.instance();
		tm.setTabHost(this);
		tm.setContent(mContent);
		tm.initTabSpac(5);

		// Spec positions are 0 home, 1 personal, 2 collection, 3 search and 4 setting, the same
		// numbers onCheckedChanged passes to setCurView.
		tm.setTabSpac(
				0,
				tm.new TabSpac("item", new Intent(this,
						MainHomeActivity.class)));
		tm.setTabSpac(
				1,
				tm.new TabSpac("item", new Intent(this,
						PersonalCenterActivity.class)));
		tm.setTabSpac(
				2,
				tm.new TabSpac("item", new Intent(this,
						MainCollectionActivity.class)));
		tm.setTabSpac(
				3,
				tm.new TabSpac("item", new Intent(this,
						MainSearchActivity.class)));
		tm.setTabSpac(
				4,
				tm.new TabSpac("item", new Intent(this,
						MainSettingActivity.class)));

		setCurView(0);
	}

	public void setCurView(int position) {
		setBarStatus(position);

		TabManager tm = TabManager.instance();
		tm.startTabActivity(position);
	}

	private void setBarStatus(int position) {
		try {
			int i = 0;
			// The i-th button gets the i-th drawable; any exception stops the loop and is
			// swallowed by the empty catch.
			for (Button b : mBtnList) {
				b.setBackgroundResource(menu_toolbar_image_array[i]);
				i++;
			}
		} catch (Exception e) {

		}
	}

	/***
	 * 判斷用戶是否登陸
	 */
	public boolean isLoggedIn() {
		// An empty userId counts as logged out.
		return AdvDataShare.userId.equals("") ? false : true;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		TabManager tm = TabManager.instance();
		// Only the checked event acts, so the button being unchecked in the same switch triggers
		// nothing.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.tabhost_home:
				setCurView(0);
				break;
			case R.id.tabhost_personal:
				// The tag is set the same way in both branches; only the activity put at spec 1
				// differs, the real page when logged in and LoadOrRegister otherwise.
				if (isLoggedIn()) {
					AdvDataShare.TAG = "PersonalCenterActivity";
					tm.setTabSpac(
							1,
							tm.new TabSpac("item", new Intent(this,
									PersonalCenterActivity.class)));
				} else {
					AdvDataShare.TAG = "PersonalCenterActivity";
					tm.setTabSpac(
							1,
							tm.new TabSpac("item", new Intent(this,
									LoadOrRegister.class)));
				}
				setCurView(1);
				break;
			case R.id.tabhost_collection:
				if (isLoggedIn()) {
					AdvDataShare.TAG = "MainCollectionActivity";
					// Only the logged-in collection path sets ActivityEffect.
					A_C.ActivityEffect = EffectConstant.Collection;
					tm.setTabSpac(
							2,
							tm.new TabSpac("item", new Intent(this,
									MainCollectionActivity.class)));
				} else {
					AdvDataShare.TAG = "MainCollectionActivity";
					tm.setTabSpac(
							2,
							tm.new TabSpac("item", new Intent(this,
									LoadOrRegister.class)));
				}
				setCurView(2);
				break;
			case R.id.tabhost_search:
				setCurView(3);
				break;
			case R.id.tabhost_setting:
				setCurView(4);
				break;

			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		mBtnList.clear();
		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Prints every key code and action to standard output.
		System.out.println("4--------------------" + event.getKeyCode()
				+ "---------------------" + event.getAction());
		boolean ifDispatchKey = false;
		// Only the back key's down event opens the dialog and is consumed by returning true; its
		// up event and all other keys go to super.
		if ( (event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN) ){
			ifDispatchKey = true;
			AlertDialog.Builder b = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.quit))
					.setMessage(getString(R.string.isQuit));
			b.setPositiveButton(getString(R.string.yes),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
											// Finishes the tab host itself.
											finish();
											}
										}).setNeutralButton(getString(R.string.no),
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
														dialog.cancel();
													}
												}).show();
		}else{
			ifDispatchKey = super.dispatchKeyEvent(event);
		}
		return ifDispatchKey;
	}
}
