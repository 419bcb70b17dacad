/*
 * Callback told the position of the image view that was clicked.
 */
package norvilia.android.tsou.listener;

public interface ImageViewListener {
	void onClickImageView(int position);
}
