/*
 * Base dialog without a title bar that requires its content to contain an OK and a Cancel button,
 * and makes Cancel dismiss by default. The buttons are found in onContentChanged, so every setter
 * here works only after a content view has been set. Subclasses that override onContentChanged
 * call super first to get them.
 */
package com.zaltatro.game.sdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.zaltatro.game.sdk.utils.ResourceUtils;

public class BaseDialog2 extends Dialog {

	protected Context context;
	private Button cancelButton;
	private Button okButton;

	public BaseDialog2(Context context, int theme) {
		super(context, theme);
		this.context = context;
		// Must happen before any content is set, which is why it runs in the constructor.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(true);
	}
	
	public BaseDialog2(Context context) {
		// Theme 0 lets the platform pick its default dialog theme.
		this(context, 0);
	}
	

	public void setOkListener(View.OnClickListener listener) {
		okButton.setOnClickListener(listener);
	}
	
	public void setCancelListener(View.OnClickListener listener) {
		cancelButton.setOnClickListener(listener);
	}
	
	public void setCancelText(String text) {
		cancelButton.setText(text);
	}

	public void setOkVisible(boolean flag) {
		okButton.setVisibility(flag ? View.VISIBLE : View.GONE);
	}

	public void setOkText(String text) {
		okButton.setText(text);
	}

	public void setCancelVisible(boolean flag) {
		cancelButton.setVisibility(flag ? View.VISIBLE : View.GONE);
	}

	private View.OnClickListener dismissListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			BaseDialog2.this.dismiss();
		}
	};

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		okButton = (Button) findViewById(ResourceUtils.getId(context, "kg_common_dialog_btn_ok"));
		// A missing button aborts here with an exception rather than failing later in a setter.
		if (okButton == null) {
			throw new RuntimeException(
					"Your content must have a ImageButton whose id attribute is 'R.id.kg_common_dialog_btn_ok'");
		}
		cancelButton = (Button) findViewById(ResourceUtils.getId(context, "kg_common_dialog_btn_cancel"));
		if (cancelButton == null) {
			throw new RuntimeException(
					"Your content must have a ImageButton whose id attribute is 'R.id.kg_common_dialog_btn_cancel'");
		}
		// Callers can replace this with setCancelListener; the replacement does not dismiss unless
		// it does so itself.
		cancelButton.setOnClickListener(dismissListener);
	}
}
