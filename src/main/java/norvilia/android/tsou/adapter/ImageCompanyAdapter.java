/*
 * Shows company logos three to a list row, loading each logo through a per-URL record and
 * redrawing when a bitmap arrives. getView maps row position to items position*3 to position*3+2.
 * It reuses a bitmap already held in downloadData, or else calls submitDownLoadBitmap, which
 * records the URL once and asks DataCacheManager for it. onFinish stores the bitmap in that record
 * and posts GETDATAOK to mHandler, whose notifyDataSetChanged makes getView run again and find it.
 * Tapping a logo reaches onClickImageView, which fills AdvDataShare's static fields and starts
 * MainMessage with the item's extras.
 */
package norvilia.android.tsou.adapter;

import android.content.Context;
import android.content.Intent;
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

import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.bean.CompanyImageBean;
import norvilia.android.tsou.datacache.BitmapCacheListener;
import norvilia.android.tsou.datacache.DataCacheManager;
import norvilia.android.tsou.listener.ImageViewListener;
import norvilia.android.tsou.task.Task;
import norvilia.android.tsou.task.TaskManager;

import tiansou.protocol.Protocol;
import tiansou.protocol.constant.EffectConstant;
import tiansou.widget.OnClickImageView;

import welralio.android.tsou.activity.MainMessage;
import welralio.android.tsou.activity.R;

