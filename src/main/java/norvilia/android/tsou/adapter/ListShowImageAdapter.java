/*
 * Shows NewsListBean rows with a title, a description, the distance from the stored device
 * position and a logo bitmap that is loaded on demand. getView fills each row. For a logo with no
 * bitmap yet, it calls submitDownLoadBitmap, which records the URL in downloadData and asks
 * DataCacheManager or a queued BitmapDownloadTask for the image. onFinish stores the result in
 * downloadData and sends GETDATAOK to mHandler, whose notifyDataSetChanged makes getView run again
 * and find the bitmap. downloadData is a synchronized map because onFinish may be called from a
 * worker thread.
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

import norvilia.android.tsou.bean.NewsListBean;
import norvilia.android.tsou.datacache.BitmapCacheListener;
import norvilia.android.tsou.datacache.DataCacheManager;
import norvilia.android.tsou.task.Task;
import norvilia.android.tsou.task.TaskManager;

import tiansou.help.HelpClass;
import tiansou.protocol.Protocol;
import tiansou.protocol.constant.StaticConstant;
import tiansou.widget.OnClickImageView;

import welralio.android.tsou.activity.R;

public class ListShowImageAdapter extends BaseAdapter implements BitmapCacheListener{
	public static final int GETDATAOK = 0;
	int count=0;
	
	private LayoutInflater mInflater=null;
	private List<NewsListBean> datalist=new ArrayList<NewsListBean>();
	
     /**
      * Keyed by logo URL. An entry whose bitmap is still null marks a load that was submitted but
      * has not finished; it stays in the map so the same URL is not submitted again.
      */
     private Map<String, ImageInfo> downloadData = Collections.synchronizedMap(new HashMap<String, ImageInfo>());
     private static String TAG = "MainListViewAdapter";
    private Context mContext;
	
    public ListShowImageAdapter(Context c){
    	this.mContext = c;
		mInflater=LayoutInflater.from(c);
	}
    @Override
	public int getCount() {
		    return  datalist.size(); 
	}
	
	 /**
	  * Keeps the caller's list as the backing list instead of copying it, so later setList calls
	  * add to the caller's list; unlike setList, this redraws.
	  */
	 public void refresh(List<NewsListBean> list){
		 datalist = list;
		 notifyDataSetChanged();
	 }
	 
	 /**
	  * Appends to the current list without notifying the view, so the caller must call
	  * notifyDataSetChanged; returns the argument, not the merged list.
	  */
	 public List<NewsListBean> setList(List<NewsListBean> list){
		 datalist.addAll(list);
		return list;
		    
	 }
	 
	 public List<NewsListBean> getList(){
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
	
	
	/**
	 * Forgets every finished and pending bitmap, so the next getView submits each logo again; a
	 * load already running when this runs has its result dropped in onFinish.
	 */
	public void clearDownloadData(){
		
		if(downloadData!=null)
			downloadData.clear();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try{
			HolderView holder=null;
			if(convertView==null){
				holder=new HolderView();
				try{
				convertView=mInflater.inflate(R.layout.mainlist_style, null);
				
				holder.mainlist_img=(OnClickImageView)convertView.findViewById(R.id.mainlist_img);
				holder.mainlist_title=(TextView) convertView.findViewById(R.id.mainlist_title);
				holder.mainlist_date=(TextView) convertView.findViewById(R.id.mainlist_date);
				holder.mainlist_range=(TextView) convertView.findViewById(R.id.mainlist_range);
				
				
				convertView.setTag(holder);
				}catch(Exception e){
					return convertView;
				}
			}else{
				holder=(HolderView) convertView.getTag();
			}
			
			
			if(datalist.size()==0){
				holder.mainlist_title.setText("没有数据");
				holder.mainlist_date.setText("");
				holder.mainlist_img.setImageResource(R.drawable.mark);
			}
			holder.mainlist_title.setText(datalist.get(position).getTitle());
			holder.mainlist_date.setText(datalist.get(position).getDes());
		   	
			// A null or non-numeric coordinate throws here, so the row shows no range.
			try {
				double destinationLat=Double.valueOf(datalist.get(position).getMaplat());
				double destinationLng=Double.valueOf(datalist.get(position).getMaplng());
				double lat1=StaticConstant.latitude;
				double lon1=StaticConstant.longitude;
				// The device position comes from StaticConstant; the result is printed with
				// Double's default formatting plus "km", e.g. 2.5 becomes "2.5km".
				double distance=HelpClass.distance(destinationLat, destinationLng, lat1, lon1);
				holder.mainlist_range.setText(distance+"km");
			}catch(Exception e){
				holder.mainlist_range.setText("");
			}
			
			
			String image_url =datalist.get(position).getLogo();
			
			ImageInfo imageInfo = null;
			if(image_url != null){
				 imageInfo = downloadData.get(image_url);
			}
			
			// Uses a finished bitmap if there is one; otherwise clears the view and submits a load,
			// which ignores keys that were already submitted.
			holder.mainlist_img.setImageBitmap(null);
			if(imageInfo != null && imageInfo.bitmap!=null)
            {
            	holder.mainlist_img.setImageBitmap(imageInfo.bitmap);
            }else{
            	if(image_url != null){
            		submitDownLoadBitmap(image_url, true, holder.mainlist_img);
            		
                }
            	
            }
			
		}catch(Exception e){}
		return convertView;
	}
	
	/**
	 * Puts an empty ImageInfo under the key before starting the load, so a second getView for the
	 * same URL finds the entry and starts nothing. With isMd5 the request goes to DataCacheManager
	 * with this adapter as listener; otherwise a BitmapDownloadTask is queued at normal priority.
	 */
	private void submitDownLoadBitmap(String downloadKey,boolean isMd5,BitmapCacheListener bitmapCacheListener)
    {
     
       ImageInfo imageInfo = downloadData.get(downloadKey);
       
       if(imageInfo==null)
       {
            imageInfo = new ImageInfo();
            downloadData.put(downloadKey, imageInfo);
            
            if(isMd5){
            	DataCacheManager.getInstance().getBitmap(downloadKey, this);
            }else{
                TaskManager.getInstance().submit(new BitmapDownloadTask(Task.TASK_PRIORITY_NORMAL, downloadKey, isMd5));	
            }
           
            
       }else if(!imageInfo.keys.contains(downloadKey)){
    	   imageInfo.keys.add(downloadKey);
       }
    }
	
	
	/**
	 * Stored on each row view with setTag, so reused rows skip the findViewById lookups.
	 */
	class HolderView{
		public TextView mainlist_title;
		public TextView mainlist_date;
		public TextView mainlist_range;
		public ImageView mainlist_arrow; 
		public OnClickImageView mainlist_img;
		
	}
	
	/**
	 * May run on a worker thread. A key that clearDownloadData removed first is skipped. The
	 * refresh is posted to mHandler.
	 */
	@Override
    public void onFinish(String key,Bitmap bitmap)
    {
         ImageInfo imageInfo = downloadData.get(key);
        Log.d(TAG, "aaa onFinish key ---->" + key);
         if (imageInfo != null) {
             imageInfo.bitmap = bitmap;
         }
         mHandler.sendEmptyMessage(GETDATAOK);
    }
	
	 /**
	  * new Handler() binds to the looper of the thread that builds the adapter, so
	  * notifyDataSetChanged runs there and not on the thread that called onFinish.
	  */
	 private Handler mHandler = new Handler()
	 {
	     @Override
	     public void handleMessage(Message msg)
	     {   
	         if (msg.what ==  GETDATAOK)
	         {
	            notifyDataSetChanged();
	         }
	     }
	 };
	
	/**
	 * Per-URL load state; bitmap stays null until onFinish fills it.
	 */
	class ImageInfo
    {
        public Bitmap bitmap;
        public Set<String> keys = new HashSet<String>();
    }
	
	class BitmapDownloadTask extends Task
    {
        private String downloadKey;
        private boolean isMd5;
        public BitmapDownloadTask(int priority,String downloadKey,boolean isMd5)
        {
            super(priority);
            this.isMd5=isMd5;
            this.downloadKey = downloadKey;
            

        }

        @Override
        protected void doTask()
        {
        	Bitmap bitmap;
        	if(isMd5){
        		bitmap = Protocol.getInstance(mContext).downLoadBitmap(downloadKey);
        	}else{
        		bitmap = Protocol.getInstance(mContext).downLoadBitmapFromURL(downloadKey);
        	}
            if(bitmap!=null)
            {
                         
                ListShowImageAdapter.this.onFinish(downloadKey, bitmap); 
            }
        }


    }

}
