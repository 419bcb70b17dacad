package norvilia.android.tsou.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import welralio.android.tsou.activity.R;

/**
 * A ListView with a "load more" footer and no header, so item positions are data indexes.
 * Tapping the footer, or stopping a scroll with the footer in view, calls onLoadMore once;
 * the footer leaves the loading state when the next page is set with setAdapter.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	// The end-of-data and error replies never touch the list, so loading also ends after this.
	private static final int LOAD_TIMEOUT = 5000;

	private IXListViewListener mListViewListener;
	private View mFooterContent;
	private View mFooterProgressBar;
	private View mFooterHintView;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;

	private final Runnable mStopLoadMore = new Runnable() {
		@Override
		public void run() {
			stopLoadMore();
		}
	};

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View footerView = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		mFooterContent = footerView.findViewById(R.id.xlistview_footer_content);
		mFooterProgressBar = footerView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHintView = footerView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterContent.setVisibility(View.GONE);
		mFooterContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Not selectable, so the footer never reaches onItemClick.
		addFooterView(footerView, null, false);
		super.setOnScrollListener(this);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		stopLoadMore();
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading || mListViewListener == null) {
			return;
		}
		mPullLoading = true;
		mFooterHintView.setVisibility(View.INVISIBLE);
		mFooterProgressBar.setVisibility(View.VISIBLE);
		postDelayed(mStopLoadMore, LOAD_TIMEOUT);
		mListViewListener.onLoadMore();
	}

	private void stopLoadMore() {
		removeCallbacks(mStopLoadMore);
		mPullLoading = false;
		mFooterProgressBar.setVisibility(View.INVISIBLE);
		mFooterHintView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public interface IXListViewListener {
		public void onLoadMore();
	}
}
