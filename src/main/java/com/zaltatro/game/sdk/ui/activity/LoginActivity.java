/*
 * Collects a nickname and password, checks them, and runs the login off the UI thread. It then
 * routes the logged-in user according to the entry source passed in from_key. onCreate picks a
 * portrait or landscape layout, prefills the fields from intent extras or the remembered user, and
 * registers a receiver that refills them when a new password is broadcast. The login button goes
 * through validation and up to two confirm dialogs before startLogin posts background message 10.
 * handleBackgroundMessage then calls UserManager.login and posts 20 or 30 back to handleUiMessage.
 * The currentUser field is shared by validation, the account list callbacks and the login step,
 * where a match against its stored token switches to token login.
 */
package com.zaltatro.game.sdk.ui.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.game.sdk.callback.LoginCallback;
import com.zaltatro.game.sdk.core.GameSdk;
import com.zaltatro.game.sdk.core.PlatformEventDispatcher;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.request.StatReporter;
import com.zaltatro.game.sdk.ui.dialog.AccountListDialog;
import com.zaltatro.game.sdk.ui.dialog.ConfirmDialog;
import com.zaltatro.game.sdk.ui.widget.LoadingView;
import com.zaltatro.game.sdk.utils.NetworkUtil;
import com.zaltatro.game.sdk.utils.ResourceUtils;
import com.zaltatro.game.sdk.utils.SignUtil;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 登录界面
 */
