/*
 * Runs a prepaid phone-card recharge screen: the user picks one of three operators and a face
 * value, enters a card number and password, confirms, and the order is submitted and then polled
 * for its result. Network steps (rate lookup, submission, result check) run from
 * handleBackgroundMessage, and view updates from handleUiMessage; the msg codes link the two, and
 * the PayManager callbacks post their outcomes back as UI messages. operatorIndex, valueIndex and
 * selectedValue together pick an entry in the per-operator value arrays. onCreate must set
 * activity before onActivityCreated builds the views and requests the first rate. The public
 * startPolling begins a 180-second countdown with checks spaced 10 seconds apart, and each check
 * sends orderId, which is set only by a successful submission.
 */
package com.zaltatro.game.sdk.ui.recharge;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.callback.ExchangeCallback;
import com.zaltatro.game.sdk.callback.PaymentCallback;
import com.zaltatro.game.sdk.callback.QueryCallback;
import com.zaltatro.game.sdk.core.GameSdk;
import com.zaltatro.game.sdk.core.PayManager;
import com.zaltatro.game.sdk.core.PlatformEventDispatcher;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.entity.PayOrder;
import com.zaltatro.game.sdk.entity.SessionInfo;
import com.zaltatro.game.sdk.entity.StatusResponse;
import com.zaltatro.game.sdk.request.StatReporter;
import com.zaltatro.game.sdk.ui.dialog.ConfirmDialog;
import com.zaltatro.game.sdk.ui.dialog.RechargeConfirmDialog;
import com.zaltatro.game.sdk.ui.dialog.RechargeSelectDialog;
import com.zaltatro.game.sdk.ui.activity.RechargeActivity;
import com.zaltatro.game.sdk.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * isBusy reports true while a submission or a polling run is in progress.
 */
public class RechargeFragment extends BackInterceptable implements View.OnClickListener {
    private EditText cardNumberEdit;
    private EditText passwordEdit;
    private Button valueButton;
    private Button platformButton;
    private Button ratioButton;
    private TextView accountView;
    private Button submitButton;
    private TextView rateView;
    private TextView errorTipView;

    /**
     * Final fields with constant initialisers are compile-time constants, which is what lets the
     * switch statements below use them as case labels. Codes 1, 2 and 8 go to the background
     * handler and the rest go to the UI handler.
     */
    private final int msgRequestRate = 1;
    private final int msgSubmit = 2;
    private final int msgShowLoading = 3;
    private final int msgRateLoaded = 4;
    private final int msgRateFailed = 5;
    private final int msgSubmitted = 6;
    private final int msgSubmitFailed = 7;
    private final int msgCheckResult = 8;
    private final int msgStartPolling = 9;
    private final int msgPaySuccess = 10;
    private final int msgRetryCheck = 11;
    private final int msgPayError = 12;
    private final int msgCountdown = 13;
    /**
     * Delay in milliseconds before each payment result check, both the first one and each retry.
     */
    private final int checkDelayMillis = 10000;
    /**
     * Labels in dialog order; dialog index 0 to 2 maps to operatorIndex 1 to 3.
     */
    private String[] operatorNames = {"中国移动", "中国联通", "中国电信"};
    /**
     * Face values per operator; the first entry of each array becomes the selected value after
     * switching to that operator.
     */
    private int[] mobileValues = new int[]{10, 20, 30, 50, 100, 200, 300, 500};
    private int[] unicomValues = new int[]{20, 30, 50, 100, 200, 300, 500};
    private int[] telecomValues = new int[]{20, 30, 50, 100};
    /**
     * operatorIndex is 1-based (1 to 3), while valueIndex is a 0-based index into the current
     * operator's value array.
     */
    private int operatorIndex = 1;
    private int valueIndex = 0;
    /**
     * Snapshot of selectedValue taken when a rate request starts; rateCallback compares the two
     * and drops responses whose value no longer matches.
     */
    private int requestedValue = 10;
    /**
     * Face value used for the rate, the gold text and the submission; a failed rate lookup sets it
     * to -1.
     */
    private int selectedValue = 10;
    private boolean polling = false;
    /**
     * Countdown for result polling, ticked once per second by msgCountdown. It is reset to
     * 180 only when it runs out.
     */
    private int remainingSeconds = 180;
    /**
     * Order id returned by a successful submission; checkPayResult sends it and the success event
     * carries it.
     */
    private String orderId;
    /**
     * True from msgSubmit until msgSubmitted or msgSubmitFailed is handled.
     */
    private boolean submitting;
    /**
     * Last non-empty rate text received, passed to the success screen.
     */
    private String rateText;
    
