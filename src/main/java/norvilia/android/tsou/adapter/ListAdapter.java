/*
 * Shows one text row per RadioButtonBean, taking its title; refresh swaps in the data and tells
 * the view to redraw, and getView reuses recycled rows built from the platform's one-line layout,
 * setting only their text.
 */
package norvilia.android.tsou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import norvilia.android.tsou.bean.RadioButtonBean;

/**
 * One text row per sub-channel, showing its title.
 */
public class ListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Starts empty, so getCount is 0 until the first refresh.
	 */
	private List<RadioButtonBean> datalist = new ArrayList<RadioButtonBean>();

	public ListAdapter(Context _context) {
		this.mInflater = LayoutInflater.from(_context);
	}

	/**
	 * Replaces the backing list by reference, so the caller's list becomes the adapter's data.
	 */
	public void refresh(List<RadioButtonBean> _list) {
		datalist = _list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datalist.size();
	}

	@Override
	public Object getItem(int position) {
		return datalist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so a row's id changes when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view already came from simple_list_item_1, so only a missing one is inflated;
		// parent supplies layout params but the row is not attached to it here.
		if (convertView == null) {
			convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(datalist.get(position).getTitle());
		return convertView;
	}
}
