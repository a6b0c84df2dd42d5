/*
 * Titled dialog with up to four message lines, an optional scrolling message area, and Activate,
 * Change Account and Cancel buttons, for callers that supply a matching layout. onContentChanged
 * binds each view by resource name and throws for any required view that is absent. The fourth
 * message and its scroll view are optional, which is why only their setters check for null. Both
 * the close icon and the Cancel button dismiss the dialog. All setters depend on onContentChanged
 * having run, so they must be called after setContentView.
 */
package com.zaltatro.game.sdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaltatro.game.sdk.utils.ResourceUtils;

public class CommonDialog extends Dialog {

	protected Context context;

	protected TextView titleText;

	protected ImageView closeButton;

	protected TextView messageOne;
	
	protected TextView messageTwo;

	protected TextView messageThree;

	protected TextView messageFour;
	
	protected ScrollView messageScroll;

	protected LinearLayout contentLayout;
	protected Button activateButton;
	protected Button changeAccountButton;
	protected Button cancelButton;
	protected LinearLayout buttonBar;
	
	/**
	 * Shared by the close icon and the Cancel button, so both dismiss.
	 */
	private View.OnClickListener dismissListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			CommonDialog.this.dismiss();
		}
	};
	
	public CommonDialog(Context context, int theme) {
		super(context,theme);
		this.context = context;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	/**
	 * Replaces the scroll view's layout params outright, dropping any margins or weight set in the
	 * layout. The params type assumes the parent is a LinearLayout. Values are pixels or the
	 * MATCH_PARENT/WRAP_CONTENT constants.
	 */
	public void setMessageSize(int width,int height){
		if(messageScroll != null){
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
			messageScroll.setLayoutParams(lp);
		}
	}
	
	

	/**
	 * Unlike close and Cancel, Activate gets no default behavior; without a listener a tap does
	 * nothing.
	 */
	public void setActivateListener(View.OnClickListener listener) {
		activateButton.setOnClickListener(listener);
	}

	public void setMessageFourText(String text) {
		if (messageFour != null) {
			messageFour.setText(text);
		}
	}
	
	/**
	 * Uses GONE rather than INVISIBLE, so the remaining lines close up the space.
	 */
	public void setMessageTwoVisible(boolean flag) {
		
		if(flag) {
			messageTwo.setVisibility(View.VISIBLE);
		} else {
			messageTwo.setVisibility(View.GONE);
		}
	}
	

	public void setActivateText(String str) {
		activateButton.setText(str);
	}

	public void setScrollVisible(boolean flag) {
		if (messageScroll != null) {
			if (flag) {
				messageScroll.setVisibility(View.VISIBLE);
			} else {
				messageScroll.setVisibility(View.GONE);

			}
		}
	}

	public void setChangeAccountVisible(boolean flag) {
		if (flag) {
			changeAccountButton.setVisibility(View.VISIBLE);
		} else {
			changeAccountButton.setVisibility(View.GONE);
		}
	}

	public void setCancelVisible(boolean flag) {
		if (flag) {
			cancelButton.setVisibility(View.VISIBLE);
		} else {
			cancelButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Lookups run in a fixed order and stop at the first missing required view, so the exception
	 * names only the first view absent.
	 */
	@Override
	public void onContentChanged() {
		super.onContentChanged();
		titleText = (TextView) findViewById(ResourceUtils.getId(context, "kg_common_dialog_title"));
		if (titleText == null) {
			throw new RuntimeException(
					"Your content must have a ImageView whose id attribute is 'R.id.kg_common_dialog_title'");
		}
		closeButton = (ImageView) findViewById(ResourceUtils.getId(context, "kg_common_dialog_button"));
		if (closeButton == null) {
			throw new RuntimeException(
					"Your content must have a ImageView whose id attribute is 'R.id.kg_common_dialog_button'");
		}
		closeButton.setOnClickListener(dismissListener);
		messageOne = (TextView) findViewById(ResourceUtils.getId(context, "kg_get_activity_txt_one"));
		if (messageOne == null) {
			throw new RuntimeException(
					"Your content must have a TextView whose id attribute is 'R.id.kg_get_activity_txt_one'");
		}
		messageTwo = (TextView) findViewById(ResourceUtils.getId(context, "kg_get_activity_txt_two"));
		if (messageTwo == null) {
			throw new RuntimeException(
					"Your content must have a TextView whose id attribute is 'R.id.kg_get_activity_txt_two'");
		}
		messageThree = (TextView) findViewById(ResourceUtils.getId(context, "kg_get_activity_txt_three"));
		if (messageThree == null) {
			throw new RuntimeException(
					"Your content must have a TextView whose id attribute is 'R.id.kg_get_activity_txt_three'");
		}
		// messageFour and messageScroll may be null here; their setters and setMessageSize skip
		// them in that case.
		messageFour = (TextView) findViewById(ResourceUtils.getId(context, "kg_get_activity_txt_four"));
		messageScroll = (ScrollView) findViewById(ResourceUtils.getId(context, "kg_get_activity_txt_four_scrollview"));
		contentLayout = (LinearLayout) findViewById(ResourceUtils.getId(context, "kg_user_center_linearlayout"));
		if (contentLayout == null) {
			throw new RuntimeException(
					"Your content must have a TextView whose id attribute is 'R.id.kg_user_center_linearlayout'");
		}
		activateButton = (Button) findViewById(ResourceUtils.getId(context, "kg_get_activate_account_button"));
		if (activateButton == null) {
			throw new RuntimeException(
					"Your content must have a Button whose id attribute is 'R.id.kg_get_activate_account_button'");
		}

		changeAccountButton = (Button) findViewById(ResourceUtils.getId(context, "kg_changer_account_button"));
		if (changeAccountButton == null) {
			throw new RuntimeException(
					"Your content must have a Button whose id attribute is 'R.id.kg_changer_account_button'");
		}
		cancelButton = (Button) findViewById(ResourceUtils.getId(context, "kg_canle_button"));
		if (cancelButton == null) {
			throw new RuntimeException(
					"Your content must have a Button whose id attribute is 'R.id.kg_canle_button'");
		}
		// Cancel gets the same dismiss behavior as the close icon; a later setOnClickListener on
		// cancelButton replaces it.
		cancelButton.setOnClickListener(dismissListener);
		buttonBar = (LinearLayout) findViewById(ResourceUtils.getId(context, "kg_user_center_button_all"));
		if (buttonBar == null) {
			throw new RuntimeException(
					"Your content must have a LinearLayout whose id attribute is 'R.id.kg_user_center_button_all'");
		}
	}
}
