/*
 * Builds an expandable list of channels from AdvDataShare.channelBean. Each group row shows that
 * channel's bitmap from MainHomeActivity.bitmapList with an expand arrow, and its single child is
 * a grid of the channel's sub-channel titles. The arrays images, imageTypes and sonTitle are
 * filled once, by field initializers, when the adapter is created, so later changes to channelBean
 * or bitmapList are not seen. A grid tap sends the group and cell position to mHandler, which
 * calls skipActivity to look up that sub-channel and open it through Skip.
 */
package norvilia.android.tsou.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.bean.RadioButtonBean;

import tiansou.widget.MyGridView;

import welralio.android.tsou.activity.MainHomeActivity;
import welralio.android.tsou.activity.R;
import welralio.android.tsou.activity.Skip;

public class MyExpandableListAdapter extends BaseExpandableListAdapter {
	private LayoutInflater layoutInflater;
	/**
	 * Read when the adapter is built, so channelBean must hold at least one channel by then.
	 */
	List<RadioButtonBean> sonList = AdvDataShare.channelBean.get(0).getSon();
	/**
	 * Indexed by group position, so bitmapList needs at least as many bitmaps as there are
	 * channels, or getGroupView throws.
	 */
	Bitmap[] images = getChannelBitmaps();
	private String[] imageTypes = getImageTypes();
	private String[][] sonTitle = getSonTitle();
	private Context parentContext;
	
	public MyExpandableListAdapter(Context argContext) {
		parentContext = argContext;

	}

	/**
	 * Reads the positions back under the same Bundle keys that OnItemClickListener writes.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			int groupPosition = b.getInt("groupPosition");
			int childPosition = b.getInt("childPosition");
			skipActivity(groupPosition,childPosition);
		}
	};

	/**
	 * Copies the bitmap references in list order, so images[i] belongs to channel i only if
	 * bitmapList follows channelBean order.
	 */
	public Bitmap[] getChannelBitmaps() {
		int imageNum=MainHomeActivity.bitmapList.size();
		Bitmap[] images = new Bitmap[imageNum];
		for (int i=0;i<imageNum;i++) {
			images[i] = MainHomeActivity.bitmapList.get(i);
		}
		return images;
	}

	public String[] getImageTypes() {
		String[] imageTypes = new String[AdvDataShare.channelBean.size()];
		for (int i = 0; i < AdvDataShare.channelBean.size(); i++) {
			imageTypes[i] = AdvDataShare.channelBean.get(i).getTitle();
		}

		return imageTypes;
	}

	/**
	 * Builds a ragged array with one row per channel and one title per sub-channel, e.g. channels
	 * with 3 and 5 sons give rows of length 3 and 5.
	 */
	public String[][] getSonTitle() {
		String[][] sonTitle = new String[AdvDataShare.channelBean.size()][];
		for (int i = 0; i < AdvDataShare.channelBean.size(); i++) {
			sonTitle[i] = new String[AdvDataShare.channelBean.get(i).getSon()
					.size()];
			for (int j = 0; j < AdvDataShare.channelBean.get(i).getSon().size(); j++) {
				sonTitle[i][j] = AdvDataShare.channelBean.get(i).getSon()
						.get(j).getTitle();
			}
		}

		return sonTitle;
	}

	/**
	 * Builds a full-width, vertically centred row with 36 px left padding and 20 sp black text.
	 */
	public TextView getTextView(Context context) {
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		TextView textView = new TextView(context);
		textView.setLayoutParams(lp);
		textView.setGravity(android.view.Gravity.CENTER_VERTICAL);
		textView.setPadding(36, 0, 0, 0);
		textView.setTextSize(20);
		textView.setTextColor(Color.BLACK);
		return textView;
	}

	@Override
	public int getGroupCount() {
		return imageTypes.length;
	}

	@Override
	public int getChildrenCount(int argGroupPosition) {
		return 1;
	}

	@Override
	public Object getGroup(int argGroupPosition) {
		return imageTypes[argGroupPosition];
	}

	@Override
	public Object getChild(int argGroupPosition, int argChildPosition) {
		return sonTitle[argGroupPosition][argChildPosition];
	}

	@Override
	public long getGroupId(int argGroupPosition) {
		return argGroupPosition;
	}

