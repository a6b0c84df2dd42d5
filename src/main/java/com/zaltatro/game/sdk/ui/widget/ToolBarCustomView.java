/*
 * Inflates a toolbar panel with user-center, game-center, gift-bag and forum icons, and sends each
 * tap to the matching SDK screen. The constructors inflate the layout into this view, then
 * initView finds the children, paints the red-point backgrounds from the current user, registers
 * this view as their click listener and hides sections. A ToolBar given through setToolBar is told
 * to hide this panel on every tap and to refresh its own indicator when a reminder is used up.
 * Three click branches cast the context to Activity, so the view needs an Activity context.
 */
package com.zaltatro.game.sdk.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.core.GameSdk;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.preferences.SettingsStore;
import com.zaltatro.game.sdk.request.StatReporter;
import com.zaltatro.game.sdk.ui.activity.RegisterByPhoneActivity;
import com.zaltatro.game.sdk.utils.ResourceUtils;

/**
 * 工具栏自定义view
 * 
 */
public class ToolBarCustomView extends LinearLayout implements View.OnClickListener{
	
	private View viewRightLine;
	private View viewLeftLine;
	private ImageView imgUserCenter;
	private ImageView imgGameCenter;
	private ImageView ivGiftBag;
	private ImageView ivGameForum;
	private ToolBar toolBar;
	private View viewRight;
	private View viewLeft;
	private ViewGroup mGamecenterLayout;
	private View giftBagLayout;
	private View giftBagLinkLine;
	/**
	 * Kept from the constructor and cast to Activity in onClick, so it must be an Activity for
	 * those branches.
	 */
	private Context context;
	public ToolBarCustomView(Context context,AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Passing this as the root attaches the layout's children directly to this view, which
		// initView needs because findViewById searches only this view's own tree.
		LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "kg_toolbar_customview"), this);
		initView();
	}
	public ToolBarCustomView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "kg_toolbar_customview"), this);
		initView();
	}
	
	private void initView()
	{
		viewRightLine = findViewById(ResourceUtils.getIdId(context, "kg_view_right_line"));
		viewLeftLine =  findViewById(ResourceUtils.getIdId(context, "kg_view_left_line"));
		viewLeft = findViewById(ResourceUtils.getIdId(context, "kg_view_left"));
		viewRight = findViewById(ResourceUtils.getIdId(context, "kg_view_right"));
		imgUserCenter = (ImageView) findViewById(ResourceUtils.getIdId(context, "kg_img_user_center"));
		imgGameCenter = (ImageView) findViewById(ResourceUtils.getIdId(context, "kg_img_game_center"));
		ivGiftBag = (ImageView) findViewById(ResourceUtils.getIdId(context, "kg_iv_gift_bag"));
		ivGameForum = (ImageView)findViewById(ResourceUtils.getIdId(context, "kg_iv_game_forum"));
		mGamecenterLayout = (ViewGroup) findViewById(ResourceUtils.getIdId(context, "kg_game_center_layout"));
		giftBagLayout = findViewById(ResourceUtils.getIdId(context, "kg_layout_gift_bag"));
		giftBagLinkLine = findViewById(ResourceUtils.getIdId(context, "kg_toolbar_giftbag_link_line"));
		// Must run after the lookups above, since it writes the backgrounds of imgUserCenter and
		// imgGameCenter.
		updateUsercenterIndicatorBg();
		setListener();
		// Checked once at construction, so a later change to this flag does not show or hide the
		// game center.
		if (GameSdk.isNeedHideGameCenter()) {
			mGamecenterLayout.setVisibility(View.GONE);
		}
		
		User user = UserManager.getInstance().getCurrentUser();
		// With no current user the gift bag section and its separator line are hidden too.
		if (user == null || !user.isHasGift()) {
			giftBagLayout.setVisibility(View.GONE);
			giftBagLinkLine.setVisibility(View.GONE);
		}
		
	}
	
	private void setListener()
	{
		imgUserCenter.setOnClickListener(this);
		imgGameCenter.setOnClickListener(this);
		ivGiftBag.setOnClickListener(this);
		ivGameForum.setOnClickListener(this);
	}
	
	public ToolBar getToolBar() {
		return toolBar;
	}

	@Override
	public void onClick(View v) {
		// toolBar stays null until setToolBar is called; otherwise the panel is hidden first on
		// every tap, including the forum branch.
		if (toolBar != null) {
			toolBar.setCustomViewVisibility(View.GONE, true);
		}
		if (v == imgUserCenter) {
			GameSdk.startUserCenter((Activity) context);
			User user = UserManager.getInstance().getCurrentUser();
			// The reminder is spent once: with 3 unread mails and the flag false, the flag becomes
			// true and both indicators go back to the normal selector while the mails are still
			// unread.
			if (user!=null && user.getUnreadmails() > 0 && !user.isUnreadMailReminded()) {
				user.setUnreadMailReminded(true);
				if (toolBar != null) {
					toolBar.updateIndicatorBg();
				}
				updateUsercenterIndicatorBg();
			}
			StatReporter.reportUserCenterClick(context);
		}
		else if (v == imgGameCenter) {
			GameSdk.startGameCenter((Activity) context);
			User user = UserManager.getInstance().getCurrentUser();
			if (user != null && user.isGameCenterNeedRedPointRemind()) {
				user.setGameCenterNeedRedPointRemind(false);
				// Writes the value from getGameCenterRedPointTemp into the stored game-center
				// red-point setting, so the reminder stays cleared after this user object is gone.
				SettingsStore.setGameCenterRedPoint(getContext(), SettingsStore.getGameCenterRedPointTemp(getContext()));
				if (toolBar != null) {
					toolBar.updateIndicatorBg();
				}
				updateUsercenterIndicatorBg();
			}
			StatReporter.reportGameCenterClick(context);
		}
		else if (v == ivGiftBag) {
			GameSdk.startGiftBag((Activity)context);
			
		}else if (v == ivGameForum) {
			User user = UserManager.getInstance().getCurrentUser();
			// A missing user counts as unregistered and is sent to phone registration with
			// "from_key" set to 8.
			if (user != null && user.isRegistered()) {
				GameSdk.startGameForum((Activity)context);
			}else {
				Intent intent = new Intent(getContext(), RegisterByPhoneActivity.class);
				intent.putExtra("from_key", 8);
				getContext().startActivity(intent);
			}
		}
	}
	public void setToolBar(ToolBar toolBar) {
		this.toolBar = toolBar;
	}

	/**
	 * Exactly two of the four views are shown: true shows the left line and the right view, false
	 * shows the mirror pair.
	 */
	public void setViewStateByPlace(boolean leftPlace)
	{
		if (leftPlace) {
			this.viewLeftLine.setVisibility(View.VISIBLE);
			viewRightLine.setVisibility(View.GONE);
			this.viewLeft.setVisibility(View.GONE);
			this.viewRight.setVisibility(View.VISIBLE);
		}else {
			this.viewLeftLine.setVisibility(View.GONE);
			viewRightLine.setVisibility(View.VISIBLE);
			this.viewLeft.setVisibility(View.VISIBLE);
			this.viewRight.setVisibility(View.GONE);
		}
	}

	
	/**
	 * 根据当前用户状态更新个人中心和游戏中心图标的红点背景
	 */
	public void updateUsercenterIndicatorBg() {
		// With no current user both backgrounds are left as they are; otherwise each icon gets its
		// red-point drawable or its normal selector from the two user flags.
		User user = UserManager.getInstance().getCurrentUser();
		if (user != null) {
			if(user.getUnreadmails() > 0 && !user.isUnreadMailReminded()) {
				imgUserCenter.setBackgroundResource(ResourceUtils.getDrawableId(context, "kg_toolbar_user_center_red_point"));
			}else {
				imgUserCenter.setBackgroundResource(ResourceUtils.getDrawableId(context, "kg_toolbar_user_center_seletor"));
			}
			
			if (user.isGameCenterNeedRedPointRemind()) {
				imgGameCenter.setBackgroundResource(ResourceUtils.getDrawableId(context, "kg_toolbar_game_center_red_point"));
			}else {
				imgGameCenter.setBackgroundResource(ResourceUtils.getDrawableId(context, "kg_toolbar_game_center_seletor"));
			}
		}
	}

}
