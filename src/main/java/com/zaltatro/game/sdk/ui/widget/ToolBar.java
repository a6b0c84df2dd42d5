/*
 * Lays out the tap icon and a ToolBarCustomView panel side by side in a LinearLayout, which is
 * horizontal unless set otherwise. The panel gets a reference to this toolbar. Panel visibility
 * goes only through setCustomViewVisibility, and updateIndicatorBg passes the red-point refresh to
 * the panel.
 */
package com.zaltatro.game.sdk.ui.widget;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltatro.game.sdk.utils.ResourceUtils;

/**
 * The floating toolbar: a small icon over the game activity, in that activity's own window, with
 * the ToolBarCustomView panel beside it, hidden until the icon is tapped. It hides the panel after a
 * tap on an entry and refreshes the red points when one is read.
 */
public class ToolBar extends LinearLayout implements View.OnClickListener {

	private final ToolBarCustomView customView;

	public ToolBar(Activity activity) {
		super(activity);
		ImageView icon = new ImageView(activity);
		icon.setImageResource(ResourceUtils.getDrawableId(activity, "kg_toolbar_icon"));
		icon.setContentDescription("工具栏");
		icon.setOnClickListener(this);
		addView(icon);
		customView = new ToolBarCustomView(activity);
		// Gives the panel this toolbar, so it can hide itself through setCustomViewVisibility.
		customView.setToolBar(this);
		customView.setViewStateByPlace(true);
		// The panel starts hidden, and the icon tap toggles it.
		customView.setVisibility(View.GONE);
		addView(customView);
	}

	/** A tap on the icon shows or hides the panel. */
	@Override
	public void onClick(View v) {
		setCustomViewVisibility(customView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE, false);
	}

	public void setCustomViewVisibility(int visibility, boolean animate) {
		customView.setVisibility(visibility);
	}

	public void updateIndicatorBg() {
		customView.updateUsercenterIndicatorBg();
	}
}