    private RechargeActivity activity;
    
    /**
     * Optional receiver for polling status; every use checks it for null.
     */
    RechargeListener listener = null;
    
    /**
     * Appends labels for the current operatorIndex; an operatorIndex outside 1 to 3 adds nothing.
     */
    private void addValueOptions(ArrayList<String> list, int i) {
        if(operatorIndex == 1){
            addValueLabels(mobileValues, list);
        }else if(operatorIndex == 2){
            addValueLabels(unicomValues, list);
        }else if(operatorIndex == 3){
            addValueLabels(telecomValues, list);
        }
    }
    
    /**
     * Each label is the number followed by the yuan suffix, so 50 becomes "50元".
     */
    private void addValueLabels(int[] values, ArrayList<String> list) {
        for(int i = 0; i < values.length; i++){
            list.add(new StringBuilder(String.valueOf(values[i])).append("元").toString());
        }
    }

    /**
     * True only for a non-empty string of 8 or more digits. Because of the ^ and $ anchors, find()
     * must match the whole text: "12345678" passes, while "1234567" and "1234 5678" fail.
     */
    private boolean isValidCardNumber(String text) {
        Pattern compile;
        boolean result = false;
        if (!TextUtils.isEmpty(text)) {
            compile = Pattern.compile("^\\d{8,}$");
            if (compile != null) result = compile.matcher(text).find();
        }
        return result;
    }

    public static RechargeFragment newInstance()
    {
      return new RechargeFragment();
    }
    
    
    /**
     * Shows a selection dialog: the operators when type is 0, otherwise the card values.
     * 
     * @param type The selection type
     */
    private void showOptionDialog(final int type){
        RechargeSelectDialog selectDialog = new RechargeSelectDialog(activity);
        ArrayList<String> list = new ArrayList<String>();
        if(type == 0){
            // The dialog index is 0-based, so the 1-based operatorIndex is shifted down by one.
            selectDialog.setSelectedIndex(operatorIndex - 1);
            selectDialog.setTitle("请选择运营商");
            list.add(operatorNames[0]);
            list.add(operatorNames[1]);
            list.add(operatorNames[2]);
        } else {
            selectDialog.setSelectedIndex(valueIndex);
            selectDialog.setTitle("请选择面值");
            addValueOptions(list, operatorIndex);
        }
        selectDialog.addOptions(list);
        selectDialog.setOnOptionSelectedListener(new RechargeSelectDialog.OnOptionSelectedListener(){

            @Override
            public void onOptionSelected(String text, int index) {
                if (type == 0) {
                    // Re-picking the current operator changes nothing. A new operator resets the
                    // value to that operator's first entry, so switching to operator 3 selects 20.
                    if (operatorIndex != index + 1) {
                        operatorIndex = index + 1;
                        platformButton.setText(text);
                        valueIndex = 0;
                        if (operatorIndex == 1) {
                            valueButton.setText(new StringBuilder(String.valueOf(mobileValues[0])).append("元").toString());
                            selectedValue = mobileValues[0];
                        } else if (operatorIndex == 2) {
                            valueButton.setText(new StringBuilder(String.valueOf(unicomValues[0])).append("元").toString());
                            selectedValue = unicomValues[0];
                        } else {
                            valueButton.setText(new StringBuilder(String.valueOf(telecomValues[0])).append("元").toString());
                            selectedValue = telecomValues[0];
                        }
                    }
                } else {
                    // index counts into the current operator's array in the same order the labels
                    // were built, so index 2 under operator 1 gives 30.
                    valueIndex = index;
                    valueButton.setText(text);
                    if (operatorIndex == 1) {
                        selectedValue = mobileValues[index];
                    } else if (operatorIndex == 2) {
                        selectedValue = unicomValues[index];
                    } else {
                        selectedValue = telecomValues[index];
                    }
                }
                // A new rate is requested after every pick, even when the operator did not change.
                sendEmptyBackgroundMessage(msgRequestRate);
            }
        });
        selectDialog.show();
    }
    
