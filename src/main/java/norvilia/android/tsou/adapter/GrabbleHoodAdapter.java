/*
 * Shows a ranked list of entries, each row having a 1-based rank, a text, a click figure and a
 * badge image. The badge depends only on the row's position. Rows reuse their child views through
 * a holder stored in the view tag. refresh replaces the backing list, while setList appends to it
 * without notifying.
 */
package norvilia.android.tsou.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import norvilia.android.tsou.bean.GrabbleHoodBean;

import welralio.android.tsou.activity.R;

public class GrabbleHoodAdapter extends BaseAdapter {

	private static String TAG = "GrabbleHoodAdapter";
	int count = 0;

	private LayoutInflater mInflater = null;
	private List<GrabbleHoodBean> datalist = new ArrayList<GrabbleHoodBean>();
	private HashMap<String, ImageInfo> downloadData = new HashMap<String, ImageInfo>();
	
	public static final int GETDATAOK = 0;



	public GrabbleHoodAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return datalist.size();
	}

	public void refresh(List<GrabbleHoodBean> list) {
		// Keeps the caller's list object itself, so later setList calls append into it.
		this.datalist = list;
		notifyDataSetChanged();
	}

	/**
	 * Returns the argument rather than the merged list, and does not call notifyDataSetChanged.
	 */
	public List<GrabbleHoodBean> setList(List<GrabbleHoodBean> list) {
		this.datalist.addAll(list);
		return list;
	}

	public List<GrabbleHoodBean> getList() {
		return this.datalist;
	}

	/**
	 * Returns the position, not the bean; use getList().get(position) for the data.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public void clearDownloadData() {
		if (downloadData != null) {
			downloadData.clear();
		}
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holdView = null;
		if (convertView == null) {
			holdView = new HolderView();
			convertView = mInflater.inflate(R.layout.grabble_hood_xml, null);
			if (holdView.hood_num == null) {
				holdView.hood_num = (TextView) convertView
						.findViewById(R.id.hood_num);
			}
			if (holdView.hood_str == null) {
				holdView.hood_str = (TextView) convertView
						.findViewById(R.id.hood_str);
			}
			if (holdView.hood_click == null) {
				holdView.hood_click = (TextView) convertView
						.findViewById(R.id.hood_click);
			}
			if (holdView.hood_img == null) {
				holdView.hood_img = (ImageView) convertView
					.findViewById(R.id.hood_img);
			}
				// Storing the holder lets recycled rows skip the findViewById calls.
				convertView.setTag(holdView);
			} else {
				holdView = (HolderView) convertView.getTag();
			}	

			// With an empty list nothing is bound, so the row keeps whatever it showed before.
			if (datalist.size() != 0) {
				// Ranks are 1-based: position 0 shows "1" and position 9 shows "10".
				holdView.hood_num.setText(String.valueOf(position+1));
				holdView.hood_str.setText(datalist.get(position).getStr());
				holdView.hood_click.setText(datalist.get(position)
						.getClick());
				// Positions 0, 1 and 2 get bg_1 and all later ones get bg_2; both branches set the
				// badge, so a recycled row never keeps its old one.
				if (position<3) {
					holdView.hood_img.setImageResource(R.drawable.bg_1);
				}else {
					holdView.hood_img.setImageResource(R.drawable.bg_2);
				}
			}

		return convertView;
	}
	class ImageInfo {
		public Set<String> keys = new HashSet<String>();
		public Bitmap bitmap;
	}
	 /**
	  * Caches the four child views of one row.
	  */
	 class HolderView {
		public TextView hood_num;
		public TextView hood_str;
		public TextView hood_click;
		public ImageView hood_img;
	}
}
