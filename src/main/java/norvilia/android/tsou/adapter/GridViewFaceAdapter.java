package norvilia.android.tsou.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import welralio.android.tsou.activity.R;

/**
 * The emoticon grid over the faces f001..f106. An item's id is the face's drawable id and its
 * view's tag is the face's text code, e.g. "[f001]", which is what goes into the message text.
 */
public class GridViewFaceAdapter extends BaseAdapter {
	// R numbers the faces f001..f106 consecutively.
	private static final int FACE_COUNT = R.drawable.f106 - R.drawable.f001 + 1;

	private Context mContext;

	public GridViewFaceAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return FACE_COUNT;
	}

	@Override
	public Object getItem(int position) {
		return String.format("[f%03d]", position + 1);
	}

	@Override
	public long getItemId(int position) {
		return R.drawable.f001 + position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(mContext);
			imageView.setAdjustViewBounds(true);
			imageView.setPadding(4, 4, 4, 4);
		} else {
			imageView = (ImageView) convertView;
		}
		imageView.setImageResource((int) getItemId(position));
		imageView.setTag(getItem(position));
		return imageView;
	}
}
