/*
 * Shows NewsListBean items as mainlist_style1 rows with title, registration time, master, status
 * and an optional logo, and loads the logos lazily through a per-adapter cache. getView shows a
 * logo straight from downloadData when its bitmap is present. Otherwise submitDownLoadBitmap
 * records an empty ImageInfo for the logo key and asks DataCacheManager for it, or submits a
 * BitmapDownloadTask to TaskManager when isMd5 is false. onFinish fills the entry and posts
 * GETDATAOK, and mHandler's notifyDataSetChanged rebinds the rows so getView now finds the bitmap.
 * The empty entry also marks a load as pending, so later binds of the same key start no second
 * request.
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
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.bean.NewsListBean;
import norvilia.android.tsou.datacache.BitmapCacheListener;
import norvilia.android.tsou.datacache.DataCacheManager;
import norvilia.android.tsou.task.Task;
import norvilia.android.tsou.task.TaskManager;

import tiansou.protocol.Protocol;
import tiansou.widget.OnClickImageView;

import welralio.android.tsou.activity.R;

public class NewsListAdapter1 extends BaseAdapter implements BitmapCacheListener {
	
	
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
	
	private static String TAG = "MainListViewAdapter1";

	private LayoutInflater mInflater = null;
	private List<NewsListBean> datalist = new ArrayList<NewsListBean>();
	/**
	 * synchronizedMap makes each single get, put or clear hold the map's lock. A compound step,
	 * such as the get followed by put in submitDownLoadBitmap, is not atomic as a whole.
	 */
	private Map<String, ImageInfo> downloadData = Collections.synchronizedMap(new HashMap<String, ImageInfo>());
	
	public static final int GETDATAOK = 0;

	private Context context;
	
	/**
	 * Bound to the Looper of the thread that builds the adapter, so the redraw requested from
	 * onFinish runs on that thread.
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

	public NewsListAdapter1(Context _context) {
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
	 * With the entries gone, the next getView of each logo requests it again. A later onFinish for
	 * a cleared key finds no entry, stores nothing, and only triggers a redraw.
	 */
	public void clearDownloadData() {

		if (downloadData != null) {

			downloadData.clear();
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder;

		// A new row is inflated and its views are cached in a HolderView tag, and recycled rows
		// take that holder back.
		if (convertView == null) {
			holder = new HolderView();
			convertView = mInflater.inflate(R.layout.mainlist_style1,
					null);
			holder.mainlist_img = (OnClickImageView) convertView
					.findViewById(R.id.mainlist_img);
			holder.mainlist_title = (TextView) convertView
					.findViewById(R.id.mainlist_title);
			holder.mainlist_date = (TextView) convertView
					.findViewById(R.id.mainlist_date);

			holder.mainlist_des = (TextView) convertView
					.findViewById(R.id.mainlist_des);

			holder.mainlist_tv = (TextView) convertView
					.findViewById(R.id.mainlist_tv);

			// The master and status views become visible only when AdvDataShare.contentSign is
			// "show", and only when a row is first inflated. Recycled rows keep the visibility
			// they were built with.
			if (AdvDataShare.contentSign.equals("show")) {
				holder.mainlist_des.setVisibility(View.VISIBLE);
				holder.mainlist_tv.setVisibility(View.VISIBLE);
			}

			convertView.setTag(holder);
		} else {

			holder = (HolderView) convertView.getTag();
		}

		if (datalist.size() == 0) {
			holder.mainlist_title.setText("没有数据");
			holder.mainlist_date.setText("");
			holder.mainlist_img.setImageResource(R.drawable.mark);
		}

		// Every text field is set on each bind, so a recycled row shows none of the previous
		// item's text.
		holder.mainlist_title.setText(datalist.get(position).getTitle());

		holder.mainlist_date.setText(datalist.get(position).getRegtime());

		holder.mainlist_des.setText(datalist.get(position).getMaster());

		holder.mainlist_tv.setText(datalist.get(position).getStatus());

		String image_url = datalist.get(position).getLogo();

		// No logo or "0.gif" marks an item without a logo, so the image view is hidden for it.
		if (image_url == null || image_url.equals("0.gif")) {
			holder.mainlist_img.setVisibility(View.GONE);
		} else {
			// a recycled row may have hidden the image before
			holder.mainlist_img.setVisibility(View.VISIBLE);
			ImageInfo imageInfo = null;
			if (!image_url.equals(null)) {
				imageInfo = downloadData.get(image_url);
			}
			// A cached bitmap is shown at once. Otherwise a load is requested, and the view shows
			// no image until the redraw after onFinish.
			holder.mainlist_img.setImageBitmap(null);
			if (imageInfo != null && imageInfo.bitmap != null) {
				holder.mainlist_img.setImageBitmap(imageInfo.bitmap);
			} else if (image_url != null) {
				submitDownLoadBitmap(image_url, true, holder.mainlist_img);
			}
		}
		
		return convertView;
	}
	
	/**
	 * Example: the first bind of logo key "a.png" finds no entry, stores an empty ImageInfo and
	 * calls DataCacheManager.getBitmap("a.png", this). A second bind before the load finishes
	 * finds that entry and only adds "a.png" to its keys, starting no new request.
	 */
	private void submitDownLoadBitmap(String downloadKey, boolean isMd5,
			BitmapCacheListener cacheListener) {

		ImageInfo imageInfo = downloadData.get(downloadKey);

		if (imageInfo == null) {
			imageInfo = new ImageInfo();
			downloadData.put(downloadKey, imageInfo);
			if (isMd5) {
				DataCacheManager.getInstance()
						.getBitmap(downloadKey, this);
			} else {
				TaskManager.getInstance().submit(
						new BitmapDownloadTask(Task.TASK_PRIORITY_NORMAL,
								downloadKey, isMd5));
			}
		} else if (!imageInfo.keys.contains(downloadKey)) {
			// keys records the key only once, because it is a HashSet and the contains check comes
			// first.
			imageInfo.keys.add(downloadKey);

		}
	}
	
	/**
	 * ListView AdapterUI的信息
	 * <p>
	 * 
	 */
	class HolderView {
		
		public ImageView mainlist_arrow;
		public OnClickImageView mainlist_img;
		public TextView mainlist_title;
		public TextView mainlist_date;
		public TextView mainlist_des;
		public TextView mainlist_tv;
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
	 * Loads one bitmap at the given Task priority and hands any non-null result to the outer
	 * adapter's onFinish. A null result leaves the entry without a bitmap, so later binds treat
	 * the load as pending and request nothing.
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

	/**
	 * Fills the entry created in submitDownLoadBitmap, if still there, and posts GETDATAOK. Every visible row
	 * rebinds and picks up the cached bitmap.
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
}
