/*
 * A CommonDialog set up as a one-button notice with no title bar and its message in the fourth
 * text slot. After content is set, it fixes the button label and hides the change-account, cancel
 * and second-message areas while showing the scroll area.
 */
package com.zaltatro.game.sdk.ui.dialog;

import android.content.Context;
import android.view.Window;

public class HintDialog extends CommonDialog{
	
	private Context context;
	
	public HintDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * 设置消息区域大小，以像素单位计量，外部使用时请先转换
	 * @param width 宽度
	 * @param height 高度
	 */
	public void setSize(int width, int height){
		setMessageSize(width, height);
	}
	
	/**
	 * 设置该Dialog的内容
	 * @param message 内容文本
	 */
	public void setMessage(String message){
		setMessageFourText(message);
	}
	
	@Override
	public void onContentChanged() {
		super.onContentChanged();
		this.setActivateText("我知道了");
		this.setChangeAccountVisible(false);
		this.setCancelVisible(false);
		this.setMessageTwoVisible(false);
		this.setScrollVisible(true);
	}
}
