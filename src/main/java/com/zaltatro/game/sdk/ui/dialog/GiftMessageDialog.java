/*
 * Shows a gift code with a button that copies it to the clipboard and a bottom text that closes
 * the dialog. Views are built in onCreate, which runs when the dialog is first shown, so the code
 * is kept in a field until then.
 */
package com.zaltatro.game.sdk.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.game.sdk.utils.ResourceUtils;

/**
 * 礼包弹出对话框
 * 
 */
@SuppressLint("NewApi")
public class GiftMessageDialog extends Dialog {

	String code;
	TextView codeText;
	Button copyButton;
	TextView bottomText;

	public GiftMessageDialog(Context context, String code) {
		super(context, ResourceUtils.getStyleId(context, "kg_KYTheme_Widget_Dialog"));
		this.code = code;
	}

	@SuppressWarnings("deprecation")
	public void copyToClipboard(String text, Context context) {
		ClipboardManager clipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// Leading and trailing spaces are trimmed before copying.
		clipboard.setText(text.trim());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Touching outside does not close it; the bottom text is the on-screen way out.
		setCanceledOnTouchOutside(false);
		this.setContentView(ResourceUtils.getLayoutId(getContext(),
				"kg_layout_gift_message_dialog"));
		codeText = (TextView) this.findViewById(ResourceUtils.getId(getContext(),
				"kg_gift_dialog_tv_code"));
		bottomText = (TextView) this.findViewById(ResourceUtils.getId(getContext(),
				"kg_gift_dialog_bottom_tv"));
		copyButton = (Button) this.findViewById(ResourceUtils.getId(getContext(),
				"kg_gift_dialog_button_copy"));
		// With a null or empty code, the layout's own text stays in place.
		if (!TextUtils.isEmpty(code)) {
			codeText.setText(code);
		}
		copyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Copies what the view shows rather than the field, which matters when the code
				// was empty.
				GiftMessageDialog.this.copyToClipboard(
						codeText.getText().toString(), getContext());
				Toast.makeText(getContext(), "复制成功", Toast.LENGTH_SHORT).show();
			}
		});
		bottomText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GiftMessageDialog.this.dismiss();
			}
		});
	}
}
