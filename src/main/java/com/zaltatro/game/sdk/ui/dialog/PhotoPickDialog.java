/*
 * A full-width sheet anchored to the bottom of the screen, offering take-photo, album and cancel,
 * which can be dismissed by touching outside it. Each entry's click is passed to a listener
 * supplied later through a setter. If no listener is set, the click does nothing, and the dialog
 * never dismisses itself from any of the three entries.
 */
package com.zaltatro.game.sdk.ui.dialog;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaltatro.framework.base.BaseDialog;
import com.zaltatro.game.sdk.utils.ResourceUtils;

public class PhotoPickDialog extends BaseDialog {
	private TextView takePhotoView, albumView, cancelView; 
	
	private View.OnClickListener takePhotoListener;
	private View.OnClickListener albumListener;
	private View.OnClickListener cancelListener;

	public PhotoPickDialog(Activity activity) {
		this(activity, ResourceUtils.getStyleId(activity, "kg_KYTheme_Widget_Dialog"));
	}

	public PhotoPickDialog(Activity activity, int theme) {
		super(activity, theme);
		setCanceledOnTouchOutside(true);
		setContentView(ResourceUtils.getLayoutId(activity, "kg_dialog_modify_user_photo"));
		// The width is taken from the activity's display metrics so the sheet spans the screen in
		// pixels; the height wraps the content.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		lp.width = metrics.widthPixels;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = android.view.Gravity.BOTTOM;
		getWindow().setAttributes(lp);
		// bindViews runs after setContentView so the lookups can find the inflated views.
		bindViews();
	}
	
	private void bindViews() {
		takePhotoView = (TextView) findViewById(ResourceUtils.getViewId(getContext(), "kg_tv_take_photo"));
		albumView = (TextView) findViewById(ResourceUtils.getViewId(getContext(), "kg_tv_album"));
		cancelView = (TextView) findViewById(ResourceUtils.getViewId(getContext(), "kg_tv_cancel"));

		// Each wrapper reads its listener field when clicked, so a listener can be set or replaced
		// any time after construction.
		takePhotoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (takePhotoListener != null) {
					takePhotoListener.onClick(v);
				}
			}
		});
		albumView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (albumListener != null) {
					albumListener.onClick(v);
				}
			}
		});
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cancelListener != null) {
					cancelListener.onClick(v);
				}
			}
		});
	}
	
	public void setTakePhotoListener(View.OnClickListener listener) {
		takePhotoListener = listener;
	}

	public void setCancelListener(View.OnClickListener listener) {
		cancelListener = listener;
	}
	
	public void setAlbumListener(View.OnClickListener listener) {
		albumListener = listener;
	}
}
