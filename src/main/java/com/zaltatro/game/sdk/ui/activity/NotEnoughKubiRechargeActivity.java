/*
 * Shows a recharge screen for an order whose value exceeds the current user's Kubi balance, and
 * lets the user pay the shortfall with one of two pay types picked in a dialog. Button clicks post
 * background messages. handleBackgroundMessage then builds an order from the user and GameSdk
 * values and hands it to PayManager. The callbacks created in the constructor post UI messages
 * back, and handleUiMessage turns them into loading, dialogs, stat reports or completion.
 * orderValue is read from the launching intent in onCreate before initViews. payType is shared by
 * every step, and orderId is reassigned whenever an order is built and then reused by later
 * reports and events.
 */
package com.zaltatro.game.sdk.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.game.sdk.callback.ExchangeCallback;
import com.zaltatro.game.sdk.callback.OrderCallback;
import com.zaltatro.game.sdk.callback.PayCallback;
import com.zaltatro.game.sdk.core.GameSdk;
import com.zaltatro.game.sdk.core.PayManager;
import com.zaltatro.game.sdk.core.PlatformEventDispatcher;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.entity.ExtraGameInfo;
import com.zaltatro.game.sdk.entity.GameUserInfo;
import com.zaltatro.game.sdk.entity.RankItem;
import com.zaltatro.game.sdk.entity.SessionInfo;
import com.zaltatro.game.sdk.request.StatReporter;
import com.zaltatro.game.sdk.ui.dialog.ConfirmDialog;
import com.zaltatro.game.sdk.ui.dialog.RechargeSelectDialog;
import com.zaltatro.game.sdk.ui.widget.LoadingView;
import com.zaltatro.game.sdk.utils.ResourceUtils;
import com.zaltatro.game.sdk.utils.SignUtil;

import java.util.ArrayList;

