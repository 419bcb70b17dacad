/*
 * Presents the personal-center menu, where each row starts its own screen. The three comment rows
 * all open MyCommentsListActivity and differ only in the static A_C.ActivityEffect value set just
 * before the start. Logout clears the user id, replaces tab 1 with the LoadOrRegister screen and
 * switches the tab bar to it.
 */
package welralio.android.tsou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.mainTabManage.TabManager;

import tiansou.protocol.constant.A_C;
import tiansou.protocol.constant.EffectConstant;

/**
 * 个人中心Activity界面
 *
 */

public class PersonalCenterActivity extends ManagersActivity implements View.OnClickListener {

	private RelativeLayout change_password;
	private RelativeLayout my_material;
	private RelativeLayout my_message_comment;
	private RelativeLayout my_goods_comment;
	private RelativeLayout my_forum_comment;
	private RelativeLayout my_collect;
	private RelativeLayout my_logout;
	private Button zhuxiao;
	/**
	 * One Intent field is reused and overwritten by every click.
	 */
	private Intent intent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_center);
		
		initGeneral(this);
		initView();

	}
	
	private void initView(){
		zhuxiao = (Button) findViewById(R.id.zhuxiao);
		// This button is hidden and gets no listener; logging out goes through the my_logout row.
		zhuxiao.setVisibility(View.GONE);
		my_material = (RelativeLayout) findViewById(R.id.my_material);
		my_message_comment = (RelativeLayout) findViewById(R.id.my_message_comment);
		my_goods_comment = (RelativeLayout) findViewById(R.id.my_goods_comment);
		my_forum_comment = (RelativeLayout) findViewById(R.id.my_forum_comment);
		my_collect = (RelativeLayout) findViewById(R.id.my_collect);
		change_password = (RelativeLayout) findViewById(R.id.change_password);
		my_logout = (RelativeLayout) findViewById(R.id.my_logout);
		
		my_material.setOnClickListener(this);
		my_message_comment.setOnClickListener(this);
		my_goods_comment.setOnClickListener(this);
		my_forum_comment.setOnClickListener(this);
		my_collect.setOnClickListener(this);
		change_password.setOnClickListener(this);
		my_logout.setOnClickListener(this);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.my_material:
			intent = new Intent(PersonalCenterActivity.this,
					My_materialActivity.class);
			startActivity(intent);
			break;
		case R.id.my_message_comment:
			// The shared static effect value is set before startActivity, since it is the only
			// thing that tells the three comment rows apart.
			A_C.ActivityEffect = EffectConstant.my_message_comment;
			intent = new Intent(PersonalCenterActivity.this,
					MyCommentsListActivity.class);
			startActivity(intent);
			break;
		case R.id.my_goods_comment:
			A_C.ActivityEffect = EffectConstant.my_goods_comment;
			intent = new Intent(PersonalCenterActivity.this,
					MyCommentsListActivity.class);
			startActivity(intent);
			break;
		case R.id.my_forum_comment:
			A_C.ActivityEffect = EffectConstant.my_forum_comment;
			intent = new Intent(PersonalCenterActivity.this,
					MyCommentsListActivity.class);
			startActivity(intent);
			break;
		case R.id.my_collect:
			A_C.ActivityEffect = EffectConstant.Collection;
			intent = new Intent(PersonalCenterActivity.this,
					MainCollectionActivity.class);
			startActivity(intent);
			break;
		case R.id.change_password:
			// Password change sets the same effect value as the forum-comment row.
			A_C.ActivityEffect = EffectConstant.my_forum_comment;
			intent = new Intent(PersonalCenterActivity.this, 
					UpdatePasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.my_logout:
			// Logging out is done by setting the shared user id to an empty string.
			AdvDataShare.userId="";
			final TabManager tm = TabManager.instance();
			AdvDataShare.TAG = "PersonalCenterActivity";
			// Tab 1 must get its new spec before setCurView(1), so that startTabActivity launches
			// LoadOrRegister instead of the old tab content.
			tm.setTabSpac(1, tm.new TabSpac("item1", new Intent(
					PersonalCenterActivity.this, LoadOrRegister.class)));
			setCurView(1);
			break;
		}
	}
	
	/**
	 * Restyles the bar buttons first, then asks the TabManager to start the activity for the given
	 * tab.
	 */
	public void setCurView(int position) {
		setBarStatus(position);
		TabManager.instance().startTabActivity(position);

	}
	
	/**
	 * The position argument is not read: each button in mBtnList gets the image at the same index
	 * in menu_toolbar_image_array, so that array needs at least as many entries as there are
	 * buttons.
	 */
	private void setBarStatus(int position) {
		int i = 0;
		for (final Button b : MainTabhostActivity.mBtnList) {
			b.setBackgroundResource(MainTabhostActivity.menu_toolbar_image_array[i]);
			i++;
		}
	}
}
