package tiansou.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The banner image of the (unused) BananerItemAdapter rows; it needs nothing beyond ImageView.
 */
public class UpdateBgImageView extends ImageView {

	public UpdateBgImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
