package tiansou.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import norvilia.android.tsou.datacache.BitmapCacheListener;
import norvilia.android.tsou.listener.ImageViewListener;

/**
 * An image in a grid or list cell: a click reports the item position set by the adapter, and a
 * loaded bitmap is shown on the UI thread.
 */
public class OnClickImageView extends ImageView implements BitmapCacheListener {
	private int mPosition;
	private ImageViewListener mListener;
	private final View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mListener.onClickImageView(mPosition);
		}
	};

	public OnClickImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPosition(int position) {
		mPosition = position;
	}

	/**
	 * Only views given a listener take clicks; the others leave them to the list's item click.
	 */
	public void setInteractiveClickListener(ImageViewListener listener) {
		mListener = listener;
		setOnClickListener(mClickListener);
	}

	@Override
	public void onFinish(String key, final Bitmap bitmap) {
		post(new Runnable() {
			@Override
			public void run() {
				setImageBitmap(bitmap);
			}
		});
	}
}
