/*
 * A ViewPager that lets any ViewPager nested inside it handle horizontal drags, so the inner pager
 * scrolls instead of the outer one changing page.
 */
package com.zaltatro.game.sdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import android.support.v4.view.ViewPager;

public class ParentViewPager extends ViewPager {
	
	public ParentViewPager(Context context) {
		super(context);
	}
	
	public ParentViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	 @Override
	 protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
	        // Let nested ViewPagers take the scroll
	        if ( v != this && v instanceof ViewPager) {
	            // Returning true for any direction or position makes the outer pager treat the
	            // inner pager as scrollable and leave the drag to it.
	            return true;
	        }
	        return super.canScroll(v, checkV, dx, x, y);
	    }

}
