/*
 * Shows news items as list rows with a title and a description, reusing each row's views through a
 * holder kept in the view tag. It also keeps one fetch record per image key. The first request for
 * a key adds a record and then either asks the data cache or queues a BitmapDownloadTask. Both
 * paths end in onFinish, which stores the bitmap and posts GETDATAOK to mHandler, and the handler
 * then calls notifyDataSetChanged. refresh replaces the backing list, while setList appends to it
 * without notifying.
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
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import norvilia.android.tsou.bean.NewsListBean;
import norvilia.android.tsou.datacache.BitmapCacheListener;
import norvilia.android.tsou.datacache.DataCacheManager;
import norvilia.android.tsou.task.Task;
import norvilia.android.tsou.task.TaskManager;

import tiansou.protocol.Protocol;

import welralio.android.tsou.activity.R;

public class EmploymentAdapter extends BaseAdapter implements
		BitmapCacheListener {
	private static String TAG = "MainListViewAdapter";
	int count=0; 
	private LayoutInflater mInflater = null;
	private Context mContext;
	/**
	 * Backing list for getCount and getView; after refresh this is the caller's own list object,
	 * so later setList calls append into it.
	 */
	private List<NewsListBean> datalist = new ArrayList<NewsListBean>();
	/**
	 * An entry exists from the first submit for its key; its bitmap stays null until onFinish, and
	 * the entry's presence keeps the key from being fetched again.
	 */
	private HashMap<String, ImageInfo> downloadData = new HashMap<String, ImageInfo>();

	/**
	 * A Handler built with no looper binds to the thread that constructs the adapter, so onFinish,
	 * which a download task can reach, has the notify run there instead.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			if (msg.what == GETDATAOK) {

				EmploymentAdapter.this.notifyDataSetChanged();
			}

		}
	};
	public static final int GETDATAOK = 0;

	public EmploymentAdapter(Context context) {
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {

		return datalist.size();

	}

	/**
	 * Keeps the reference without copying and redraws at once.
	 */
	public void refresh(List<NewsListBean> list) {
		this.datalist = list;
		notifyDataSetChanged();
	}

	/**
	 * Returns the argument, not the merged list, and does not notify, so the caller must call
	 * notifyDataSetChanged itself.
	 */
	public List<NewsListBean> setList(List<NewsListBean> list) {
		this.datalist.addAll(list);
		return list;
	}

	public List<NewsListBean> getList() {
		return this.datalist;
	}

	/**
	 * Returns the position boxed as an Integer, not the bean; callers must index getList()
	 * themselves.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	
	// 清空下载数据
	public void clearDownloadData() {
		// Once entries are dropped, the next submit for any key starts a new fetch.
		if (downloadData != null) {
			downloadData.clear();
		}

	}

	/**
	 * Binds only text: the title, and getDes into the date view; the image view is looked up but
	 * not set here.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holdView = null;
		if (convertView == null) {
			holdView = new HolderView();
			convertView = mInflater.inflate(R.layout.main_collection_list_item,null);

			if (holdView.img == null) {
				holdView.img = (ImageView) convertView
						.findViewById(R.id.collection_item_img);
			}
			if (holdView.title == null) {
				holdView.title = (TextView) convertView
						.findViewById(R.id.collection_item_title);
			}
			if (holdView.date == null) {
				holdView.date = (TextView) convertView
						.findViewById(R.id.collection_item_time);
			}
			// The tag stores the holder, so recycled rows skip the findViewById lookups.
			convertView.setTag(holdView);
		} else {
			holdView = (HolderView) convertView.getTag();
		}

		// getCount bounds position to datalist.size(), so get(position) stays in range.
		holdView.title.setText(datalist.get(position).getTitle());
		holdView.date.setText(datalist.get(position).getDes());
		
		return convertView;
	}

	// 提交下载任务
	private void submitDownLoadBitmap(String downloadKey, boolean isMd5,
			BitmapCacheListener bitmapCacheListener) {
		// The record is stored before dispatch, so a second request for the same key made before
		// the fetch ends starts nothing new.
		ImageInfo imageInfo = downloadData.get(downloadKey);
		if (imageInfo == null) {
			// 首次提交此下载任务，创建提交任务信息imageInfo
			imageInfo = new ImageInfo();
			downloadData.put(downloadKey, imageInfo);
			if (isMd5) {
				// isMd5=true，先在数据缓存中取，无则再提交后台下载任务
				DataCacheManager.getInstance().getBitmap(downloadKey, this);
			} else {
				// 直接提交后台下载任务
				TaskManager.getInstance()
						.submit(
								new BitmapDownloadTask(
										Task.TASK_PRIORITY_NORMAL, downloadKey,
										isMd5));
			}
		} else if (imageInfo.keys.contains(downloadKey) == false) {
			imageInfo.keys.add(downloadKey);
		}
	}
	@Override
	public void onFinish(String key, Bitmap bitmap) { // BitmapCacheListener
		ImageInfo imageInfo = downloadData.get(key);
		Log.d(TAG, "aaa onFinish key ---->" + key);
		// Stores onto the record that submit created for this key.
		imageInfo.bitmap = bitmap;

		// 向handler发送，在界面中显示下载的图片
		mHandler.sendEmptyMessage(GETDATAOK);
	}

	/**
	 * One record per key; a null bitmap means pending or failed.
	 */
	class ImageInfo {
		public Set<String> keys = new HashSet<String>();
		public Bitmap bitmap;
	}

	// 后台下载任务
	class BitmapDownloadTask extends Task {

		private String downloadKey;
		private boolean isMd5;

		public BitmapDownloadTask(int priority, String downloadKey,
				boolean isMd5) {
			super(priority);
			this.isMd5 = isMd5;
			this.downloadKey = downloadKey;
		}

		/**
		 * isMd5 picks downLoadBitmap, otherwise downLoadBitmapFromURL. A null result calls
		 * nothing, so the entry keeps no bitmap and the key is not fetched again until
		 * clearDownloadData.
		 */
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

				EmploymentAdapter.this.onFinish(downloadKey, bitmap);

			}
		}

	} // end class BitmapDownloadTask

	/**
	 * Caches the three child views of one inflated row.
	 */
	class HolderView {
		ImageView img;
		TextView title;
		TextView date;

	}
}
