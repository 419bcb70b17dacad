/*
 * A GridView that tells an elastic scroll container whether its content sits at the top or at the
 * bottom. It keeps its own copy of the column count.
 */
package com.torbelor.sliding.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class BshSOGridView extends GridView implements BshElasticView.IScrollOverable {

	private int mNumColumns = 1;
	
	public BshSOGridView(Context context) {
		super(context);
	}

	public BshSOGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BshSOGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void setNumColumns(int numColumns) {
		this.mNumColumns = numColumns;
		super.setNumColumns(mNumColumns);
	}
	
	/**
	 * True whenever the first adapter item is visible, even if that row is partly scrolled out,
	 * because no child offset is checked.
	 */
	@Override
	public boolean isScrollOnTop() {
		return getFirstVisiblePosition() == 0;
	}
	
	@Override
	public boolean isScrollOnBtm() {
		
		return getCount() - 1 == getLastVisiblePosition();
	}
}
