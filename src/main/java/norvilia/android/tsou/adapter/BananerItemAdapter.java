/*
 * Supplies banner images to a view that never reaches an end: the count is Integer.MAX_VALUE and
 * every position wraps onto the banner list. Images load with a placeholder first and a request
 * through DataCacheManager. onFinish then stores the bitmap, and a Handler message redraws.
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

import java.util.HashMap;
import java.util.List;

import norvilia.android.tsou.bean.AdvertisingBean;
import norvilia.android.tsou.datacache.BitmapCacheListener;
import norvilia.android.tsou.datacache.DataCacheManager;

import tiansou.widget.UpdateBgImageView;

import welralio.android.tsou.activity.R;

public class BananerItemAdapter extends BaseAdapter implements
		BitmapCacheListener {

	private static String TAG = "Banners";
	private LayoutInflater mInflater;
	private List<AdvertisingBean> bannerInfos;

	public BananerItemAdapter(Context context, List<AdvertisingBean> infos) {
		this.mInflater = LayoutInflater.from(context);
		this.bannerInfos = infos;
		Log.d(TAG, "BananerItemAdapter");
	}

	@Override
	public int getCount() {
		// Makes the banners appear endless, while getView maps each position back with a modulo.
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		// Every position gets the same id, the number of banners.
		return bannerInfos.size();
	}
	
	public static final int GETDATAOK = 0;
	private HashMap<String, ImageInfo> downloadData = new HashMap<String, ImageInfo>();
	
	private Handler mHandler = new Handler(){

		public void handleMessage (Message msg){
			if(msg.what == GETDATAOK){
				BananerItemAdapter.this.notifyDataSetChanged();
			}
		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Any exception while binding is swallowed and the view is returned as far as it was set
		// up. With an empty banner list the modulo divides by zero, and the inflated row stays
		// without an image.
		try {
			Log.i("HHHHHHHHHHHHHHHHHH", position + "");
			ViewHolder holder;
	
			if(convertView == null) {
				convertView = mInflater.inflate(R.layout.item, null);
				holder = new ViewHolder();
				holder.imageView = (UpdateBgImageView) convertView.findViewById(R.id.home_banner_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// With 3 banners, position 7 gives 7 % 3 = 1, the second banner.
			AdvertisingBean bannerInfo = bannerInfos.get(position%bannerInfos.size());
			ImageInfo imageInfo = downloadData.get(bannerInfo.getLogo());
			if(imageInfo != null && imageInfo.bitmap != null) {
				holder.imageView.setImageBitmap(imageInfo.bitmap);
			} else if(imageInfo != null && imageInfo.bitmap == null) {
				holder.imageView.setImageResource(R.drawable.bg_body);
			} else {
				holder.imageView.setImageResource(R.drawable.bg_body);
				submitDownLoadBitmap(bannerInfo.getLogo(), this);
			}
		} 
		
		catch (Exception e) {
		}
		return convertView;
	}
	
	/**
	 * Forgets every stored bitmap and pending record, so each logo is requested again on its next
	 * getView. A callback arriving after this finds no record for its key.
	 */
	public void clearDownloadData() {
		if(downloadData != null) {
			downloadData.clear();
		}
	}
	
	
	/**
	 * Records the key before asking the cache, so repeated getView calls show the placeholder
	 * without a second request.
	 */
	private void submitDownLoadBitmap(String downloadKey, BitmapCacheListener bitmapCacheListener) {
		ImageInfo imageInfo = downloadData.get(downloadKey);
		if (imageInfo == null) {
			imageInfo = new ImageInfo();
			downloadData.put(downloadKey, imageInfo);
			DataCacheManager.getInstance().getBitmap(downloadKey, bitmapCacheListener);
		} else {
			bitmapCacheListener.onFinish(downloadKey, imageInfo.bitmap);
		}
	}
	
	@Override
	public void onFinish(String key, Bitmap bitmap) {
		ImageInfo imageInfo = downloadData.get(key);
		imageInfo.bitmap = bitmap;
	
		mHandler.sendEmptyMessage(GETDATAOK);
	}

	class ImageInfo {
		public Bitmap bitmap;
	}
		
	
	class ViewHolder {
		public UpdateBgImageView imageView;
	}
}