public class LoginActivity extends BaseCommonTitleFragmentActivity implements AccountListDialog.AccountCountListener,
        AccountListDialog.UserSelectListener {

    /**
     * Read from the from_key extra, with a default of 1. Value 2 forwards to recharge after login,
     * 3 treats the login as an account change, and fromSdkEntry (10) hides register and
     * forgot-password and reports by broadcast. Any other value enters the game.
     */
    private int fromType; // 进入登录界面的来源
    private final int fromSdkEntry = 10;
    private LoadingView loadingView;
    private LinearLayout loginLayout;
    private ScrollView scrollView;
    private EditText usernameInput;
    private TextView wrongTipsView;
    private EditText passwordInput;
    private ImageView accountSelectView;
    private Button loginButton;
    private Button registerButton;
    private TextView forgotPasswordView;
    /**
     * Remembered account that the inputs are compared against. It is set in onCreate and by the
     * account list callbacks, and cleared when the list empties. The login click handler declares
     * a local of the same name, so it does not read this field.
     */
    private User currentUser;
    private ConfirmDialog rebootDialog;
    private AccountListDialog userListDialog;
    private ConfirmDialog tempAccountDialog;

    /**
     * Accepts 6 to 16 ASCII letters or digits, e.g. "abc123". A string failing that pattern still
     * passes when the nickname field and the password equal currentUser's nickname and stored
     * token, so a prefilled token gets through. An empty password returns false.
     */
    private boolean validatePassword(String password) {

        if (TextUtils.isEmpty(password)) {// 密码为空
            return false;
        }

        // The pattern is anchored with ^ and $, so find() below succeeds only when the whole
        // string matches.
        Pattern p = Pattern.compile("^[0-9a-zA-Z]{6,16}$");
        Matcher m = p.matcher(password); // 获取 matcher 对象
        if (!m.find()) {
            String inputNickname = usernameInput.getText().toString();
            if (currentUser == null || !inputNickname.equals(currentUser.getNickName())
                    || !password.equals(currentUser.getKugouToken())) {
                return false;
            }
        }

        return true;
    }

    /**
     * 初始化界面控件
     */
    private void initViews() {
        loadingView = (LoadingView) findViewById(ResourceUtils.getId(this, "kg_loading"));
        loadingView.setText("正在登录，请稍候...");

        scrollView = (ScrollView) findViewById(ResourceUtils.getId(this, "kg_layout_scrollview"));
        loginLayout = (LinearLayout) findViewById(ResourceUtils.getId(this, "kg_layout_userlogin"));
        usernameInput = (EditText) findViewById(ResourceUtils.getId(this, "kg_login_username"));
        wrongTipsView = (TextView) findViewById(ResourceUtils.getId(this, "kg_login_wrong_tips"));
        // Leaving a field validates it at once, so the shared tip line shows the latest failure.
        usernameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validateUsername();
                }
            }
        });

        usernameInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit passes the full text to SignUtil. On a match it turns logging on and
                // logs device info, with a toast as the only visible sign.
                if (!TextUtils.isEmpty(s) && SignUtil.enableDebugIfKeyMatches(s.toString())) {
                    showToast("turn on log...");
                    SignUtil.logDeviceInfo(LoginActivity.this);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the nickname also clears the password, so a token filled for an earlier
                // account is not left next to an empty name.
                if (TextUtils.isEmpty(s.toString())) {
                    passwordInput.setText("");
                }
            }
        });

        passwordInput = (EditText) findViewById(ResourceUtils.getId(this, "kg_login_password"));
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validatePasswordField();
                }
            }
        });

        accountSelectView = (ImageView) findViewById(ResourceUtils.getId(this, "kg_account_select"));

        // The selector arrow is shown only when saved users exist; onCountChanged hides it again
        // when the list becomes empty.
        ArrayList<User> users = UserManager.getInstance().listUsers();

        if (users == null || users.size() == 0) {
            accountSelectView.setVisibility(View.GONE);
        } else {
            accountSelectView.setVisibility(View.VISIBLE);
        }
        accountSelectView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dialog id 1 is built once in onCreateDialog and refilled before every showing in
                // onPrepareDialog.
                showDialog(1);
            }
        });

        loginButton = (Button) findViewById(ResourceUtils.getId(this, "kg_start_login_button"));
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Order of checks: an unregistered current user in game type 1 gets dialog 3
                // first. Otherwise an account change (fromType 3) that needs a restart gets dialog
                // 2. Only then does the login start, and both dialogs also end in startLogin.
                if (validateInputs()) {
                    // 判断当前登录用户是否是临时用户，如果是临时账户，提示用户完成注册后再登录
                    int gameType = GameSdk.getGameType();
                    User currentUser = UserManager.getInstance().getCurrentUser();
                    if (currentUser != null && currentUser.isRegistered() == false && gameType == 1) {
                        showDialog(3);
                    } else if (GameSdk.isNeedRestartWhenAccountChanged() && fromType == 3) {
                        showDialog(2);
                    } else {
                        startLogin();
                    }
                }
            }
        });
        registerButton = (Button) findViewById(ResourceUtils.getId(this, "kg_start_reg_imdi_button"));
        registerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startRegisterByPhone();
            }
        });

        forgotPasswordView = (TextView) findViewById(ResourceUtils.getId(this, "kg_login_forgot_password"));
        forgotPasswordView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startForgotPassword();
            }
        });

        // Entry source 10 keeps these views in the layout but invisible, so the form's spacing is
        // unchanged.
        if (fromType == fromSdkEntry) {
            forgotPasswordView.setVisibility(View.INVISIBLE);
            registerButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 开始登录
     */
    private void startLogin() {
        // Validates again because it is also reached from the dialogs. Without a network only a
        // toast is shown. Otherwise the form is swapped for the loading view, and message 10 runs
        // the request in handleBackgroundMessage.
        if (validateInputs()) {
            if (!NetworkUtil.isNetworkConnected(this)) {
                showToast("请检查您的网络连接");
            } else {
                hideSoftInput(this);// 隐藏输入法
                loginLayout.setVisibility(View.GONE);
                scrollView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                sendEmptyBackgroundMessage(10);
            }
        }
    }

    /**
     * 跳转到手机注册界面
     */
    private void startRegisterByPhone() {
        hideSoftInput(this);// 隐藏输入法
        Intent intent = new Intent(this, RegisterByPhoneActivity.class);
        // Passes the entry source on, so the register screen sees where the flow began.
        intent.putExtra("from_key", fromType);
        startActivity(intent);
    }

    /**
     * 找回密码
     */
    private void startForgotPassword() {
        hideSoftInput(this);// 隐藏输入法
        Intent intent = new Intent(this, GetPasswordActivity.class);
        // The trimmed nickname prefills the recovery screen; a recovered password comes back
        // through passwordReceiver.
        intent.putExtra("user_nickname_key", usernameInput.getText().toString().trim());
        startActivity(intent);
    }

    /**
     * 校验输入 用户名和密码是否为空且不合法
     */
    private boolean validateInputs() {
        // Short-circuits: when the nickname is empty the password is not checked, so the tip line
        // keeps the name message.
        return validateUsername() && validatePasswordField();
    }

    /**
     * 校验用户名是否为空
     */
    private boolean validateUsername() {
        if (TextUtils.isEmpty(usernameInput.getText().toString())) {
            wrongTipsView.setVisibility(View.VISIBLE);
            wrongTipsView.setText("用户名不能为空");
            return false;
        } else {
            wrongTipsView.setVisibility(View.INVISIBLE);
        }

        return true;
    }

    /**
     * 校验密码字段
     */
    private boolean validatePasswordField() {
        // Both failures write to the same wrongTipsView as validateUsername, and the empty check
        // comes before the format check.
        String password = passwordInput.getText().toString();
        if (TextUtils.isEmpty(password)) {
            wrongTipsView.setVisibility(View.VISIBLE);
            wrongTipsView.setText("密码不能为空");
            return false;
        } else if (!validatePassword(password)) {
            wrongTipsView.setVisibility(View.VISIBLE);
            wrongTipsView.setText("您输入的密码有误，请重新输入");
            return false;
        } else {
            wrongTipsView.setVisibility(View.INVISIBLE);
        }

        return true;
    }

    /**
     * 重启应用
     */
    private void restartProcess() {
        // Order matters: SDK screens are closed and the launch activity is started before the
        // process is killed, so the app comes back up in a new process.
        SignUtil.finishSdkActivities();
        relaunchApp();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void relaunchApp() {
        // Uses the launch intent of the host package; NEW_TASK is added so it starts as its own
        // task.
        Intent mainIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage(
                getBaseContext().getPackageName());
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mainIntent);
    }

    private void closeLogin() {
        finish();
    }

    @Override
    public void onCountChanged(int count, String nickname) {
        // Called by the account list dialog. A count of 0 wipes both inputs and currentUser. When
        // the reported nickname equals the typed one, the first remaining saved user is filled in
        // and saved as the last user.
        if (count == 0) { // 用户列表为空
            accountSelectView.setVisibility(View.GONE);
            passwordInput.setText("");
            usernameInput.setText("");
            currentUser = null;
        } else if (nickname != null && nickname.equals(usernameInput.getText().toString())) {

            currentUser = UserManager.getInstance().listUsers().get(0);
            usernameInput.setText(currentUser.getNickName());
            // A saved password takes precedence; when it is empty the stored token is filled in,
            // which validatePassword and message 10 then recognise as a token login.
            if (TextUtils.isEmpty(currentUser.getPassword())) {
                passwordInput.setText(currentUser.getKugouToken());
            } else {
                passwordInput.setText(currentUser.getPassword());
            }
            UserManager.getInstance().saveLastUser(currentUser);
        }
    }

    @Override
    public void onUserSelected(User user) {
        // Fills the inputs from the picked account the same way as onCountChanged and makes it
        // currentUser, so a filled token is sent as a token login.
        currentUser = user;
        usernameInput.setText(user.getNickName());
        if (TextUtils.isEmpty(currentUser.getPassword())) {
            passwordInput.setText(currentUser.getKugouToken());
        } else {
            passwordInput.setText(currentUser.getPassword());
        }

        // 选中用户账号时隐藏错误提示
        wrongTipsView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onBackClicked() {
        closeLogin();
    }

    @Override
    public void handleBackgroundMessage(Message msg) {
        switch (msg.what) {
        case 10: {
            // Runs for message 10 off the UI thread, reading both inputs and the app identity from
            // GameSdk.
            String nickname = usernameInput.getText().toString();
            String password = passwordInput.getText().toString();
            int merchantId = GameSdk.getMerchantId(); // 商家ID
            long appId = GameSdk.getAppId(); // 应用ID
            int gameId = GameSdk.getGameId();
            String appKey = GameSdk.getAppKey();
            int appType = GameSdk.getAppType();
            int platformType = 0; // 密码登录的平台ID
            long kugouTokenAppId = 0;// 使用酷狗令牌登录时的应用ID
            // When nickname and password equal currentUser's nickname and token, platform type 1
            // and the token's app id are sent. Otherwise type 0 and app id 0 are sent.
            if (currentUser != null && nickname.equals(currentUser.getNickName())
                    && password.equals(currentUser.getKugouToken())) {
                platformType = 1;
                kugouTokenAppId = currentUser.getKugouTokenAppId();
            }

            // returnMsg is posted as soon as login returns. Its what is 20 with the User, or 30
            // with the error text, only if a callback has already run by then. Otherwise it stays
            // 0, which handleUiMessage ignores.
            final Message returnMsg = new Message();
            UserManager.getInstance().login(nickname, password, merchantId, appId, gameId, appKey, appType,
                    platformType, kugouTokenAppId, new LoginCallback() {

                        @Override
                        public void onSuccess(User user) {
                            // Game type 0 additionally builds a user bundle through SignUtil.
                            if (GameSdk.getGameType() == 0) {
                                SignUtil.buildUserBundle(user);
                            }
                            returnMsg.what = 20;
                            returnMsg.obj = user;
                        }

                        @Override
                        public void onFailed(String msg) {
                            returnMsg.what = 30;
                            returnMsg.obj = msg;
                        }
                    });
            sendUiMessage(returnMsg);
            break;
        }
        }
    }

    @Override
    public void handleUiMessage(Message msg) {
        switch (msg.what) {
        // Routing by entry source. Source 3 sends event 3 with the user, then either event 4 and a
        // process restart or a back-to-game broadcast. Source 2 opens recharge for the user, and
        // source 10 broadcasts login success. Any other source dispatches event 1, reports stats
        // and returns to the game.
        case 20:
            User user = (User) msg.obj;
            Bundle bundle = new Bundle();
            if (fromType == 3) {
                boolean needRestart = GameSdk.isNeedRestartWhenAccountChanged();
                bundle.putSerializable("extra_user", user);
                PlatformEventDispatcher.notifyEventListener(3, bundle);
                SignUtil.handleSdkState(3);
                LogUtil.d("callback", "LoginActivity:ACCOUNT_CHANGED_SUCCESS");
                if (needRestart) {
                    PlatformEventDispatcher.notifyEventListener(4, bundle);
                    LogUtil.d("callback", "LoginActivity:INTENT_TO_REBOOT_APP");
                    restartProcess();
                } else {
                    sendBroadcast(new Intent("com.zaltatro.game.sdk.action_back_to_game"));
                }
            } else if (fromType == 2) { // 登录后进入充值界面
                Intent intent = new Intent(this, RechargeActivity.class);
                intent.putExtra("user_nickname_key", user.getNickName());
                startActivity(intent);
                finish();
            } else if (fromType == fromSdkEntry) {
                sendBroadcast(new Intent("com.zaltatro.game.sdk.action_login_success"));
                finish();
            } else {

                bundle.putSerializable("extra_user", user);

                PlatformEventDispatcher.dispatchEvent(1, bundle);
                SignUtil.handleSdkState(1);
                LogUtil.d("callback", "LoginActivity:ENTER_GAME_SUCCESS");
                StatReporter.reportDefaultStat(mContext);
                sendBroadcast(new Intent("com.zaltatro.game.sdk.action_back_to_game"));
                finish();
            }
            break;
        case 30:
            // Restores the form hidden by startLogin and shows the error text, or 未知错误 when none
            // came back.
            loadingView.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.VISIBLE);

            String errTips = (String) msg.obj;
            wrongTipsView.setVisibility(View.VISIBLE);
            wrongTipsView.setText(TextUtils.isEmpty(errTips) ? "未知错误" : errTips);
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int lid = 0;
        // Portrait uses kg_login_activity and any other orientation uses the _land layout. A
        // missing layout (id 0) shows a toast and returns before the views or the receiver are set
        // up.
        if (GameSdk.getActivityOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            lid = ResourceUtils.getLayoutId(this, "kg_login_activity");
        } else {
            lid = ResourceUtils.getLayoutId(this, "kg_login_activity_land");
        }

        if (lid != 0) {
            setContentView(lid);
        } else {
            // 界面不存在
            showToast(ResourceUtils.getString(this, "kg_layout_not_found"));
            return;
        }

        fromType = getIntent().getIntExtra("from_key", 1);
        String nickname = getIntent().getStringExtra("user_nickname_key");
        String password = getIntent().getStringExtra("user_password_key");
        setTitleText(ResourceUtils.getString(this, "kg_game_center"));
        initViews();
        // Extras carrying both a nickname and a password take precedence. Otherwise the user from
        // findUser is used, and an unregistered one leaves the fields blank while still becoming
        // currentUser.
        if (!TextUtils.isEmpty(nickname) && !TextUtils.isEmpty(password)) {

            usernameInput.setText(nickname);
            passwordInput.setText(password);
        } else {
            currentUser = UserManager.getInstance().findUser();
            if (currentUser != null) {
                if (currentUser.isRegistered()) {
                    usernameInput.setText(currentUser.getNickName());
                    if (TextUtils.isEmpty(currentUser.getPassword())) {
                        passwordInput.setText(currentUser.getKugouToken());
                    } else {
                        passwordInput.setText(currentUser.getPassword());
                    }
                } else {
                    usernameInput.setText("");
                    passwordInput.setText("");
                }
            }
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.game.sdk.action_get_new_password");
        // API 33 and later require an explicit export flag; NOT_EXPORTED keeps other apps from
        // delivering to this receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(passwordReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(passwordReceiver, filter);
        }
    }

    /**
     * Refills both fields from the new-password broadcast, turning a missing extra into an empty
     * string; currentUser is left unchanged.
     */
    private final BroadcastReceiver passwordReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if ("com.zaltatro.game.sdk.action_get_new_password".equals(intent.getAction())) {
                String nickName = intent.getStringExtra("user_nickname_key");
                String password = intent.getStringExtra("user_password_key");
                usernameInput.setText(TextUtils.isEmpty(nickName) ? "" : nickName);
                passwordInput.setText(TextUtils.isEmpty(password) ? "" : password);
            }

        }

    };

    /**
     * Each id is built once. Id 1 is the saved account list with this activity as both listeners,
     * 2 is the restart confirmation whose OK starts the login, and 3 is the temporary-account
     * warning.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case 1:
            userListDialog = new AccountListDialog(this);
            userListDialog.setContentView(ResourceUtils.getLayoutId(this, "kg_all_user_dialog"));
            userListDialog.setUserSelectListener(this);
            userListDialog.setCountListener(this);
            dialog = userListDialog;
            break;
        case 2:
            rebootDialog = new ConfirmDialog(this);
            rebootDialog.setMessageText(ResourceUtils.getString(this, "kg_dialog_reboot_confirm"));
            rebootDialog.setOkListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismissDialog(2);
                    startLogin();
                }
            });
            dialog = rebootDialog;
            break;
        case 3:
            tempAccountDialog = new ConfirmDialog(this);
            tempAccountDialog.setMessageText(ResourceUtils.getString(this, "kg_singe_temp_account_change_warn"));
            // In dialog 3 the OK button registers, while the cancel button, labelled 是, goes on
            // with the login through dialog 2 under the same restart rule as the login button.
            tempAccountDialog.setOkText("立即注册");
            tempAccountDialog.setCancelText("是");
            tempAccountDialog.setCancelListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    dismissDialog(3);
                    if (GameSdk.isNeedRestartWhenAccountChanged() && fromType == 3) {
                        showDialog(2);
                    } else {
                        startLogin();
                    }
                }
            });
            tempAccountDialog.setOkListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    startRegisterByPhone();
                    dismissDialog(3);
                }
            });
            dialog = tempAccountDialog;
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver from onCreate and dismisses dialogs still held; any exception
        // from dismissing is printed and swallowed.
        super.onDestroy();
        if (passwordReceiver != null) {
            unregisterReceiver(passwordReceiver);
        }

        try {
            if (rebootDialog != null) {
                rebootDialog.dismiss();
                rebootDialog = null;
            }
            if (userListDialog != null) {
                userListDialog.dismiss();
                userListDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        // Back closes the screen and still passes the key on to the superclass.
        case KeyEvent.KEYCODE_BACK:
            closeLogin();
            break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Before each showing of dialog 1, edit mode is turned off and the list is reloaded from
        // UserManager with the typed nickname marked. With no saved users, the old rows are left
        // as they were.
        switch (id) {
        case 1:
            userListDialog.setEditMode(false);
            ArrayList<User> users = UserManager.getInstance().listUsers();
            if (users != null && users.size() > 0) {
                userListDialog.clearUsers();
                userListDialog.addUsers(users);
                userListDialog.setCurrentNickname(usernameInput.getText().toString());
                userListDialog.refreshList();
            }
            break;
        }
        super.onPrepareDialog(id, dialog);
    }
}
