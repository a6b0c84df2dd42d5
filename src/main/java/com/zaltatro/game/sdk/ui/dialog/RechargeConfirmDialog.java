/*
 * A confirmation dialog for a card recharge, showing the carrier, the amount and what the user
 * will gain on three lines, with ok, cancel and a close icon. The constructor removes the title,
 * makes the window background transparent, stores the activity and then sets the content. Setting
 * the content triggers onContentChanged, which binds the views and sets the default button labels.
 * Close and cancel both dismiss by default, but setCancelListener replaces the cancel behaviour.
 */
package com.zaltatro.game.sdk.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.game.sdk.utils.ResourceUtils;

public class RechargeConfirmDialog extends BaseDialog2 {
	protected Activity activity;
	private Button okButton; 
	private Button cancelButton; 
	private ImageView closeButton;
	private View topLine;
	private View bottomDivider;
	private TextView messageTextOne;
	private TextView messageTextTwo;
	private TextView messageTextThree;
	private TextView titleText;
	
	public RechargeConfirmDialog(Activity activity) {
		
		this(activity, 0);
		
	}
	
	public RechargeConfirmDialog(Activity activity, int theme) {
		
		super(activity, theme);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		this.getWindow().setBackgroundDrawableResource(android.R.color.transparent); 
		 
		// This assignment must come before inflateContent, because onContentChanged uses activity
		// for its id lookups.
		this.activity = activity;
		inflateContent();
		
	}

	@Override
	public void onContentChanged() {
		
		super.onContentChanged();
		
		// The ok, cancel and close views are required, and a missing one throws a
		// RuntimeException. The message, title and line views are looked up without any check.
		okButton = (Button)findViewById(ResourceUtils.getViewId(activity, "kg_common_dialog_btn_ok"));
		if(okButton == null) throw new RuntimeException("Your content must have a ImageButton whose id attribute is 'R.id.kg_common_dialog_btn_ok'");
		
		cancelButton = (Button)findViewById(ResourceUtils.getViewId(activity, "kg_common_dialog_btn_cancel"));
		if(cancelButton == null) throw new RuntimeException("Your content must have a ImageButton whose id attribute is 'R.id.kg_common_dialog_btn_cancel'");
	
		closeButton = (ImageView)findViewById(ResourceUtils.getViewId(activity, "kg_iv_close"));
		if(closeButton == null) throw new RuntimeException("Your content must have a ImageView whose id attribute is 'R.id.kg_iv_close'");
		closeButton.setOnClickListener(closeListener);
		cancelButton.setOnClickListener(cancelListener);
		messageTextOne = (TextView) findViewById(ResourceUtils.getViewId(activity, "kg_dialog_message_tv1"));
		messageTextTwo = (TextView) findViewById(ResourceUtils.getViewId(activity, "kg_dialog_message_tv2"));
		messageTextThree = (TextView) findViewById(ResourceUtils.getViewId(activity, "kg_dialog_message_tv3"));
        titleText = ((TextView) findViewById(ResourceUtils.getViewId(activity, "kg_tv_dialog_title")));
		topLine = findViewById(ResourceUtils.getViewId(activity, "kg_dialog_line"));
		bottomDivider = findViewById(ResourceUtils.getViewId(activity, "kg_dialog_btn_diver"));
		this.setOkText("确定");
		this.setCancelText("取消");

	}
	private void inflateContent(){

		setContentView(ResourceUtils.getLayoutId(activity, "kg_mobile_confirm_dialog"));
		
	}
	


	/**
	 * 设置充值信息
	 * @param cardType 充值卡类型
	 * @param amount 充值金额（元）
	 * @param gain 将获得的内容
	 */
	public void setRechargeInfo(int cardType,int amount,String gain){
		String carrierName = "中国移动";
		if(cardType == 2){
			carrierName = "中国联通";
		}else if(cardType == 3){
			carrierName = "中国电信";
		}
		messageTextOne.setText("充值卡类型：" + carrierName);
		messageTextTwo.setText("充值金额：" + amount + "元");
		messageTextThree.setText("您将获得：" + gain);
	}

	
	@Override
	public void setOkListener(View.OnClickListener listener){
		// okButton is bound by onContentChanged, which the constructor triggers, so this works
		// right after construction.
		okButton.setOnClickListener(listener);
	}
	
	@Override
	public void setCancelListener(View.OnClickListener listener){
		// Replacing cancel's default listener removes its automatic dismiss, so a custom listener
		// must dismiss the dialog itself if that is needed.
		cancelButton.setOnClickListener(listener);
	}

	
	/**
	 * The close icon always dismisses; neither setter replaces this listener.
	 */
	private View.OnClickListener closeListener = new View.OnClickListener(){

		@Override
		public void onClick(View view) {
			dismiss();
		}
		
	};
	
	private View.OnClickListener cancelListener = new View.OnClickListener(){
		
		@Override
		public void onClick(View view) {
			dismiss();
		}
		
	};
	
	
}
