/*
 * Creates a centered, non-cancelable, semi-transparent loading dialog with a spinning image, an
 * optional username and a change-account action. create() keeps the newest dialog in a static
 * field. The chained setters and the animation code look up views on that stored dialog rather
 * than on the object they are called on, so after a second create(), calls on an older dialog
 * affect the newer one.
 */
package com.zaltatro.game.sdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.game.sdk.utils.ResourceUtils;

/**
 * 
 * 登录界面 等待旋钮dialog
 */

public class LoadingDialog extends Dialog {
	private static LoadingDialog instance = null;

	public LoadingDialog(final Context context, int theme) {
		super(context, theme);
	}

	public static LoadingDialog create(Context context) {
		instance = new LoadingDialog(context, ResourceUtils.getStyleId(context,
				"kg_CustomProgressDialog"));
		instance.setContentView(ResourceUtils.getLayoutId(context,
				"kg_login_progress_dialog"));
		instance.getWindow().getAttributes().gravity = Gravity.CENTER;
		instance.setCancelable(false);
		instance.setCanceledOnTouchOutside(false);
		// 设置窗口的透明度
		Window dialogWindow = instance.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// 0.6 makes the whole dialog window 60% opaque, content included.
		lp.alpha = 0.6F;
		dialogWindow.setAttributes(lp);
		return instance;
	}

	
	
	public LoadingDialog setChangeAccountListener(final ChangeAccountListener listener) {
		// The view is used without a null check, so the layout must contain it. A null listener
		// leaves taps doing nothing.
		TextView changeAccountView = (TextView)instance.findViewById(ResourceUtils.getId(getContext(), "kg_tv_change_account"));
		changeAccountView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.clickChangeAccount();
				}
			}
		});
		return instance;
	}
	
	
	public LoadingDialog setUsername(String username) {
		TextView usernameTextView = (TextView)instance.findViewById(ResourceUtils.getId(getContext(), "kg_tv_username"));
		// A missing username view is tolerated, and the call still returns the dialog for
		// chaining.
		if(usernameTextView != null){
			usernameTextView.setText(username);
		}
		return instance;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs on every focus change, whether focus is gained or lost, and restarts the rotation
		// each time from a freshly loaded animation.
		if (instance != null) {
			ImageView imageView = (ImageView) instance
					.findViewById(ResourceUtils.getId(getContext(), "kg_iv_loading"));
			Animation operatingAnim = AnimationUtils.loadAnimation(getContext(),
					ResourceUtils.getAnimId(getContext(), "kg_login_loading"));
			imageView.startAnimation(operatingAnim);
		}
	}
	
	public interface ChangeAccountListener{
		public void clickChangeAccount();
	}
	
}
