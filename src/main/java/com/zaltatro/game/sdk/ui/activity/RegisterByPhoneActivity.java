/*
 * Runs the sign-up screen where a player registers with a mobile number and an SMS verification
 * code. Button clicks check the input, show the loading view and post delayed background messages.
 * handleBackgroundMessage calls UserManager and answers with one UI message, which handleUiMessage
 * turns into screen changes or navigation. After a code is sent, a one-second countdown locks the
 * request button and SmsCodeReader tries to read the code. A code it reads leads straight to
 * RegisterSetPasswordActivity; otherwise the user types the code and submits, and that code is
 * sent as the password. Every exit screen gets the from_key and fixed_money_num extras.
 */
package com.zaltatro.game.sdk.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.game.sdk.sms.SmsCodeReader;
import com.zaltatro.game.sdk.callback.OnRequestValidateCodeListener;
import com.zaltatro.game.sdk.callback.UserCallback;
import com.zaltatro.game.sdk.core.GameSdk;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.request.StatReporter;
import com.zaltatro.game.sdk.ui.dialog.ConfirmDialog;
import com.zaltatro.game.sdk.ui.widget.LoadingView;
import com.zaltatro.game.sdk.utils.NetworkUtil;
import com.zaltatro.game.sdk.utils.ResourceUtils;
import com.zaltatro.game.sdk.utils.SignUtil;
import com.zaltatro.game.sdk.utils.VerifyQuotaManager;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterByPhoneActivity extends BaseCommonTitleFragmentActivity {
    /**
     * msg.what codes shared by handleBackgroundMessage and handleUiMessage; the values only need
     * to differ from each other, not follow an order.
     */
    private final int MSG_REQUEST_VALIDATE_CODE = 1;
    private final int MSG_REQUEST_VALIDATE_CODE_SUCCESS = 2;
    private final int MSG_REQUEST_VALIDATE_CODE_FAILED = 3;
    private final int MSG_REFRESH_VALIDATE_CODE_BUTTON = 7;
    private final int MSG_REQUEST_CODE_SHOW_UI = 4;
    private final int MSG_REGISTER = 8;
    private final int MSG_REGISTER_SUCCESS = 9;
    private final int MSG_REGISTER_FAILED = 10;
    private final int MSG_REGISTER_GET_NAME_SUCCESS = 11;
    private final int MSG_REQUEST_DENIED = 5;
    private final int MSG_SHOW_LOADING = 6;


    private EditText phoneInput;
    private EditText codeInput;
    private Button requestCodeButton;
    private Button submitButton;

    private ScrollView contentScroll;
    private LoadingView loadingView;
    private TextView phoneErrorTip;

    private TextView codeErrorTip;
    /**
     * Created again after each successful code request and stopped in onDestroy, so a reader still
     * waiting does not outlive the screen.
     */
    SmsCodeReader smsAutoReader;

    private TextView accountRegisterLink;
    private CheckBox agreeCheckBox;
    private TextView protocolLink;
    /**
     * One ConfirmDialog instance serves all five dialog ids below: onCreateDialog builds it once
     * and onPrepareDialog sets its text for each id.
     */
    private ConfirmDialog tipDialog;
    /**
     * Ids passed to showDialog; they are a separate set of numbers from the msg.what codes, so the
     * value 10 here does not clash with MSG_REGISTER_FAILED.
     */
    private final int DIALOG_ID_REGISTER_TIPS = 10;
    private final int DIALOG_ID_REGISTER_TEMP_USER = 20;
    private final int DIALOG_ID_FORUM_NOTICE = 30;
    private final int DIALOG_ID_LICENSE_AGREEMENT = 40;
    private final int DIALOG_ID_PHONE_ALREADY_REGISTER = 50;

    /**
     * Reset to 60 on each code request and lowered by one per refresh tick, so the button counts
     * down from "60秒" to "1秒".
     */
    private int countdownSeconds = 60;

    /**
     * Set to 2 when the code request fails, and to 4 or 3 when the SMS reader reports failure
     * state 1 or 2.
     */
    private int resultState = 0;
    /**
     * Read from the launching intent (default 1), sent on to every next screen, and used in
     * onCreate to pick the first dialog (8 and 2 are special).
     */
    private int fromKey;


    /**
     * Read from the launching intent with default -1 and only sent on to the next screens.
     */
    private int fixedMoneyNum;

    /**
     * Finishes this screen after starting the account-based sign-up, so Back from there does not
     * come back here.
     */
    private void goToRegisterByAccount() {
        Intent intent = new Intent(this, RegisterActivity.class);
        intent.putExtra("from_key", fromKey);
        intent.putExtra("fixed_money_num", fixedMoneyNum);
        startActivity(intent);
        finish();
    }

    /**
     * The phone extra is read from the input field when this is called, not taken from the User
     * object.
     */
    private void goToRegisterSuccess(String password, User user) {
        Intent intent = new Intent(this, RegisterSuccessActivity.class);
        intent.putExtra("phone", phoneInput.getText().toString().trim());
        intent.putExtra("password", password);
        intent.putExtra("from_key", fromKey);
        intent.putExtra("fixed_money_num", fixedMoneyNum);
        intent.putExtra("user", user);
        startActivity(intent);
        finish();
    }

    /**
     * Example: "+8613900000000" and "8613900000000" both give "13900000000". Every "+86" found
     * anywhere is removed, but a bare "86" is dropped only at the start.
     */
    private String strip86(String phoneStr) {
        if (phoneStr.contains("+86")) {
            return phoneStr.replace("+86", "");
        } else if (phoneStr.startsWith("86")) {
            return phoneStr.substring(2);
        } else {
            return phoneStr;
        }
    }

    @Override
    protected void onBackClicked() {
        closeActivity();
    }

    /**
     * Read-modify-write of the shared quota with no lower bound; it is called once per successful
     * code request.
     */
    private void decrementVerifyCount() {
        int remainingCount = VerifyQuotaManager.getInstance().getRemaining();
        remainingCount--;
        VerifyQuotaManager.getInstance().setRemaining(remainingCount);
    }

    /**
     * Builds one reply message and fills it in from the listener callbacks. It is sent once after
     * the switch, whatever the case. When the quota is used up the reply keeps what 0, which
     * handleUiMessage has no case for, so only MSG_REQUEST_DENIED has an effect.
     */
    @Override
    public void handleBackgroundMessage(Message msg) {
        final Message replyMsg = new Message();
        switch (msg.what) {
            case MSG_REQUEST_VALIDATE_CODE:
                int remainingCount = VerifyQuotaManager.getInstance().getRemaining();
                // A code is requested only while the quota is above zero; the countdown is reset
                // before the request, so each new request starts again from 60.
                if (remainingCount > 0) {
                    countdownSeconds = 60;
                    int merchantId = GameSdk.getMerchantId();
                    long appId = GameSdk.getAppId();
                    String appKey = GameSdk.getAppKey();
                    String phoneNum = phoneInput.getText().toString().trim();
                    UserManager.getInstance().requestValidateCode(merchantId, appId, appKey, phoneNum,
                            2,
                            1,
                            phoneNum, new OnRequestValidateCodeListener() {
                                @Override
                                public void onSuccess() {
                                    // Leads the UI side to start the countdown, use up one quota
                                    // and start reading the SMS.
                                    replyMsg.what = MSG_REQUEST_VALIDATE_CODE_SUCCESS;
                                }

                                @Override
                                public void onFailed(String errorMsg, String errorCode) {
                                    // The error text and code go in a Bundle so the UI side can
                                    // pick out error code "44".
                                    replyMsg.what = MSG_REQUEST_VALIDATE_CODE_FAILED;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("errorMsg", errorMsg);
                                    bundle.putString("errorCode", errorCode);
                                    replyMsg.setData(bundle);
                                }
                            });
                } else {
                    sendEmptyUiMessage(MSG_REQUEST_DENIED);
                }
                break;
            // The phone number is the user name and the text in the code field is sent as the
            // password, with register type 2.
            case MSG_REGISTER:
                int merchantId = GameSdk.getMerchantId();
                long appId = GameSdk.getAppId();
                int gameId = GameSdk.getGameId();
                int serverId = GameSdk.getServerId();
                String appKey = GameSdk.getAppKey();
                String userName = phoneInput.getText().toString().trim();
                String password = codeInput.getText().toString().trim();
                String imei = SignUtil.getDeviceId(this);
                int registerType = 2;
                int channelID = GameSdk.getChannelId();

                // If a local user exists and is not registered, its user name goes in as
                // oldGuestId; in every other case an empty string is sent.
                User copyUser = UserManager.getInstance().findUser();
                String oldGuestId = "";
                if (copyUser != null && !copyUser.isRegistered()) {
                    oldGuestId = copyUser.getUserName();
                }

                UserManager.getInstance().registerUser(merchantId, appId, userName, oldGuestId, "", gameId, serverId,
                        appKey, imei, 0, password, 0L, channelID, registerType, new UserCallback() {

                            @Override
                            public void onUserReady(User user) {
                                // The user bundle is built only when the game type is 0;
                                // registration succeeds either way.
                                if (GameSdk.getGameType() == 0) {
                                    SignUtil.buildUserBundle(user);
                                }
                                replyMsg.what = MSG_REGISTER_SUCCESS;
                                replyMsg.obj = user;
                            }

                            @Override
                            public void onInfo(String errorMsg, String errorCode) {
                                replyMsg.what = MSG_REGISTER_FAILED;
                                Bundle bundle = new Bundle();
                                bundle.putString("errorMsg", errorMsg);
                                bundle.putString("errorCode", errorCode);
                                replyMsg.setData(bundle);
                            }

                            @Override
                            public void onNamesLoaded(ArrayList<String> names) {
                                // Getting names back is handled on the UI side as "phone already
                                // registered" and shows the dialog that offers account sign-up.
                                replyMsg.what = MSG_REGISTER_GET_NAME_SUCCESS;
                                replyMsg.obj = names;
                            }
                        });
                break;
        }
        sendUiMessage(replyMsg);
    }

    /**
     * Runs the result of each background step and the countdown ticks; most failure cases bring
     * the form back by showing the scroll view and hiding the loading view.
     */
    @Override
    public void handleUiMessage(Message msg) {
        switch (msg.what) {
            // Error code "44" shows the phone-registered dialog and returns before resultState and
            // the toast are set. With no Bundle, only the form comes back.
            case MSG_REQUEST_VALIDATE_CODE_FAILED:
                contentScroll.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                Bundle bundle2 = msg.getData();
                if (bundle2 != null) {
                    String errorMsg = bundle2.getString("errorMsg");
                    String errorCode = bundle2.getString("errorCode");
                    if (!TextUtils.isEmpty(errorCode)) {
                        if ("44".equals(errorCode)) {
                            showPhoneRegisteredDialog();
                            return;
                        }
                    }
                    resultState = 2;
                    showToast(errorMsg);
                }
                break;
            case MSG_REGISTER_SUCCESS:
                // The password passed on is the one on the returned User, not the code the user
                // typed.
                User user = (User) msg.obj;
                goToRegisterSuccess(user.getPassword(), user);
                break;

            case MSG_REGISTER_FAILED:
                contentScroll.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                Bundle bundle = msg.getData();
                // The error text under the code field goes away again when the field gets focus or
                // gets non-empty text.
                codeErrorTip.setText(bundle.getString("errorMsg"));
                codeErrorTip.setVisibility(View.VISIBLE);
                break;

            case MSG_REGISTER_GET_NAME_SUCCESS:
                contentScroll.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                showPhoneRegisteredDialog();
                break;

            // The countdown starts right away and the button stops taking clicks before the SMS
            // reader starts; the quota goes down only here, on success.
            case MSG_REQUEST_VALIDATE_CODE_SUCCESS:
                sendEmptyUiMessage(MSG_REFRESH_VALIDATE_CODE_BUTTON);
                requestCodeButton.setClickable(false);
                decrementVerifyCount();
                sendEmptyUiMessage(MSG_REQUEST_CODE_SHOW_UI);
                break;
            // Trace: the first tick shows "60秒" and sets 59, then it runs again every 1000 ms. The
            // tick that shows "1秒" sets 0, which stops the loop, makes the button clickable and
            // shows the retry text.
            case MSG_REFRESH_VALIDATE_CODE_BUTTON:
                requestCodeButton.setText(countdownSeconds + "秒");
                countdownSeconds--;
                if (countdownSeconds > 0) {
                    sendEmptyUiMessageDelayed(MSG_REFRESH_VALIDATE_CODE_BUTTON, 1000);
                } else {
                    requestCodeButton.setClickable(true);
                    requestCodeButton.setText("重新获取");
                }
                break;
            // The loading view stays up while the reader waits, so the form stays hidden until one
            // of the two callbacks brings it back.
            case MSG_REQUEST_CODE_SHOW_UI:
                loadingView.setText("验证码发送成功，正在自动识别...");
                smsAutoReader = new SmsCodeReader(this);
                smsAutoReader.start(8000, new SmsCodeReader.Callback() {
                    @Override
                    public void onFailed(int state) {
                        // States other than 1 and 2 leave resultState as it was; in every state
                        // the toast is shown and the form comes back so the code can be typed by
                        // hand.
                        switch (state) {
                            case 1:
                                resultState = 4;
                                break;
                            case 2:
                                resultState = 3;
                                break;
                        }
                        showToast("自动识别失败，请手动填写验证码!");
                        contentScroll.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onCodeReceived(String smsCode) {
                        // The code is stored and put in the field, then this screen hands the
                        // phone and code to RegisterSetPasswordActivity and finishes, so the
                        // submit path here is not used.
                        recognizedCode = smsCode;
                        codeInput.setText(recognizedCode);
                        showToast("自动识别成功，请提交注册！");
                        contentScroll.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                        // 已收到验证码：去设置密码
                        Intent intent = new Intent(RegisterByPhoneActivity.this, RegisterSetPasswordActivity.class);
                        intent.putExtra("from_key", fromKey);
                        intent.putExtra("fixed_money_num", fixedMoneyNum);
                        intent.putExtra("phone", phoneInput.getText().toString().trim());
                        intent.putExtra("validate_code", smsCode);
                        startActivity(intent);
                        finish();
                    }
                });
                break;
            // Reached when the quota check in handleBackgroundMessage finds no requests left.
            case MSG_REQUEST_DENIED:
                contentScroll.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                showToast("您今天的验证次数已用完");
                break;
            // msg.obj must be the String to show; it replaces the form with the loading view until
            // a later message brings the form back.
            case MSG_SHOW_LOADING:
                loadingView.setText((String) msg.obj);
                contentScroll.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void closeActivity() {
        finish();
    }

    /**
     * Stops the SMS reader and closes the shared dialog; the dismiss is wrapped in try so an error
     * there does not reach the caller.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (smsAutoReader != null) {
            smsAutoReader.stop();
        }

        try {
            if (tipDialog != null) {
                tipDialog.dismiss();
                tipDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves the field untouched when the SIM gives no valid number; a number that passed is
     * stripped of its country prefix before it goes in the field.
     */
    private void prefillPhoneNumber() {
        String phoneNumStr = readLinePhoneNumber();
        if (!TextUtils.isEmpty(phoneNumStr)) {
            phoneNumStr = strip86(phoneNumStr);
            phoneInput.setText(phoneNumStr);
        }
    }

    /**
     * Accepts exactly 11 digits: a 1, then a digit from 3 to 9, then nine more. "13900000000"
     * passes, "12900000000" fails on its second digit, and "+8613900000000" fails, so callers
     * strip the prefix first. Empty or null gives false.
     */
    private boolean isValidPhone(String phone) {
        boolean isValid = false;
        String regExp = "^1[3-9]\\d{9}$";
        Pattern p = Pattern.compile(regExp);
        if (!TextUtils.isEmpty(phone)) {
            Matcher m = p.matcher(phone);
            isValid = m.matches();
        }
        return isValid;
    }

    /**
     * Sends statistic (3,1) when the line number is empty and (6,0) otherwise. It returns the raw
     * number, still with any prefix, only if the stripped form is a valid phone, and "" in every
     * other case.
     */
    private String readLinePhoneNumber() {
        TelephonyManager phoneMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String phoneNumStr = phoneMgr.getLine1Number();
        if (TextUtils.isEmpty(phoneNumStr)) {
            StatReporter.reportRegister(this, 3, 1);
            phoneNumStr = "";
        } else {
            StatReporter.reportRegister(this, 6, 0);
            if (!isValidPhone(strip86(phoneNumStr))) {
                phoneNumStr = "";
            }
        }
        return phoneNumStr;

    }

    /**
     * Views are found by resource name through ResourceUtils. In landscape, 90 dp of side padding
     * is turned into pixels, e.g. density 2.0 gives 180 px on each side.
     */
    private void initViews() {
        contentScroll = (ScrollView) findViewById(ResourceUtils.getViewId(this, "kg_layout_scrollview"));
        if (GameSdk.getActivityOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            int px = (int) (90 * getResources().getDisplayMetrics().density);
            contentScroll.setPadding(px, 0, px, 0);
        }
        loadingView = (LoadingView) findViewById(ResourceUtils.getViewId(this, "kg_loading"));
        loadingView.setText("正在注册，请稍候...");
        phoneErrorTip = (TextView) findViewById(ResourceUtils.getViewId(this, "kg_register_account_tips"));
        codeErrorTip = (TextView) findViewById(ResourceUtils.getViewId(this, "kg_tv_register_phone_error_tip"));
        phoneInput = (EditText) findViewById(ResourceUtils.getViewId(this, "kg_et_register_input_phone_num"));
        codeInput = (EditText) findViewById(ResourceUtils.getViewId(this, "kg_et_register_input_validate_code"));
        // The code error tip is hidden only when the text is not empty; clearing the field does
        // not bring the tip back.
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    codeErrorTip.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        codeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    codeErrorTip.setVisibility(View.GONE);
                }
            }
        });
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    phoneErrorTip.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Validation runs when focus leaves a field that is not empty, so an empty field shows no
        // error until a button is pressed.
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String phoneStr = phoneInput.getText().toString().trim();
                if (hasFocus) {
                    phoneErrorTip.setVisibility(View.GONE);
                } else {
                    if (!TextUtils.isEmpty(phoneStr)) {
                        checkPhoneInput();
                    }
                }
            }
        });
        requestCodeButton = (Button) findViewById(ResourceUtils.getViewId(this, "kg_btn_request_validate_code"));
        requestCodeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestValidateCode();
            }
        });
        submitButton = (Button) findViewById(ResourceUtils.getViewId(this, "kg_btn_register_submit"));
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitRegister();
            }
        });
        accountRegisterLink = (TextView) findViewById(ResourceUtils.getViewId(this, "kg_tv_register_by_account"));
        accountRegisterLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToRegisterByAccount();
            }
        });

        // The checkbox is checked only on submit; requesting a code does not need it.
        agreeCheckBox = (CheckBox) findViewById(ResourceUtils.getViewId(this, "kg_cb_register_agree_protocol"));
        protocolLink = (TextView) findViewById(ResourceUtils.getViewId(this, "kg_tv_register_agree_protocol"));
        protocolLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(DIALOG_ID_LICENSE_AGREEMENT);
            }
        });
    }

    /**
     * Checks run in this order: agreement, phone format, code not empty, network. Only then does
     * the loading view appear and MSG_REGISTER get posted 500 ms later.
     */
    private void submitRegister() {
        if (!agreeCheckBox.isChecked()) {
            showToast("请勾选《星云游戏通行证用户协议》");
            return;
        }
        hideSoftInput(this);
        if (checkPhoneInput()) {
            String validateCode = codeInput.getText().toString();
            if (TextUtils.isEmpty(validateCode)) {
                showToast("请输入验证码");
                return;
            }
            if (!NetworkUtil.isNetworkConnected(this)) {
                showToast("请检查您的网络连接");
                return;
            }

            Message msg = Message.obtain();
            msg.what = MSG_SHOW_LOADING;
            msg.obj = "正在注册，请稍候...";
            sendUiMessage(msg);
            sendEmptyBackgroundMessageDelayed(MSG_REGISTER, 500);
        }
    }

    /**
     * Needs a valid phone and a network connection; the daily quota is checked later on the
     * background side.
     */
    private void requestValidateCode() {
        hideSoftInput(this);

        if (checkPhoneInput()) {
            if (!NetworkUtil.isNetworkConnected(this)) {
                showToast("请检查您的网络连接");
                return;
            }
            sendCodeRequest();
        }
    }

    /**
     * Works on the trimmed text without removing "+86", so a typed number with a country prefix
     * shows the error.
     */
    private boolean checkPhoneInput() {
        String phoneStr = phoneInput.getText().toString().trim();
        if (!isValidPhone(phoneStr)) {
            phoneErrorTip.setText("请输入正确的手机号码！");
            phoneErrorTip.setVisibility(View.VISIBLE);
            return false;
        }
        return true;
    }

    /**
     * The loading view is shown first and the background request follows 500 ms later.
     */
    private void sendCodeRequest() {
        Message msg = Message.obtain();
        msg.what = MSG_SHOW_LOADING;
        msg.obj = "正在请求验证码";
        sendUiMessage(msg);
        sendEmptyBackgroundMessageDelayed(MSG_REQUEST_VALIDATE_CODE, 500);
    }

    /**
     * Builds its own ConfirmDialog each time, separate from the shared tipDialog; its OK button
     * closes it and opens account sign-up.
     */
    private void showPhoneRegisteredDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessageText(getString(ResourceUtils.getStringId(this, "kg_phone_already_register")));
        dialog.setCancelVisible(false);
        dialog.setOkText("输入账号注册");
        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                goToRegisterByAccount();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * If the layout is missing, only a toast is shown and none of the setup below runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = ResourceUtils.getLayoutId(this, "kg_register_one_key_input_phone_activity");
        if (layoutId != 0) {
            setContentView(layoutId);
            setTitleText(ResourceUtils.getStringId(this, "kg_register_title"));
            // Views must be bound before prefilling, since prefillPhoneNumber writes into
            // phoneInput.
            initViews();
            prefillPhoneNumber();
            // Read after prefillPhoneNumber, so a "phone" extra, when present, overwrites the
            // number taken from the SIM.
            fromKey = getIntent().getIntExtra("from_key", 1);
            fixedMoneyNum = getIntent().getIntExtra("fixed_money_num", -1);
            // RegisterSetPasswordActivity sends the phone back when the user asks for a new code.
            String phone = getIntent().getStringExtra("phone");
            if (!TextUtils.isEmpty(phone)) {
                phoneInput.setText(phone);
            }

            // fromKey 8 shows the forum notice and 2 the sign-up tips. Any other value shows the
            // temporary-user dialog, but only when a current user exists and is not registered.
            if (fromKey == 8) {
                showDialog(DIALOG_ID_FORUM_NOTICE);
            } else if (fromKey == 2) {
                showDialog(DIALOG_ID_REGISTER_TIPS);
            } else {
                User userInfo = UserManager.getInstance().getCurrentUser();
                if (userInfo == null || userInfo.isRegistered()) {
                    return;
                }
                showDialog(DIALOG_ID_REGISTER_TEMP_USER);
            }
        } else {
            showToast(ResourceUtils.getStringId(this, "kg_layout_not_found"));
        }
    }

    /**
     * Every one of the five ids returns the same tipDialog, made once with a 250 dp height (e.g.
     * 500 px at density 2.0); its text is set in onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog d = null;
        switch (id) {
            case DIALOG_ID_REGISTER_TIPS:
            case DIALOG_ID_REGISTER_TEMP_USER:
            case DIALOG_ID_FORUM_NOTICE:
            case DIALOG_ID_LICENSE_AGREEMENT:
            case DIALOG_ID_PHONE_ALREADY_REGISTER:
                if (tipDialog == null) {
                    tipDialog = new ConfirmDialog(this);
                    tipDialog.setCanceledOnTouchOutside(true);
                    tipDialog.setCancelVisible(false);
                    tipDialog.setOkText("我知道了");
                    tipDialog.setLayoutHeight((int) (250 * getResources().getDisplayMetrics().density));
                    tipDialog.setOkListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tipDialog.dismiss();
                            if (id == DIALOG_ID_PHONE_ALREADY_REGISTER) {
                                goToRegisterByAccount();
                            }
                        }
                    });
                }
                d = tipDialog;
                break;
            default:
                d = super.onCreateDialog(id);
                break;
        }
        return d;
    }

    /**
     * Back finishes the screen, and the key is still passed on to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                closeActivity();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sets the shared dialog's text for the id being shown. For the phone-registered id, the text
     * is replaced when the local user copy is not registered, and the OK label changes to account
     * sign-up.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case DIALOG_ID_REGISTER_TIPS:
                tipDialog.setMessageText(getString(ResourceUtils.getStringId(this, "kg_register_tips")));
                break;
            case DIALOG_ID_REGISTER_TEMP_USER:
                tipDialog.setMessageText(getString(ResourceUtils.getStringId(this, "kg_register_temporary")));
                break;
            case DIALOG_ID_FORUM_NOTICE:
                tipDialog.setMessageText(getString(ResourceUtils.getStringId(this, "kg_register_forum_notice")));
                break;
            case DIALOG_ID_LICENSE_AGREEMENT:
                tipDialog.setMessageText(getString(ResourceUtils.getStringId(this, "kg_license_long")));
                break;
            case DIALOG_ID_PHONE_ALREADY_REGISTER:
                tipDialog.setMessageText(getString(ResourceUtils.getStringId(this, "kg_phone_already_register")));
                if (UserManager.getInstance().getUserCopy() != null && !UserManager.getInstance().getUserCopy().isRegistered()) {
                    tipDialog.setMessageText("尊敬的主人：\n您的手机号已经被注册过啦，建议您使用输入账号注册，以激活本地游客账号。");
                }
                tipDialog.setOkText("输入账号注册");
                break;
        }
        super.onPrepareDialog(id, dialog);
    }

    int autoCodeState = 0;
    /**
     * Holds the last code read by the SMS reader, set just before it is copied into the code
     * field.
     */
    String recognizedCode = "";


}