public class ImageCompanyAdapter extends BaseAdapter implements  // BaseAdapter适配器
		BitmapCacheListener, ImageViewListener {

	private static String TAG = "ImageListAdapter";
	private LayoutInflater mInflater = null;
	private List<CompanyImageBean> datalist = new ArrayList<CompanyImageBean>();
	/**
	 * Keyed by image URL. An entry whose bitmap is still null marks a request in flight, so
	 * getView does not submit it again. It is synchronized because BitmapDownloadTask.doTask calls
	 * onFinish, which writes here.
	 */
	private Map<String, ImageInfo> downloadData = Collections.synchronizedMap(new HashMap<String, ImageInfo>());
	private String type;
	private String typeId;
	/**
	 * Read once at construction; getView sizes every image cell from this value.
	 */
	int width;// 获取屏幕像素宽
	int height;
	private Context mContext;

	public ImageCompanyAdapter(Context context, WindowManager windowManager) {
		mInflater = LayoutInflater.from(context);

		mContext = context;

		// 获取屏幕分辨率，在考虑竖屏和横屏时需要！！！

		Display display = windowManager.getDefaultDisplay(); // 获取默认显示对象
		width = display.getWidth();
		height = display.getHeight();

	}

	public void setType(String type, String typeId) {
		this.type = type;
		this.typeId = typeId;
	}

	@Override
	public int getCount() {
		// Rows are items divided by three, rounded up: 7 items give 7/3 = 2, plus 1 = 3 rows, and
		// the last row holds one logo.
		return datalist.size() % 3 == 0 ? datalist.size() / 3 : datalist.size() / 3 + 1;
	}

	public void refresh(List<CompanyImageBean> list) {
		// Keeps the caller's list object itself, so later setList calls add into that same list.
		datalist = list;
		notifyDataSetChanged();
	}

	public List<CompanyImageBean> setList(List<CompanyImageBean> list) {
		// Appends without notifying, so the caller must trigger a redraw; it returns the argument,
		// not the merged list.
		datalist.addAll(list);
		return list;
	}

	public List<CompanyImageBean> getList() {
		return datalist;
	}

	@Override
	public Object getItem(int position) {
		// Returns the row index, not a bean.
		return position;

	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	/**
	 * With the records gone, every logo is requested again on its next getView. An onFinish for a
	 * dropped key only triggers a redraw.
	 */
	public void clearDownloadData() {
		if (downloadData != null) {
			downloadData.clear();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HolderView holder = null;
		if (convertView == null) {
			holder = new HolderView();
			// Sizing happens only when a row is inflated; recycled rows keep the sizes set here.
			convertView = mInflater.inflate(R.layout.image_company_list_adapter, null);
			holder.imageViewList = (OnClickImageView) convertView.findViewById(R.id.imageViewList);// 图片
			holder.imageViewList1 = (OnClickImageView) convertView.findViewById(R.id.imageViewList1);// 图片
			holder.imageViewList2 = (OnClickImageView) convertView.findViewById(R.id.imageViewList2);// 图片

			// One LayoutParams object is shared by all three cells, each a square of width / 3: a
			// 720-pixel screen gives 240 by 240.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.imageViewList
					.getLayoutParams();
			lp.width = width / 3 ;
			lp.height = width / 3 ;

			holder.imageViewList.setLayoutParams(lp);
			holder.imageViewList1.setLayoutParams(lp);
			holder.imageViewList2.setLayoutParams(lp);

			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}

		// With an empty list the row is returned untouched.
		if (datalist.size() != 0) {
			// Row 2 covers items 6, 7 and 8.
			int firstIndex = position * 3;
			/**
			 * 取得该图片的网络地址 以该网络地址作为key，查找下载的图片数据中是否包含这个key值，如果包含，表示已经下载，设置到image_list中
			 * 如果没有下载，则将该key加入到下载任务中
			 */
			String image_url = datalist.get(firstIndex).getLogo();
			ImageInfo imageInfo = null;
			if (image_url != null)
				imageInfo = downloadData.get(image_url);

			// Clears a recycled view first so it does not show the previous item's logo while this
			// one loads.
			holder.imageViewList.setImageBitmap(null);
			if (imageInfo != null && imageInfo.bitmap != null)
				holder.imageViewList.setImageBitmap(imageInfo.bitmap);
			else if (image_url != null)
				submitDownLoadBitmap(image_url, true, holder.imageViewList);
			// Stores the item index, not the row, so onClickImageView can index datalist directly.
			holder.imageViewList.setPosition(firstIndex);
			holder.imageViewList.setInteractiveClickListener(this);

			try {
				/**
				 * 取得该图片的网络地址 以该网络地址作为key，查找下载的图片数据中是否包含这个key值，如果包含，表示已经下载，设置到image_list1中
				 * 如果没有下载，则将该key加入到下载任务中
				 * 调用try。catch是为了，判断当datalist数量不足时可以正常显示
				 */
				String image_url1 = datalist.get(firstIndex + 1).getLogo();
				holder.imageViewList1.setVisibility(View.VISIBLE);
				holder.imageViewList1.setImageBitmap(null);
				ImageInfo imageInfo1 = null;
				if (image_url1 != null)
					imageInfo1 = downloadData.get(image_url1);

				if (imageInfo1 != null && imageInfo1.bitmap != null)
					holder.imageViewList1.setImageBitmap(imageInfo1.bitmap);
				else if (image_url1 != null)
					submitDownLoadBitmap(image_url1, true, holder.imageViewList1);
				holder.imageViewList1.setPosition(firstIndex + 1);
				holder.imageViewList1.setInteractiveClickListener(this);
			} catch (Exception e) {
				// INVISIBLE rather than GONE keeps the missing cell's space, so the row's other
				// logos stay in place.
				holder.imageViewList1.setVisibility(View.INVISIBLE);
			}

			try {
				/**
				 * 取得该图片的网络地址 以该网络地址作为key，查找下载的图片数据中是否包含这个key值，如果包含，表示已经下载，设置到image_list2中
				 * 如果没有下载，则将该key加入到下载任务中
				 * 调用try。catch是为了，判断当datalist数量不足时可以正常显示
				 */
				String image_url2 = datalist.get(firstIndex + 2).getLogo();
				holder.imageViewList2.setVisibility(View.VISIBLE);
				holder.imageViewList2.setImageBitmap(null);
				ImageInfo imageInfo1 = null;
				if (image_url2 != null)
					imageInfo1 = downloadData.get(image_url2);

				if (imageInfo1 != null && imageInfo1.bitmap != null)
					holder.imageViewList2.setImageBitmap(imageInfo1.bitmap);
				else if (image_url2 != null)
					submitDownLoadBitmap(image_url2, true, holder.imageViewList2);
				holder.imageViewList2.setPosition(firstIndex + 2);
				holder.imageViewList2.setInteractiveClickListener(this);
			} catch (Exception e) {
				holder.imageViewList2.setVisibility(View.INVISIBLE);
			}
		}

		return convertView;
	}

	/**
	 * 先判断是否已经加入到下载队列了，如果没有加入，则新建一个信息保存集合，
	 * 然后判断是否是md5，如是则直接提交到缓存队列，否则就提交到下载队列。
	 * 如果已经加入，且key尚未记录，则加入key
	 * */
	private void submitDownLoadBitmap(String downloadKey, boolean isMd5,
			BitmapCacheListener bitmapCacheListener) {
		// The record is stored before the request goes out, so repeated getView calls during
		// loading find it and do not ask again. getView always passes isMd5 true, which takes the
		// DataCacheManager branch with this adapter as the listener.
		ImageInfo imageInfo = downloadData.get(downloadKey);
		if (imageInfo == null) {
			imageInfo = new ImageInfo();
			downloadData.put(downloadKey, imageInfo);

			if (isMd5) {
				// 直接从缓存中获取
				DataCacheManager.getInstance().getBitmap(downloadKey, this);
			} else {
				TaskManager.getInstance().submit(
						new BitmapDownloadTask(Task.TASK_PRIORITY_NORMAL, downloadKey, isMd5));
			}

		} else if (imageInfo.keys.contains(downloadKey) == false) {
			imageInfo.keys.add(downloadKey);
		}
	}

	@Override
	public void onFinish(String key, Bitmap bitmap) { // implements
														// BitmapCacheListener//图像缓存监听
		ImageInfo imageInfo = downloadData.get(key);

		Log.d(TAG, "aaa onFinish key ---->" + key);

		// A key removed by clearDownloadData is not stored again, but the redraw message is still
		// sent.
		if (imageInfo != null) {
			imageInfo.bitmap = bitmap;
		}
		// The message is handled on the Looper of the thread that built mHandler, not on the
		// caller's thread.
		mHandler.sendEmptyMessage(GETDATAOK);
	}

	/**
	 * 从网络地址获取图片的线程
	 * 
	 * */
	class BitmapDownloadTask extends Task {// 从网络地址获取图片的线程

		private String downloadKey;
		private boolean isMd5;

		public BitmapDownloadTask(int priority, String downloadKey, boolean isMd5) {
			super(priority);
			this.isMd5 = isMd5;
			this.downloadKey = downloadKey;
		}

		/**
		 * The key is fetched by hash or by plain URL, depending on isMd5. A null bitmap calls
		 * nothing, so its record keeps a null bitmap and getView will not resubmit it until
		 * clearDownloadData runs.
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
				onFinish(downloadKey, bitmap);
			}
		}

	}

	/**
	 * ViewHolder，避免View重复使用 ，RTTI 运行时类型检查 //内部类，所有的控件加载到这里，加载到getView中
	 * 
	 * 
	 * */
	class HolderView {
		public OnClickImageView imageViewList;
		public OnClickImageView imageViewList1;
		public OnClickImageView imageViewList2;

	}

	/**
	 * bitmap stays null until onFinish fills it.
	 */
	class ImageInfo {
		public Bitmap bitmap;
		public Set<String> keys = new HashSet<String>();

		public ImageInfo() {

		}
	}

	public static final int GETDATAOK = 0;

	/**
	 * Created during field initialization, so it is bound to the Looper of the thread that
	 * constructed the adapter.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETDATAOK:
				notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClickImageView(int position) {

		// position is the item index that getView set on the view.
		AdvDataShare.messageId = datalist.get(position).getChid();

		System.out.println(" messageId  " + AdvDataShare.messageId);
		AdvDataShare.contentSign = "ImageCompanyAdapter";
		AdvDataShare.infoType = type;

		Intent intent = new Intent();
		// The coordinates are sent only when the GPS flag is on.
		if (EffectConstant.GPS) {
			intent.putExtra("maplat", datalist.get(position).getMaplat());
			intent.putExtra("maplng", datalist.get(position).getMaplng());
		}
		intent.putExtra("count", position);
		intent.putExtra("mainlistName", datalist.get(position).getTitle());

		// Every item opens a company page; the discount path is a single space.
		String page_url = "Company_Page?id=";
		String disCount_url = " ";
		intent.putExtra("id", datalist.get(position).getId());
		intent.putExtra("page_url", page_url);
		intent.putExtra("disCount_url", disCount_url);
		intent.setClass(mContext, MainMessage.class);
		mContext.startActivity(intent);
	}

}
