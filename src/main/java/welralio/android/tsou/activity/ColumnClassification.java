/*
 * Loads the child channels of a parent channel and, on a tap, sends the user to a screen chosen by
 * the row's data. onCreate reads position and FatherId from the launching intent and wires the
 * views in init. setListData then submits a RadioButtonTask, which fetches and parses JSON off the
 * main thread, appends rows to list and posts LISTDATAEND to mHandler, which binds the adapter and
 * closes the progress dialog. onItemClick writes routing state into the static AdvDataShare and
 * EffectConstant fields before starting the next activity, so other screens share those values;
 * onDestroy resets EffectConstant and empties the rows.
 */
package welralio.android.tsou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

import norvilia.android.tsou.adapter.ListAdapter;
import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.bean.RadioButtonBean;
import norvilia.android.tsou.listview.XListView;
import norvilia.android.tsou.task.Task;
import norvilia.android.tsou.tuils.Utils;

import tiansou.protocol.constant.A_C;
import tiansou.protocol.constant.EffectConstant;
import tiansou.protocol.constant.TypeConstant;

public class ColumnClassification extends ManagersActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener, View.OnClickListener{
	private XListView listView;
	private ListAdapter adapter;
	private TextView txtTextView;
	private Intent intent;
	private ImageView title_back_img;
	/**
	 * Message code that mHandler treats as rows ready; the task sends it for both a filled and an
	 * empty reply.
	 */
	private final int LISTDATAEND = 1001;
	/**
	 * Rows behind the list, written on the task's thread and read on the main thread after
	 * LISTDATAEND; onItemClick indexes it by the clicked position.
	 */
	private List<RadioButtonBean> list = new ArrayList<RadioButtonBean>();
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_xml);
		initGeneral(this);
		Intent intent = getIntent();
		// position and FatherId are inherited fields; getExtras() returns null when the intent has
		// no extras, so the launcher must always supply this bundle or these calls throw.
		position = intent.getExtras().getInt("position");
		FatherId = intent.getExtras().getString("FatherId");
		init();
		// init must run first, since the adapter and listView it creates are used by mHandler once
		// data arrives.
		setListData();
	}
	public void setListData()
	{
		// With FIXEDDATA set nothing is fetched, so the list stays empty and no adapter is ever
		// attached.
		if (!EffectConstant.FIXEDDATA) 
		{
			httpUrl = mServersPort.Channel_List(FatherId);
			if(Utils.isConnect(mContext))
			{
				// The dialog is dismissed in mHandler, on LISTDATAEND or NET_ERROR.
				Utils.onCreateDialog(this);
				mTaskManager.submit(new RadioButtonTask(Task.TASK_PRIORITY_HIGH));
			}
			else {
				// Offline path shows only a toast; no dialog was opened, so none needs closing.
				mToastShow.show(R.string.waiting_no_net);
			}
		}
	}
	private void init() 
	{
		// For SEARCH_RESULTS the shared title is overwritten here, so later screens reading
		// AdvDataShare.title also see it.
		if (AdvDataShare.contentSign.equals(A_C.SEARCH_RESULTS)) 
		{
			AdvDataShare.title = getString(R.string.grabble);
		}
		txtTextView = (TextView) findViewById(R.id.top_title_tv);
		txtTextView.setText(AdvDataShare.title);
		title_back_img = (ImageView) findViewById(R.id.title_back_img);
		title_back_img.setVisibility( View.VISIBLE );
		title_back_img.setOnClickListener( this );
		listView = (XListView) findViewById(R.id.xListView);
		
		listView.setPullLoadEnable(true);
		listView.setOnItemClickListener(this);
		listView.setXListViewListener(this);
		
		// The adapter is only attached to listView in mHandler, after the first reply.
		adapter  = new ListAdapter(this);
	}
	/**
	 * 用于获得栏目列表的Task
	 */
	class RadioButtonTask extends Task
	{
		public RadioButtonTask(int priority)
		{
			super(priority);
		}
		@Override
		protected void doTask()
		{
			try 
			{
				String ChannelString = mProtocol.getJsonData(httpUrl);
				// An empty body or "[]" attaches the empty list.
				if (!ChannelString.isEmpty() && !ChannelString.equals("[]")) 
				{
					// The TypeToken keeps the generic element type, so Gson builds RadioButtonBean
					// objects rather than maps.
					Type listType = new TypeToken<ArrayList<RadioButtonBean>>(){}.getType();
					Gson gson = new Gson();
					// Rows are appended, not replaced, so a second fetch in the same activity adds
					// to the earlier rows.
					list.addAll((Collection<? extends RadioButtonBean>) gson.fromJson(ChannelString, listType));
					/* 控制是否添加全部项*/
					if (EffectConstant.ISALL) 
					{
						// This row has only a title, so onItemClick uses the activity's own
						// FatherId for position 0 instead of this row's chid.
						RadioButtonBean allRow = new RadioButtonBean();
						allRow.setTitle("全部");
						list.add(0, allRow); // 在列表头部添加全部
					}
				
					mHandler.sendEmptyMessage(LISTDATAEND);	
				}else
				{
					mHandler.sendEmptyMessage(LISTDATAEND);
				}
			} catch (HttpHostConnectException e) {
				e.printStackTrace();
				// Only these two connection failures are reported; NET_ERROR closes the dialog and
				// leaves the list unbound.
				mHandler.sendEmptyMessage(NET_ERROR);
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(NET_ERROR);
			}
		}
	}
	/**
	 * Created on the main thread when the activity is built, so handleMessage runs there while the
	 * task thread only posts codes.
	 */
	public Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			switch (msg.what) 
			{
			case LISTDATAEND:
				adapter.refresh(list);
				listView.setAdapter(adapter);
				Utils.onfinishDialog();
				break;
			// The server could not be reached.
			case NET_ERROR:
				mToastShow.show();
				Utils.onfinishDialog();
				break;

			default:
				break;
			}
		}
		
	};
	@Override
	public void onLoadMore()
	{
	}
	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			int position, long id)
	{
		// This local shadows the inherited FatherId; this.FatherId below still means the parent id
		// from the launching intent.
		String FatherId = list.get(position).getChid();
		EffectConstant.onClickTitle = false;
		// With ISALL every row goes to MenuActivity and the row's type is ignored.
		if (EffectConstant.ISALL) 
		{
			/* 点击了全部 */
			if (position == 0) 
			{
				EffectConstant.onClickALL = true;
				// Integer.valueOf throws NumberFormatException unless the id is all digits, e.g.
				// "12" becomes 12.
				AdvDataShare.chid = Integer.valueOf(this.FatherId);
			}else
			{
				EffectConstant.onClickALL = false;
				AdvDataShare.chid = Integer.valueOf(list.get(position).getChid());
			}
			/* 解析方式固定 */
			EffectConstant.FIXEDDATA = true;
			AdvDataShare.contentSign = "ImageListAdapter";
			Intent intent = new Intent(this, MenuActivity.class);
			intent.putExtra("position", position);
			// At position 0 this extra is the all row's chid, while the parent id travels in
			// AdvDataShare.chid.
			intent.putExtra("FatherId", FatherId);
			startActivity(intent);
		}else
		{
			/* 类型 */
			String type = list.get(position).getType();
			// Branches are tried in order and the first match wins; a type matching none reaches
			// MenuActivity at the end, and a row with a null type throws here.
			if (type.equals(TypeConstant.TXT)) 
			{
				AdvDataShare.contentSign = TypeConstant.TXT;
				AdvDataShare.typeid = list.get(position).getTypeid();
				Intent intentnews = new Intent(this,WeiBoActivity.class);
				intentnews.putExtra("content", list.get(position).getContent());
				intentnews.putExtra("type", type);
				intentnews.putExtra("position", position);
				intentnews.putExtra("FatherId", FatherId);
				startActivity(intentnews);
			}else if (type.equals(TypeConstant.IMAGE))
			{
				EffectConstant.LISTSHOW = true;
				AdvDataShare.infoType = TypeConstant.IMAGE ;
				Intent imageListActivity = new Intent(this,NotMenuImageListActivity.class);
				// Both "id" and "FatherId" carry the row's chid.
				imageListActivity.putExtra("id", FatherId);
				imageListActivity.putExtra("type", type);
				imageListActivity.putExtra("position", position);
				imageListActivity.putExtra("FatherId", FatherId);
				startActivity(imageListActivity); 	
			}else if (type.equals(TypeConstant.NEWS)) 
			{
				EffectConstant.LISTSHOW = true;
				AdvDataShare.contentSign = A_C.NEWS_LIST;
				Intent intentnews = new Intent(this,NotMenuNewsListActivity.class);
				intentnews.putExtra("position", position);
				intentnews.putExtra("FatherId", FatherId);
				startActivity(intentnews);
				
			}else if (type.equals("show")) 
			{
				// Same target as the news branch with a different contentSign, and unlike it
				// LISTSHOW is left unchanged.
				AdvDataShare.contentSign = A_C.SHOW_LIST;
				Intent intentnews = new Intent(this,NotMenuNewsListActivity.class);
				intentnews.putExtra("position", position);
				intentnews.putExtra("FatherId", FatherId);
				startActivity(intentnews);
			}else 
			if(type.equals("needs")) //供求
			{
				AdvDataShare.contentSign = "NeedsActivity";
				AdvDataShare.chid = Integer.valueOf(list.get(position).getChid());
				// Only the supply and demand path sets HIDDENCOLUMNS.
				EffectConstant.HIDDENCOLUMNS = true;
				Intent intent = new Intent(this,NeedsActivity.class);
				intent.putExtra("type", type);
				intent.putExtra("position", position);
				intent.putExtra("FatherId", FatherId);
				startActivity(intent);
			}else 
			if (type.equals(TypeConstant.PRODUCT)) 
			{
				AdvDataShare.infoType = TypeConstant.PRODUCT;
				AdvDataShare.typeid = list.get(position).getTypeid();
				Intent intent = new Intent(this,NotMenuImageListActivity.class);
				intent.putExtra("type", AdvDataShare.infoType);
				intent.putExtra("typeId", AdvDataShare.typeid);
				intent.putExtra("position", position);
				intent.putExtra("FatherId", FatherId);
				startActivity(intent);
			}else if(type.equals(TypeConstant.COMPANY))
			{
				typeCompany(position);
			}else if (type.equals(TypeConstant.BLOG)) 
			{
				typeBlog(position);
			}
			else
			{
				Intent intent = new Intent(this, MenuActivity.class);
				intent.putExtra("type", type);
				intent.putExtra("position", position);
				intent.putExtra("FatherId", FatherId);
				startActivity(intent);
			}
		}
	}
	protected void onDestroy() 
	{
		// EffectConstant flags set by taps here are reset before the activity goes away.
		EffectConstant.initializeConstant();
		list.clear();
		super.onDestroy();
	}
	/**
	 * Picks the target by the row's typeid. A typeid matching no branch starts nothing. Each
	 * branch passes the row's chid.
	 */
	private void typeCompany(int position)
	{
		// infoType is written before the typeid check, so it changes even when no branch starts
		// anything.
		AdvDataShare.infoType = TypeConstant.COMPANY;
		String  typeid = list.get(position).getTypeid();
		if (typeid.equals(TypeConstant.SHOW_TITLE_TWO_iMAGE)) 
		{	
			// Only this branch records the typeid in AdvDataShare; the others leave its previous
			// value.
			AdvDataShare.typeid = typeid;
			String FatherId = list.get(position).getChid();
			// Each branch must assign the intent field before calling putIntentExtras, which fills
			// that field.
			intent = new Intent(this,NotMenuImageListActivity.class);
			putIntentExtras(typeid, FatherId);
			startActivity(intent);
		}
		else
		if(typeid.equals(TypeConstant.NOT_TITLE_TWO_iMAGE))
		{
			String FatherId = list.get(position).getChid();
			intent = new Intent(this,NotMenuImageListActivity.class);
			putIntentExtras(typeid, FatherId);
			startActivity(intent);
		}else if(typeid.equals(TypeConstant.NOT_TITLE_THREE_iMAGE))
		{
			intent =new Intent(this, NotMenuCompanyListActivity.class);
			putIntentExtras(typeid, list.get(position).getChid());
			startActivity(intent);
		}else if (typeid.equals(TypeConstant.DISPLAYUSAGE)) 
		{
			intent = new Intent(this,ListShowImageActivity.class);
			putIntentExtras(typeid, list.get(position).getChid());
			startActivity(intent);
		}else if (typeid.equals("10")) 
		{
			intent = new Intent(this, ListShowImageActivity.class);
			putIntentExtras(typeid, list.get(position).getChid());
			startActivity(intent);
		}
	}
	private void typeBlog(int position)
	{
		// The shared title becomes the tapped row's title for the blog screen.
		AdvDataShare.title = list.get(position).getTitle();
		String FatherId = list.get(position).getChid();
		Intent intentnews = new Intent(this,BlogListActivity.class);
		intentnews.putExtra("position", position);
		intentnews.putExtra("FatherId", FatherId);
		startActivity(intentnews);
	}
	/**
	 * position here is the inherited field read in onCreate, not the clicked row's index, since
	 * typeCompany does not pass it.
	 */
	private void putIntentExtras(String typeid, String FatherId) 
	{
		intent.putExtra("type", AdvDataShare.infoType);
		intent.putExtra("typeId", typeid);
		intent.putExtra("position", position);
		intent.putExtra("FatherId", FatherId);
	}
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.title_back_img: // 返回键，关闭当前Activity
			finish();
			break;
		default:
			break;
		}
	}
}
