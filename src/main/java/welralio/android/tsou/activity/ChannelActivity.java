/*
 * Shows one page of the home channel grid and fills each cell's logo and, optionally, its title.
 * The grid has six or eight cells, as Constants.PAGECOUNT selects. The page index and the number
 * of cells on it come from the Intent. networkLoadData submits one ImageTask per cell. That task
 * fetches the logo through DataCacheManager and stores it in the shared
 * MainHomeActivity.bitmapList at the channel's global index, page * PAGECOUNT + slot. The callback
 * then posts a per-slot message, and mHandler reads the bitmap and the AdvDataShare.channelBean
 * title back from that same index. Clicks map a cell to the same global index and hand it to Skip.
 */
package welralio.android.tsou.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.datacache.BitmapCacheListener;
import norvilia.android.tsou.datacache.DataCacheManager;
import norvilia.android.tsou.task.Task;
import norvilia.android.tsou.tuils.DensityUtil;
import norvilia.android.tsou.tuils.Utils;

import tiansou.protocol.constant.Constants;
import tiansou.protocol.constant.EffectConstant;

public class ChannelActivity extends ManagersActivity implements
		View.OnClickListener {
	private TextView textView_one;
	private TextView textView_two;
	private TextView textView_three;
	private TextView textView_four;
	private TextView textView_five;
	private TextView textView_six;
	private TextView textView_seven;
	private TextView textView_eight;
	private ImageView image_one;
	private ImageView image_two;
	private ImageView image_three;
	private ImageView image_four;
	private ImageView image_five;
	private ImageView image_six;
	private ImageView image_seven;
	private ImageView image_eight;
	private ArrayList<ImageView> imageList;
	/**
	 * Page of channels shown here; page 0 covers global indices 0 to PAGECOUNT-1, page 1 starts at
	 * PAGECOUNT, and so on.
	 */
	private int page;
	/**
	 * Number of cells loaded on this page, which may be fewer than PAGECOUNT; networkLoadData
	 * starts one ImageTask per cell.
	 */
	private int pagecount;
	/**
	 * One message code per slot, from 257 for slot 0 up to 264 for slot 7; the image callback
	 * picks one by slot and mHandler switches on it.
	 */
	public final int IMAGE_ONE_END = 257;
	public final int IMAGE_TWO_END = 258;
	public final int IMAGE_THREE_END = 259;
	public final int IMAGE_FOUR_END = 260;
	public final int IMAGE_FIVE_END = 261;
	public final int IMAGE_SIX_END = 262;
	public final int IMAGE_SEVEN_END = 263;
	public final int IMAGE_EIGHT_END = 264;
	LinearLayout Information_one, Information_null, Information_two;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only 8 and 6 choose a layout; for any other value no content view is set here.
		if (Constants.PAGECOUNT == 8) {
			setContentView(R.layout.main2);
		} else if (Constants.PAGECOUNT == 6) {
			setContentView(R.layout.main1);
		}
		initGeneral(this);
		DensityUtil.initInstance(this);// 转换工具类实例化
		Intent intent = getIntent();
		page = intent.getExtras().getInt("page");
		// Read without a null check on getExtras(), so the starting Intent must carry "page" and
		// "pagecount".
		pagecount = intent.getExtras().getInt("pagecount");
		initView();
		networkLoadData();

	}

	private void initView() {
		Information_one = (LinearLayout) findViewById(R.id.Information_one);
		Information_null = (LinearLayout) findViewById(R.id.Information_null);
		Information_two = (LinearLayout) findViewById(R.id.Information_two);
		image_one = (ImageView) findViewById(R.id.image_one);
		image_one.setOnClickListener(this);
		image_two = (ImageView) findViewById(R.id.image_two);
		image_two.setOnClickListener(this);
		image_three = (ImageView) findViewById(R.id.image_three);
		image_three.setOnClickListener(this);
		image_four = (ImageView) findViewById(R.id.image_four);
		image_four.setOnClickListener(this);
		image_five = (ImageView) findViewById(R.id.image_five);
		image_five.setOnClickListener(this);
		image_six = (ImageView) findViewById(R.id.image_six);
		image_six.setOnClickListener(this);

		textView_one = (TextView) findViewById(R.id.textView_one);
		textView_two = (TextView) findViewById(R.id.textView_two);
		textView_three = (TextView) findViewById(R.id.textView_three);
		textView_four = (TextView) findViewById(R.id.textView_four);
		textView_five = (TextView) findViewById(R.id.textView_five);
		textView_six = (TextView) findViewById(R.id.textView_six);
		// Cells seven and eight exist only in the eight-cell layout; with six cells these fields
		// stay null, and their message codes are never sent because num % 6 is at most 5.
		if (Constants.PAGECOUNT == 8) {
			image_seven = (ImageView) findViewById(R.id.image_seven);
			image_seven.setOnClickListener(this);
			image_eight = (ImageView) findViewById(R.id.image_eight);
			image_eight.setOnClickListener(this);
			textView_seven = (TextView) findViewById(R.id.textView_seven);
			textView_eight = (TextView) findViewById(R.id.textView_eight);
		}

		imageList = new ArrayList<ImageView>();
		imageList.add(image_one);
		imageList.add(image_two);
		imageList.add(image_three);
		imageList.add(image_four);
		imageList.add(image_five);
		imageList.add(image_six);
		if (Constants.PAGECOUNT == 8) {
			imageList.add(image_seven);
			imageList.add(image_eight);
		}

	}

	private void networkLoadData() {
		for (int i = 0; i < pagecount; i++) {
			// Global channel index, e.g. page 2, PAGECOUNT 8 and i 3 give 19; channelBean must
			// hold an entry there. The task itself gets only the slot i and converts it later.
			int number = page * Constants.PAGECOUNT + i;
			mTaskManager.submit(new ImageTask(Task.TASK_PRIORITY_HIGH, i,
					AdvDataShare.channelBean.get(number).getLogo()));
		}

	}

	@Override
	public void onClick(View v) {
		// Without a network connection a click opens nothing and only shows the toast.
		if (Utils.isConnect(this)) {
			switch (v.getId()) {
			case R.id.image_one:
				openChannel(0);
				break;
			case R.id.image_two:
				openChannel(1);
				break;
			case R.id.image_three:
				openChannel(2);
				break;
			case R.id.image_four:
				openChannel(3);

				break;
			case R.id.image_five:
				openChannel(4);

				break;
			case R.id.image_six:
				openChannel(5);
				break;
			case R.id.image_seven:
				openChannel(6);
				break;
			case R.id.image_eight:
				openChannel(7);

				break;
			}
		} else {
			mToastShow.show();
		}

	}

	private void openChannel(int currentNum) {
		// Same global index networkLoadData used for this cell's logo, e.g. page 1 with six cells
		// and slot 4 gives 10.
		int position = page * Constants.PAGECOUNT + currentNum;
		Skip.getInstance(this).skipActivity(position);
	}

	class ImageTask extends Task {
		String image_url;

		/**
		 * Holds the slot on this page until doTask replaces it with the global index.
		 */
		int num;

		public ImageTask(int priority, int num, String image_url) {
			super(priority);
			this.num = num;
			this.image_url = image_url;
		}

		@Override
		protected void doTask() {
			// Rewrites num in place from slot to global index, so each ImageTask must run doTask
			// only once; a second run would add the page offset again.
			num = page * Constants.PAGECOUNT + num;
			DataCacheManager.getInstance().getBitmap(image_url,
					new BitmapCacheListener() {

						@Override
						public void onFinish(String key, Bitmap b) {
							// The bitmap is put at its global index, the list grown up to it first,
							// so neither a short list nor the order of arrival moves other bitmaps.
							while (MainHomeActivity.bitmapList.size() <= num) {
								MainHomeActivity.bitmapList.add(null);
							}
							MainHomeActivity.bitmapList.set(num, b);
							// The slot is num % PAGECOUNT: with eight cells, 19 % 8 = 3 sends
							// IMAGE_FOUR_END.
							if (num % Constants.PAGECOUNT == 0) {
								mHandler.sendEmptyMessage(IMAGE_ONE_END);
							} else if (num % Constants.PAGECOUNT == 1) {
								mHandler.sendEmptyMessage(IMAGE_TWO_END);
							} else if (num % Constants.PAGECOUNT == 2) {
								mHandler.sendEmptyMessage(IMAGE_THREE_END);
							} else if (num % Constants.PAGECOUNT == 3) {
								mHandler.sendEmptyMessage(IMAGE_FOUR_END);
							} else if (num % Constants.PAGECOUNT == 4) {
								mHandler.sendEmptyMessage(IMAGE_FIVE_END);
							} else if (num % Constants.PAGECOUNT == 5) {
								mHandler.sendEmptyMessage(IMAGE_SIX_END);
							} else if (num % Constants.PAGECOUNT == 6) {
								mHandler.sendEmptyMessage(IMAGE_SEVEN_END);
							} else if (num % Constants.PAGECOUNT == 7) {
								mHandler.sendEmptyMessage(IMAGE_EIGHT_END);
							}
						}
					});
		}

	}

	/**
	 * Created as a field on the main thread, so the cell views are updated there whichever thread
	 * the cache callback ran on.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// num is the first global index on this page. Each case reads bitmapList and
			// channelBean at num plus its slot, which assumes each bitmap sits at its global
			// index.
			int num = page * Constants.PAGECOUNT;
			switch (msg.what) {
			case IMAGE_ONE_END:
				image_one.setImageBitmap(MainHomeActivity.bitmapList.get(num));
				// Titles are written only when EffectConstant.ISHOMEIMAGEUPTEXT is set; otherwise
				// the text views keep what the layout gave them.
				if (EffectConstant.ISHOMEIMAGEUPTEXT) {
					textView_one.setText(AdvDataShare.channelBean.get(num)
							.getTitle());

				}
				break;
			case IMAGE_TWO_END:
				image_two
						.setImageBitmap(MainHomeActivity.bitmapList.get(num + 1));
				if (EffectConstant.ISHOMEIMAGEUPTEXT) {
					textView_two.setText(AdvDataShare.channelBean.get(num + 1)
							.getTitle());
				}
				break;
			case IMAGE_THREE_END:
				image_three
						.setImageBitmap(MainHomeActivity.bitmapList.get(num + 2));
				if (EffectConstant.ISHOMEIMAGEUPTEXT) {
					textView_three.setText(AdvDataShare.channelBean.get(
							num + 2).getTitle());

				}
				break;
			case IMAGE_FOUR_END:
				image_four
						.setImageBitmap(MainHomeActivity.bitmapList.get(num + 3));
				if (EffectConstant.ISHOMEIMAGEUPTEXT) {
					textView_four.setText(AdvDataShare.channelBean.get(
							num + 3).getTitle());

				}
				break;
			case IMAGE_FIVE_END:
				image_five
						.setImageBitmap(MainHomeActivity.bitmapList.get(num + 4));
				if (EffectConstant.ISHOMEIMAGEUPTEXT) {
					textView_five.setText(AdvDataShare.channelBean.get(
							num + 4).getTitle());
				}
				break;
			case IMAGE_SIX_END:
				image_six
						.setImageBitmap(MainHomeActivity.bitmapList.get(num + 5));
				if (EffectConstant.ISHOMEIMAGEUPTEXT) {
					textView_six.setText(AdvDataShare.channelBean.get(
							num + 5).getTitle());

				}
				break;
			case IMAGE_SEVEN_END:
				image_seven
						.setImageBitmap(MainHomeActivity.bitmapList.get(num + 6));
				if (EffectConstant.ISHOMEIMAGEUPTEXT) {
					textView_seven.setText(AdvDataShare.channelBean.get(
							num + 6).getTitle());
				}
				break;
			case IMAGE_EIGHT_END:
				image_eight
						.setImageBitmap(MainHomeActivity.bitmapList.get(num + 7));
				if (EffectConstant.ISHOMEIMAGEUPTEXT) {
					textView_eight.setText(AdvDataShare.channelBean.get(
							num + 7).getTitle());
				}
				break;
			}

		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
