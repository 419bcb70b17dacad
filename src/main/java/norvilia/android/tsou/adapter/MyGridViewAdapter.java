/*
 * Shows one text cell per string in menuNameArray, inflating mygridview_item and caching its text
 * and two divider images in a tagged ViewHolder. getView sets both dividers in every cell, then
 * hides line_a or line_b depending on the item count and the cell position.
 */
package norvilia.android.tsou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import welralio.android.tsou.activity.R;

public class MyGridViewAdapter extends BaseAdapter {
	public Context context;
	private String[] menuNameArray;
	private LayoutInflater layoutInflater;

	/**
	 * The array is not copied; its length is the cell count, so it must not be null.
	 */
	public MyGridViewAdapter(Context context, String[] menuNameArray) {
		this.context = context;
		this.menuNameArray = menuNameArray;

	}

	@Override
	public int getCount() {
		return menuNameArray.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the title string at position.
		return menuNameArray[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	public class ViewHolder {
		private TextView item_text;
		private ImageView item_line_a;
		private ImageView item_line_b;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder vh = null;

		if (convertView == null) {

			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(
					R.layout.mygridview_item, null);
			vh = new ViewHolder();
			vh.item_text = (TextView) convertView.findViewById(R.id.item_text);
			vh.item_line_a = (ImageView) convertView.findViewById(R.id.item_line_a);
			vh.item_line_b = (ImageView) convertView.findViewById(R.id.item_line_b);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		vh.item_text.setText(menuNameArray[position]);
		vh.item_line_b.setBackgroundResource(R.drawable.line_b);
		vh.item_line_a.setBackgroundResource(R.drawable.line_a);
		// With three or fewer titles, line_a is hidden in every cell, and the cell at position 2
		// also hides line_b; e.g. with 5 titles, cell 2 shows only line_a and the others show
		// both.
		if(menuNameArray.length<=3){
			vh.item_line_a.setVisibility(View.GONE);
		}
		if(position==2){
			vh.item_line_b.setVisibility(View.GONE);
		}


		return convertView;
	}

}
