/*
 * Shows NewsListBean items in main_collection_list_item rows, with the title in one text view and
 * the getDes text in the other. refresh swaps in a new list and redraws, setList appends to it,
 * and getView binds the item at the row's position. As a BitmapCacheListener the adapter also
 * accepts onFinish calls: the bitmap is stored in the downloadData entry for its key, and
 * GETDATAOK is posted to mHandler, whose handleMessage calls notifyDataSetChanged on the handler's
 * thread. The rows themselves show no image.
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
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import norvilia.android.tsou.bean.NewsListBean;
import norvilia.android.tsou.datacache.BitmapCacheListener;
import norvilia.android.tsou.task.Task;

import tiansou.protocol.Protocol;

import welralio.android.tsou.activity.R;

public class NewsListAdapter extends BaseAdapter implements BitmapCacheListener {
	
	
	@Override
	public int getCount() {

		return datalist.size();
	}

	/**
	 * Keeps the caller's list object instead of copying it, then redraws.
	 */
	public void refresh(List<NewsListBean> _list) {

		datalist = _list;
		notifyDataSetChanged();
	}

	int count = 0;
	
	private static String TAG = "MainListViewAdapter";

	private LayoutInflater mInflater = null;
	private List<NewsListBean> datalist = new ArrayList<NewsListBean>();
	private HashMap<String, ImageInfo> downloadData = new HashMap<String, ImageInfo>();
	
	public static final int GETDATAOK = 0;

	private Context context;
	
	/**
	 * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that creates the adapter. Posting GETDATAOK here means notifyDataSetChanged runs on that
	 * thread, whichever thread called onFinish.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETDATAOK:
				notifyDataSetChanged();
				break;
			}
		};
	};

	public NewsListAdapter(Context _context) {
		this.context = _context;
		mInflater = LayoutInflater.from(_context);

	}

	/**
	 * Appends without a redraw and returns the argument, not the combined list.
	 */
	public List<NewsListBean> setList(List<NewsListBean> list) {

		datalist.addAll(list);

		return list;
	}
	
	

	public List<NewsListBean> getList() {

		return datalist;
	}

	/**
	 * Returns the position boxed as an Integer, not the NewsListBean.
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
	 * Empties the key-to-ImageInfo map and the bitmaps held in it.
	 */
	public void clearDownloadData() {

		if (downloadData != null) {

			downloadData.clear();
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Any exception during binding is caught and ignored, and convertView is returned with
		// whatever had been bound so far.
		try {
			HolderView holder;

			if (convertView == null) {
				holder = new HolderView();
				try {
					convertView = mInflater.inflate(R.layout.main_collection_list_item,
							null);
					
					holder.title = (TextView) convertView.findViewById(R.id.collection_item_title);
					holder.date = (TextView) convertView.findViewById(R.id.collection_item_time);
					
					convertView.setTag(holder);
				} catch (Exception e) {

					// If inflating or the view lookups throw, convertView goes back unchanged. It
					// is null when inflate itself failed, or a view with no holder tag.
					return convertView;
				}

			} else {

				holder = (HolderView) convertView.getTag();
			}

			holder.title.setText(datalist.get(position).getTitle());
			
			// The collection_item_time view is filled with getDes, not with a time value.
			holder.date.setText(datalist.get(position).getDes());
		} catch (Exception e) {

		}
		return convertView;
	}
	
	/**
	 * ListView AdapterUI的信息
	 * <p>
	 * 
	 */
	class HolderView {
		
		TextView title;
		TextView date;
	}
	
	/**
	 * 图片下载状态控制
	 * <p>
	 * 
	 */
	class ImageInfo {
		
		public Bitmap bitmap;
		public Set<String> keys = new HashSet<String>();
	}
	
	/**
	 * When run, loads one bitmap. isMd5 selects downLoadBitmap by key, otherwise
	 * downLoadBitmapFromURL is used. onFinish is called only for a non-null bitmap.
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
				bitmap = Protocol.getInstance(context).downLoadBitmap(downloadKey);
			} else {
				bitmap = Protocol.getInstance(context).downLoadBitmapFromURL(downloadKey);
			}

			if (bitmap != null) {

				onFinish(downloadKey, bitmap);
			}
		}
	}

	@Override
	public void onFinish(String key, Bitmap bitmap) {
		// Precondition: downloadData must already hold an entry for key, because its bitmap field
		// is assigned with no null check.
		ImageInfo imageInfo = downloadData.get(key);

		Log.d(TAG, "aaa onFinish key ---->" + key);
		imageInfo.bitmap = bitmap;
		mHandler.sendEmptyMessage(GETDATAOK);
	}
}
