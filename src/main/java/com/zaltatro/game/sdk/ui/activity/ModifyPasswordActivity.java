/*
 * Lets a registered user change the account password. The form checks the old and new passwords
 * locally; the submit button then posts SUBMIT to handleBackgroundMessage, which calls
 * UserManager.modifyPassword and passes a filled-in result message to handleUiMessage. The screen
 * switches between three exclusive states, form, loading and success. On success the nickname and
 * new password are broadcast within this app's package. The forgot-password link opens
 * GetPasswordActivity with the shown nickname.
 */
package com.zaltatro.game.sdk.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.game.sdk.callback.OnModifyPasswordListener;
import com.zaltatro.game.sdk.core.GameSdk;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.ui.widget.LoadingView;
import com.zaltatro.game.sdk.utils.ResourceUtils;

import java.util.regex.Pattern;

public class ModifyPasswordActivity extends BaseCommonTitleFragmentActivity
        implements OnClickListener {

    private EditText originalPassword; // 原始密码
    private EditText newPassword; // 新密码
    private Button submitButton; // 提交按钮
    private Button backToGameButton; // 返回游戏按钮

    private View formLayout; // 表格布局
    private LinearLayout successLayout; // 成功提交布局
    private LoadingView loadingView; // 加载布局
    private TextView usernameText; // 账号
    private TextView forgetPasswordText; // 忘记密码
    private TextView newPasswordTips; // 新密码的格式提示
    private TextView tipsText; // 原始密码验证提示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Chooses the portrait or landscape layout; a resId of 0 means it was not found, so the
        // activity shows a toast and returns before initViews, leaving every view field unset.
        int resId = 0;
        if (GameSdk.getActivityOrientation() == Configuration.ORIENTATION_PORTRAIT) { // 竖屏
            resId = ResourceUtils.getLayoutId(this, "kg_activity_modify_user_password");
        } else {
            resId = ResourceUtils.getLayoutId(this, "kg_activity_modify_user_password_land");
        }
        if (resId != 0) {
            setContentView(resId);
        } else {
            showToast(ResourceUtils.getString(this, "kg_layout_not_found"));
            return;
        }
        setTitleText(ResourceUtils.getString(this,
                "kg_modify_user_password_title"));
        initViews();
    }

    private void initViews() {
        newPasswordTips = (TextView) findViewById(ResourceUtils
                .getViewId(this,"kg_tv_new_password_tips"));
        tipsText = (TextView) findViewById(ResourceUtils
                .getViewId(this,"kg_tv_modify_password_tips"));
        // INVISIBLE rather than GONE keeps the tip's space, so showing it later does not shift the
        // form.
        tipsText.setVisibility(View.INVISIBLE);
        forgetPasswordText = (TextView) findViewById(ResourceUtils
                .getViewId(this,"kg_tv_forget_password"));
        forgetPasswordText.setOnClickListener(this);
        formLayout = findViewById(ResourceUtils.getViewId(this,"kg_layout_modiy_user_password"));
        successLayout = (LinearLayout) findViewById(ResourceUtils
                .getViewId(this,"kg_layout_summit_successed"));
        loadingView = (LoadingView) findViewById(ResourceUtils
                .getViewId(this,"kg_loading"));
        loadingView.setText("正在操作，请稍候...");
        usernameText = (TextView) findViewById(ResourceUtils
                .getViewId(this,"kg_tv_username"));
        // This nickname text is also what openGetPassword and the success broadcast read back.
        User cacheUser = UserManager.getInstance().getCurrentUser();
        if (cacheUser != null) {
            usernameText.setText(cacheUser.getNickName());
        }

        originalPassword = (EditText) findViewById(ResourceUtils
                .getViewId(this,"kg_et_original_password"));
        // A caller may prefill the old password through the password extra; a null or empty extra
        // leaves the field blank.
        String passwordOrigin = getIntent().getStringExtra("password");
        if (!TextUtils.isEmpty(passwordOrigin)) {
            originalPassword.setText(passwordOrigin);
        }
        // Runs on both gaining and losing focus; an empty field is not checked, so its tip is left
        // as it was.
        originalPassword.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!TextUtils.isEmpty(originalPassword.getText().toString())) {
                    checkOldPassword();// 前端验证原始密码
                }
            }
        });
        newPassword = (EditText) findViewById(ResourceUtils
                .getViewId(this,"kg_et_new_password"));
        newPassword.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!TextUtils.isEmpty(newPassword.getText().toString())) {
                    checkNewPassword();
                }
            }
        });
        backToGameButton = (Button) findViewById(ResourceUtils
                .getViewId(this,"kg_btn_back_to_the_game"));
        backToGameButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Broadcasts the back-to-game action before finishing this screen.
                sendBroadcast(new Intent("com.zaltatro.game.sdk.action_back_to_game"));
                ModifyPasswordActivity.this.finish();
            }
        });
        submitButton = (Button) findViewById(ResourceUtils.getViewId(this,"kg_btn_summit"));
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPasswordChange();
            }
        });
    }

    private void submitPasswordChange() {
        User user = UserManager.getInstance().getCurrentUser();
        // Requires a current, registered user. The checks short-circuit, so when the old password
        // fails, the new one is not checked and its tip stays unchanged.
        if (user != null && user.isRegistered()) { // 用户已登录
            if (checkOldPassword() && checkNewPassword()) {
                // The keyboard is hidden before the loading view replaces the form.
                hideSoftInput(this);
                showLoading();
                sendEmptyBackgroundMessage(SUBMIT);
            }
        } else {
            showToast("请先登录");
        }
    }

    private boolean checkNewPassword() {
        String newPassStr = newPassword.getText().toString();
        if (isValidPassword(newPassStr)) {
            newPasswordTips.setVisibility(View.INVISIBLE);
            return true;
        } else {
            newPasswordTips.setVisibility(View.VISIBLE);
            return false;
        }
    }

    /**
     * Accepts 6 to 16 ASCII letters or digits only; the anchors make find act as a full match.
     * "abc123" passes, "abc12" and "abc_123" fail, and empty text returns false without compiling
     * the pattern.
     */
    private boolean isValidPassword(String string) {
        Pattern compile = null;
        if (!TextUtils.isEmpty(string)) {
            compile = Pattern.compile("^[0-9a-zA-Z]{6,16}$");
            return compile.matcher(string).find();
        } else {
            return false;
        }
    }

    /**
     * Compares the trimmed input with the current user's stored password. With no stored password
     * and some input, only the format is checked through verifyOldPassword. The second branch is
     * reached only when the first fails, so in practice it passes when the input equals the stored
     * password. Any other input shows the tip. With no current user the method returns true.
     */
    private boolean checkOldPassword() {
        String originalPass = originalPassword.getText().toString().trim();
        User user = UserManager.getInstance().getCurrentUser();
        if (user != null) {
            String cacheToken = user.getPassword();
            if (TextUtils.isEmpty(cacheToken) && !TextUtils.isEmpty(originalPass)) { // 非记住密码用户
                return verifyOldPassword(originalPass);
            } else if (TextUtils.isEmpty(cacheToken) && !TextUtils.isEmpty(originalPass)
                    || originalPass.equals(cacheToken)) {
                hideTip();
                return true;
            } else {
                showTip("您输入的旧密码不正确");
                return false;
            }
        }
        return true;
    }

    private void showTip(String tip) {
        tipsText.setVisibility(View.VISIBLE);
        tipsText.setText(tip);
    }

    private void hideTip() {
        tipsText.setVisibility(View.INVISIBLE);
    }

    /**
     * Without a stored password the old one can only be checked for format, using the same rule as
     * the new password.
     */
    private boolean verifyOldPassword(String originalPass) {
        if (isValidPassword(originalPass)) {
            hideTip();
            return true;
        } else {
            showTip("您输入的旧密码不正确");
            return false;
        }
    }

    /**
     * Each of these three methods shows one of form, success or loading and hides the other two.
     */
    private void showLoading() {
        formLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    private void showForm() {
        formLayout.setVisibility(View.VISIBLE);
        successLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    private void showSuccess() {
        formLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * 跳转到 忘记密码 页。
     */
    private void openGetPassword() {
        // Hides the keyboard before leaving and passes the shown nickname, trimmed, to the
        // forgot-password screen.
        hideSoftInput(this);
        Intent intent = new Intent(this, GetPasswordActivity.class);
        intent.putExtra("user_nickname_key", usernameText.getText()
                .toString().trim());
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // Only forgetPasswordText has this activity as its click listener, so other views never
        // reach this method.
        if (view == forgetPasswordText) {
            openGetPassword();
        }
    }

    /* 修改密码需用到的常量 */
    private final static int SUBMIT = 0;
    /**
     * SUBMIT is the background request; SUCCESS and FAILURE are the results handled on the UI
     * side.
     */
    private final static int SUCCESS = 1;
    private final static int FAILURE = 2;

    @Override
    public void handleBackgroundMessage(Message msg) {
        Message resultMsg;
        switch (msg.what) {
        case SUBMIT:
            String nickName = UserManager.getInstance().getCurrentUser()
                    .getNickName();
            // The untrimmed field text is sent, together with the merchant id, app id and app key
            // from GameSdk.
            String oldPass = originalPassword.getText().toString();
            String newPass = newPassword.getText().toString();
            int merchantId = GameSdk.getMerchantId();
            long appId = GameSdk.getAppId();
            String appKey = GameSdk.getAppKey();
            // The listener writes its outcome into resultMsg, which is posted to the UI after
            // modifyPassword returns.
            resultMsg = new Message();
            UserManager.getInstance().modifyPassword(merchantId, appId,
                    nickName, oldPass, newPass, appKey,
                    new OnModifyPasswordListener() {
                        @Override
                        public void onSuccess() {
                            // 成功提交
                            resultMsg.what = SUCCESS;
                        }

                        @Override
                        public void onFailed(String errorMsg) {
                            resultMsg.what = FAILURE;
                            resultMsg.obj = errorMsg;
                        }
                    });
            sendUiMessage(resultMsg);
            break;
        default:
            break;
        }
    }

    @Override
    public void handleUiMessage(Message msg) {
        switch (msg.what) {
        // setPackage limits the broadcast to this app's own package; it carries the nickname and
        // the trimmed new password.
        case SUCCESS:
            showSuccess();

            Intent intent = new Intent(
                    "com.zaltatro.game.sdk.action_get_new_password");
            intent.putExtra("user_nickname_key", usernameText.getText()
                    .toString().trim());
            intent.putExtra("user_password_key", newPassword.getText()
                    .toString().trim());
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
            break;
        case FAILURE:
            // Returns to the form and shows the server's error text only when it is not empty.
            String resultStr = (String) msg.obj;
            showForm();
            if (!TextUtils.isEmpty(resultStr)) {
                showToast(resultStr);
            }
            break;
        default:
            break;
        }
    }
}
