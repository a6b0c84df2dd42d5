/*
 * Shows a password-recovery screen that offers customer-service contacts instead of an SMS code.
 * Hint, phone and QQ lines are filled from HTML string resources. Tapping the phone or QQ line
 * shows one of two confirm dialogs built once in initViews. The QQ dialog copies a number to the
 * clipboard, and the phone dialog opens the dialer.
 */
package com.zaltatro.game.sdk.ui.recharge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.game.sdk.base.BaseViewFragment;
import com.zaltatro.game.sdk.ui.dialog.ConfirmDialog;
import com.zaltatro.game.sdk.utils.ResourceUtils;
import com.zaltatro.game.sdk.utils.ToastUtils;

public class PasswordResetFragment extends BaseViewFragment {

	private TextView customPhoneText;
	private TextView customQqText;
	private TextView hintText;
	
	private Activity activity;
	
	/**
	 * Both dialogs are created once in initViews and reused for every tap.
	 */
	private ConfirmDialog qqDialog;
	private ConfirmDialog phoneDialog;
	
	public static PasswordResetFragment newInstance() {
		return new PasswordResetFragment();
	}
	
	private void initViews() {
		hintText = (TextView) findView(ResourceUtils.getId(activity, "kg_tv_account_hint"));
		customPhoneText = (TextView) findView(ResourceUtils.getId(activity, "kg_tv_custom_server_phone"));
		customQqText = (TextView) findView(ResourceUtils.getId(activity, "kg_tv_custom_server_qq"));
		hintText.setText(Html.fromHtml(getString(ResourceUtils.getStringId(activity, "kg_get_password_tips"))));
		customPhoneText.setText(Html.fromHtml(getString(ResourceUtils.getStringId(activity, "kg_custom_server_phone"))));
		customQqText.setText(Html.fromHtml(getString(ResourceUtils.getStringId(activity, "kg_custom_server_qq"))));
		qqDialog = createQqDialog();
		phoneDialog = createPhoneDialog();
		customPhoneText.setOnClickListener(clickListener);
		customQqText.setOnClickListener(clickListener);
	}
	
	/**
	 * The field initializer runs at construction, but activity is read only on click, after
	 * onCreate has set it. The tapped view's id is compared with ids looked up by resource name.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int resId = v.getId();
			if (resId == ResourceUtils.getId(activity, "kg_tv_custom_server_qq")) {
				qqDialog.show();
			} else if (resId == ResourceUtils.getId(activity, "kg_tv_custom_server_phone")) {
				phoneDialog.show();
			}
		}
	};
	
	/**
	 * The shown message and the copied number come from two separate string resources. OK
	 * dismisses the dialog first, then copies through the text ClipboardManager.
	 */
	private ConfirmDialog createQqDialog() {
		final ConfirmDialog dialog = new ConfirmDialog(activity);
		dialog.setTitle("提示");
		dialog.setMessageText(getString(ResourceUtils.getStringId(activity, "kg_custom_service_qq")));
		dialog.setMessageGravity(Gravity.CENTER);
		dialog.setOkText("复制QQ号");
		dialog.setOkListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				ClipboardManager cm = (ClipboardManager) activity
						.getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setText(getString(ResourceUtils.getStringId(activity, "kg_custom_service_qqnum")));
				ToastUtils.show("QQ号已复制");
			}
		});
		return dialog;
	}
	
	private ConfirmDialog createPhoneDialog() {
		final ConfirmDialog dialog = new ConfirmDialog(activity);
		// Read once here and captured by both the message text and the OK listener.
		final String phoneNumber = activity.getResources().getString(ResourceUtils.getStringId(activity, "kg_custom_service_phone"));
		dialog.setTitle("提示");
		dialog.setMessageText("7x24小时客服热线电话：" + phoneNumber);
		dialog.setMessageGravity(Gravity.CENTER);
		dialog.setOkText("拨打");
		dialog.setOkListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// ACTION_DIAL opens the dialer with the number filled in; it does not place the
				// call.
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + phoneNumber));
				activity.startActivity(intent);
			}
		});
		return dialog;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews and the click listener both rely on this reference.
		activity = getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the layout is looked up by name at runtime.
		return inflater.inflate(ResourceUtils.getLayoutId(getActivity(), 
				"kg_fragment_get_password_without_phone"), null);
	}

}