public class NotEnoughKubiRechargeActivity extends
        BaseCommonTitleFragmentActivity {
    /**
     * Request code passed to PayManager.startUpPayActivity and matched again in onActivityResult.
     */
    private final int REQUEST_PAY = 100;

    /**
     * Builds the three callbacks before any message can be sent. Each one only wraps its result in
     * a Message and posts it with sendUiMessage, so all view work happens later in handleUiMessage
     * on the UI thread.
     */
    public NotEnoughKubiRechargeActivity() {
        gainCallback = new ExchangeCallback() {
            @Override
            public void onSuccess(String obj) {
                Message msg = new Message();
                msg.what = MSG_GAIN_TEXT;
                msg.obj = obj;
                sendUiMessage(msg);
            }

            @Override
            public void onFailure(String obj) {
                Message msg = new Message();
                msg.what = MSG_TOAST;
                msg.obj = obj;
                sendUiMessage(msg);
            }
        };
        kubiCallback = new OrderCallback() {
            @Override
            public void onSuccess() {
                Message msg = new Message();
                msg.what = MSG_PAY_SUBMITTED;
                sendUiMessage(msg);
            }

            @Override
            public void onFailure(String errorMsg, String statusCode) {
                Message msg = new Message();
                msg.what = MSG_PAY_FAILED;
                Bundle bundle = new Bundle();
                bundle.putString("errorMsg", errorMsg);
                bundle.putString("statusCode", statusCode);
                msg.setData(bundle);
                sendUiMessage(msg);
            }
        };
        userRechargeCallback = new PayCallback() {

            @Override
            public void onSuccess(String obj) {
                Message msg = new Message();
                msg.what = MSG_RECHARGE_SUCCESS;
                msg.obj = obj;
                sendUiMessage(msg);
            }

            @Override
            public void onFailure(String obj) {
                Message msg = new Message();
                msg.what = MSG_RECHARGE_ERROR;
                msg.obj = obj;
                sendUiMessage(msg);
            }
        };

    }

    private LoadingView loadingView;
    private final int MSG_PAY_SUBMITTED = 1002;
    private final int MSG_PAY_FAILED = 1003;
    private final int MSG_SHOW_LOADING = 1004;
    private final int MSG_SUBMIT_RECHARGE = 1005;
    private final int MSG_LOAD_GAIN = 1006;
    private final int MSG_GAIN_TEXT = 1007;
    private final int MSG_TOAST = 1008;
    private final int MSG_RECHARGE_SUCCESS = 1009;
    private final int MSG_RECHARGE_ERROR = 1010;
    private final int MSG_REQUEST_ORDER = 1011;

    int rechargeState = 0;
    boolean canSubmit = true;

    /**
     * Sends a payment outcome through StatReporter.reportCancelPayment, tagged with the current
     * orderId. A missing user gives an empty nickname instead of a null dereference.
     */
    private void reportPayResult(int resultCode, int errorCode,
                                 String message, int payType) {
        User user = UserManager.getInstance().getCurrentUser();
        String nickName = "";
        if (user != null) {
            nickName = user.getNickName();
        }
        StatReporter.reportCancelPayment(this, nickName, payType, orderId,
                resultCode, errorCode, message);
    }

    /**
     * Unlike reportPayResult, this uses pay type 0, order id "0", result 0 and error code -8000,
     * so it does not depend on orderId having been set.
     */
    private void reportFailure(String errorMsg) {
        User user = UserManager.getInstance().getCurrentUser();
        String nickName = "";
        if (user != null) {
            nickName = user.getNickName();
        }
        StatReporter.reportCancelPayment(this, nickName, 0, "0", 0, -8000, errorMsg);
    }

    private TextView ratioInfoText;
    private TextView resultText;
    private TextView rechargeTypeView;
    private TextView canGetGoldText;
    RelativeLayout rechargeInfoLayout;
    LinearLayout successLayout;
    ImageView moreInfoArrow;

    /**
     * Requires orderValue to be set already (onCreate reads it first) and a non-null current user,
     * whose balance is read here several times without a null check.
     */
    private void initViews() {
        setTitleText("游戏充值");
        loadingView = (LoadingView) findViewById(ResourceUtils.getId(this,
                "kg_loadingView"));
        TextView accountInfoText = (TextView) findViewById(ResourceUtils.getId(this,
                "kg_account_info"));
        accountInfoText.setText(Html
                .fromHtml("<font color=#ff666666>当前账号："
                        + "</font><font "
                        + "color=#fd9526>"
                        + UserManager.getInstance().getDisplayName()
                        + "</font>"));
        TextView kubiInfoText = (TextView) findViewById(ResourceUtils.getId(this,
                "kg_kubi_info"));

        kubiInfoText.setText(Html
                .fromHtml("<font color=#666666>支付金额："
                        + "</font><font color=#f32525>"
                        + orderValue
                        + "元</font>"));
        TextView orderInfoText = (TextView) findViewById(ResourceUtils.getId(this,
                "kg_order_info"));
        orderInfoText.setText("支付" + orderValue + "元");
        TextView gameInfoText = (TextView) findViewById(ResourceUtils.getId(this,
                "kg_game_info"));
        gameInfoText.setText("<" + SignUtil.getAppName(this) + ">" + "游戏订单");
        TextView kubiRemainValueText = (TextView) findViewById(ResourceUtils
                .getId(this, "kg_kubi_remain_value"));
        kubiRemainValueText.setText(Html
                .fromHtml("<font color=#666666>游币余额"
                        + "</font><font color=#f32525>"
                        + UserManager.getInstance().getCurrentUser()
                        .getKubiNum()
                        + "</font>"
                        + "<font color=#FE8E35>游币"
                        + "</font>"));

        TextView kubiRechargeValueText = (TextView) findViewById(ResourceUtils
                .getId(this, "kg_kubi_recharge_value"));
        kubiRechargeValueText.setText(Html
                .fromHtml("<font color=#666666>支付"
                        + "</font><font color=#f32525>"
                        + UserManager.getInstance().getCurrentUser()
                        .getKubiNum()
                        + "</font>"
                        + "<font color=#666666>游币"
                        + "</font>"));
        // With a balance of zero or less there is nothing to pay in Kubi, so that line is hidden.
        if (UserManager.getInstance().getCurrentUser().getKubiNum() <= 0) {
            kubiRechargeValueText.setVisibility(View.GONE);
        }
        TextView otherRechargeValueText = (TextView) findViewById(ResourceUtils
                .getId(this, "kg_other_recharge_value"));
        // Shows the remainder still to pay, orderValue minus the balance. For example, an order of
        // 30 with a balance of 12 shows 18 (the number's exact format depends on the type of
        // getKubiNum).
        otherRechargeValueText
                .setText(Html
                        .fromHtml("<font color=#666666>支付"
                                + "</font><font color=#f32525>"
                                + (orderValue - UserManager.getInstance().getCurrentUser()
                                .getKubiNum())
                                + "</font>"
                                + "<font color=#666666>元" + "</font>"));
        rechargeInfoLayout = (RelativeLayout) findViewById(ResourceUtils.getId(
                this, "kg_recharge_info_layout"));
        moreInfoArrow = (ImageView) findViewById(ResourceUtils.getId(this,
                "kg_more_info_arrow"));
        RelativeLayout gameInfoLayout = (RelativeLayout) findViewById(ResourceUtils.getId(this,
                "kg_game_info_layout"));
        // Toggles the details layout, and swaps the arrow drawable to match the new visibility.
        gameInfoLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rechargeInfoLayout.getVisibility() == View.VISIBLE) {
                    rechargeInfoLayout.setVisibility(View.GONE);
                    moreInfoArrow.setImageResource(ResourceUtils.getDrawableId(
                            NotEnoughKubiRechargeActivity.this,
                            "kg_account_select"));
                } else {
                    rechargeInfoLayout.setVisibility(View.VISIBLE);
                    moreInfoArrow.setImageResource(ResourceUtils.getDrawableId(
                            NotEnoughKubiRechargeActivity.this,
                            "kg_account_unselect"));
                }
            }
        });
        ratioInfoText = (TextView) findViewById(ResourceUtils.getId(this,
                "kg_ratio_info"));
        // Starts with the description for code 29, which matches the default payType 0.
        // showPayTypeDialog switches between 29 and 34 afterwards.
        ratioInfoText.setText(PayManager
                .buildChargeDescription(29));
        rechargeTypeView = (TextView) findViewById(ResourceUtils.getId(this,
                "kg_kubi_recharge_type"));
        rechargeTypeView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showPayTypeDialog();

            }
        });
        canGetGoldText = (TextView) findViewById(ResourceUtils.getId(this,
                "kg_tv_recharge_can_get_gold"));
        Button submitButton = (Button) findViewById(ResourceUtils.getId(this,
                "kg_btn_summit"));
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRecharge();
            }
        });
        resultText = (TextView) findViewById(ResourceUtils.getId(this,
                "kg_tv_result"));
        Button backGameButton = (Button) findViewById(ResourceUtils.getId(this,
                "kg_btn_back_to_game"));
        backGameButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendBackToGame();
                finish();
            }
        });
        successLayout = (LinearLayout) findViewById(ResourceUtils.getId(this,
                "kg_layout_recharge_success"));
        // Either fills the coin count straight away or queues a background load for it.
        updateGainText();
    }

    /**
     * A null or empty message shows an empty dialog.
     */
    private void showMessageDialog(String message) {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setOkBackground(ResourceUtils.getDrawableId(this,
                "kg_selector_bottom_single_filleted_corner_retangle"));
        dialog.setMessageText(TextUtils.isEmpty(message) ? "" : message);
        dialog.setTitleVisibility(View.GONE);
        dialog.setOkListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Broadcasts the back-to-game action; whatever listens to it registers elsewhere.
     */
    private void sendBackToGame() {
        Intent back_to_game = new Intent(
                "com.zaltatro.game.sdk.action_back_to_game");
        this.sendBroadcast(back_to_game);
    }

    /**
     * Converts the shortfall to hundredths after truncating with the int cast. For example, an
     * order of 30 with a balance of 12.5 gives a shortfall of 17 and money 1700. The pay activity
     * is started for REQUEST_PAY, and its outcome comes back through onActivityResult. channelId
     * only fills the label, and the one caller passes "".
     */
    private void submitRechargeOrder(String channelId) {
        int shortfall = (int) (orderValue - UserManager
                .getInstance().getCurrentUser().getKubiNum());
        RankItem currentOrder = new RankItem();
        orderId = GameSdk.getNewOrderId();
        currentOrder.setUserName(UserManager.getInstance().getCurrentUser()
                .getNickName());
        currentOrder.setChargeType(34);
        currentOrder.setServerId(GameSdk.getServerId());
        currentOrder.setMoney(shortfall * 100);
        currentOrder.setRank(0);
        currentOrder.setGameId(GameSdk.getGameId());
        currentOrder.setAppId(GameSdk.getAppId());
        currentOrder.setOrderId(orderId);
        currentOrder.setMerchantId(GameSdk.getMerchantId());
        currentOrder.setAppKey(GameSdk.getAppKey());
        currentOrder.setChannelId(GameSdk.getChannelId());
        currentOrder.setRoleName(GameSdk.getRoleName());
        currentOrder.setExtension1(GameSdk.getExtension1());
        currentOrder.setExtension2(GameSdk.getExtension2());
        currentOrder.setLabel(channelId);
        PayManager.startUpPayActivity(this, REQUEST_PAY,
                currentOrder);

    }

    /**
     * Returns gameCoinCount under the "youxibi" extra with result code 9998. The value is null if
     * no coin count was ever loaded.
     */
    private void finishRecharge() {
        hideLoading();
        Intent intent = new Intent();
        intent.putExtra("youxibi", gameCoinCount);
        this.setResult(9998, intent);
        finish();
    }

    String gameCoinCount;

    /**
     * Chooses code 29 for payType 0 and 34 for payType 1, as loadGain does. An empty local rate
     * queues MSG_LOAD_GAIN, and the fetched count later arrives as MSG_GAIN_TEXT.
     */
    private void updateGainText() {
        int requestValue = 29;
        if (payType == 1) {
            requestValue = 34;
        }
        if (TextUtils.isEmpty(PayManager.formatCoinRate(requestValue, orderValue))) {
            sendEmptyBackgroundMessage(MSG_LOAD_GAIN);
        } else {
            gameCoinCount = PayManager.formatCoinRate(requestValue, orderValue);
            canGetGoldText.setText(Html
                    .fromHtml("<font color=#ff666666>可获得游戏币数：" + "</font><font "
                            + "color=#fd9526>" + gameCoinCount
                            + "</font>"));
        }
    }

    /**
     * Once the success layout is visible, the title back button returns to the game by broadcast
     * instead of using the base class behavior.
     */
    @Override
    protected void onBackClicked() {
        if (successLayout.getVisibility() == View.VISIBLE) {
            sendBackToGame();
            finish();
        } else {
            super.onBackClicked();
        }
    }

    /**
     * payType 0 posts 1001, which takes the requestKubiRecharge path. payType 1 posts
     * MSG_SUBMIT_RECHARGE. Any other value posts nothing.
     */
    private void submitRecharge() {
        if (payType == 0) {
            sendEmptyBackgroundMessage(1001);
        } else if (payType == 1) {
            sendEmptyBackgroundMessage(MSG_SUBMIT_RECHARGE);
        }

    }

    int payType = 0;
    /**
     * The chosen option's position becomes payType directly, so the option order must stay in step
     * with the 0 and 1 branches used elsewhere. Only the description and the label change here;
     * the coin count is not recomputed.
     */
    private void showPayTypeDialog() {
        final RechargeSelectDialog dialog = new RechargeSelectDialog(
                this);
        ArrayList<String> types = new ArrayList<String>();
        dialog.setSelectedIndex(payType);
        dialog.setTitle("请选择支付方式");
        types.add("支付宝");
        types.add("银行卡");
        dialog.addOptions(types);
        dialog.setOnOptionSelectedListener(new RechargeSelectDialog.OnOptionSelectedListener() {

            @Override
            public void onOptionSelected(String text, int position) {
                payType = position;
                if (payType == 0) {
                    ratioInfoText
                            .setText(PayManager
                                    .buildChargeDescription(29));
                } else {
                    ratioInfoText
                            .setText(PayManager
                                    .buildChargeDescription(34));
                }
                rechargeTypeView.setText("其他支付方式：" + text);

            }
        });
        dialog.show();
    }

    /**
     * Sends the charge code, the order value in hundredths (30 becomes 3000) and the GameSdk ids
     * through SessionInfo setters. The answer returns via gainCallback as MSG_GAIN_TEXT or
     * MSG_TOAST.
     */
    private void loadGain() {
        int requestValue = 29;
        if (payType == 1) {
            requestValue = 34;
        }
        SessionInfo info = new SessionInfo();
        info.setStatus(requestValue);
        info.setRetryCount(orderValue * 100);
        info.setErrorCode(GameSdk.getGameId());
        info.setSessionTime(GameSdk.getAppId());
        info.setUserType(GameSdk.getMerchantId());
        info.setToken(GameSdk.getAppKey());
        PayManager
                .exchangeGameCoin(info, gainCallback);
    }

    private void showLoading() {
        loadingView.setText("充值中，请稍候!");
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Runs off the UI thread, so each pay path first asks the UI thread to show loading and then
     * makes its blocking request.
     */
    @Override
    public void handleBackgroundMessage(Message msg) {
        switch (msg.what) {
            case 1001:
                sendEmptyUiMessage(MSG_SHOW_LOADING);
                requestKubiRecharge();
                break;
            case MSG_SUBMIT_RECHARGE:
                sendEmptyUiMessage(MSG_SHOW_LOADING);
                // After starting the pay activity, this path goes on to request the coin count for
                // the current payType.
                submitRechargeOrder("");
                // falls through
            case MSG_LOAD_GAIN:
                loadGain();
                break;
            case MSG_REQUEST_ORDER:
                submitUserKubiOrder();
                break;
            default:
                break;

        }
    }

    @Override
    public void handleUiMessage(Message msg) {
        // Receives the callback results posted from the constructor's callbacks and from the
        // loading requests made by the background handler.
        switch (msg.what) {
            case MSG_SHOW_LOADING:
                hideSoftInput(this);
                showLoading();
                break;
            case MSG_PAY_SUBMITTED:
                // Once the order is accepted, the Kubi payment is submitted on the background
                // thread through submitUserKubiOrder.
                sendEmptyBackgroundMessage(MSG_REQUEST_ORDER);
                break;
            case MSG_PAY_FAILED:
                hideLoading();
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    String errorMsg = bundle.getString("errorMsg");
                    if (!TextUtils.isEmpty(errorMsg)) {
                        showMessageDialog(errorMsg);
                    }
                    String statusCode = bundle.getString("statusCode");
                    // Code 4000 remains when statusCode is null or is not a number.
                    int code = 4000;
                    try {
                        code = Integer.valueOf(statusCode);
                    } catch (Exception e) {
                    }
                    int flag = 1;
                    // Only status "6001" gives flag 0, and that case also skips reportPayment(15).
                    // Every other status counts as flag 1.
                    if ("6001".equals(statusCode)) {
                        flag = 0;
                    }
                    // This path always reports pay type 29, whatever payType currently holds.
                    reportPayResult(flag, code, errorMsg, 29);
                    if (flag == 1) {
                        StatReporter.reportPayment(this, 15);
                    }
                }
                break;
            case MSG_GAIN_TEXT:
                if (msg.obj != null
                        && !TextUtils.isEmpty(msg.obj.toString())) {
                    gameCoinCount = msg.obj.toString();
                    canGetGoldText.setText(Html
                            .fromHtml("<font color=#ff666666>可获得游戏币数："
                                    + "</font><font " + "color=#fd9526>"
                                    + gameCoinCount + "</font>"));
                }
                break;
            case MSG_TOAST:
                if (msg.obj != null
                        && !TextUtils.isEmpty(msg.obj.toString())) {
                    showToast(msg.obj.toString());
                }
                break;
            case MSG_RECHARGE_SUCCESS:
            	// Event 6 is dispatched with orderId before the new balance is applied.
            	Bundle data = new Bundle();
            	data.putString("orderid", orderId);
            	PlatformEventDispatcher.dispatchEvent(6,
            			data);
                if (msg.obj != null
                        && !TextUtils.isEmpty(msg.obj.toString())) {
                    // The callback string is parsed as the new balance. If parsing fails, the old
                    // balance stays, and the activity still broadcasts success and finishes.
                    try {
                        UserManager.getInstance().getCurrentUser()
                                .setKubiNum(Float.valueOf(msg.obj.toString()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Intent localIntent = new Intent(
                        "com.zaltatro.game.sdk.action_kubi_recharge_success");
                sendBroadcast(localIntent);
                finishRecharge();
                break;
            case MSG_RECHARGE_ERROR:
                hideLoading();
                if (msg.obj != null
                        && !TextUtils.isEmpty(msg.obj.toString())) {
                    showMessageDialog(msg.obj.toString());
                }
                // Reports even when the message is null or empty. In that case no dialog is shown,
                // but the report still goes out.
                reportFailure((String) msg.obj);
                break;
        }
    }

    ExchangeCallback gainCallback;
    OrderCallback kubiCallback;
    PayCallback userRechargeCallback;

    /**
     * Acts only when data is present and the result is RESULT_OK. For REQUEST_PAY, pay_result 1
     * submits the Kubi order, 2 shows the error and reports it, and 3 shows the message and
     * reports a cancel. Any other result only hides the loading view. An unknown request code
     * cancels and finishes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null && resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PAY:
                    hideLoading();
                    Bundle bundle = data.getExtras();
                    int result = bundle.getInt("pay_result", 0);
                    String resultDescription = data
                            .getStringExtra("result_description");
                    switch (result) {
                        case 1:
                            sendEmptyBackgroundMessage(MSG_REQUEST_ORDER);
                            break;
                        case 2:
                            if (!TextUtils.isEmpty(resultDescription)) {
                                showMessageDialog(resultDescription);
                            }
                            reportPayResult(1, -10000, "银联支付错误", 34);
                            StatReporter.reportPayment(this, 15);
                            break;
                        case 3:
                            if (!TextUtils.isEmpty(resultDescription)) {
                                showMessageDialog(resultDescription);
                            }
                            reportPayResult(0, 0, "取消银联支付", 34);
                            break;
                    }
                    break;
                default:
                    setResult(RESULT_CANCELED);
                    finish();
                    break;
            }
        }
    }

    /**
     * Does nothing when there is no current user. orderValue is sent as is here, not multiplied by
     * 100 as in the other requests. An empty password selects status 1 and the user's token;
     * otherwise status 0 and the password are used. The outcome arrives through
     * userRechargeCallback.
     */
    private void submitUserKubiOrder() {
        User user = UserManager.getInstance().getCurrentUser();
        if (user != null) {
            GameUserInfo userInfo = new GameUserInfo();
            userInfo.setLevel(GameSdk.getServerId());
            userInfo.setVipLevel(orderValue); // 订单的金额要给值
            userInfo.setGender(GameSdk.getGameId());
            userInfo.setTimestamp(GameSdk.getAppId());
            userInfo.setNickName(user.getNickName());
            userInfo.setAvatarUrl(GameSdk.getNewOrderId());
            userInfo.setUserId(GameSdk.getMerchantId());
            userInfo.setUserName(GameSdk.getAppKey());
            userInfo.setEmail(GameSdk.getRoleName());
            userInfo.setRemark(GameSdk.getExtension1());
            userInfo.setExtra(GameSdk.getExtension2());
            if (TextUtils.isEmpty(user.getPassword())) {
                userInfo.setStatus(1);
                userInfo.setPhone(user.getKugouToken());
            } else {
                userInfo.setStatus(0);
                userInfo.setPhone(user.getPassword());
            }
            userInfo.setExpireTime(user.getKugouTokenAppId());
            PayManager.payByKubi(userInfo, userRechargeCallback);
        }
    }

    /**
     * Computes the shortfall the same way as submitRechargeOrder, but builds an ExtraGameInfo with
     * code 29 and no label. It goes to payByAlipay, whose result comes back through kubiCallback
     * as MSG_PAY_SUBMITTED or MSG_PAY_FAILED.
     */
    private void requestKubiRecharge() {
        int shortfall = (int) (orderValue - UserManager
                .getInstance().getCurrentUser().getKubiNum());
        ExtraGameInfo currentOrder = new ExtraGameInfo();
        orderId = GameSdk.getNewOrderId();
        currentOrder.setUserName(UserManager.getInstance().getCurrentUser()
                .getNickName());
        currentOrder.setChargeType(29);
        currentOrder.setServerId(GameSdk.getServerId());
        currentOrder.setMoney(shortfall * 100);
        currentOrder.setRank(0);
        currentOrder.setGameId(GameSdk.getGameId());
        currentOrder.setAppId(GameSdk.getAppId());
        currentOrder.setOrderId(orderId);
        currentOrder.setMerchantId(GameSdk.getMerchantId());
        currentOrder.setAppKey(GameSdk.getAppKey());
        currentOrder.setChannelId(GameSdk.getChannelId());
        currentOrder.setRoleName(GameSdk.getRoleName());
        currentOrder.setExtension1(GameSdk.getExtension1());
        currentOrder.setExtension2(GameSdk.getExtension2());
        PayManager.payByAlipay(this, currentOrder, kubiCallback);
    }

    /**
     * Same rule as onBackClicked, applied to the hardware back key.
     */
    @Override
    public void onBackPressed() {
        if (successLayout.getVisibility() == View.VISIBLE) {
            sendBackToGame();
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Order value in whole units from the "order_value" extra; it is 0 when the extra is absent.
     */
    int orderValue = 0;
    /**
     * Empty until the first order is built, and replaced on each new order.
     */
    private String orderId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Picks the landscape layout only when GameSdk reports landscape orientation.
        int layoutResId = GameSdk.getActivityOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ?
                ResourceUtils.getLayoutId(this, "kg_not_enough_kubi_recharge_home_activity_land")
                : ResourceUtils.getLayoutId(this, "kg_not_enough_kubi_recharge_home_activity");
        this.setContentView(layoutResId);
        // Must be read before initViews, which uses it in several texts.
        orderValue = getIntent().getIntExtra("order_value", 0);
        initViews();
        // Reports code 16 each time the screen is created.
        StatReporter.reportPayment(this, 16);
    }
}
