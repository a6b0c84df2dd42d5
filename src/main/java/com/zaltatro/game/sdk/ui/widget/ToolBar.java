package com.zaltatro.game.sdk.ui.widget;

/**
 * The floating toolbar that owns a ToolBarCustomView panel: it hides the panel after a tap and
 * refreshes the red points when one is read.
 */
public class ToolBar {

	private final ToolBarCustomView customView;

	public ToolBar(ToolBarCustomView customView) {
		this.customView = customView;
		customView.setToolBar(this);
	}

	public void setCustomViewVisibility(int visibility, boolean animate) {
		customView.setVisibility(visibility);
	}

	public void updateIndicatorBg() {
		customView.updateUsercenterIndicatorBg();
	}
}
