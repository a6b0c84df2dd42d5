/*
 * Runs the recharge screen: it picks a portrait or landscape layout, checks on entry that the
 * current user is registered, and shows one payment fragment per tab. A radio-button tab bar
 * drives either a ViewPager in portrait or fragment show/hide transactions in landscape. Mapping
 * helpers convert between radio ids, tab indexes and reported tab types, and these shift when a
 * fixed amount removes the mobile-card tab. The registration check and the password change run as
 * background messages whose results return as UI messages, while public show methods let fragments
 * switch the screen between tabs, loading, waiting and success states.
 */
package com.zaltatro.game.sdk.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import com.zaltatro.game.sdk.adapter.FragmentPageAdapter;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.game.sdk.callback.OnModifyPasswordListener;
import com.zaltatro.game.sdk.callback.UserCallback;
import com.zaltatro.game.sdk.core.GameSdk;
import com.zaltatro.game.sdk.core.PayManager;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.request.StatReporter;
import com.zaltatro.game.sdk.ui.dialog.ConfirmDialog;
import com.zaltatro.game.sdk.ui.recharge.AliRechargeFragment;
import com.zaltatro.game.sdk.ui.recharge.BackInterceptable;
import com.zaltatro.game.sdk.ui.recharge.KubiRechargeFragment;
import com.zaltatro.game.sdk.ui.recharge.RechargeFragment;
import com.zaltatro.game.sdk.ui.recharge.UnionRechargeFragment;
import com.zaltatro.game.sdk.ui.widget.HelpMenuPopupWindow;
import com.zaltatro.game.sdk.ui.widget.LoadingView;
import com.zaltatro.game.sdk.utils.NetworkUtil;
import com.zaltatro.game.sdk.utils.ResourceUtils;
import com.zaltatro.game.sdk.utils.SignUtil;
import com.zaltatro.game.sdk.utils.ToastUtils;

import java.util.ArrayList;

/**
 * Orientation and fixed-amount mode are set once in onCreate and read by every mapping helper, so
 * they must be set before setupTabs runs.
 */
public class RechargeActivity extends BaseCommonTitleFragmentActivity {

	/**
	 * Non-cancellable dialog shown during the registration check; handleUiMessage dismisses it and
	 * clears the field when any UI message arrives.
	 */
	ProgressDialog progressDialog;
	/**
	 * The four payment fragments are created in initFragments and reused for the life of the
	 * activity.
	 */
	UnionRechargeFragment bankCardFragment;
	RechargeFragment mobileCardFragment;
	AliRechargeFragment alipayFragment;
	KubiRechargeFragment kubiFragment;

	private LoadingView loadingView;
	private LinearLayout modifyPswLayout;
	private LinearLayout bindPhoneLayout;
	private LinearLayout waitingLayout;
	private FragmentPageAdapter pagerAdapter;
	/**
	 * True only when fixedMoneyNum is positive; it hides the mobile-card tab and shifts the
	 * indexes used by the mapping helpers.
	 */
	private boolean hasFixedMoney;
	/**
	 * Read from the launch intent, where it is -1 if the extra is absent.
	 */
	private int fixedMoneyNum;
	private Button continueButton;
	private Button modifyPswButton;
	private Button backToGameButton;
	private Button checkResultButton;
	private Button quitButton;

	private EditText pswEdit;

	private TextView userPswText;
	private TextView usernameText;
	private TextView resultText;
	private View successLayout;
	private TextView modifyPswTips; // 密码不合法提示
	private Context context;

	private RadioGroup tabGroup;

	private ViewPager viewPager;

	/**
	 * Message codes: 160 and 163 are handled on the background thread, and 161, 162, 164 and 165
	 * are handled on the UI thread.
	 */
	private final int MSG_MODIFY_PSW = 160;

	private final int MSG_MODIFY_SUCCESS = 161;
	private final int MSG_MODIFY_FAILED = 162;
	
