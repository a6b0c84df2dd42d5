/*
 * Stacks a full-size loading view and at most one custom view in a frame. show(state) makes the
 * whole layout visible and picks which child shows.
 */
package com.zaltatro.game.sdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Cover over a list or a page: state 1 shows the loading view, state 3 the custom view (an empty
 * or retry view set by the screen).
 */
public class TipsLayout extends FrameLayout {

	private LoadingView loadingView;

	private View customView;

	public TipsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadingView = new LoadingView(context);
		addView(loadingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setLoadingText(String text) {
		loadingView.setText(text);
	}

	public void setLoadingViewBackground(int resId) {
		loadingView.setBackgroundResource(resId);
	}

	public void setCustomView(View view) {
		// The old custom view is removed first, so only one is ever stacked over the loading view.
		if (customView != null) {
			removeView(customView);
		}
		customView = view;
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void show(int state) {
		setVisibility(View.VISIBLE);
		// Any state other than 1 and 3, such as 2, hides both children while the layout itself
		// stays visible.
		loadingView.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
		// Before setCustomView has been called, state 3 shows nothing.
		if (customView != null) {
			customView.setVisibility(state == 3 ? View.VISIBLE : View.GONE);
		}
	}
}
