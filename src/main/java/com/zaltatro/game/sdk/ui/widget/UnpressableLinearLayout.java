/*
 * A LinearLayout whose setPressed has an empty body, so calls through it never change its pressed
 * state or pass it to children.
 */
package com.zaltatro.game.sdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class UnpressableLinearLayout extends LinearLayout {
	public UnpressableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public UnpressableLinearLayout(Context context) {
		super(context);
	}
	
	@Override
	public void setPressed(boolean pressed) {
		// do not set
	}
}
