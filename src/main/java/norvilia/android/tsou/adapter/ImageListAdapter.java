/*
 * Shows a list in two columns, each cell an image with a title and an optional price, loading
 * images through per-URL records that trigger a redraw when filled. getView maps row position to
 * items position*2 and position*2+1. It reuses a bitmap already held in downloadData, or else
 * calls submitDownLoadBitmap, which records the URL and asks DataCacheManager. onFinish stores the
 * bitmap and posts GETDATAOK so mHandler calls notifyDataSetChanged. A tap reaches
 * onClickImageView, which picks page paths and id by the type set through setType, fills
 * AdvDataShare and starts MainMessage.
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
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.bean.ImageListBean;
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

public class ImageListAdapter extends BaseAdapter implements BitmapCacheListener,
		ImageViewListener {

	private static String TAG = "ImageListAdapter";
	private LayoutInflater mInflater = null;
	private List<ImageListBean> datalist = new ArrayList<ImageListBean>();
	/**
	 * Keyed by image URL. An entry with a null bitmap marks a request in flight, so getView does
	 * not resubmit it. It is synchronized because onFinish writes to it from
	 * BitmapDownloadTask.doTask.
	 */
	private Map<String, ImageInfo> downloadData = Collections.synchronizedMap(new HashMap<String, ImageInfo>());
	private String type;
	private String typeId;
	int width;// 屏幕的宽度和高度
	int height;
	private Context mContext;

	public ImageListAdapter(Context context, WindowManager windowManager) {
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
		// Rows are items divided by two, rounded up: 5 items give 5/2 = 2, plus 1 = 3 rows.
		return datalist.size() % 2 == 0 ? datalist.size() / 2 : datalist.size() / 2 + 1;
	}

	public void refresh(List<ImageListBean> list) {
		// Keeps the caller's list object, so later setList calls add into it.
		datalist = list;
		notifyDataSetChanged();
	}

	public List<ImageListBean> setList(List<ImageListBean> list) {
		// Appends without a redraw and returns the argument, not the merged list.
		datalist.addAll(list);
		return list;
	}

	public List<ImageListBean> getList() {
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
			// Cells are sized only at inflation; recycled rows keep these sizes.
			convertView = mInflater.inflate(R.layout.image_list_adapter, null);
			holder.imageViewList = (OnClickImageView) convertView.findViewById(R.id.imageViewList);
			holder.imageViewList1 = (OnClickImageView) convertView
					.findViewById(R.id.imageViewList1);

			LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) holder.imageViewList
					.getLayoutParams();

			/**
			 * 第一个减去40，哪个是两边留白，因为图片之间也有一个空格，所以在减去 一个10，由于是两个图片，所以在除以个二
			 */
			lp1.width = ((width - 40) / 2) - 10;
			// Integer division, worked for a 720-pixel screen: width (680/2)-10 = 330 and height
			// (680/8)*3 = 85*3 = 255. Both image views share this one LayoutParams object.
			lp1.height = ((width - 40) / 8) * 3;
			holder.imageViewList.setLayoutParams(lp1);
			holder.imageViewList1.setLayoutParams(lp1);

			// 获取标题控件
			holder.textViewList = (TextView) convertView.findViewById(R.id.textViewList);
			holder.textViewList1 = (TextView) convertView.findViewById(R.id.textViewList1);

			LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) holder.textViewList
					.getLayoutParams();

			lp2.width = ((width - 40) / 2) - 10;
			// The title is fixed at 35 pixels high and matches the image width.
			lp2.height = 35;
			holder.textViewList.setLayoutParams(lp2);
			holder.textViewList1.setLayoutParams(lp2);

			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.price1 = (TextView) convertView.findViewById(R.id.price1);

			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}

		if (datalist.size() != 0) {
			// Row 1 covers items 2 and 3. The first item exists for any row below getCount.
			int firstIndex = position * 2;
			holder.textViewList.setText(datalist.get(firstIndex).getTitle());
			String image_url = datalist.get(firstIndex).getLogo();

			String price = datalist.get(firstIndex).getPrice2();// 取得价格，并将价格读取出来
			// A missing price hides its view with GONE, so the cell closes that space.
			if (price != null && !price.equals(null)) {
				holder.price.setVisibility(View.VISIBLE);
				holder.price.setText(price);
			} else {
				holder.price.setVisibility(View.GONE);
			}

			ImageInfo imageInfo = null;
			if (image_url != null)
				imageInfo = downloadData.get(image_url);

			// Clears a recycled view so the previous item's image does not show while this one
			// loads.
			holder.imageViewList.setImageBitmap(null);
			if (imageInfo != null && imageInfo.bitmap != null)
				holder.imageViewList.setImageBitmap(imageInfo.bitmap);
			else if (image_url != null)
				submitDownLoadBitmap(image_url, true, holder.imageViewList);
			// Stores the item index, not the row, so onClickImageView can index datalist directly.
			holder.imageViewList.setPosition(firstIndex);
			holder.imageViewList.setInteractiveClickListener(this);

			// 第二项可能不存在，越界时由catch隐藏
			try {
				// A second item past the end throws here, before the parent is made visible.
				holder.textViewList1.setText(datalist.get(firstIndex + 1).getTitle());
				((View) holder.imageViewList1.getParent()).setVisibility(View.VISIBLE);
				// 取得价格，并将价格读取出来
				String price1 = datalist.get(firstIndex + 1).getPrice2();
				if (price1 != null && !price1.equals(null)) {
					holder.price1.setVisibility(View.VISIBLE);
					holder.price1.setText(price1);
				} else {
					holder.price1.setVisibility(View.GONE);
				}

				// 获取图片地址
				String image_url1 = datalist.get(firstIndex + 1).getLogo();
				ImageInfo imageInfo1 = null;
				if (image_url1 != null)
					imageInfo1 = downloadData.get(image_url1);

				holder.imageViewList1.setImageBitmap(null);
				if (imageInfo1 != null && imageInfo1.bitmap != null)
					holder.imageViewList1.setImageBitmap(imageInfo1.bitmap);
				else if (image_url1 != null)
					submitDownLoadBitmap(image_url1, true, holder.imageViewList1);
				holder.imageViewList1.setPosition(firstIndex + 1);
				holder.imageViewList1.setInteractiveClickListener(this);
			} catch (Exception e) {
				((View) holder.imageViewList1.getParent()).setVisibility(View.INVISIBLE);
			}
		}

		return convertView;
	}

	private void submitDownLoadBitmap(String downloadKey, boolean isMd5,
			BitmapCacheListener bitmapCacheListener) {

		// The record is stored before the request goes out, so repeated getView calls while
		// loading do not ask again. getView always passes isMd5 true, which takes the
		// DataCacheManager branch with this adapter as the listener.
		ImageInfo imageInfo = downloadData.get(downloadKey);
		if (imageInfo == null) {
			imageInfo = new ImageInfo();
			downloadData.put(downloadKey, imageInfo);

			if (isMd5) {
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
	public void onFinish(String key, Bitmap bitmap) {
		ImageInfo imageInfo = downloadData.get(key);

		Log.d(TAG, "aaa onFinish key ---->" + key);

		// Skips a key that clearDownloadData dropped, and may run on the download task's
		// thread. The handler posts the refresh to the thread that built the adapter.
		if (imageInfo != null) {
			imageInfo.bitmap = bitmap;
		}
		mHandler.sendEmptyMessage(GETDATAOK);
	}

	/*
	 * 从网络获取图片，继承自Task，doTask()中增加了图片的网络参数，
	 */
	class BitmapDownloadTask extends Task {

		private String downloadKey;
		private boolean isMd5;

		public BitmapDownloadTask(int priority, String downloadKey, boolean isMd5) {
			super(priority);
			this.isMd5 = isMd5;
			this.downloadKey = downloadKey;
		}

		@Override
		protected void doTask() {
			Bitmap bitmap;
			// The key is fetched by hash or by plain URL, depending on isMd5. A null result leaves
			// the record's bitmap null, and getView will not resubmit it until clearDownloadData
			// runs.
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
	 * 内部类，相当于一个遍历类，所有的UI控件等元件均在改类中实现，使用时只要实例化该类就可以调用所有UI属性
	 * */
	class HolderView {
		public OnClickImageView imageViewList;
		public OnClickImageView imageViewList1;
		public TextView textViewList;
		public TextView textViewList1;
		public TextView price;
		public TextView price1;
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
	 * Bound to the Looper of the thread that constructed the adapter, so notifyDataSetChanged runs
	 * there.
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

		AdvDataShare.contentSign = "ImageListAdapter";
		Intent intent = new Intent();
		// Coordinates are added only when the GPS flag is on.
		if (EffectConstant.GPS) { // 如果设置状态是地址信息
			/*
			 * 取得经纬度坐标
			 */
			intent.putExtra("maplat", datalist.get(position).getMaplat());
			intent.putExtra("maplng", datalist.get(position).getMaplng());
		}
		intent.putExtra("count", position);
		intent.putExtra("mainlistName", datalist.get(position).getTitle());

		String page_url, disCount_url;
		String id;
		// setType must be called before any tap; a null type throws here. For example "product"
		// gives Pro_Page, Pro_DisCount and getProid, while an unknown type falls to the news paths
		// with getIid.
		if (type.equals("product")) {
			page_url = "Pro_Page?id=";
			disCount_url = "Pro_DisCount?id=";
			id = datalist.get(position).getProid();
		} else if (type.equals("group")) {
			page_url = "Group_Page?id=";
			disCount_url = " ";
			// Concatenating with an empty string turns the group id into a String for the "id"
			// extra.
			id = datalist.get(position).getGid() + "";
		} else if (type.equals("company")) {
			page_url = "Company_Page?id=";
			disCount_url = " ";
			id = datalist.get(position).getId();
		} else {
			page_url = "News_Page?id=";
			disCount_url = "News_DisCount?id=";
			id = datalist.get(position).getIid();
		}

		// Written after the branch, together with messageId and contentSign, so the started
		// activity is given the type that chose the paths.
		AdvDataShare.infoType = type;

		intent.putExtra("id", id);
		intent.putExtra("page_url", page_url);
		intent.putExtra("disCount_url", disCount_url);
		intent.setClass(mContext, MainMessage.class);
		mContext.startActivity(intent);
	}

}
