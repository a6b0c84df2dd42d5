/*
 * A RelativeLayout whose setPressed has an empty body, so calls through it never change its
 * pressed state. Each constructor forwards to the three-argument superclass constructor, with
 * defStyle 0 when none is given.
 */
package com.zaltatro.game.sdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 不会进入按下状态的RelativeLayout
 *
 */
public class UnpressableRelativeLayout extends RelativeLayout {
	
	public UnpressableRelativeLayout(Context context) {
		super(context, null, 0);
	}
	
	public UnpressableRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}
	

	public UnpressableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Skipping super also skips the drawable state refresh and the pressed dispatch that
	 * View.setPressed performs.
	 */
	@Override
	public void setPressed(boolean pressed) {
		// do not set
	}
}
