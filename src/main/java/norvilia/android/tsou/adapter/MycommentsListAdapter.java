/*
 * Binds a list of MyCommentsListBean comment records to list rows, inflating one mycomments_style
 * row per item. The records live in datalist: refresh swaps in a new list and redraws, setList
 * appends to the current one, and getView reads the record at the row's position. The title getter
 * used for a row is chosen at bind time from A_C.ActivityEffect, so one adapter covers the three
 * comment kinds in EffectConstant.
 */
package norvilia.android.tsou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import norvilia.android.tsou.bean.MyCommentsListBean;

import tiansou.protocol.constant.A_C;
import tiansou.protocol.constant.EffectConstant;

import welralio.android.tsou.activity.R;

public class MycommentsListAdapter extends BaseAdapter {

	@Override
	public int getCount() {
		return datalist.size();
	}

	/**
	 * Keeps the caller's list object instead of copying it, so any later setList call adds into
	 * that same list.
	 */
	public void refresh(List<MyCommentsListBean> _list) {
		datalist = _list;
		notifyDataSetChanged();
	}

	int count = 0;

	private LayoutInflater mInflater = null;
	private List<MyCommentsListBean> datalist = new ArrayList<MyCommentsListBean>();

	private Context context;

	public MycommentsListAdapter(Context _context) {
		mInflater = LayoutInflater.from(_context);
		context = _context;
	}

	/**
	 * Appends to the current list without a redraw, so the caller has to call
	 * notifyDataSetChanged. It returns the argument, not the combined list.
	 */
	public List<MyCommentsListBean> setList(List<MyCommentsListBean> list) {

		datalist.addAll(list);

		return list;
	}

	public List<MyCommentsListBean> getList() {

		return datalist;
	}

	/**
	 * Returns the position boxed as an Integer, not the bean; code that needs the record reads it
	 * through getList().
	 */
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
		// Each row is inflated once and its child views are kept in a HolderView set as the view's
		// tag. A recycled convertView reuses that holder, so rebinding does no view lookups.
		if (convertView == null) {

			holder = new HolderView();

			convertView = mInflater.inflate(R.layout.mycomments_style, null);

			if (holder.img == null) {
				holder.img = (ImageView) convertView
						.findViewById(R.id.myComments_style_img);
			}

			if (holder.title == null) {
				holder.title = (TextView) convertView
						.findViewById(R.id.myComments_style_title);
			}

			if (holder.comments == null) {
				holder.comments = (TextView) convertView
						.findViewById(R.id.myComments_style_comments);
			}

			if (holder.date == null) {
				holder.date = (TextView) convertView
						.findViewById(R.id.myComments_style_date);
			}

			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}

		if (getCount() == 0) {
			holder.title.setText("没有数据");
			holder.date.setText("");

			holder.img.setImageResource(R.drawable.mark);
		}

		String content = datalist.get(position).getContent();

		String title = null;

		// When A_C.ActivityEffect matches none of the three EffectConstant values, title stays
		// null and the title view is shown empty.
		if (A_C.ActivityEffect
				.equals(EffectConstant.my_message_comment)) {

			title = datalist.get(position).getItitle();

		} else if (A_C.ActivityEffect
				.equals(EffectConstant.my_goods_comment)) {

			title = datalist.get(position).getPtitle();
		} else if (A_C.ActivityEffect
				.equals(EffectConstant.my_forum_comment)) {

			title = datalist.get(position).getBtitle();
		}

		holder.title.setText(title);

		// 设置评论内容
		holder.comments.setText(content);

		// 设置日期
		holder.date.setText(datalist.get(position).getRegtime());

		// Runs on every bind, so each row shown ends with mark1 as its image.
		holder.img.setImageResource(R.drawable.mark1);

		return convertView;
	}

	/**
	 * Holds the four child views of one row so a recycled row can be rebound directly.
	 */
	class HolderView {

		public ImageView img;
		public TextView title;
		public TextView comments;
		public TextView date;

	}

}
