/*
 * Shows ChannelBean channels as nine_gonggeadapter tiles, each a title plus a logo that is loaded
 * lazily and opens a screen when clicked. getView shows a bitmap that is already in downloadData.
 * Otherwise submitDownLoadBitmap records an empty ImageInfo and asks DataCacheManager for the key,
 * and onFinish stores the result and posts GETDATAOK so that mHandler redraws on its own thread.
 * Each bind also gives the tile's OnClickImageView its position and this adapter as the click
 * listener, and onClickImageView passes that position to Skip's skipActivity.
 */
package norvilia.android.tsou.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import norvilia.android.tsou.bean.ChannelBean;
import norvilia.android.tsou.datacache.BitmapCacheListener;
import norvilia.android.tsou.datacache.DataCacheManager;
import norvilia.android.tsou.listener.ImageViewListener;
import norvilia.android.tsou.task.Task;
import norvilia.android.tsou.task.TaskManager;

import tiansou.protocol.Protocol;
import tiansou.widget.OnClickImageView;

import welralio.android.tsou.activity.R;
import welralio.android.tsou.activity.Skip;

/**
 * 
 * 栏目信息<br>
 * 
 * 
 */
public class NineGongGeAdapter extends BaseAdapter implements
		BitmapCacheListener, ImageViewListener {

	int height;
	LinearLayout imageLinearLayout;
	LinearLayout imageLinearLayout1;
	int line;
	int width;

	@Override
	public int getCount() {

		return datalist.size();
	}

	/**
	 * Keeps the caller's list object instead of copying it, then redraws.
	 */
	public void refresh(List<ChannelBean> _list) {

		datalist = _list;
		notifyDataSetChanged();
	}

	private static String TAG = "ImageListAdapter";
	private LayoutInflater mInflater = null;
	private List<ChannelBean> datalist = new ArrayList<ChannelBean>();
	/**
	 * synchronizedMap locks each single get, put or clear. The get followed by put in
	 * submitDownLoadBitmap is still two separate steps.
	 */
	private Map<String, ImageInfo> downloadData = Collections.synchronizedMap(new HashMap<String, ImageInfo>());
	private Context mContext;

	public static final int GETDATAOK = 0;

	public NineGongGeAdapter(Context _context) {

		this.mInflater = LayoutInflater.from(_context);

		mContext = _context;

	};

	/**
	 * Appends without a redraw and returns the argument, not the combined list.
	 */
	public List<ChannelBean> setList(List<ChannelBean> list) {

		datalist.addAll(list);

		return list;
	}

	public List<ChannelBean> getList() {

		return datalist;
	}

	/**
	 * Returns the position boxed as an Integer, not the ChannelBean.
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
	 * Clearing makes the next bind of each logo request it again. An onFinish for a cleared key
	 * stores nothing and only triggers a redraw.
	 */
	public void clearDownloadData() {

		if (downloadData != null) {

			downloadData.clear();
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Any exception while binding is caught and ignored, and the tile is returned as far as it
		// was bound.
		try {
			HolderView holder;

			if (convertView == null) {

				holder = new HolderView();

				try {
					convertView = mInflater.inflate(R.layout.nine_gonggeadapter,
							null);

					holder.imageViewList = (OnClickImageView) convertView
							.findViewById(R.id.imageViewList);

					holder.textview = (TextView) convertView
							.findViewById(R.id.textview);

					convertView.setTag(holder);
				} catch (Exception e) {

					// If inflating or the lookups throw, convertView goes back unchanged, which is
					// null when inflate itself failed.
					return convertView;
				}

			} else {

				holder = (HolderView) convertView.getTag();
			}

			holder.textview.setText(datalist.get(position).getTitle());

			String image_url = datalist.get(position).getLogo();

			ImageInfo imageInfo = null;
			// A null logo leaves imageInfo null and requests nothing, so the tile shows no image.
			if (image_url != null) {
				imageInfo = downloadData.get(image_url);
			}
			// A cached bitmap is shown directly. Otherwise a load is requested, and the tile shows
			// no image until the redraw that follows onFinish.
			holder.imageViewList.setImageBitmap(null);
			if (imageInfo != null && imageInfo.bitmap != null) {
				holder.imageViewList.setImageBitmap(imageInfo.bitmap);
			} else if (image_url != null) {
				submitDownLoadBitmap(image_url, true, holder.imageViewList);
			}

			// Set on every bind because a recycled tile now stands for a new position. The click
			// callback reports this value.
			holder.imageViewList.setPosition(position);

			// The tile's click is routed back to this adapter's onClickImageView.
			holder.imageViewList.setInteractiveClickListener(this);
		} catch (Exception e) {

		}
		
		return convertView;
	}

	/**
	 * Example: the first bind of logo key "b.png" stores an empty ImageInfo and calls
	 * DataCacheManager.getBitmap("b.png", this). Any bind before the load finishes finds that
	 * entry, adds "b.png" to its keys, and sends no new request.
	 */
	private void submitDownLoadBitmap(String downloadKey, boolean isMd5,
			BitmapCacheListener cacheListener) {

		ImageInfo imageInfo = downloadData.get(downloadKey);

		if (imageInfo == null) {
			imageInfo = new ImageInfo();
			downloadData.put(downloadKey, imageInfo);
			if (isMd5) {
				DataCacheManager.getInstance().getBitmap(downloadKey, this);
			} else {
				TaskManager.getInstance().submit(
						new BitmapDownloadTask(Task.TASK_PRIORITY_NORMAL,
								downloadKey, isMd5));
			}
		} else if (!imageInfo.keys.contains(downloadKey)) {
			imageInfo.keys.add(downloadKey);

		}
	}

	class HolderView {

		public OnClickImageView imageViewList;

		public TextView textview;

	}

	class ImageInfo {

		public Bitmap bitmap;
		public Set<String> keys = new HashSet<String>();
	}
	
	/**
	 * Runs one load at the given priority and passes any non-null bitmap to onFinish. If the load
	 * returns null, the entry stays without a bitmap.
	 */
	class BitmapDownloadTask extends Task {
		
		private boolean isMd5;
		private String downloadKey;

		public BitmapDownloadTask(int priority, String downloadKey, boolean isMd5) {
			super(priority);

			this.isMd5 = isMd5;
			this.downloadKey = downloadKey;

		}

		@Override
		protected void doTask() {
			Bitmap bitmap = null;

			if (isMd5) {
				bitmap = Protocol.getInstance(mContext).downLoadBitmap(
						downloadKey);
			} else {
				bitmap = Protocol.getInstance(mContext).downLoadBitmapFromURL(
						downloadKey);
			}

			if (bitmap != null) {

				onFinish(downloadKey, bitmap);
			}
		}

	}

	/**
	 * Fills the entry created in submitDownLoadBitmap for key, if still there. Then posts
	 * GETDATAOK so the redraw runs on the handler's thread.
	 */
	@Override
	public void onFinish(String key, Bitmap bitmap) {
		ImageInfo imageInfo = downloadData.get(key);
		Log.d(TAG, "aaa onFinish key ---->" + key);
		if (imageInfo != null) {
			imageInfo.bitmap = bitmap;
		}
		mHandler.sendEmptyMessage(GETDATAOK);
	}

	/**
	 * As an instance field initialiser it is created while the adapter is constructed, before any
	 * onFinish can post to it, and it is bound to the constructing thread's Looper.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETDATAOK:
				notifyDataSetChanged();
				break;
			}
		};
	};

	/**
	 * position is the value set on the tile at its last bind and is passed unchanged to
	 * Skip.getInstance(mContext).skipActivity.
	 */
	@Override
	public void onClickImageView(int position) {

		Skip.getInstance(mContext).skipActivity(position);
	}

}
