/*
 * A GridView for use inside a scrolling parent: it measures itself at full content height, so all
 * rows are laid out instead of scrolling inside the grid.
 */
package com.zaltatro.game.sdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class InnerGridView extends GridView {

	public InnerGridView(Context context)
	{
		super(context,null,0);
	}
	public InnerGridView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public InnerGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec)
	{
		// A very large AT_MOST height lets the grid measure tall enough for all its rows, so an
		// enclosing scroll view does the scrolling instead of the grid.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0x1FFFFFFF,MeasureSpec.AT_MOST));
	}
}
