/*
 * Builds a centered dialog from a shared frame layout with a title bar, close icon and OK/Cancel
 * buttons, and places the view returned by createContentView between the title bar and the bottom
 * bar. All of this happens in the constructor, in this order: inflate the frame, look up its
 * views, route their clicks to onClick, insert the subclass content, set the frame as the dialog
 * content, then size the window from the screen's shorter side. onClick reports OK or Cancel
 * through DialogButtonListener before dismissing. show does nothing once the owning activity is
 * finishing.
 */
package com.zaltatro.game.sdk.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.game.sdk.utils.ResourceUtils;

public abstract class AbstractCenterDialog extends BaseDialog2 implements View.OnClickListener {

	/**
	 * Called from this class's constructor, before the subclass constructor body and its field
	 * initializers run. Any subclass field assigned here must have no initializer, or that
	 * initializer will overwrite it afterwards.
	 */
	protected abstract View createContentView();

	private TextView titleText;
	private ImageView closeImage;
	private Button okButton;
	private Button cancelButton;

	private View contentView;
	private View divider;
	private Activity activity;
	public AbstractCenterDialog(Activity activity) {
		super(activity, ResourceUtils
				.getStyleId(activity, "kg_user_center_dialog_button"));
		this.activity = activity;
		RelativeLayout relativeLayout = (RelativeLayout) activity
				.getLayoutInflater().inflate(
						ResourceUtils.getLayoutId(activity, "kg_common_dialog"),
						null);
		titleText = (TextView) relativeLayout.findViewById(ResourceUtils.getId(
				activity, "kg_common_dialog_title_text"));

		okButton = (Button) relativeLayout.findViewById(ResourceUtils.getId(
				activity, "kg_common_dialog_btn_ok"));
		cancelButton = (Button) relativeLayout.findViewById(ResourceUtils.getId(
				activity, "kg_common_dialog_btn_cancel"));
		divider = relativeLayout.findViewById(ResourceUtils.getId(activity,
				"kg_common_dialog_btn_divider"));
		closeImage = (ImageView) relativeLayout.findViewById(ResourceUtils.getId(
				activity, "kg_common_dialog_close_img"));
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		closeImage.setOnClickListener(this);
		// Fill in both directions, but the BELOW and ABOVE rules limit the content height to the
		// space between the title bar and the bottom bar.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		params.addRule(RelativeLayout.BELOW, ResourceUtils.getId(activity,
				"kg_common_diaog_title_bar"));
		params.addRule(RelativeLayout.ABOVE, ResourceUtils.getId(activity,
				"kg_common_dialog_bottom_bar"));
		contentView = createContentView();
		relativeLayout.addView(contentView, params);
		// Setting the content also runs BaseDialog2.onContentChanged, which throws unless this
		// layout contains the OK and Cancel button ids.
		setContentView(relativeLayout);
		
		Window dialogWindow = getWindow();
		windowParams = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		this.activity.getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		int screenWidth = displayMetrics.widthPixels;
		int screenHeight = displayMetrics.heightPixels;
		// Size comes from the shorter side, so the dialog looks the same in either orientation.
		// For example, 1080x1920 and 1920x1080 both give 972 wide and (int)(972 * 0.64) = 622
		// tall. A square screen takes the else branch and gets the same result.
		if (screenWidth < screenHeight) {
			windowParams.width = (int) (screenWidth * 0.9);
			windowParams.height = (int) (windowParams.width * 0.64);
		} else {
			windowParams.width = (int) (screenHeight * 0.9);
			windowParams.height = (int) (windowParams.width * 0.64);
		}
		dialogWindow.setAttributes(windowParams);
	}

	public void setTitleGravity(int gravity) {
		titleText.setGravity(gravity);
	}

	public void setTitle(String title) {
		titleText.setText(title);
	}

	public void setCloseVisible(boolean flag) {
		closeImage.setVisibility(flag ? View.VISIBLE : View.GONE);
	}

	public void setOkText2(String okText) {
		okButton.setText(okText);
	}
	
	public Activity getActivity(){
		return this.activity;
	}
	

	public void setCancelText2(String cancelText) {
		cancelButton.setText(cancelText);
	}

	private WindowManager.LayoutParams windowParams;

	@Override
	public LayoutInflater getLayoutInflater() {
		return ((LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE));
	}

	private DialogButtonListener listener;

	public interface DialogButtonListener {
		void onOk();

		void onCancel();
	}

	@Override
	public void onClick(View v) {
		// Ids are resolved by name on each click. OK and Cancel notify the listener if one is set
		// and then dismiss; the close icon only dismisses.
		int btnId = v.getId();
		if (btnId == ResourceUtils.getId(activity, "kg_common_dialog_btn_ok")) {
			if (listener != null) {
				listener.onOk();
			}
			dismiss();
		} else if (btnId == ResourceUtils.getId(activity, "kg_common_dialog_btn_cancel")) {
			if (listener != null) {
				listener.onCancel();
			}
			dismiss();
		} else if (btnId == ResourceUtils.getId(activity, "kg_common_dialog_close_img")) {
			dismiss();
		}

	}

	@Override
	public void show() {
		// Showing is skipped silently when the activity is finishing, so callers can't assume the
		// dialog is visible after this call.
		if(getActivity() != null){
			if(!getActivity().isFinishing()){
				super.show();
			}
		}
		
	}

};
