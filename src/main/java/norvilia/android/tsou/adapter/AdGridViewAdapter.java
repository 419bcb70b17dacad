/*
 * Fills a grid with advertisement images, one per AdvertisingBean, keyed by each bean's logo. For
 * a logo not seen before, getView shows a placeholder and starts a fetch through DataCacheManager.
 * onFinish stores the bitmap in downloadData, and a Handler message triggers a redraw. Tapping an
 * image opens WeiBoActivity with that position when a network is available.
 */
package norvilia.android.tsou.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;

import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.bean.AdvertisingBean;
import norvilia.android.tsou.datacache.BitmapCacheListener;
import norvilia.android.tsou.datacache.DataCacheManager;
import norvilia.android.tsou.listener.ImageViewListener;
import norvilia.android.tsou.tuils.Utils;

import tiansou.widget.OnClickImageView;

import welralio.android.tsou.activity.R;
import welralio.android.tsou.activity.WeiBoActivity;

public class AdGridViewAdapter extends BaseAdapter implements BitmapCacheListener, ImageViewListener {

	public Context context;
	private List<AdvertisingBean> bannerInfos;
	private LayoutInflater layoutInflater;
	public static final int GETDATAOK = 0;
	/**
	 * Holds one record per logo key. An entry with a null bitmap means a fetch is pending, so the
	 * same logo is not requested twice.
	 */
	private HashMap<String, ImageInfo> downloadData = new HashMap<String, ImageInfo>();
	/**
	 * Built with the no-argument constructor, so it runs on the thread that created the adapter.
	 * onFinish goes through it so that notifyDataSetChanged happens there and not on the thread
	 * that delivered the bitmap.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == GETDATAOK) {
				AdGridViewAdapter.this.notifyDataSetChanged();
			}
		}
	};
	
	public AdGridViewAdapter(Context context, List<AdvertisingBean> bannerInfos) {
		this.context = context;
		this.bannerInfos = bannerInfos;
	}
	
	@Override
	public int getCount() {
		return bannerInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		int showPos = position;
		
		if(convertView == null) {
			layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.ad_gridview_item, null);
			holder = new ViewHolder();
			holder.ad_gridview_image = (OnClickImageView) convertView.findViewById(R.id.ad_gridview_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The count equals the list size, so the modulo leaves the position unchanged here; for
		// example, position 2 with 5 beans stays 2.
		AdvertisingBean bannerInfo = bannerInfos.get(showPos%bannerInfos.size());
		
		ImageInfo imageInfo = downloadData.get(bannerInfo.getLogo());
		if(imageInfo != null && imageInfo.bitmap != null) {
			holder.ad_gridview_image.setImageBitmap(imageInfo.bitmap);
		} else if(imageInfo != null && imageInfo.bitmap == null) {
			holder.ad_gridview_image.setImageResource(R.drawable.bg_body);
		} else {
			holder.ad_gridview_image.setImageResource(R.drawable.bg_body);
			submitDownLoadBitmap(bannerInfo.getLogo(), this);
		}
		// The stored position is what onClickImageView later receives through the listener set on
		// the next line.
		holder.ad_gridview_image.setPosition(showPos);
		holder.ad_gridview_image.setInteractiveClickListener(this);
		return convertView;
	}
	
	/**
	 * The record is put in the map before the cache request, so onFinish finds it even if the
	 * cache answers at once. When a record already exists, its stored bitmap, possibly null, goes
	 * straight back to the listener.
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
	
	public class ViewHolder {
		private OnClickImageView ad_gridview_image;
	}

	@Override
	public void onClickImageView(int position) {
		if (Utils.isConnect(context)) {
			AdvDataShare.contentSign = "advertisement";
			Intent adIntent = new Intent(context, WeiBoActivity.class);
			adIntent.putExtra("position", position);
			context.startActivity(adIntent);
		} else {
			Toast.makeText(context, R.string.waiting_no_net, Toast.LENGTH_SHORT).show();
		}
	}
}