	private final int MSG_CHECK_REGISTERED = 163; // 进入充值，校验是否已经注册
	private final int MSG_REGISTERED_OK = 164; // 单次登陆注册成功
	private final int MSG_NEED_LOGIN = 165; // 需要跳转到注册界面

	private boolean isLandscape; // 是否横屏
	private int currentTab = 0; // 当前选中的tab，0-支付宝，1-银联网银，2-手机充值卡
	/**
	 * Set by showWaitingResult and cleared by showRechargeSuccess; it only decides which toast
	 * onBackPressed shows while a fragment is busy.
	 */
	private boolean isQueryingResult; // 正在查询充值结果

	/**
	 * A positive amount turns on fixed-money mode, while zero or a negative amount behaves as no
	 * fixed amount.
	 */
	public static Intent createIntent(Context context, int fixedMoneyNum) {
		Intent intent = new Intent(context, RechargeActivity.class);
		intent.putExtra("fixed_money_num", fixedMoneyNum);
		return intent;
	}

	/**
	 * Runs on the background thread through MSG_MODIFY_PSW. It sends the current user's nickname
	 * as the account name and the stored password as the old one, and reports the outcome as an
	 * empty UI message.
	 */
	private void modifyPassword(String psw) {
		User user = UserManager.getInstance().getCurrentUser();
		String userName = user.getNickName();
		String oldPsw = user.getPassword();
		int mid = GameSdk.getMerchantId();
		long appId = GameSdk.getAppId();
		String appKey = GameSdk.getAppKey();
		UserManager.getInstance().modifyPassword(mid, appId, userName, oldPsw,
				psw, appKey, new OnModifyPasswordListener() {

					@Override
					public void onSuccess() {
						sendEmptyUiMessage(MSG_MODIFY_SUCCESS);
					}

					@Override
					public void onFailed(String msg) {
						sendEmptyUiMessage(MSG_MODIFY_FAILED);
					}
				});
	}
	
	/**
	 * 返回上报给SDK后台的tabType
	 */
	private int getReportTabType(int position){
		// Example: in fixed-money mode, position 2 is the kubi page and reports 4. Without a fixed
		// amount, position 2 is the mobile card and reports 3. An unknown position gives -1.
		int tabId = -1;
		if (position == 0) {
			tabId = 1;
		} else if (position == 1) {
			tabId = 2;
		} else if (hasFixedMoney && position == 2) {
			tabId = 4;
		} else if (!hasFixedMoney && position == 2) {
			tabId = 3;
		} else if (position == 3) {
			tabId = 4;
		}
		return tabId;
	}

	/**
	 * Fragments are created before initViews because the listeners wired there use
	 * mobileCardFragment and the tab helpers.
	 */
	private void setupTabs() {

		initFragments();
		if (isLandscape) {
			addFragments();
		} else {
			setupViewPager();
		}
		initViews();
		// The last pay mode saved in showRechargeSuccess comes back here as a tab index.
		int tabId = PayManager.loadLastPayMode();
		// 如果只能充值固定金额，上次充值方式为2时改为0
		if (hasFixedMoney && tabId == 2) {
			tabId = 0;
		}
		// selectTab shows the page, and checkRadioButton then syncs the tab bar, whose change
		// listener may call selectTab again with the same id.
		selectTab(getRadioIdForTab(tabId));
		checkRadioButton(getRadioIdForTab(tabId));
	}
	
