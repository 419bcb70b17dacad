/*
 * Lays out channel logos two per list row, sizing the row containers and image cells from the
 * screen width read at construction. Each cell uses its logo URL as the key into a synchronized
 * map of fetch records. On a hit the cell draws the stored bitmap. On a miss the cell is cleared
 * and a fetch goes to the data cache, whose onFinish stores the bitmap and posts to mHandler. The
 * handler's notifyDataSetChanged rebinds the row, which then finds the bitmap. A tap on a cell
 * hands that cell's channel index to Skip.skipActivity.
 */
package norvilia.android.tsou.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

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

public class HomeListAdapter extends BaseAdapter implements
		BitmapCacheListener,ImageViewListener {
	private static String TAG = "ImageListAdapter";
	private LayoutInflater mInflater = null;
	private Context mContext;
	private List<ChannelBean> datalist = new ArrayList<ChannelBean>();
	/**
	 * Wrapped so each get, put and clear is synchronized, since onFinish, reachable from
	 * BitmapDownloadTask.doTask, writes while getView reads.
	 */
	private Map<String, ImageInfo> downloadData = Collections.synchronizedMap(new HashMap<String, ImageInfo>());
	/**
	 * These hold the containers of the most recently inflated row and are used only inside
	 * getView's inflate branch.
	 */
	LinearLayout imageLinearLayout;
	LinearLayout imageLinearLayout1;
	int line;
	/**
	 * Captured once in the constructor, so every size computed in getView uses the screen width
	 * from that moment.
	 */
	int width;
	int height;

	/**
	 * Bound to the looper of the thread that constructs the adapter; onFinish posts here so the
	 * redraw runs on that thread.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			if (msg.what == GETDATAOK) {

				HomeListAdapter.this.notifyDataSetChanged();
			}

		}
	};
	public static final int GETDATAOK = 0;

	public HomeListAdapter(Context context,WindowManager manager) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		Display display=manager.getDefaultDisplay();
		this.width=display.getWidth();
		this.height=display.getHeight();
	}

	/**
	 * Rows of two, rounded up: 5 channels give 3 rows, 4 give 2.
	 */
	public int getCount() {
		line=datalist.size()%2==0?datalist.size()/2:datalist.size()/2+1;
		return line;

	}

	public void refresh(List<ChannelBean> list) {
		// Keeps the caller's list object without copying it and redraws.
		this.datalist = list;
		notifyDataSetChanged();
	}

	/**
	 * Appends without notifying and returns the argument, not the merged list.
	 */
	public List<ChannelBean> setList(List<ChannelBean> list) {
		this.datalist.addAll(list);
		return list;
	}

	public List<ChannelBean> getList() {
		return this.datalist;
	}

	/**
	 * Position here is a row index, which covers channels 2*position and 2*position+1.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	// 清空下载数据
	public void clearDownloadData() {
		// After clearing, the next bind of any logo submits a fetch again.
		if (downloadData != null) {
			downloadData.clear();
		}

	}

	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holdView = null;
		// Index of the left item in this row; the right item is firstIndex + 1.
		int firstIndex=position*2;
		if (convertView == null) {
			holdView = new HolderView();
			convertView = mInflater.inflate(R.layout.homelistadapter, null);
			imageLinearLayout=(LinearLayout) convertView.findViewById(R.id.imageLinearLayout);
			imageLinearLayout1=(LinearLayout) convertView.findViewById(R.id.imageLinearLayout1);
			// For a width of 720, each container gets width 360 and height (680)/8*3 = 85*3 = 255;
			// the division happens before the multiply. Both containers share this single params
			// object.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageLinearLayout.getLayoutParams();
			lp.width = width/2;//设置宽  
			lp.height=(width-40)/8*3;
			
			imageLinearLayout.setLayoutParams(lp);
			imageLinearLayout1.setLayoutParams(lp);
			if (holdView.imageViewList == null) {
				holdView.imageViewList = (OnClickImageView) convertView
						.findViewById(R.id.imageViewList);
			}
			
			LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) holdView.imageViewList.getLayoutParams();
			// For a width of 720, the cells get width 330 and height 660/8*3 = 82*3 = 246, because
			// 660/8 truncates to 82.
			lp1.width = (width-60)/2;//设置宽 
			lp1.height=(width-60)/8*3;
			holdView.imageViewList.setLayoutParams(lp1);
			
			if (holdView.imageViewList1 == null) {
				holdView.imageViewList1 = (OnClickImageView) convertView
						.findViewById(R.id.imageViewList1);
			}
			// This cell is made visible again on each rebind too, because a recycled row may have
			// been hidden as an odd last row.
			holdView.imageViewList1.setVisibility(View.VISIBLE);
			holdView.imageViewList1.setLayoutParams(lp1);
			convertView.setTag(holdView);
		} else {
			holdView = (HolderView) convertView.getTag();
		}

		if (datalist.size() != 0) {
			// The logo URL serves as both the map key and the cache key.
			String image_url = datalist.get(firstIndex).getLogo();
			ImageInfo imageInfo = null;
			if (image_url != null) {
				imageInfo = downloadData.get(image_url);
			}
			// On a miss the view is cleared, so a recycled row shows no earlier bitmap until
			// onFinish triggers a rebind.
			holdView.imageViewList.setImageBitmap(null);
			if (imageInfo != null && imageInfo.bitmap != null) {
				// 有数据，则直接使用内存中的数据
				holdView.imageViewList.setImageBitmap(imageInfo.bitmap);
			} else {
				if (image_url != null) {
					// 无数据，则提交后台下载任务, isMd5=true，先在数据缓存中取，无则再提交后台下载任务
					submitDownLoadBitmap(image_url, true,holdView.imageViewList);
				}
			}
			
			// The cell records its channel index, not the row index, and onClickImageView receives
			// that index.
			holdView.imageViewList.setPosition(firstIndex);
			holdView.imageViewList.setInteractiveClickListener(this);
		try {
			// Throws on the last row of an odd-sized list; the catch then hides its second cell.
			String image_url1=datalist.get(firstIndex+1).getLogo();
			// Shown again in case this recycled row was earlier the odd last row and was hidden by
			// the catch.
			holdView.imageViewList1.setVisibility(View.VISIBLE);
			holdView.imageViewList1.setImageBitmap(null);
			ImageInfo imageInfo1 = null;
			if (image_url1 != null) {
				imageInfo1 = downloadData.get(image_url1);
			}
			if (imageInfo1 != null && imageInfo1.bitmap != null) {
				// 有数据，则直接使用内存中的数据
				holdView.imageViewList1.setImageBitmap(imageInfo1.bitmap);
			} else {
				if (image_url1 != null) {
					// 无数据，则提交后台下载任务, isMd5=true，先在数据缓存中取，无则再提交后台下载任务
					submitDownLoadBitmap(image_url1, true,holdView.imageViewList1);
				}
			}
			
			holdView.imageViewList1.setPosition(firstIndex+1);
			holdView.imageViewList1.setInteractiveClickListener(this);
		} catch (Exception e) {
			// 数量为奇数时最后一行没有第二项
			holdView.imageViewList1.setVisibility(View.GONE);
		}
		}
		return convertView;
	}

	// 提交下载任务
	private void submitDownLoadBitmap(String downloadKey, boolean isMd5,BitmapCacheListener bitmapCacheListener) {
		// Deduplicates by key in the same way as the first-request check: only the call that
		// creates the record starts a fetch.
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
				TaskManager.getInstance().submit(new BitmapDownloadTask(
										Task.TASK_PRIORITY_NORMAL, downloadKey,
										isMd5));
			}
		} else if (imageInfo.keys.contains(downloadKey) == false) {
			imageInfo.keys.add(downloadKey);
		}
	}

	@Override
	public void onFinish(String key, Bitmap bitmap) { // BitmapCacheListener
		// May run off the UI thread, so the refresh goes through mHandler; a key that
		// clearDownloadData dropped is skipped.
		ImageInfo imageInfo = downloadData.get(key);
		Log.d(TAG, "aaa onFinish key ---->" + key);
		if (imageInfo != null) {
			imageInfo.bitmap = bitmap;
		}

		// 向handler发送，在界面中显示下载的图片
		mHandler.sendEmptyMessage(GETDATAOK);
	}

	/**
	 * One record per logo URL; a null bitmap means pending or failed.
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
		 * The flag picks the protocol call. A null result sends no callback, so the record stays
		 * with a null bitmap and the key is not fetched again until clearDownloadData runs.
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

				HomeListAdapter.this.onFinish(downloadKey, bitmap);

			}
		}

	} // end class BitmapDownloadTask

	/**
	 * Holds the left and right cells of one row.
	 */
	class HolderView {
		public OnClickImageView imageViewList;
		public OnClickImageView imageViewList1;
	}

	/**
	 * The position received is the channel index set through setPosition, so it maps straight into
	 * datalist.
	 */
	@Override
	public void onClickImageView(int position) {
		Skip.getInstance(mContext).skipActivity(position);
	}
}
