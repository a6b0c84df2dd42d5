/*
 * Base activity for SDK screens whose layout has a common title bar with back, title, right and
 * help images. When setContentView triggers onContentChanged, it finds those views, wires the back
 * image to onBackClicked, and builds the help menu and its phone, QQ and recharge dialogs. Picking
 * a help item dismisses the menu, calls the onDialogShow hook, then shows the matching dialog.
 * Subclasses change the item count, dialog content or back handling by overriding those hooks. The
 * title, right and back setters depend on onContentChanged having already run.
 */
package com.zaltatro.game.sdk.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.game.sdk.ui.dialog.ConfirmDialog;
import com.zaltatro.game.sdk.ui.widget.HelpMenuPopupWindow;
import com.zaltatro.game.sdk.utils.ResourceUtils;
import com.zaltatro.game.sdk.utils.ToastUtils;

public class BaseCommonTitleFragmentActivity extends BaseSDKWorkerFragmentActivity {

	/**
	 * Set to this activity in onContentChanged before the dialogs are built, because
	 * createPhoneDialog and the QQ copy action read it.
	 */
	protected Context mContext;
	private ImageView backImage;
	private TextView titleText;
	protected ImageView rightImage;
	protected ImageView helpImage;
	private HelpMenuPopupWindow helpMenu;
	private ConfirmDialog phoneDialog;
	private ConfirmDialog qqDialog;
	private ConfirmDialog rechargeDialog;
	

	// 充值按钮点击提示
	private ConfirmDialog createRechargeDialog() {
		// Single-button notice: the cancel button is hidden and OK only dismisses the dialog.
		final ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setTitle("充值提示");
		dialog.setCancelVisibility(View.GONE);
		dialog.setOkText("知道了");
		dialog.setOkBackground(ResourceUtils.getDrawableId(this, "kg_selector_bottom_single_filleted_corner_retangle"));
		dialog.setOkListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}

	private ConfirmDialog createQqDialog() {
		// The message shows the QQ string resource, but OK copies a separate resource,
		// kg_custom_service_qqnum, to the clipboard through the text-based ClipboardManager.
		final ConfirmDialog alertDialog = new ConfirmDialog(this);
		alertDialog.setTitle("提示");
		alertDialog.setMessageText(getString(ResourceUtils.getStringId(this, "kg_custom_service_qq")));
		alertDialog.setMessageGravity(Gravity.CENTER);
		alertDialog.setOkText("复制QQ号");
		alertDialog.setOkListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				ClipboardManager clipboard = (ClipboardManager) mContext
						.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(getString(ResourceUtils.getStringId(BaseCommonTitleFragmentActivity.this,
						"kg_custom_service_qqnum")));
				ToastUtils.show("QQ号已复制");
			}
		});
		return alertDialog;
	}
	
	private ConfirmDialog createPhoneDialog() {
		// The number is read once, when the dialog is built, and is used for both the message and
		// the dial action. If the dialer cannot be started, the exception is only printed.
		final ConfirmDialog alertDialog = new ConfirmDialog(this);
		final String phoneNumber = mContext.getResources().getString(ResourceUtils.getStringId(mContext, "kg_custom_service_phone"));
		alertDialog.setTitle("提示");
		alertDialog.setMessageText("7x24小时客服热线电话：" + phoneNumber);
		alertDialog.setMessageGravity(Gravity.CENTER);
		alertDialog.setOkText("拨打");
		alertDialog.setOkListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				Intent intent;
				try {
					intent = new Intent(Intent.ACTION_DIAL);
					intent.setData(Uri.parse("tel:" + phoneNumber));
					mContext.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
		});
		return alertDialog;
	}

    private OnClickListener backClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			onBackClicked();
		}
	};
	

	/**
	 * Subclasses override this to change how many help items the menu shows; any position past 1
	 * opens the recharge dialog.
	 */
	protected int getHelpMenuItemCount() {
		return HelpMenuPopupWindow.TWOITEMS;
	}
	
	/**
	 * The click handler dismisses the menu through the helpMenu field, so the menu returned here
	 * must be the one stored there, as onContentChanged does.
	 */
	protected HelpMenuPopupWindow createHelpMenu(final Context context) {
		return new HelpMenuPopupWindow(context, getHelpMenuItemCount(), new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				helpMenu.dismiss();
				onHelpMenuItemSelected(parent, view, position, id);
			}
		});
	}
	
	protected void setTitleText(int resId) {
		if (titleText != null) {
			titleText.setText(resId);
		}
	}
	
	public void setRightClickListener(OnClickListener onClickListener) {
		rightImage.setOnClickListener(onClickListener);
	}

	/**
	 * Position 0 is the phone dialog, 1 is QQ, and anything else is recharge. onDialogShow runs
	 * before show, so an override can adjust the dialog first.
	 */
	protected void onHelpMenuItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
		if (position == 0) {
			onDialogShow(phoneDialog, position);
			phoneDialog.show();
		} else if (position == 1) {
			onDialogShow(qqDialog, position);
			qqDialog.show();
		} else {
			onDialogShow(rechargeDialog, position);
			rechargeDialog.show();
		}
	}

	/**
	 * Empty hook for subclasses.
	 */
	protected void onDialogShow(ConfirmDialog dialog, int position) {
	}
	
	protected void setTitleText(String text) {
		if (titleText != null) {
			titleText.setText(text);
		}
	}
	
	
	/**
	 * By default the back image behaves like the system back key; override it to intercept.
	 */
	protected void onBackClicked() {
		onBackPressed();
	}
	
	protected void setRightVisibility(int visibility) {
		rightImage.setVisibility(visibility);
	}
	
	protected void setRightImageRes(int resId) {
		rightImage.setImageResource(resId);
	}
	
	protected void setBackVisibility(int visibility) {
		backImage.setVisibility(visibility);
	}
	
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	// hide softkeyboard
		hideSoftInput(this);
    }

	/**
	 * Called by the framework after setContentView, and each call rebuilds the views, dialogs and
	 * menu. A missing back, title or right image id throws IllegalArgumentException at this point
	 * rather than on first use.
	 */
	@Override
	public void onContentChanged() {
		super.onContentChanged();
		mContext = this;
		backImage = (ImageView) findViewById(ResourceUtils.getId(this, "kg_layer_back_image"));
		titleText = (TextView) findViewById(ResourceUtils.getId(this, "kg_layer_title_text"));
		rightImage = (ImageView) findViewById(ResourceUtils.getId(this, "kg_layer_right_image"));
		helpImage = (ImageView) findViewById(ResourceUtils.getId(this, "kg_layer_help_image"));
		if (backImage == null) {
			throw new IllegalArgumentException(
					"can not find R.id.kg_layer_back_image.");
		}

		if (titleText == null) {
			throw new IllegalArgumentException(
					"can not find R.id.kg_layer_title_text.");
		}

		if (rightImage == null) {
			throw new IllegalArgumentException(
					"can not find R.id.kg_layer_right_image.");
		}

		backImage.setOnClickListener(backClickListener);
		
		phoneDialog = createPhoneDialog();
		qqDialog = createQqDialog();
		rechargeDialog = createRechargeDialog();
		helpMenu = createHelpMenu(mContext);
		helpImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				helpMenu.show(v);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// hide softkeyboard
		hideSoftInput(this);
	}
}