	/**
	 * Takes a radio button id, not an index, so the same method serves tab clicks and the initial
	 * setup.
	 */
	private void selectTab(int checkedId) {
		currentTab = getTabIndex(checkedId);
		if (isLandscape) {
			// 横屏下，使用fragment show/hide模拟页面切换效果
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			// Every fragment is hidden first so that exactly one is visible after the show below.
			transaction.hide(alipayFragment).hide(bankCardFragment)
					.hide(mobileCardFragment).hide(kubiFragment);
			if (currentTab == 0) {
				transaction.show(alipayFragment);
			} else if (currentTab == 1) {
				transaction.show(bankCardFragment);
			} else if (currentTab == 2) {
				transaction.show(mobileCardFragment);
			} else {
				transaction.show(kubiFragment);
			}
			// Allowing state loss lets the switch commit even after the activity state has been
			// saved.
			transaction.commitAllowingStateLoss();
		} else {
			viewPager.setCurrentItem(currentTab);
		}
		// Reports stat type 12 with the backend tab type of the selected index.
		StatReporter.reportPaymentWithStatType(context, 12,getReportTabType(getTabIndex(checkedId)));
	}
	
	// 根据radioButton id返回tab序号
	private int getTabIndex(int radioId) {
		// An unknown id falls back to 0. In portrait fixed-money mode the kubi button maps to 2
		// because the pager has no mobile-card page, while landscape keeps 3 because all four
		// fragments are added there.
		int position = 0;
		int alipayId = ResourceUtils.getIdRes(mContext,
				"kg_rechargetab_rb_alipay");
		int bankCardId = ResourceUtils.getIdRes(mContext,
				"kg_rechargetab_rb_bankcard");
		int mobileCardId = ResourceUtils.getIdRes(mContext,
				"kg_rechargetab_rb_mobilecard");
		int kubiId = ResourceUtils.getIdRes(mContext,
				"kg_rechargetab_rb_kubi");
		if (radioId == alipayId) {
			position = 0;
		} else if (radioId == bankCardId) {
			position = 1;
		} else if (radioId == mobileCardId) {
			position = 2;
		} else if (hasFixedMoney && radioId == kubiId && !isLandscape) {
			position = 2;
		} else if (hasFixedMoney && radioId == kubiId && isLandscape) {
			position = 3;
		} else if (radioId == kubiId) {
			position = 3;
		}
		return position;
	}

	/**
	 * 跳转到手机注册界面
	 */
	private void redirectToRegister() {
		// Passes from_key 2 and forwards the original fixed amount, or -1 if there was none, then
		// finishes this activity so that back does not return to it.
		showToast("为了您充值安全，请先注册成正式账号");
		Intent i = new Intent(this, RegisterByPhoneActivity.class);
		i.putExtra("from_key", 2);
		i.putExtra("fixed_money_num",
				getIntent().getIntExtra("fixed_money_num", -1));
		startActivity(i);
		finish();
	}

	// 根据tab序号返回radiobutton id
	private int getRadioIdForTab(int position) {
		// Inverse of getTabIndex: with a fixed amount, position 2 gives the kubi button, and any
		// position outside 0 to 3 gives the alipay button.
		int alipayId = ResourceUtils.getIdRes(mContext,
				"kg_rechargetab_rb_alipay");
		int bankCardId = ResourceUtils.getIdRes(mContext,
				"kg_rechargetab_rb_bankcard");
		int mobileCardId = ResourceUtils.getIdRes(mContext,
				"kg_rechargetab_rb_mobilecard");
		int kubiId = ResourceUtils.getIdRes(mContext,
				"kg_rechargetab_rb_kubi");
		int checkId = alipayId;
		if (position == 0) {
			checkId = alipayId;
		} else if (position == 1) {
			checkId = bankCardId;
		} else if (hasFixedMoney && position == 2) {
			checkId = kubiId;
		} else if (!hasFixedMoney && position == 2) {
			checkId = mobileCardId;
		} else if (position == 3) {
			checkId = kubiId;
		}
		return checkId;
	}

