/*
 * Centered dialog whose content is a single ad image, built on AbstractCenterDialog's frame, with
 * setters for the image source and its click handler.
 */
package com.zaltatro.game.sdk.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.zaltatro.game.sdk.utils.ResourceUtils;

public class ExitAdDialog extends AbstractCenterDialog {
	/**
	 * Has no initializer, so the value assigned in createContentView, which runs inside the super
	 * constructor, is kept.
	 */
	private ImageView adImage;

	public ExitAdDialog(Activity activity) {
		super(activity);
	}

	@Override
	protected View createContentView() {
		View adContentView = ((LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				ResourceUtils.getLayoutId(getContext(),
						"kg_single_exit_ad_dialog"), null);
		adImage = (ImageView) adContentView.findViewById(ResourceUtils.getId(
				getContext(), "kg_exit_dialog_ad_image"));
		return adContentView;
	}

	public void setAdBitmap(Bitmap adBitmap) {
		adImage.setImageBitmap(adBitmap);
	}
	
	public void setAdResource(int resId){
		adImage.setImageResource(resId);
	}
	
	
	/**
	 * 设置广告条图片点击监听器
	 */
	public void setAdClickListener(View.OnClickListener listener){
		// A null listener is ignored, so this cannot clear a handler that is already set.
		if(listener != null){
			adImage.setOnClickListener(listener);
		}
	}
}
