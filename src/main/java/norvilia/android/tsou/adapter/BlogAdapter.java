/*
 * Shows blog entries as rows with a title and a registration time, from a list that callers append
 * to or replace. It also holds an image loader: submitDownLoadBitmap either asks DataCacheManager
 * or queues a BitmapDownloadTask on TaskManager. Both paths end in onFinish, which stores the
 * bitmap in downloadData and posts a message so the Handler redraws the list.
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

import norvilia.android.tsou.bean.BlogBean;
import norvilia.android.tsou.datacache.BitmapCacheListener;
import norvilia.android.tsou.datacache.DataCacheManager;
import norvilia.android.tsou.task.Task;
import norvilia.android.tsou.task.TaskManager;

import tiansou.protocol.Protocol;

import welralio.android.tsou.activity.R;


public class BlogAdapter extends BaseAdapter implements BitmapCacheListener {

	private static String TAG = "MainListViewAdapter";
	int count = 0;
	private LayoutInflater mInflater = null;
	/**
	 * refresh replaces this list and setList appends to it. setList does not redraw, so the caller
	 * must notify afterwards.
	 */
	private List<BlogBean> datalist = new ArrayList<BlogBean>();
	private Context mContext;
	private HashMap<String, ImageInfo> downloadData = new HashMap<String, ImageInfo>();
	
	public BlogAdapter(Context context) {
		super();
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}
	
	
	@Override
	public int getCount() {
		
		return datalist.size();
	}
	public void refresh (List<BlogBean> list){
		datalist = list;
		notifyDataSetChanged();
	}
	public List<BlogBean> setList(List<BlogBean> list){
		datalist.addAll(list);
		return list;
	}

	public List<BlogBean> getList() {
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

	public static final int GETDATAOK = 0;
	
	public void clearDownloadData() {
		if(downloadData != null) {
			downloadData.clear();
		}
	}
	
	/**
	 * Created on the adapter's thread. BitmapDownloadTask calls onFinish from wherever TaskManager
	 * runs it, so the redraw is passed through here.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == GETDATAOK) {	
				BlogAdapter.this.notifyDataSetChanged();
			}
		}
	};
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		HolderView holder;
		
		
		if (convertView == null) {
			holder = new HolderView();
			convertView = mInflater.inflate(
					R.layout.main_collection_list_item, null);
			if (holder.img == null) {
				holder.img = (ImageView) convertView
						.findViewById(R.id.collection_item_img);
			}
			if (holder.title == null) {
				holder.title = (TextView) convertView
						.findViewById(R.id.collection_item_title);
			}
			if (holder.date == null) {
				holder.date = (TextView) convertView
						.findViewById(R.id.collection_item_time);
			}	
			
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		holder.title.setText(datalist.get(position).getTitle());
	
		holder.date.setText(datalist.get(position).getRegtime());
	
		return convertView;
	}
	
	/**
	 * isMd5 picks the path: true asks DataCacheManager with this adapter as the listener, and
	 * false queues a normal-priority download task. The record is created before either request so
	 * that onFinish can find it.
	 */
	private void submitDownLoadBitmap(String downloadKey, boolean isMd5, BitmapCacheListener bitmapCacheListener) {
		ImageInfo imageInfo = downloadData.get(downloadKey);
		if (imageInfo == null) {
			imageInfo = new ImageInfo();
			downloadData.put(downloadKey, imageInfo);
			if (isMd5) {
				DataCacheManager.getInstance().getBitmap(downloadKey, this);
			} else {
				TaskManager.getInstance().submit(new BitmapDownloadTask(Task.TASK_PRIORITY_NORMAL, downloadKey, isMd5));
			}
			
		} else {
			// A repeat request starts no new download and only notes the key in the record's set.
			// The first request never adds its key there.
			if (!imageInfo.keys.contains(downloadKey)) {
				imageInfo.keys.add(downloadKey);
			}
		}
	}
	
	class BitmapDownloadTask extends Task {

		private boolean isMd5;
		private String downloadKey;
		
		public BitmapDownloadTask(int priority, String downloadKey, boolean isMd5) {
			super(priority);
			this.isMd5 = isMd5;
			this.downloadKey = downloadKey;
		}

		/**
		 * A null result skips onFinish, so the record keeps a null bitmap. Because the record
		 * exists, that key is not fetched again until clearDownloadData.
		 */
		@Override
		protected void doTask() {
			Bitmap bitmap;
			if (isMd5) {
				bitmap = Protocol.getInstance(mContext).downLoadBitmap(downloadKey);
			} else {
				bitmap = Protocol.getInstance(mContext).downLoadBitmapFromURL(downloadKey);
			}
			if (bitmap != null) {
				BlogAdapter.this.onFinish(downloadKey, bitmap);
			}
			
		}
		
	}
	
	@Override
	public void onFinish(String key, Bitmap bitmap) {
		ImageInfo imageInfo = downloadData.get(key);
		Log.d(TAG, "aaa onFinish key ---->" + key);
		imageInfo.bitmap = bitmap;
		mHandler.sendEmptyMessage(GETDATAOK);
	}
	
	class HolderView {
		ImageView img;
		TextView title;
		TextView date;
	}
	
	class ImageInfo {
		/**
		 * Holds keys that asked for this same record after the first request.
		 */
		public Set<String> keys = new HashSet<String>();
		public Bitmap bitmap;
	}
}