	private void initFragments() {
		// Three fragments receive the fixed amount; mobileCardFragment takes none, and its tab is
		// hidden whenever an amount is fixed.
		alipayFragment = AliRechargeFragment.newInstance(fixedMoneyNum);
		bankCardFragment = UnionRechargeFragment.newInstance(fixedMoneyNum);
		kubiFragment = KubiRechargeFragment.newInstance(fixedMoneyNum);

		mobileCardFragment = RechargeFragment.newInstance();
		// The buttons this listener touches are assigned in initViews, which setupTabs calls right
		// after initFragments.
		mobileCardFragment.setListener(new RechargeFragment.RechargeListener() {

			@Override
			public void showStatus(String text) {
				checkResultButton.setText(text);
			}

			@Override
			public void setLoading(boolean b) {
				// Both buttons in the waiting layout stay disabled while the fragment reports
				// loading and are re-enabled when it passes false.
				checkResultButton.setEnabled(!b);
				quitButton.setEnabled(!b);

			}
		});
	}

	/**
	 * In landscape all four fragments share one container, and selectTab's hide and show calls
	 * decide which one is visible. The mobile-card fragment is added even in fixed-money mode;
	 * only its button is hidden.
	 */
	private void addFragments() {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();

		transaction.add(
				ResourceUtils.getIdRes(this, "kg_recharge_pager"),
				alipayFragment);
		transaction.add(
				ResourceUtils.getIdRes(this, "kg_recharge_pager"),
				bankCardFragment);
		transaction.add(
				ResourceUtils.getIdRes(this, "kg_recharge_pager"),
				mobileCardFragment);
		transaction
				.add(ResourceUtils.getIdRes(this, "kg_recharge_pager"),
						kubiFragment);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * The id must belong to a button inside tabGroup. Checking it fires the group's listener when
	 * the checked state changes.
	 */
	private void checkRadioButton(int id) {
		RadioButton rb = (RadioButton) tabGroup.findViewById(id);
		rb.setChecked(true);
	}

	private void setupViewPager() {
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(alipayFragment);
		fragments.add(bankCardFragment);
		// Leaving this page out in fixed-money mode gives three pages, so kubi sits at index 2.
		if (!hasFixedMoney) {
			fragments.add(mobileCardFragment);
		}
		fragments.add(kubiFragment);
		pagerAdapter = new FragmentPageAdapter(getSupportFragmentManager());
		pagerAdapter.setFragments(fragments);

		viewPager = (ViewPager) findViewById(ResourceUtils.getIdRes(this,
				"kg_recharge_pager"));
		viewPager.setAdapter(pagerAdapter);
		// With at most four pages, a limit of 3 keeps every page's fragment alive while the others
		// are shown.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// setupViewPager runs before initViews assigns tabGroup, so an early page event
				// must not touch it.
				if (tabGroup != null) {
					// A swipe checks the radio, the listener calls selectTab, and setCurrentItem
					// targets the page already shown, so the cycle stops there.
					checkRadioButton(getRadioIdForTab(position));
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * Relies on context having been set in onCreate before setupTabs is called.
	 */
	private void initViews() {
		setTitleText(ResourceUtils.getStringRes(context,
				"kg_kugou_recharge_center"));
		loadingView = (LoadingView) findViewById(ResourceUtils.getIdRes(
				context, "kg_loadingView"));
		successLayout = findViewById(ResourceUtils.getIdRes(context,
				"kg_layout_recharge_success"));

		// 初始化顶部tab的点击状态
		tabGroup = (RadioGroup) findViewById(ResourceUtils.getIdRes(mContext,
				"kg_rechargetab_rg"));
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				selectTab(checkedId);
			}
		});

		// In fixed-money mode no page backs the mobile-card button, so it is removed from the bar.
		if (hasFixedMoney) {
			int mobileCardId = ResourceUtils.getIdRes(mContext,
					"kg_rechargetab_rb_mobilecard");
			RadioButton mobileCardButton = (RadioButton) tabGroup
					.findViewById(mobileCardId);
			mobileCardButton.setVisibility(View.GONE);
		}

		if (hasFixedMoney && isLandscape) {
			// Example: at density 2.0 the padding is 40 px at the top and bottom of each of the
			// three remaining buttons.
			float density = getResources().getDisplayMetrics().density; 
			int padding = (int)(20 * density);
			int alipayId = ResourceUtils.getIdRes(mContext,
					"kg_rechargetab_rb_alipay");
			int bankCardId = ResourceUtils.getIdRes(mContext,
					"kg_rechargetab_rb_bankcard");
			int kubiId = ResourceUtils
					.getIdRes(mContext, "kg_rechargetab_rb_kubi");
			
			RadioButton alipayRB = (RadioButton) tabGroup
					.findViewById(alipayId);
			RadioButton bankCardRB = (RadioButton) tabGroup
					.findViewById(bankCardId);
			RadioButton kubiRB = (RadioButton) tabGroup
					.findViewById(kubiId);
			
			alipayRB.setPadding(0, padding,0,padding);
			bankCardRB.setPadding(0, padding,0,padding);
			kubiRB.setPadding(0, padding,0,padding);
		}

		// 注册成功二级界面，初始化所有布局
		modifyPswLayout = (LinearLayout) findViewById(ResourceUtils
				.getIdRes(mContext, "kg_ll_modify_psw"));
		bindPhoneLayout = (LinearLayout) findViewById(ResourceUtils
				.getIdRes(mContext, "kg_ll_bindphone"));
		userPswText = (TextView) findViewById(ResourceUtils.getIdRes(mContext,
				"kg_tv_userpsw"));
		usernameText = (TextView) findViewById(ResourceUtils.getIdRes(
				mContext, "kg_tv_username"));
		modifyPswTips = (TextView) findViewById(ResourceUtils.getIdRes(
				mContext, "kg_tv_modify_psw_tips"));

		continueButton = (Button) findViewById(ResourceUtils.getIdRes(
				mContext, "kg_btn_continue_to_recharge"));

		modifyPswButton = (Button) findViewById(ResourceUtils.getIdRes(
				mContext, "kg_btn_modify_psw"));
		backToGameButton = (Button) findViewById(ResourceUtils.getIdRes(
				mContext, "kg_btn_back_to_game"));

		pswEdit = (EditText) findViewById(ResourceUtils.getIdRes(mContext,
				"kg_et_modify_psw"));

		resultText = (TextView) findViewById(ResourceUtils.getIdRes(mContext,
				"kg_tv_result"));
		
		pswEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Example: "  abc12 " trims to 5 characters, so the tip shows and the button stops
				// taking clicks. Six or more characters hide the tip again.
				String psw = pswEdit.getText().toString().trim();
				if (TextUtils.isEmpty(psw) || psw.length() < 6) {
					modifyPswTips.setVisibility(View.VISIBLE);
					modifyPswButton.setClickable(false);
				} else {
					modifyPswButton.setClickable(true);
					modifyPswTips.setVisibility(View.INVISIBLE);
				}
			}
		});


		// One shared listener handles all three buttons and tells them apart by view id.
		continueButton.setOnClickListener(buttonClickListener);
		modifyPswButton.setOnClickListener(buttonClickListener);
		backToGameButton.setOnClickListener(buttonClickListener);

		// 手机充值点击查询结果布局
		waitingLayout = (LinearLayout) findViewById(ResourceUtils.getIdRes(
				this, "kg_waitting_result_layout"));

		checkResultButton = (Button) findViewById(ResourceUtils.getIdRes(this,
				"kg_btn_check_result"));
		checkResultButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starts a manual poll for the mobile-card result; progress comes back through the
				// listener set in initFragments.
				mobileCardFragment.startPolling();
			}
		});

		quitButton = (Button) findViewById(ResourceUtils.getIdRes(this,
				"kg_btn_quit_kugou"));
		quitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendBackToGame();
			}
		});

	}

	private void sendBackToGame() {
		// Broadcasts a back-to-game request to receivers; this activity is not finished here.
		sendBroadcast(new Intent("com.zaltatro.game.sdk.action_back_to_game"));
	}
	
	private Fragment getCurrentFragment(){
	    // Landscape counterpart of the pager's current item: any index other than 0, 1 or 2 yields
	    // kubiFragment.
	    return currentTab==0 ? alipayFragment: 
	                      (currentTab==1 ? bankCardFragment : 
	                         (currentTab==2 ? mobileCardFragment : kubiFragment));
	}

	private View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each click looks up the resource ids again. Any view other than the continue or
			// modify buttons falls through to back-to-game.
			if (v.getId() == ResourceUtils.getIdRes(mContext,
					"kg_btn_continue_to_recharge")) {
				// Reports stat 9, then opens BindPhoneActivity flagged as coming from recharge and
				// carries the fixed amount along.
				StatReporter.reportPayment(context, 9);
				Intent intent = new Intent(RechargeActivity.this,
						BindPhoneActivity.class);
				intent.putExtra("is_come_from_recharge", true);
				intent.putExtra("fixed_money_num", fixedMoneyNum);
				startActivity(intent);
			} else if (v.getId() == ResourceUtils.getIdRes(mContext,
					"kg_btn_modify_psw")) {
				String text = pswEdit.getText().toString().trim();
				// Checked again here because setOnClickListener leaves the button clickable until
				// the watcher first runs.
				if (TextUtils.isEmpty(text)) {
					modifyPswTips.setVisibility(View.VISIBLE);
				} else {
					Message message = Message.obtain();
					message.obj = text;
					message.what = MSG_MODIFY_PSW;
					// The password change is moved off the UI thread, with the typed text as the
					// message payload.
					sendBackgroundMessage(message);
				}
			} else {
				sendBackToGame();
			}

		}
	};

	@Override
	protected int getHelpMenuItemCount() {
		return HelpMenuPopupWindow.THREEITEMS;
	}

	@Override
	protected void onDialogShow(ConfirmDialog confirmDialog, int id) {
		// Only dialog id 2 gets custom text, chosen from currentTab at the moment the dialog
		// shows.
		switch (id) {
		case 2:
			// In fixed-money portrait mode currentTab 2 is the kubi page, so this test fails and
			// the last branch supplies the kubi text.
			if (currentTab == 2 && !hasFixedMoney) {
				confirmDialog
						.setMessageText("1、请主人选择正确的充值卡金额，以免造成充值失败或卡内资金损失。\n2、支持中国移动、联通、电信发行的全国通用手机话费充值卡哦~");
			} else if (currentTab == 0 || currentTab == 1) {
				confirmDialog.setMessageText(mContext.getResources()
						.getString(
								ResourceUtils.getStringRes(mContext,
										"kg_recharge_tips")));
			} else {
			    confirmDialog.setMessageText("1、主人可以登陆网站：pay.xinghe.example，充值星河游币，更方便快捷。\n2、充值方式：登陆网站后，请选择“进入充值”—“充值星河游币” 充值成功即可在手机上直接使用游币兑换游戏币。");
			}
			break;
		}
	}

	/**
	 * Called after a payment completes. The type is saved as the last pay mode and is later read
	 * back by setupTabs as a tab index.
	 */
	public void showRechargeSuccess(String moneyText, int type) {
		isQueryingResult = false;
		// 保存本次支付方式
		PayManager.saveLastPayMode(type);

		// 隐藏返回按钮
		setBackVisibility(View.INVISIBLE);

		tabGroup.setVisibility(View.GONE);
		// viewPager is only assigned in portrait, so every pager visibility change is guarded by
		// orientation.
		if (!isLandscape) {
			viewPager.setVisibility(View.GONE);
		}

		waitingLayout.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		
		successLayout.setVisibility(View.VISIBLE);

		resultText.setText("恭喜主人，成功充值" + moneyText + "!");


		User user = UserManager.getInstance().getCurrentUser();
		// Credentials are shown only once, because the flag is cleared right after display; it is
		// set when MSG_REGISTERED_OK is handled.
		if(user!=null &&user.isNeedRemindModifyPsd()){ //需要修改密码提醒
			usernameText.setText("星河账号：" + user.getNickName());
			userPswText.setText("密        码：" + user.getPassword());
			modifyPswLayout.setVisibility(View.VISIBLE);
			user.setNeedRemindModifyPsd(false);
			//不提醒修改密码的绑定手机
		}else if (TextUtils.isEmpty(user.getBindPhoneNum())) {
			bindPhoneLayout.setVisibility(View.VISIBLE);
			StatReporter.reportPayment(context, 8);
		} else {
			modifyPswLayout.setVisibility(View.GONE);
			// A fixed 60dp height with INVISIBLE reserves the space instead of collapsing it, so
			// the layout keeps its shape when no bind prompt is needed.
			int height = SignUtil.dpToPx(context, 60.0F);
			bindPhoneLayout.getLayoutParams().height = height;
			bindPhoneLayout.setVisibility(View.INVISIBLE);
			backToGameButton.setText("进入游戏");

		}
	}

	/**
	 * Hides the tabs and the success view behind the loading view; showTabs reverses this.
	 */
	public void showLoading(String message) {
		loadingView.setVisibility(View.VISIBLE);
		loadingView.setText(message);
		tabGroup.setVisibility(View.GONE);
		if (!isLandscape) {
			viewPager.setVisibility(View.GONE);
		}
		successLayout.setVisibility(View.GONE);
	}

	public void showTabs() {
		tabGroup.setVisibility(View.VISIBLE);
		if (!isLandscape) {
			viewPager.setVisibility(View.VISIBLE);
		}
		successLayout.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);

	}

	public void showPaying() {
		showLoading("充值中，请稍候");

	}

	/**
	 * Besides swapping layouts, it starts polling the mobile-card fragment and marks the query so
	 * that back presses get the matching toast.
	 */
	public void showWaitingResult() {
		// 隐藏返回按钮
		setBackVisibility(View.INVISIBLE);

		tabGroup.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		if (!isLandscape) {
			viewPager.setVisibility(View.GONE);
		}
		waitingLayout.setVisibility(View.VISIBLE);

		if (mobileCardFragment != null) {
			mobileCardFragment.startPolling();
		}
		isQueryingResult = true;
	}

	@Override
	public void handleBackgroundMessage(Message msg) {
		// The base class handles its own codes first; codes not listed below are ignored here.
		super.handleBackgroundMessage(msg);
		switch (msg.what) {
		case MSG_MODIFY_PSW:
			String psw = (String) msg.obj;
			modifyPassword(psw);
			break;
		case MSG_CHECK_REGISTERED: // 如果没有注册过，则注册
			// Posted to the UI thread: MSG_REGISTERED_OK carries the new user, and MSG_NEED_LOGIN
			// carries the text to show.
			final Message resultMsg = new Message();
			int mid = GameSdk.getMerchantId();
			long appId = GameSdk.getAppId();
			int gameId = GameSdk.getGameId();
			int srvId = GameSdk.getServerId();
			String appKey = GameSdk.getAppKey();
			int channelId = GameSdk.getChannelId(); 
			String mac = SignUtil.getDeviceId(this);
			User user = UserManager.getInstance().getCurrentUser();
			boolean needAutoLogin = ( user != null && !user.isRegistered()); // 如果用户已经登陆并且没有注册则需要注册
			if(needAutoLogin){
				// The unregistered user's user name is passed in the imei slot of the registration
				// call.
				String imei = user.getUserName();
				UserManager.getInstance().registerUser(mid, appId, "",
						imei, "", gameId, srvId, appKey, mac, 0, "", 0L,
						channelId, 3, new UserCallback() {

							@Override
							public void onUserReady(User user) {
								if (GameSdk.getGameType() == 0) {
									SignUtil.buildUserBundle(user);
								}
								resultMsg.what = MSG_REGISTERED_OK;
								resultMsg.obj = user;
							}

							@Override
							public void onInfo(String errorMsg, String smsId) {
								resultMsg.what = MSG_NEED_LOGIN;
								resultMsg.obj = errorMsg;
							}

							@Override
							public void onNamesLoaded(ArrayList<String> names) {
							}
						});
			    sendUiMessage(resultMsg);
			}else{
				// Reached when the user is null or already registered at check time; both cases
				// end in redirectToRegister.
				resultMsg.what = MSG_NEED_LOGIN;
				resultMsg.obj = "请先登录后再进入充值界面";
				sendUiMessage(resultMsg);
			}
			break;
		}
	}

	@Override
	public void handleUiMessage(Message msg) {
		// Results that arrive after the activity starts finishing, for example after a redirect,
		// are dropped.
		if(isFinishing()){
			return;
		}
	    // Any UI message ends the blocking dialog shown in onCreate, before the message itself is
	    // handled.
	    if(progressDialog!=null && progressDialog.isShowing()){
	        progressDialog.dismiss();
	        progressDialog = null;
	    }
		super.handleUiMessage(msg);
		switch (msg.what) {

		case MSG_MODIFY_SUCCESS:
			sendBroadcast(new Intent("com.zaltatro.game.sdk.action_back_to_game"));
			ToastUtils.show("密码修改成功");
			break;
		case MSG_MODIFY_FAILED:
			ToastUtils.show("修改密码失败");
			break;
		case MSG_REGISTERED_OK: // 单次登陆成功，恢复原有界面
			// Marks the user to see the credentials on the success screen, then builds the tabs
			// that onCreate skipped.
			UserManager.getInstance().getCurrentUser().setNeedRemindModifyPsd(true);
			setupTabs();
			break;
		case MSG_NEED_LOGIN:
			redirectToRegister();
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
	    // Portrait reads the current page from the pager; landscape maps currentTab to a fragment.
	    Fragment current = null;
	    if(isLandscape){
	        current = getCurrentFragment();
	    }else{
	        current = pagerAdapter.getItem(viewPager.getCurrentItem());
	    }
		if (current instanceof BackInterceptable) {
			BackInterceptable interceptable = (BackInterceptable) current;
			// A busy fragment consumes the back press, and the toast depends on whether a result
			// query is running.
			if (interceptable.isBusy()) {
				if (isQueryingResult) {
					ToastUtils.show("正在查询充值结果...");
				} else {
					ToastUtils.show("正在充值，请稍后");
				}
				return;
			}
		}
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The portrait layout is the default; it is replaced only when the SDK orientation is
		// landscape.
		int resId = ResourceUtils.getLayoutRes(this,
				"kg_homerecharge_activity");
		
		if (GameSdk.getActivityOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) { // 横屏
			resId = ResourceUtils.getLayoutRes(this, "kg_homerecharge_activity_land");
			isLandscape = true;
		}
		setContentView(resId);

		context = this;
		// A missing extra gives -1, and only a value above zero enables fixed-money mode.
		fixedMoneyNum = getIntent().getIntExtra("fixed_money_num", -1);
		hasFixedMoney = fixedMoneyNum > 0;

        User user = UserManager.getInstance().getCurrentUser();

		// An unregistered user with a network connection gets the dialog and a background check,
		// and the method returns early; the tabs are built later in handleUiMessage. Without a
		// network, or with no user, redirectToRegister finishes the activity, yet setupTabs still
		// runs below.
		if (user != null && !user.isRegistered()) {
			if (NetworkUtil.isNetworkConnected(this)) {
			    progressDialog = new ProgressDialog(this);
	            progressDialog.setCanceledOnTouchOutside(false);
	            progressDialog.setCancelable(false);
	            progressDialog.setMessage("正在检测支付安全环境，请稍候...");
	            progressDialog.show();
				sendEmptyBackgroundMessage(MSG_CHECK_REGISTERED);
				return;
			} else {
				redirectToRegister();
			}
		} else if (user == null) {
			redirectToRegister();
		}
		setupTabs();
	}

}
