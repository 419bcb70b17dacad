/*
 * Lists forum message beans, each row showing the content, the registration time and the btitle
 * value in three text views. Callers can append to, replace or empty the backing list. Only
 * refresh redraws, so after setList or removeMyList the caller must call notifyDataSetChanged.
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

import norvilia.android.tsou.bean.BBSMessageListBean;

import welralio.android.tsou.activity.R;

public class BBSMessageListAdapter extends BaseAdapter {
	int count = 0;
	private LayoutInflater mInflater = null;
	private List<BBSMessageListBean> datalist = new ArrayList<BBSMessageListBean>();

	public BBSMessageListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return datalist.size();
	}
	/**
	 * Appends the given beans to the current list and returns the argument, not the combined list.
	 */
	public List<BBSMessageListBean> setList(List<BBSMessageListBean> list){
		datalist.addAll(list);
		return list;
	}
	/**
	 * The adapter then holds the caller's own list, so later changes to that list show up here on
	 * the next redraw.
	 */
	public void refresh (List<BBSMessageListBean> list){
		datalist = list;
		notifyDataSetChanged();
	}
	/**
	 * Removing the list from itself leaves it empty.
	 */
	public void removeMyList(){
		datalist.removeAll(datalist);
	}

	public List<BBSMessageListBean> getList() {
		return datalist;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder;
		if (convertView == null) {
			holder = new HolderView();
			convertView = mInflater.inflate(R.layout.bbsmessage_list_style,null);
			
			if (holder.date == null) {
				holder.date = (TextView) convertView.findViewById(R.id.bbsmessage_list_style_date);
			}
			if (holder.title == null) {
				holder.title = (TextView) convertView.findViewById(R.id.bbsmessage_list_style_title);
			}
			if (holder.nickname == null) {
				holder.nickname = (TextView) convertView.findViewById(R.id.bbsmessage_list_style_userName);
			}
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		// Each row reads datalist at its position, so the list must not shrink between a change
		// and the redraw.
		holder.title.setText(datalist.get(position).getContent());
		
		holder.date.setText(datalist.get(position).getRegtime());
		holder.nickname.setText(datalist.get(position).getBtitle());

		return convertView;
	}

	class HolderView {
		public TextView date;
		public TextView title;
		public TextView nickname;
	}
}