    /**
     * Uses the same rule as the card number: 8 or more digits and nothing else.
     */
    private boolean isValidPassword(String text) {
        Pattern compile = null;
        boolean result = false;
        if (!TextUtils.isEmpty(text)) {
            compile = Pattern.compile("^\\d{8,}$");
            if (compile != null) {
                result = compile.matcher(text).find();
            }
        }
        return result;
    }
    
    /**
     * Reports a failed submission with the current user's nickname, or an empty id when no user is
     * logged in.
     */
    private void reportError(String msg)
    {
      User user = UserManager.getInstance().getCurrentUser();
      String userId = "";
      if(user != null) {
        userId = user.getNickName();
      }
      StatReporter.reportCancelPayment(activity, userId, 28, "0", 0, -9000, msg);
    }

    /**
     * Must run after the view exists; each view is looked up by resource name through
     * ResourceUtils, and the two inputs swap backgrounds on focus.
     */
    private void initViews() {
        accountView = (TextView)findView(ResourceUtils.getResId(activity, "kg_tv_recharge_account"));
        accountView.setText(UserManager.getInstance().getDisplayName());
        ratioButton = (Button)findView(ResourceUtils.getResId(activity, "kg_btn_recharge_ratio"));
        ratioButton.setOnClickListener(this);
        platformButton = (Button)findView(ResourceUtils.getResId(activity, "kg_btn_recharge_platform"));
        platformButton.setOnClickListener(this);
        valueButton = (Button)findView(ResourceUtils.getResId(activity, "kg_btn_recharge_value"));
        valueButton.setOnClickListener(this);
        submitButton = (Button)findView(ResourceUtils.getResId(activity, "kg_btn_recharge_submit"));
        submitButton.setOnClickListener(this);
        errorTipView = (TextView)findView(ResourceUtils.getResId(activity, "kg_tv_recharge_mobile_error_tips"));
        rateView = (TextView)findView(ResourceUtils.getResId(activity, "kg_tv_recharge_can_get_gold"));
        
        cardNumberEdit = (EditText)findView(ResourceUtils.getResId(activity, "kg_et_recharge_mobile_sn_code"));
        cardNumberEdit.setOnFocusChangeListener(new View.OnFocusChangeListener(){

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
              if(hasFocus) {
                cardNumberEdit.setBackgroundResource(ResourceUtils.getDrawableId(activity, "kg_sp_orange_bg"));
              } else {
                cardNumberEdit.setBackgroundResource(ResourceUtils.getDrawableId(activity, "kg_sp_bg"));
              }
              // Setting a background drawable can replace the view's padding, so 12dp of left
              // padding is re-applied, scaled by screen density: at density 2.0 this is 24px.
              cardNumberEdit.setPadding((int)(getActivity().getResources().getDisplayMetrics().density * 12.0F), 0, 0, 0);
            }});
        passwordEdit = (EditText)findView(ResourceUtils.getResId(activity, "kg_et_recharge_mobile_passwd"));
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    passwordEdit.setBackgroundResource(ResourceUtils.getDrawableId(activity, "kg_sp_orange_bg"));
                } else {
                    passwordEdit.setBackgroundResource(ResourceUtils.getDrawableId(activity, "kg_sp_bg"));
                }
                passwordEdit.setPadding((int)(getActivity().getResources().getDisplayMetrics().density * 12.0F), 0, 0, 0);
            }});
    }
    
    private void showWaitingForResult()
    {
      activity.showWaitingResult();
    }
    private boolean validateInput() {
        // The && short-circuits, so the card number is checked first and only one error tip is
        // shown at a time.
        return validateCardNumber() && validatePassword();
    }
    
    private boolean validateCardNumber(){
        if(!isValidCardNumber(cardNumberEdit.getText().toString())){
            errorTipView.setText("充值卡号格式不正确");
            return false;
        }
        return true;
    }
    
    private boolean validatePassword(){
        if(!isValidPassword(passwordEdit.getText().toString())){
            errorTipView.setText("密码格式不正确");
            return false;
        }
        return true;
    }

    private void showRateDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
        confirmDialog.hideAll();
        confirmDialog.setTitle("兑换比例");
        confirmDialog.setMessageGravity(Gravity.CENTER);
        // The tiers shown here match the multipliers in getGoldText.
        confirmDialog.setMessageText("面值≤50元，10元=80元宝\n面值>50元，10元=85元宝");
        confirmDialog.show();
    }
    
    /**
     * Values up to 50 give 8 gold per yuan and larger values give 8.5, truncated to int: 30 gives
     * 240 and 100 gives 850.
     */
    private String getGoldText(){
        if(selectedValue <= 50)
        {
          return new StringBuilder(String.valueOf(selectedValue * 8)).append("元宝").toString();
        }
        return new StringBuilder(String.valueOf((int)(selectedValue * 8.5D))).append("元宝").toString();
    }
    
    /**
     * Shows operator, value and gold; OK dismisses the dialog and posts msgSubmit to the
     * background handler.
     */
    private void showConfirmDialog(){
        final RechargeConfirmDialog confirmDialog = new RechargeConfirmDialog(getActivity());
        confirmDialog.setRechargeInfo(operatorIndex, selectedValue, getGoldText());
        confirmDialog.setOkListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                sendEmptyBackgroundMessage(msgSubmit);
            }
        });
        confirmDialog.show();
    }
    
    /**
     * Builds a PayOrder from SDK settings, the current user's nickname and orderId, then asks
     * PayManager for the outcome, which arrives on resultCallback. A current user must exist, or
     * getNickName fails.
     */
    private synchronized void checkPayResult(){
        PayOrder payOrder = new PayOrder();
        payOrder.setAmount(GameSdk.getAppId());
        payOrder.setProductName(UserManager.getInstance().getCurrentUser().getNickName());
        payOrder.setOrderId(GameSdk.getAppKey());
        payOrder.setStatus(28);
        payOrder.setPayType(GameSdk.getMerchantId());
        payOrder.setCallbackUrl(orderId);
        PayManager.checkPayResult(payOrder, resultCallback);
    }

    /**
     * Maps check outcomes to UI messages: success ends polling, an error ends polling and shows
     * its message, and a failure schedules another check.
     */
    PaymentCallback resultCallback = new PaymentCallback() {
        @Override
        public void onSuccess() {
            Message message = new Message();
            message.what = msgPaySuccess;
            sendUiMessage(message);
        }

        @Override
        public void onError(String msg) {
            Message message = new Message();
            message.what = msgPayError;
            message.obj = msg;
            sendUiMessage(message);
        }

        @Override
        public void onFailure() {
            Message message = new Message();
            message.what = msgRetryCheck;
            sendUiMessage(message);
        }
    };
    
    /**
     * Records requestedValue before sending, so rateCallback can tell whether its response is
     * still current. The value is sent times 100, so 50 becomes 5000.
     */
    private void requestExchangeRate(){
        requestedValue = selectedValue;
        SessionInfo sessionInfo = new SessionInfo();
        sessionInfo.setStatus(28);
        sessionInfo.setRetryCount(selectedValue * 100);
        sessionInfo.setErrorCode(GameSdk.getGameId());
        sessionInfo.setSessionTime(GameSdk.getAppId());
        sessionInfo.setUserType(GameSdk.getMerchantId());
        sessionInfo.setToken(GameSdk.getAppKey());
        PayManager.exchangeGameCoin(sessionInfo, rateCallback);
    }

    /**
     * Forwards the rate only while selectedValue still equals requestedValue. A response for a
     * value the user has since changed is dropped, but an equal value chosen under another
     * operator still passes.
     */
    ExchangeCallback rateCallback = new ExchangeCallback()
    {
      @Override
      public void onSuccess(String rate) {
        if(requestedValue == selectedValue) {
          Message message = new Message();
          message.what = msgRateLoaded;
          message.obj = rate;
          sendUiMessage(message);
        }
    }
    
    @Override
    public void onFailure(String msg) { if(requestedValue == selectedValue) {
        Message message = new Message();
        message.what = msgRateFailed;
        message.obj = msg;
        sendUiMessage(message);
      }
    }
    };
    
    /**
     * Gathers the user, SDK settings, the value times 100, the card number, the password and
     * operatorIndex as text, then submits them; rechargeCallback receives the result. Needs a
     * current user.
     */
    private void requestRecharge(){
        StatusResponse response = new StatusResponse();
        response.setUserName(UserManager.getInstance().getCurrentUser().getNickName());
        response.setChargeType(28);
        response.setServerId(GameSdk.getServerId());
        response.setMoney(selectedValue * 100);
        response.setRetCode(1);
        response.setGameId(GameSdk.getGameId());
        response.setAppId(GameSdk.getAppId());
        response.setOrderId(GameSdk.getNewOrderId());
        response.setMerchantId(GameSdk.getMerchantId());
        response.setAppKey(GameSdk.getAppKey());
        response.setChannelId(GameSdk.getChannelId());
        response.setRoleName(GameSdk.getRoleName());
        response.setDetail(cardNumberEdit.getText().toString());
        response.setUrl(passwordEdit.getText().toString());
        response.setMessage(String.valueOf(operatorIndex));
        response.setExtension1(GameSdk.getExtension1());
        response.setExtension2(GameSdk.getExtension2());
        PayManager.payByMobile(response, rechargeCallback);
    }

    /**
     * A non-empty id from onSuccess becomes orderId when msgSubmitted is handled; a failure
     * message is shown and reported.
     */
    QueryCallback rechargeCallback = new QueryCallback()
    {
      @Override
      public void onSuccess(String id) {
        Message message = new Message();
        message.what = msgSubmitted;
        message.obj = id;
        sendUiMessage(message);
      }

      @Override
      public void onFailure(String msg) {
        Message message = new Message();
        message.what = msgSubmitFailed;
        message.obj = msg;
        // Failures reach the UI one second late, while success messages are posted at once.
        sendUiMessageDelayed(message, 1000L);
      }
    };

    public void setListener(RechargeListener listener){
        this.listener = listener;
    }

    /**
     * Lets the host show polling status text and toggle its loading state.
     */
    public interface RechargeListener{
        void showStatus(String status);
        void setLoading(boolean loading);
    }

    @Override
    public boolean isBusy(){
        return submitting || polling;
    }

    public void startPolling(){
        // Starts result polling: after 100ms msgStartPolling starts the countdown and schedules
        // the first check.
        sendEmptyUiMessageDelayed(msgStartPolling, 100L);
    }

    @Override
    public void handleBackgroundMessage(Message msg) {
        super.handleBackgroundMessage(msg);
        switch (msg.what) {
        case msgRequestRate:
            requestExchangeRate();
            break;
        case msgSubmit:
            // Loading is shown and submitting set before the request starts, so isBusy already
            // covers the submission.
            sendEmptyUiMessage(msgShowLoading);
            submitting = true;
            requestRecharge();
            break;
        case msgCheckResult:
            checkPayResult();
            break;
        default:
            break;
        }
    }
    
    @Override
    public void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        switch(msg.what) {
            case msgShowLoading:
                activity.showPaying();
                break;
            case msgRateLoaded:
                if(msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
                    rateView.setText(msg.obj.toString());
                    rateText = msg.obj.toString();
                }
                break;
            case msgRateFailed:
                // With selectedValue at -1, any response still pending for requestedValue fails
                // the equality check in rateCallback. The next value pick sets selectedValue
                // again.
                selectedValue = -1;
                if(msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())){
                    rateView.setText("获取兑换比例出错");
                }
                break;
            case msgSubmitted:
                submitting = false;
                // orderId is stored and the waiting screen shown only for a non-empty id; an empty
                // id leaves the form in place with submitting already false.
                if(msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
                    if(msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())){
                        orderId = msg.obj.toString();
                        showWaitingForResult();
                    }
                }
                break;
            case msgSubmitFailed:
                submitting = false;
                // Returns to the tabs and shows and reports the failure text; msg.obj must be
                // non-null here.
                activity.showTabs();
                errorTipView.setText(msg.obj.toString());
                reportError(msg.obj.toString());
                break;
            case msgStartPolling:
                // The countdown and the first result check start together. The check fires after
                // checkDelayMillis (10s).
                polling = true;
                sendEmptyUiMessage(msgCountdown);
                sendEmptyBackgroundMessageDelayed(msgCheckResult, checkDelayMillis);
                if(listener != null){
                    listener.setLoading(true);
                }
                break;
            case msgPaySuccess:
                // Stops the countdown, dispatches event 6 with the order id under "orderid", and
                // shows the success screen with the last rate text.
                polling = false;
                removeUiMessage(msgCountdown);
                Bundle bundle = new Bundle();
                bundle.putString("orderid", orderId);
                PlatformEventDispatcher.dispatchEvent(6, bundle);
                activity.showRechargeSuccess(rateText, 2);
                break;
            case msgRetryCheck:
                // Removing any queued check first keeps at most one check pending.
                removeBackgroundMessage(msgCheckResult);
                sendEmptyBackgroundMessageDelayed(msgCheckResult, checkDelayMillis);
                break;
            case msgPayError:
                // A definite error ends polling and the countdown; the toast appears only for a
                // non-empty message.
                polling = false;
                removeUiMessage(msgCountdown);
                if(listener != null){
                    listener.showStatus("查看本次游戏充值结果");
                    listener.setLoading(false);
                }
                if(msg.obj != null && !TextUtils.isEmpty(msg.obj.toString()))
                    showToast(msg.obj.toString());
                break;
            // Shows the remaining seconds, then decrements them. Starting from 180 the status
            // shows 180 down to 0, about 181 seconds, before the timeout branch resets the
            // counter, stops polling and cancels any queued check.
            case msgCountdown:
                if(listener != null){
                    listener.showStatus("(" + remainingSeconds + ")正在查询充值结果，请稍后…");
                }
                if(remainingSeconds > 0){
                    remainingSeconds--;
                    sendEmptyUiMessageDelayed(msgCountdown, 1000L);
                } else {
                    remainingSeconds = 180;
                    polling = false;
                    showToast("由于网络延时，未能及时查询到结果");
                    removeBackgroundMessage(msgCheckResult);
                    if(listener != null){
                        listener.showStatus("重新查询");
                        listener.setLoading(false);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        initViews();
        sendEmptyBackgroundMessage(msgRequestRate);
    }

    @Override
    public void onClick(View v) {
        if(v == ratioButton) {
            showRateDialog();
        } else  if(v == platformButton) {
            showOptionDialog(0);
        } else if(v == valueButton) {
            showOptionDialog(1);
        } else if(v == submitButton) {
            if(validateInput()) {
                StatReporter.reportPaymentWithStatType(activity, 13, 3);
                showConfirmDialog();
            }
        }
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        activity = (RechargeActivity)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle state){
        int layout = ResourceUtils.getLayoutId(getActivity(), "kg_fragment_rechange_mobile_card");
        if(GameSdk.getActivityOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
            layout = ResourceUtils.getLayoutId(getActivity(), "kg_fragment_rechange_mobile_card_land");
        }
        return inflater.inflate(layout, null);
    }

}
