/*
 * Shows NeedsBean items as needslistadapter rows, with the title in the first text view and the
 * registration time in the second. The items live in datalist: refresh swaps in a new list and
 * redraws, setList appends without a redraw, and getView binds the item at the row's position.
 * Rows carry no image; getView sets only the two text views.
 */
package norvilia.android.tsou.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import norvilia.android.tsou.bean.NeedsBean;

import welralio.android.tsou.activity.R;

public class NeedsAdapter extends BaseAdapter {
	private static String TAG = "ImageListAdapter";

	@Override
	public int getCount() {

		return datalist.size();
	}

	/**
	 * Keeps the caller's list object instead of copying it and redraws at once.
	 */
	public void refresh(List<NeedsBean> _list) {

		datalist = _list;
		notifyDataSetChanged();
	}

	private LayoutInflater mInflater = null;
	private List<NeedsBean> datalist = new ArrayList<NeedsBean>();
	private HashMap<String, ImageInfo> downloadData = new HashMap<String, ImageInfo>();
	private Context mContext;

	public static final int GETDATAOK = 0;

	public NeedsAdapter(Context _context) {

		this.mInflater = LayoutInflater.from(_context);

		mContext = _context;

	}

	/**
	 * Appends without a redraw and returns the argument, not the combined list.
	 */
	public List<NeedsBean> setList(List<NeedsBean> list) {

		datalist.addAll(list);

		return list;
	}

	public List<NeedsBean> getList() {

		return datalist;
	}

	/**
	 * Returns the position boxed as an Integer, not the NeedsBean.
	 */
	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Drops every ImageInfo entry, along with the bitmaps they hold.
	 */
	public void clearDownloadData() {

		if (downloadData != null) {

			downloadData.clear();
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HolderView holder;

		// A new row is inflated and its two text views are cached in a HolderView tag. A recycled
		// row takes the holder back from its tag.
		if (convertView == null) {

			holder = new HolderView();

			convertView = mInflater.inflate(R.layout.needslistadapter, null);

			holder.gallery_text = (TextView) convertView
					.findViewById(R.id.ItemText);

			holder.itemtext_info = (TextView) convertView
					.findViewById(R.id.ItemText_Info);

			convertView.setTag(holder);

		} else {

			holder = (HolderView) convertView.getTag();
		}

		holder.gallery_text.setText(datalist.get(position).getTitle());
		holder.itemtext_info.setText(datalist.get(position).getRegtime());

		return convertView;
	}

	class HolderView {
		TextView gallery_text;
		TextView itemtext_info;

	}

	/**
	 * Pairs one bitmap with the set of keys that asked for it.
	 */
	class ImageInfo {

		public Bitmap bitmap;
		public Set<String> keys = new HashSet<String>();
	}
}
