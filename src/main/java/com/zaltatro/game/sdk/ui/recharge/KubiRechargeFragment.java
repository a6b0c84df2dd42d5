/*
 * Lets the user spend a 游币 balance on game coins, either for an amount they pick or for a fixed
 * order value. onCreate caches the host activity, onCreateView inflates a layout for the screen
 * orientation, and onActivityCreated seeds the balance from the cached user, builds the views and
 * posts a server balance query. Network work runs in handleBackgroundMessage; the PayManager
 * callbacks post message codes that handleUiMessage turns into screen updates. selectedAmount is
 * shared by the grid, the custom input, the order value, the exchange query and order creation;
 * isProcessing stays true from submit until the pay callback fires.
 */
package com.zaltatro.game.sdk.ui.recharge;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.game.sdk.adapter.MoneyGridAdapter;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.callback.BalanceCallback;
import com.zaltatro.game.sdk.callback.ExchangeCallback;
import com.zaltatro.game.sdk.callback.PayCallback;
import com.zaltatro.game.sdk.core.GameSdk;
import com.zaltatro.game.sdk.core.PayManager;
import com.zaltatro.game.sdk.core.PlatformEventDispatcher;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.entity.GameUserInfo;
import com.zaltatro.game.sdk.entity.SessionInfo;
import com.zaltatro.game.sdk.request.StatReporter;
import com.zaltatro.game.sdk.ui.activity.KubiRechargeActivity;
import com.zaltatro.game.sdk.ui.activity.NoKubiRechargeActivity;
import com.zaltatro.game.sdk.ui.activity.NotEnoughKubiRechargeActivity;
import com.zaltatro.game.sdk.ui.activity.RechargeActivity;
import com.zaltatro.game.sdk.ui.dialog.ConfirmDialog;
import com.zaltatro.game.sdk.utils.NetworkUtil;
import com.zaltatro.game.sdk.utils.ResourceUtils;

/**
 * 用酷币充值界面
 */
public class KubiRechargeFragment extends BackInterceptable {
    /**
     * 购买酷币的requestCode
     */
    private final int kubiRechargeRequestCode = 10000;
    /**
     * Must differ from kubiRechargeRequestCode so onActivityResult can tell the two pages apart.
     */
    private final int zeroKubiRequestCode = 9999;
    /**
     * 查询可获得游戏币
     */
    private final int msgQueryExchange = 1;
    /**
     * 查询酷币余额
     */
    private final int msgQueryBalance = 2;
    /**
     * 兑换酷币
     */
    private final int msgSubmitPayment = 3;
    /**
     * 正在查询可获得游戏币
     */
    private final int msgShowQuerying = 4;
    /**
     * 完成查询酷币余额
     */
    private final int msgBalanceLoaded = 5;
    /**
     * 查询酷币余额失败
     */
    private final int msgBalanceFailed = 6;
    /**
     * 查询可获得游戏币成功
     */
    private final int msgExchangeLoaded = 7;
    /**
     * 查询可获得游戏币失败
     */
    private final int msgExchangeFailed = 8;
    /**
     * 充值成功
     */
    private final int msgRechargeSuccess = 9;
    /**
     * 充值失败
     */
    private final int msgRechargeFailed = 10;
    /**
     * UI message that switches the host activity to its paying state. Codes 1 to 3 are handled in
     * handleBackgroundMessage and codes 4 to 11 in handleUiMessage.
     */
    private final int msgShowLoading = 11;
    private TextView accountText, balanceText, currencyText, ratioText, noKubiTips;
    private GridView amountGrid;
    private LinearLayout customLayout;
    private EditText customAmountInput;
    private MoneyGridAdapter amountAdapter;
    private Button submitButton;
    private View noKubiLayout;
    /**
     * Amounts offered in the grid. initViews preselects the first entry.
     */
    private final int[] defaultAmounts = {10, 20, 30, 50, 100, 200};
    /**
     * Amount the user is about to spend. The grid click, the custom input, setOrderValue and
     * updatePaymentLayout (in order mode) write it. Validation, the exchange query, the confirm
     * dialog and createOrder read it.
     */
    private int selectedAmount = 10;
    /**
     * Amount the most recent exchange query was sent for. exchangeCallback compares it with
     * selectedAmount.
     */
    private int queriedAmount = 0;
    /**
     * Latest receivable text for the chosen amount. It appears in the confirm dialog and on the
     * success screen.
     */
    private String receiveText;
    /**
     * Starts from the cached user's balance, with negative values clamped to 0, and is replaced
     * when the server balance arrives.
     */
    private float kubiBalance = 0.0f;
    /**
     * Set on the background thread when a payment is submitted and cleared by payCallback. isBusy
     * exposes it.
     */
    private boolean isProcessing = false;
    /**
     * -1 means no fixed order. setOrderValue copies a positive value into selectedAmount as well.
     */
    private int orderValue = -1;
    private View rechargeContentLayout;
    private RechargeActivity activity;

