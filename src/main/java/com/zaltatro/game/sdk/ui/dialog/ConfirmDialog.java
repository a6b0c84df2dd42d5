/*
 * Confirmation dialog with a title, a message, a close icon and an OK/Cancel button row, built
 * from a fixed layout in its constructor. Setting the content triggers onContentChanged, which
 * binds the views, makes close and Cancel dismiss, and puts default labels on both buttons; every
 * setter relies on those bindings. Its own button fields shadow those in BaseDialog2, so the
 * overridden setters act on the views found here.
 */
package com.zaltatro.game.sdk.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.game.sdk.utils.ResourceUtils;

public class ConfirmDialog extends BaseDialog2 {
	protected Activity activity;
	private Button okButton;
	private Button cancelButton;
	private ImageView closeIcon;
	private TextView messageText;
	private TextView titleText;
	private View line;
	private View buttonDivider;
	private LinearLayout buttonLayout;
	private View.OnClickListener closeListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ConfirmDialog.this.dismiss();
		}
	};
	
	private View.OnClickListener cancelListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ConfirmDialog.this.dismiss();
		}
	};
	

	public ConfirmDialog(Activity activity, int theme) {
		super(activity, theme);
		// Requesting the feature again has no extra effect, and it must precede setContentView in
		// initLayout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		// activity must be assigned before initLayout, because onContentChanged resolves every id
		// through it.
		this.activity = activity;
		initLayout();
	}
	
	public ConfirmDialog(Activity activity) {
		this(activity,0);
	}

	private void initLayout() {
		setContentView(ResourceUtils.getLayoutId(activity, "kg_confirm_dialog"));

	}

	/**
	 * Hides every piece of the button row but keeps the title, message and close icon, leaving a
	 * message-only dialog.
	 */
	public void hideAll(){
		line.setVisibility(View.GONE);
		cancelButton.setVisibility(View.GONE);
		okButton.setVisibility(View.GONE);
		buttonDivider.setVisibility(View.GONE);
	}
	
	public void setCloseVisibility(int visibility){
		this.closeIcon.setVisibility(visibility);
	}
	
	@Override
	public void setOkListener(View.OnClickListener listener){
		this.okButton.setOnClickListener(listener);
	}
	
	public void setTitle(String title){
		titleText.setText(title);
	}
	
	public void setTitleVisibility(int visibility){
		titleText.setVisibility(visibility);
	}
	
	/**
	 * The divider follows the Cancel button, so a lone OK button has no separator beside it.
	 */
	public void setCancelVisibility(int visibility){
		cancelButton.setVisibility(visibility);
		buttonDivider.setVisibility(visibility);
	}
	
	@Override
	public void setCancelListener(View.OnClickListener listener){
		this.cancelButton.setOnClickListener(listener);
	}
	
	@Override
	public void setCancelText(String text){
		cancelButton.setText(text);
	}
	
	@Override
	public void setOkText(String text){
		okButton.setText(text);
	}
	
	/**
	 * The int is a string resource id, not a number to display.
	 */
	public void setMessageText(int message){
		messageText.setText(message);
	}
	
	public void setMessageGravity(int gravity){
		messageText.setGravity(gravity);
	}
	
	public void setMessageText(String message){
		messageText.setText(message);
	}
	
	public void setOkBackground(int resId){
		okButton.setBackgroundResource(resId);
	}
	
	/**
	 * Converts dp to pixels for the left padding only and sets the other sides to 0. For example,
	 * 10dp at density 3.0 gives 30px.
	 */
	public void setMessagePadding(int dp){
		messageText.setPadding((int)(dp * context.getResources().getDisplayMetrics().density), 0, 0, 0);
	}
	
	/**
	 * Height is in pixels. kg_dialog_layout is not checked during lookup, so the layout must
	 * contain it.
	 */
	public void setLayoutHeight(int height){
		ViewGroup.LayoutParams params = buttonLayout.getLayoutParams();
		params.height = height;
		buttonLayout.setLayoutParams(params);
	}
	
	@Override
	public void onContentChanged() {
		super.onContentChanged();
		buttonLayout = (LinearLayout) findViewById(ResourceUtils.getId(activity, "kg_dialog_layout"));
		okButton = (Button) findViewById(ResourceUtils.getId(activity, "kg_common_dialog_btn_ok"));
		if (okButton == null)
			throw new RuntimeException(
					"Your content must have a ImageButton whose id attribute is 'R.id.kg_common_dialog_btn_ok'");
		cancelButton = (Button) findViewById(ResourceUtils.getId(activity, "kg_common_dialog_btn_cancel"));
		if (cancelButton == null)
			throw new RuntimeException(
					"Your content must have a ImageButton whose id attribute is 'R.id.kg_common_dialog_btn_cancel'");
		closeIcon = (ImageView) findViewById(ResourceUtils.getId(activity, "kg_iv_close"));
		if (closeIcon == null)
			throw new RuntimeException(
					"Your content must have a ImageView whose id attribute is 'R.id.kg_iv_close'");
		closeIcon.setOnClickListener(closeListener);
		cancelButton.setOnClickListener(cancelListener);
		messageText = (TextView) findViewById(ResourceUtils.getId(activity, "kg_dialog_message_tv"));
		titleText = (TextView) findViewById(ResourceUtils.getId(activity, "kg_tv_dialog_title"));
		line = findViewById(ResourceUtils.getId(activity, "kg_dialog_line"));
		buttonDivider = findViewById(ResourceUtils.getId(activity, "kg_dialog_btn_diver"));
		// These defaults are written on every content change, so custom labels must be set after
		// the content view.
		setOkText("确定");
		setCancelText("取消");
	}
}
