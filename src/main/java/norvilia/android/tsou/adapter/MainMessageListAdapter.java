/*
 * Fills mainmessage_list_style rows from a list of MainMessageListBean and reuses row views
 * through a tagged HolderView. refresh replaces the backing list, setList appends to it and
 * removeMyList empties it. Only refresh redraws the view; after the other two the caller must
 * notify the adapter.
 */
package norvilia.android.tsou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import norvilia.android.tsou.bean.MainMessageListBean;

import welralio.android.tsou.activity.R;

/**
 * Message list adapter. The views are filled by field: the title view gets content, the nickname
 * view gets uid, and the date view gets regtime.
 */
public class MainMessageListAdapter extends BaseAdapter{
	int count=0;
	private Context context;
	private LayoutInflater mInflater=null;
	private List<MainMessageListBean> datalist=new ArrayList<MainMessageListBean>();
	
	public MainMessageListAdapter(Context c){
		mInflater=LayoutInflater.from(c);
		this.context = c;
	}
    @Override
	public int getCount() {
		    return  datalist.size(); 
	}
	
	 /**
	  * Keeps the caller's list as the backing list, so later setList and removeMyList calls change
	  * the caller's list.
	  */
	 public void refresh(List<MainMessageListBean> list){
		 datalist = list;
		 notifyDataSetChanged();
	 }
	  public List<MainMessageListBean> setList(List<MainMessageListBean> list){
		 datalist.addAll(list);
		return list;
		    
	 }
	  /**
	   * removeAll with the list itself removes every element in place; the view is not notified.
	   */
	  public void removeMyList(){
		  
		  datalist.removeAll(datalist);
	  }
	 public List<MainMessageListBean> getList(){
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
	 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder=null;
		if(convertView==null){
			holder=new HolderView();
			convertView=mInflater.inflate(R.layout.mainmessage_list_style, null);
			// holder is new on this path, so each null check passes and every view is looked up
			// once per inflated row.
			if(holder.date==null)
				holder.date=(TextView) convertView.findViewById(R.id.mainmessage_list_style_date);
			if(holder.title==null)
				holder.title=(TextView) convertView.findViewById(R.id.mainmessage_list_style_title);
			if(holder.nickname==null)
				holder.nickname=(TextView) convertView.findViewById(R.id.mainmessage_list_style_userName);
			convertView.setTag(holder);
		}else{
			holder=(HolderView) convertView.getTag();
		}
		int size =datalist.size();
		if(size==0){
			holder.title.setText("");
			holder.date.setText("");
		}
		holder.title.setText(datalist.get(position).getContent());
		// A null uid and an empty uid both leave the nickname blank.
		if(datalist.get(position).getUid()==null||datalist.get(position).getUid().equals("")){
			holder.nickname.setText("");
		}else{
			holder.nickname.setText(datalist.get(position).getUid());
		}
		holder.date.setText(datalist.get(position).getRegtime());
		return convertView;
	}
	
	class HolderView{
		public TextView title;
		public TextView date;
		public TextView nickname;
	}
}