	@Override
	public long getChildId(int argGroupPosition, int argChildPosition) {
		return argChildPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	public class ViewHolder2 {
		private ImageView exlist_bg_iamge;
		private ImageView exlist_arrow;
	}

	@Override
	public View getGroupView(int argGroupPosition, boolean argIsExpanded,
			View argChildView, ViewGroup argParentView) {

		ViewHolder2 vh = null;
		if (argChildView == null) {
			layoutInflater = (LayoutInflater) parentContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			argChildView = layoutInflater.inflate(
					R.layout.expandablelist_item, null);
			vh = new ViewHolder2();
			vh.exlist_bg_iamge = (ImageView) argChildView
					.findViewById(R.id.exlist_bg_iamge);
			vh.exlist_arrow = (ImageView) argChildView
					.findViewById(R.id.exlist_arrow);
			argChildView.setTag(vh);
		} else {
			vh = (ViewHolder2) argChildView.getTag();
		}
		vh.exlist_bg_iamge.setImageBitmap(images[argGroupPosition]);
		vh.exlist_arrow.setBackgroundResource(R.drawable.bt);
		// A reused group row may come from a group in the other state, so the arrow is set on
		// every call.
		if (argIsExpanded) {
			vh.exlist_arrow.setBackgroundResource(R.drawable.bt2);
		} else {
			vh.exlist_arrow.setBackgroundResource(R.drawable.bt);
		}

		return argChildView;
	}

	/**
	 * Holds the group position, because the grid's click only gives the cell index within that
	 * group.
	 */
	class OnItemClickListener implements AdapterView.OnItemClickListener {
		int groupPosition;

		public OnItemClickListener(int groupPosition) {
			this.groupPosition = groupPosition;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Goes through mHandler, so skipActivity runs on a later pass of the handler's looper
			// instead of inside the click callback.
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putInt("groupPosition", groupPosition);
			b.putInt("childPosition", position);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
	}

	public class ViewHolder1 {
		private MyGridView toolbarGrid;
	}

	@Override
	public View getChildView(int argGroupPosition, int argChildPosition,
			boolean argIsLastChild, View argChildView, ViewGroup argParentView) {

		String[] childTitle = sonTitle[argGroupPosition];
		ViewHolder1 vh = null;
		if (argChildView == null) {
			layoutInflater = (LayoutInflater) parentContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			argChildView = layoutInflater.inflate(
					R.layout.mygridview, null);
			vh = new ViewHolder1();
			vh.toolbarGrid = (MyGridView) argChildView
					.findViewById(R.id.GridView_toolbar);
			argChildView.setTag(vh);
		} else {
			vh = (ViewHolder1) argChildView.getTag();
		}

		// A new MyGridViewAdapter and listener are set on every call, so a reused grid shows the
		// titles and clicks of the group being drawn now.
		vh.toolbarGrid.setSelector(new ColorDrawable(Color.TRANSPARENT)); 
		vh.toolbarGrid.setAdapter(new MyGridViewAdapter(
				parentContext, childTitle));
		vh.toolbarGrid
				.setOnItemClickListener(new OnItemClickListener(argGroupPosition));

		return argChildView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Sets the shared AdvDataShare.title and COLUMN_Content as a side effect, then hands type,
	 * typeid and chid to Skip.
	 */
	private void skipActivity(int groupPosition, int childPosition) {

		// childPosition is a grid cell index; it picks the same sub-channel as the title shown
		// only while channelBean matches the sonTitle built at construction.
		String type = AdvDataShare.channelBean.get(groupPosition).getSon()
				.get(childPosition).getType();
		String typeId = AdvDataShare.channelBean.get(groupPosition).getSon()
				.get(childPosition).getTypeid();
				String chid = AdvDataShare.channelBean
						.get(groupPosition).getSon().get(childPosition).getChid();
				AdvDataShare.title = AdvDataShare.channelBean
						.get(groupPosition).getSon().get(childPosition).getTitle();
				AdvDataShare.COLUMN_Content = AdvDataShare.channelBean
						.get(groupPosition).getSon().get(childPosition).getContent();
				Skip.getInstance(parentContext).skipActivityForType(type, typeId, chid);
	}

}