    /**
     * Reports a failed payment with the server message. When there is no current user, the
     * nickname falls back to an empty string.
     */
    private void reportPayment(String msg) {
        User user = UserManager.getInstance().getCurrentUser();
        String nickName = user == null ? "" : user.getNickName();
        StatReporter.reportCancelPayment(activity, nickName, 0, "0", 0, -8000, msg);
    }

    /**
     * Builds a two-colour HTML label with a grey caption and an orange value. The text is inserted
     * into the markup as it is.
     */
    private void showReceivableText(String text) {
        String normalText = "<font color=#666666>可获得游戏币：</font>";
        String colorText = "<font color=#FE8E35>" + text + "</font>";
        String html = normalText + colorText;
        currencyText.setText(Html.fromHtml(html));
    }

    /**
     * The order value is set before the fragment attaches, so initViews and updatePaymentLayout
     * already see it. For example, newInstance(30) sets selectedAmount to 30, initViews resets it
     * to 10, and updatePaymentLayout sets it back to 30.
     */
    public static KubiRechargeFragment newInstance(int orderValue) {
        KubiRechargeFragment fragment = new KubiRechargeFragment();
        fragment.setOrderValue(orderValue);
        return fragment;
    }

    /**
     * View lookups come first, because updatePaymentLayout and the receivable query at the end use
     * them. The grid listener reads customAmountInput and customLayout, which are assigned further
     * down, but only on a click, by which time both exist.
     */
    private void initViews() {
        // 步骤一： 显示当前用户和用户余额
        accountText = (TextView) findView(ResourceUtils.getId(activity, "kg_common_tips_bar_content_text"));
        String welcome = "<font color=#ff666666>当前账号：</font><font color=#fd9526>"
                + UserManager.getInstance().getDisplayName() + "</font>";
        accountText.setText(Html.fromHtml(welcome));

        ratioText = (TextView) findView(ResourceUtils.getId(activity, "kg_common_tips_bar_exchange_ratio"));
        ratioText.setText(PayManager.buildChargeDescription(0));

        LinearLayout ll = (LinearLayout) findView(ResourceUtils.getId(activity, "kg_common_tips_bar_money_layout"));
        ll.setVisibility(View.VISIBLE);

        balanceText = (TextView) findView(ResourceUtils.getId(activity, "kg_common_tips_bar_other_info"));
        balanceText.setVisibility(View.VISIBLE);

        // 步骤二： 可获得游戏币显示栏
        currencyText = (TextView) findView(ResourceUtils.getId(activity, "kg_tv_currency_num"));

        // 步骤三： 显示充值金额选择栏
        amountGrid = (GridView) findView(ResourceUtils.getId(activity, "kg_gridview"));
        // Preselects the first cell and keeps selectedAmount and receiveText in step with it, so
        // the initial screen shows a consistent choice.
        amountAdapter = new MoneyGridAdapter(activity, defaultAmounts, 1);
        amountAdapter.setSelectedPosition(0);
        selectedAmount = defaultAmounts[0];
        receiveText = PayManager.formatCoinRate(0, selectedAmount);
        amountGrid.setAdapter(amountAdapter);
        // In landscape, six columns put all six default amounts on one row.
        if (GameSdk.getActivityOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            amountGrid.setNumColumns(6);
        }
        amountGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int amount = amountAdapter.getAmount(position);
                // A cell whose amount is 0 is ignored and the selection stays as it was.
                if (amount == 0) {
                    return;
                }
                // The network check comes before any state change, so an offline tap leaves the
                // current choice untouched.
                if (!NetworkUtil.isNetworkConnected(activity)) {
                    showToast("请检查您的网络连接");
                    return;
                }
                // Clearing the input fires its TextWatcher. onTextChanged resets the adapter
                // selection to -1, which is why onGridItemClick runs after this line to select the
                // tapped cell. afterTextChanged ignores empty text, so selectedAmount changes only
                // at the assignment below.
                customAmountInput.setText("");
                customAmountInput.clearFocus();
                customLayout.setVisibility(View.GONE);
                amountAdapter.onGridItemClick(parent, view, position, id);
                amountAdapter.notifyDataSetChanged();
                selectedAmount = amountAdapter.getAmount(position);
                updateReceiveAmount();
            }
        });

        customLayout = (LinearLayout) findView(ResourceUtils.getId(activity, "kg_layout_other_money"));
        ((TextView) findView(ResourceUtils.getId(activity, "kg_pay_other_num_text"))).setOnClickListener(
                new View.OnClickListener() {

                    public void onClick(View v) {
                        // Switching to a custom amount deselects the grid and shows the input.
                        // Requesting focus triggers the focus listener, which opens the keyboard.
                        amountAdapter.setSelectedPosition(-1);
                        amountAdapter.notifyDataSetChanged();
                        customLayout.setVisibility(View.VISIBLE);
                        customAmountInput.requestFocus();
                    }
                });

        customAmountInput = (EditText) findView(ResourceUtils.getId(activity, "kg_et_custom_num"));
        customAmountInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit deselects the grid cell. The check avoids refreshing the adapter on
                // every keystroke once the cell is already cleared.
                if (amountAdapter.getSelectedPosition() != -1) {
                    amountAdapter.setSelectedPosition(-1);
                    amountAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text keeps the previous amount. For example, typing "25" and then deleting
                // both digits goes 25 → 2 → "", leaving selectedAmount at 2.
                String text = s.toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    selectedAmount = Integer.valueOf(text);
                    updateReceiveAmount();
                }
            }
        });
        customAmountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus shows the orange background and the soft keyboard. Losing focus
                // hides the keyboard and restores the plain background.
                if (hasFocus) {
                    customAmountInput.setBackgroundResource(ResourceUtils
                            .getDrawable(activity, "kg_sp_orange_bg"));
                    InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(customAmountInput, 0);
                } else {
                    InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(customAmountInput.getWindowToken(), 0);
                    customAmountInput.setBackgroundResource(ResourceUtils.getDrawable(activity, "kg_sp_bg"));
                }
            }
        });

        // 步骤四： 提交充值信息
        submitButton = (Button) findView(ResourceUtils.getId(activity, "kg_btn_summit"));
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing happens beyond the toast when validation fails. Once it passes, the stat
                // report is sent as soon as the dialog opens, whether or not the user confirms.
                if (!validateAmount()) {
                    return;
                }
                showExchangeDialog();
                StatReporter.reportPaymentWithStatType(activity, 13, 4);
            }
        });

        // 当酷币为0时
        noKubiLayout = findView(ResourceUtils.getId(activity, "kg_linearlayout_no_kubi"));
        rechargeContentLayout = (LinearLayout) findView(ResourceUtils.getId(activity, "kg_layout_recharge_content"));
        noKubiTips = (TextView) findView(ResourceUtils.getId(activity, "kg_no_kubi_tips"));
        Button btnKubiRecharge = (Button) findView(ResourceUtils.getId(activity, "kg_btn_recharge_kubi"));
        // An empty config tip hides the whole 游币 purchase block. Otherwise the tip becomes the
        // button label.
        if (TextUtils.isEmpty(PayManager.getConfigTip())) {
            RelativeLayout rl = (RelativeLayout) findView(ResourceUtils.getId(activity, "kg_layout_kubi_recharge"));
            rl.setVisibility(View.GONE);
        } else {
            btnKubiRecharge.setText(PayManager.getConfigTip());
        }
        btnKubiRecharge.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The result comes back in onActivityResult under kubiRechargeRequestCode, where
                // the balance is reread.
                Intent intent = new Intent(activity, KubiRechargeActivity.class);
                startActivityForResult(intent, kubiRechargeRequestCode);
            }
        });
        Button btnOtherRecharge = (Button) findView(ResourceUtils.getId(activity, "kg_btn_recharge_no_kubi"));
        btnOtherRecharge.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 默认进入无游币充值页，有订单金额时进入游币不足充值页
                Intent intent = new Intent();
                intent.setClass(activity, NoKubiRechargeActivity.class);

                // With a fixed order, the other-recharge button opens the not-enough page instead
                // and passes the order value under "order_value".
                if (getOrderValue() != -1) {
                    intent.setClass(activity, NotEnoughKubiRechargeActivity.class);
                    intent.putExtra("order_value", getOrderValue());
                }
                startActivityForResult(intent, zeroKubiRequestCode);
            }
        });

        // The layout is first decided from the cached balance. It is decided again when the server
        // balance arrives.
        updatePaymentLayout();
        // updatePaymentLayout may have replaced selectedAmount with the order value, so the rate
        // is computed again for the current amount.
        String receiveAmount = PayManager.formatCoinRate(0, selectedAmount);
        // An empty local rate result falls back to asking the server on the background thread. The
        // answer comes back as msgExchangeLoaded or msgExchangeFailed.
        if (TextUtils.isEmpty(receiveAmount)) {
            sendEmptyBackgroundMessage(msgQueryExchange);
        } else {
            receiveText = receiveAmount;
            showReceivableText(receiveText);
        }
    }

    /**
     * One-button notice. A null or empty tip shows an empty message, and OK only dismisses.
     */
    private void showTipDialog(String tipStr) {
        final ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setMessageText(TextUtils.isEmpty(tipStr) ? "" : tipStr);
        dialog.setCancelVisibility(View.GONE);
        dialog.setOkListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @SuppressWarnings("deprecation")
    private void updatePaymentLayout() {
        RelativeLayout layout = (RelativeLayout) findView(ResourceUtils.getId(activity, "kg_rl_summit"));
        if (getOrderValue() != -1) {
            TextView moneyText = (TextView) findView(ResourceUtils
                    .getId(activity, "kg_common_tips_bar_money_num"));
            moneyText.setVisibility(View.VISIBLE);
            String moneyString = "<font color=#666666>支付：</font><font color=#fd9526>"
                    + getOrderValue() + "游币</font>";
            moneyText.setText(Html.fromHtml(moneyString));
            if (kubiBalance >= getOrderValue()) {
                layout.setVisibility(View.VISIBLE);
            } else {
                layout.setVisibility(View.GONE);
            }
            rechargeContentLayout.setVisibility(View.GONE);
            if (GameSdk.getActivityOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                // 40 dp is converted to pixels with the screen density. For example, density 2.0
                // gives 80 px.
                float density = getResources().getDisplayMetrics().density;
                currencyText.setPadding(0, (int) (40 * density), 0, 0);
            }
            selectedAmount = getOrderValue();
        } else if (kubiBalance >= selectedAmount) {
            rechargeContentLayout.setVisibility(View.VISIBLE);
            layout.setVisibility(View.VISIBLE);
        }

        // With no order, orderValue is -1, so the middle test cannot hold for the clamped,
        // non-negative balance. Only the other two tests decide then.
        if (kubiBalance <= 0.0f || kubiBalance < getOrderValue()
                || (kubiBalance < selectedAmount && getOrderValue() <= 0)) {
            rechargeContentLayout.setVisibility(View.GONE);
            noKubiLayout.setVisibility(View.VISIBLE);
            layout.setVisibility(View.GONE);
            // 支付页调整零酷币时的位置
            float density = getResources().getDisplayMetrics().density;
            noKubiLayout.setPadding(0, (int) (20 * density), 0, 0);
        } else {
            noKubiLayout.setVisibility(View.GONE);
            layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks run in this order, so a zero balance reports insufficiency before the amount is
     * considered. For example, balance 15 and amount 20 fail the second check, and amount 0 with
     * balance 15 fails the third.
     */
    private boolean validateAmount() {
        if (kubiBalance <= 0.0f) {
            showToast("当前游币余额不足");
            return false;
        }
        if (selectedAmount > kubiBalance) {
            showToast("请输入小于游币余额的有效金额");
            return false;
        }
        if (selectedAmount <= 0) {
            showToast("请输入有效的金额");
            return false;
        }
        return true;
    }

    /**
     * Uses the local rate when PayManager can format one. Otherwise it asks the server on the
     * background thread.
     */
    private void updateReceiveAmount() {
        String text = PayManager.formatCoinRate(0, selectedAmount);
        if (TextUtils.isEmpty(text)) {
            sendEmptyBackgroundMessage(msgQueryExchange);
        } else {
            receiveText = text;
            showReceivableText(receiveText);
        }
    }

    private void updateBalanceText() {

        // The recharge tips are written only when the balance falls short; otherwise the earlier
        // text stays. The balance is printed as a float, for example "12.0游币".
        if (kubiBalance <= 0 || kubiBalance < selectedAmount) {
            String noKubiTipsContent = "主人也可以登录网站：" + "pay.example" + "，充值星辰游币，更方便快捷。\n" +
                    "充值方式：登陆网站后，请选择\"进入充值\" -- \"充值星辰游币\", 充值成功即可在手机上直接使用游币兑换游戏币";
            noKubiTips.setText(noKubiTipsContent);
        }
        String normalText = "<font color=#666666>游币余额：</font>";
        String colorText = "<font color=#FE8E35>" + kubiBalance + "游币</font>";
        String html = normalText + colorText;
        balanceText.setText(Html.fromHtml(html));
    }

    private void showQueryingText() {
        currencyText.setText("正在查询可获得游戏币");
    }

    /**
     * The message shows whatever receiveText holds at this moment. OK dismisses the dialog and
     * moves submission to the background thread.
     */
    private void showExchangeDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setMessagePadding(30);
        dialog.setMessageText("兑换类型：星辰游币兑换\n充值游币：" + selectedAmount + "游币\n您将获得：" + receiveText);
        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                sendEmptyBackgroundMessage(msgSubmitPayment);
            }
        });
        dialog.show();
    }

    /**
     * Forwards both outcomes to the UI thread with the server text as obj. On success that text is
     * parsed as the new balance.
     */
    BalanceCallback balanceCallback = new BalanceCallback() {

        @Override
        public void onSuccess(String msg) {
            Message message = new Message();
            message.what = msgBalanceLoaded;
            message.obj = msg;
            sendUiMessage(message);
        }

        @Override
        public void onFailure(String msg) {
            Message message = new Message();
            message.what = msgBalanceFailed;
            message.obj = msg;
            sendUiMessage(message);
        }
    };

    /**
     * Does nothing without a current user. An empty password means token login: the token is sent
     * with flag 1. Otherwise the password is sent with flag 0. createOrder makes the same choice.
     */
    private void queryBalance() {
        User user = UserManager.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }
        if (TextUtils.isEmpty(user.getPassword())) {
            PayManager.queryKubiBalance(GameSdk.getMerchantId(), GameSdk.getAppId(), GameSdk.getAppKey(),
                    user.getNickName(), user.getKugouToken(), 1, user.getKugouTokenAppId(), balanceCallback);
        } else {
            PayManager.queryKubiBalance(GameSdk.getMerchantId(), GameSdk.getAppId(), GameSdk.getAppKey(),
                    user.getNickName(), user.getPassword(), 0, user.getKugouTokenAppId(), balanceCallback);
        }
    }

    /**
     * Both outcomes are forwarded as UI messages with the server text only while the answer still
     * matches the selected amount.
     */
    ExchangeCallback exchangeCallback = new ExchangeCallback() {

        @Override
        public void onSuccess(String msg) {
            // Stale answers are dropped: queriedAmount holds the amount this query was sent for, and
            // if the user has picked another amount since then, neither success nor failure may
            // overwrite the receivable text shown for the new amount.
            if (queriedAmount != selectedAmount) {
                return;
            }
            Message message = new Message();
            message.what = msgExchangeLoaded;
            message.obj = msg;
            sendUiMessage(message);
        }

        @Override
        public void onFailure(String msg) {
            if (queriedAmount != selectedAmount) {
                return;
            }
            Message message = new Message();
            message.what = msgExchangeFailed;
            message.obj = msg;
            sendUiMessage(message);
        }
    };

    /**
     * SessionInfo carries the query fields under the setters used here: the amount goes in through
     * setRetryCount, the game id through setErrorCode, the app id through setSessionTime, the
     * merchant id through setUserType and the app key through setToken.
     */
    private void queryExchange() {
        // Record the queried amount before sending, so that exchangeCallback can compare it with
        // selectedAmount when the answer arrives.
        queriedAmount = selectedAmount;
        SessionInfo sessionInfo = new SessionInfo();
        sessionInfo.setRetryCount(selectedAmount);
        sessionInfo.setGuest(true);
        sessionInfo.setErrorCode(GameSdk.getGameId());
        sessionInfo.setSessionTime(GameSdk.getAppId());
        sessionInfo.setUserType(GameSdk.getMerchantId());
        sessionInfo.setToken(GameSdk.getAppKey());
        PayManager.exchangeGameCoin(sessionInfo, exchangeCallback);
    }

    /**
     * Id of the order last sent by createOrder. It is sent with the success event.
     */
    private String orderId = "";

    /**
     * Each call makes a new order id. GameUserInfo carries the payment through the setters as they
     * stand: the amount in setVipLevel, the order id in setAvatarUrl, and the credential in
     * setStatus and setPhone, chosen as in queryBalance.
     */
    private void createOrder() {
        User user = UserManager.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }
        orderId = GameSdk.getNewOrderId();
        GameUserInfo info = new GameUserInfo();
        info.setLevel(GameSdk.getServerId());
        info.setVipLevel(selectedAmount);
        info.setGender(GameSdk.getGameId());
        info.setTimestamp(GameSdk.getAppId());
        info.setNickName(user.getNickName());
        info.setAvatarUrl(orderId);
        info.setUserId(GameSdk.getMerchantId());
        info.setUserName(GameSdk.getAppKey());
        info.setEmail(GameSdk.getRoleName());
        info.setRemark(GameSdk.getExtension1());
        info.setExtra(GameSdk.getExtension2());
        if (TextUtils.isEmpty(user.getPassword())) {
            info.setStatus(1);
            info.setPhone(user.getKugouToken());
        } else {
            info.setStatus(0);
            info.setPhone(user.getPassword());
        }
        info.setExpireTime(user.getKugouTokenAppId());
        PayManager.payByKubi(info, payCallback);
    }

    /**
     * isProcessing is cleared before the message is posted, so isBusy turns false as soon as the
     * outcome is known.
     */
    PayCallback payCallback = new PayCallback() {

        @Override
        public void onSuccess(String msg) {
            isProcessing = false;
            Message message = new Message();
            message.what = msgRechargeSuccess;
            message.obj = msg;
            sendUiMessage(message);
        }

        @Override
        public void onFailure(String msg) {
            isProcessing = false;
            Message message = new Message();
            message.what = msgRechargeFailed;
            message.obj = msg;
            sendUiMessage(message);
        }
    };

    @Override
    public boolean isBusy() {
        return isProcessing;
    }

    public int getOrderValue() {
        return orderValue;
    }

    /**
     * Only a positive value overrides selectedAmount. 0 or -1 leaves the current amount in place.
     */
    public void setOrderValue(int orderValue) {
        this.orderValue = orderValue;
        if (orderValue > 0) {
            this.selectedAmount = orderValue;
        }
    }

    @Override
    public void handleBackgroundMessage(Message msg) {
        super.handleBackgroundMessage(msg);
        switch (msg.what) {
            case msgQueryExchange:
                sendEmptyUiMessage(msgShowQuerying);
                queryExchange();
                break;
            case msgQueryBalance:
                queryBalance();
                break;
            case msgSubmitPayment:
                isProcessing = true;
                sendEmptyUiMessage(msgShowLoading);
                createOrder();
                break;
        }
    }

    @Override
    public void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        switch (msg.what) {
            case msgShowQuerying:
                showQueryingText();
                break;
            case msgBalanceLoaded:
                activity.showTabs();
                // An empty balance answer is ignored, and the cached balance and layout stay as
                // they are.
                if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
                    kubiBalance = Float.valueOf(msg.obj.toString());
                    updateBalanceText();
                    updatePaymentLayout();
                }
                break;
            case msgBalanceFailed:
                activity.showTabs();
                // A failure sets the balance to 0 only when the message is non-empty, and it
                // recomputes the balance text but not the layout.
                if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
                    kubiBalance = 0;
                    updateBalanceText();
                    showToast("获取游币余额失败");
                }
                break;
            case msgExchangeLoaded:
                // receiveText is updated only on success. A failure message is shown in the label,
                // but the confirm dialog keeps using the last successful text.
                if (msg.obj == null || TextUtils.isEmpty(msg.obj.toString())) {
                    break;
                }
                showReceivableText(msg.obj.toString());
                receiveText = msg.obj.toString();
                break;
            case msgExchangeFailed:
                if (msg.obj == null || TextUtils.isEmpty(msg.obj.toString())) {
                    break;
                }
                showReceivableText(msg.obj.toString());
                break;
            case msgRechargeSuccess:
                // On success the activity shows the receivable text, the event is dispatched with
                // the order id, and the cached user balance is updated from the reply. A parse
                // failure is printed and ignored. A broadcast then announces the recharge.
                activity.showRechargeSuccess(receiveText, 3);
                Bundle bundle = new Bundle();
                bundle.putString("orderid", orderId);
                PlatformEventDispatcher.dispatchEvent(6, bundle);
                if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
                    try {
                        UserManager.getInstance().getCurrentUser()
                                .setKubiNum(Float.valueOf(msg.obj.toString()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Intent intent = new Intent("com.zaltatro.game.sdk.action_kubi_recharge_success");
                activity.sendBroadcast(intent);
                break;
            case msgRechargeFailed:
                // Tabs come back, and a non-empty message is shown in a dialog before it is
                // reported.
                activity.showTabs();
                if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
                    showTipDialog(msg.obj.toString());
                }

                reportPayment(msg.obj.toString());
                break;
            case msgShowLoading:
                activity.showPaying();
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        kubiBalance = UserManager.getInstance().getCurrentUser().getKubiNum();
        if (kubiBalance < 0) {
            kubiBalance = 0;
        }
        initViews();
        updateBalanceText();
        sendEmptyBackgroundMessage(msgQueryBalance);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == kubiRechargeRequestCode) {
            kubiBalance = UserManager.getInstance().getCurrentUser().getKubiNum();
            if (kubiBalance < 0) {
                kubiBalance = 0;
            }
            updateBalanceText();
            updatePaymentLayout();
        } else if (requestCode == zeroKubiRequestCode && resultCode == 9998) {
            activity.showRechargeSuccess(data.getExtras().getString("youxibi"), 3);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (RechargeActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = ResourceUtils.getLayout(getActivity(),
                "kg_fragment_recharge_kubi");

        int orientation = GameSdk.getActivityOrientation();

        // Landscape has its own layout. The grid also uses 6 columns in that case.
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            layoutId = ResourceUtils.getLayout(getActivity(),
                    "kg_fragment_recharge_kubi_land");
        }
        return inflater.inflate(layoutId, null);
    }
}
