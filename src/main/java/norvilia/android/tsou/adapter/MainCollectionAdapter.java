/*
 * Lists CollectBean rows, showing each item's title and registration time in the
 * main_collection_list_item layout and reusing row views through a tagged HolderView. It has the
 * same bitmap plumbing as the news adapter: onFinish stores a bitmap in downloadData and sends
 * GETDATAOK to mHandler, which redraws. However, getView shows text only, and nothing in this
 * class adds entries to downloadData.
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

import norvilia.android.tsou.bean.CollectBean;
import norvilia.android.tsou.datacache.BitmapCacheListener;

import welralio.android.tsou.activity.R;

public class MainCollectionAdapter extends BaseAdapter implements BitmapCacheListener{
	public static final int GETDATAOK = 0;
	int count=0;
	
	private LayoutInflater mInflater=null;
	private List<CollectBean> datalist=new ArrayList<CollectBean>();
	

    private HashMap<String,ImageInfo> downloadData = new HashMap<String,ImageInfo>();
    private static String TAG = "MainListViewAdapter";
   
	
    public MainCollectionAdapter(Context c){
    	
		mInflater=LayoutInflater.from(c);
	}
    @Override
	public int getCount() {
		    return  datalist.size(); 
	}
	
	 /**
	  * Keeps the caller's list as the backing list and redraws; later setList calls then add to
	  * that same list.
	  */
	 public void refresh(List<CollectBean> list){
		 datalist = list;
		 notifyDataSetChanged();
	 }
	/**
	 * Appends without notifying the view and returns the argument, not the merged list.
	 */
	public List<CollectBean> setList(List<CollectBean> list){
		 datalist.addAll(list);
		return list;
		    
	 }
	 
	 public List<CollectBean> getList(){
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
	
	public void clearDownloadData(){
		
		if(downloadData!=null)
			downloadData.clear();
	}
	 
	/**
	 * Inflates and tags a holder only for a new row; a reused row gets new text from the bean at
	 * position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder=null;
		if(convertView==null){
			holder=new HolderView();
			convertView=mInflater.inflate(R.layout.main_collection_list_item, null);
			holder.title=(TextView) convertView.findViewById(R.id.collection_item_title);
			holder.date=(TextView) convertView.findViewById(R.id.collection_item_time);
			convertView.setTag(holder);
		}else{
			holder=(HolderView) convertView.getTag();
		}
		holder.title.setText(datalist.get(position).getInfotitle());
		holder.date.setText(datalist.get(position).getRegtime());
		
		return convertView;
	}
	
	
	
	class HolderView{
		TextView title;
		TextView date;
		 
	}
	
	
	class ImageInfo
    {
        public Bitmap bitmap;
        public Set<String> keys = new HashSet<String>();
    }
	
	
	@Override
    public void onFinish(String key,Bitmap bitmap)
    {
         ImageInfo imageInfo = downloadData.get(key);
        Log.d(TAG, "aaa onFinish key ---->" + key);
         imageInfo.bitmap = bitmap;
     
         mHandler.sendEmptyMessage(GETDATAOK);
    }
	
	 /**
	  * Bound to the looper of the thread that builds the adapter, so redraws caused by onFinish
	  * run there.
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
	 
}
