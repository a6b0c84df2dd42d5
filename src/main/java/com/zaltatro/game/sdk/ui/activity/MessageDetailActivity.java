/*
 * Shows one message loaded by id and lets the user delete it, passing work between background and
 * UI messages. onCreate reads the id, list position, read flag and page index, then posts
 * background 0. That shows the loader (UI 1) and loads the message, after which UI 2 shows it or
 * UI 3 shows the retry panel. An unread message is broadcast as read and sent as a readmessage
 * request (background 7). The title's delete image sends background 8, whose success returns the
 * id and position with RESULT_OK. shownMessage carries the loaded item from loading to those edit
 * requests.
 */
package com.zaltatro.game.sdk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.game.sdk.callback.DataCallback;
import com.zaltatro.game.sdk.callback.OnEditMessageListener;
import com.zaltatro.game.sdk.core.GameSdk;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.entity.GameItem;
import com.zaltatro.game.sdk.ui.widget.LoadingView;
import com.zaltatro.game.sdk.utils.ResourceUtils;

/**
 * 查看消息详细内容
 */
public class MessageDetailActivity extends BaseCommonTitleFragmentActivity {

    private LinearLayout contentLayout;
    private TextView titleView;
    private TextView timeView; // 消息发送时间
    private TextView bodyView;
    private View resultLayout;
    private Button retryButton;
    private int msgId;
    private int msgPosition;
    /**
     * Comes from the isread extra; 0, which is also the default, counts as unread.
     */
    private int readFlag;
    /**
     * Copied into the loaded item's size field, which the edit request then sends as its size
     * argument.
     */
    private int pageIndex;
    private LoadingView loadingView;
    private boolean hasLoaded = false;
    private GameItem shownMessage;

    /**
     * Puts the item's game name in the title, its package name in the time line, and its icon URL
     * field rendered as HTML in the body. An empty field clears the body, and a null item gives a
     * toast.
     */
    private void showMessage(GameItem model) {
        if (model != null) {
            titleView.setText(model.getGameName());
            timeView.setText(model.getPackageName());
            if (!TextUtils.isEmpty(model.getIconUrl())) {
                bodyView.setText(Html.fromHtml(model.getIconUrl()));
            } else {
                bodyView.setText("");
            }

        } else {
            // 没有消息内容
            showToast("没有消息内容");
        }
    }

    /**
     * 初始化界面控件
     */
    private void initViews() {
        contentLayout = (LinearLayout) findViewById(ResourceUtils.getId(this, "kg_message_detail_layout"));
        titleView = (TextView) findViewById(ResourceUtils.getId(this, "kg_msg_title"));
        timeView = (TextView) findViewById(ResourceUtils.getId(this, "kg_msg_time"));
        bodyView = (TextView) findViewById(ResourceUtils.getId(this, "kg_msg_text"));
        resultLayout = findViewById(ResourceUtils.getId(this, "kg_layout_result"));
        retryButton = (Button) findViewById(ResourceUtils.getId(this, "kg_btn_again"));
        retryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry reposts background 0, the same load that onCreate starts.
                sendEmptyBackgroundMessage(0);
            }
        });
        loadingView = (LoadingView) findViewById(ResourceUtils.getId(this, "kg_loadingView"));
    }

    @Override
    public void handleBackgroundMessage(Message msg) {
        // With no current user, every request stops here and no UI message is posted.
        User currentUser = UserManager.getInstance().getCurrentUser();
        if (currentUser == null) {
            // 用户为空
            showToast("CurrentUser == null");
            return;
        }

        // Posted at the end in every case. If no callback has set what by then, it stays 0, which
        // handleUiMessage does not handle.
        final Message returnMsg = new Message();

        switch (msg.what) {
        case 0:
            sendEmptyUiMessage(1);
            UserManager.getInstance().loadMessageInfo(currentUser.getNickName(), msgId, new DataCallback() {

                @Override
                public void onResult(GameItem msg) {
                    returnMsg.what = 2;
                    returnMsg.obj = msg;

                }

                @Override
                public void onError(String message) {
                    returnMsg.what = 3;
                    returnMsg.obj = message;
                }
            });
            break;

        case 7:
        case 8:
            final int action = msg.what;
            long appId = GameSdk.getAppId();
            String macOrToken = "";
            int isMac = 0;
            // An empty password marks a token account: the token is sent with isMac 1, otherwise
            // the password is sent with 0.
            if (TextUtils.isEmpty(currentUser.getPassword())) {
                macOrToken = currentUser.getKugouToken();
                isMac = 1;
            } else {
                macOrToken = currentUser.getPassword();
                isMac = 0;
            }

            // Only a GameItem starts the request. A delete tapped before a load carries a null
            // shownMessage, so nothing is sent and returnMsg stays empty.
            if (msg.obj != null && msg.obj instanceof GameItem) {
                GameItem _msg = (GameItem) msg.obj;
                // Action 7 maps to readmessage and 8 to delmessage. The item's game id is the
                // message id, its size carries the page index, and 20 is passed as given.
                UserManager.getInstance().editMessage(appId, currentUser.getNickName(), macOrToken, action == 7 ? "readmessage" : "delmessage",
                        _msg.getGameId() + "", isMac, currentUser.getKugouTokenAppId(), _msg.getSize(), 20,
                        new OnEditMessageListener() {

                            @Override
                            public void onSuccess() {
                                LogUtil.d("成功");
                                // A deleted message closes the screen and the list drops its row (UI 5).
                                if (action == 8) {
                                    returnMsg.what = 5;
                                }
                            }

                            @Override
                            public void onFailed(String msg) {
                                LogUtil.d("失败");
                                // A failed read is only logged; a failed delete becomes UI 6 with
                                // the error text.
                                if (action == 8) {
                                    returnMsg.what = 6;
                                    returnMsg.obj = msg;
                                }
                            }
                        });
            }
            break;
        }

        sendUiMessage(returnMsg);
    }

    @Override
    public void handleUiMessage(Message msg) {

        switch (msg.what) {
        case 1:
            loadingView.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.GONE);
            break;
        // Hands msgId and msgPosition back with RESULT_OK and closes the screen.
        case 5:
            Intent intent = new Intent();
            intent.putExtra("msg_id", msgId);
            intent.putExtra("msg_position", msgPosition);
            setResult(Activity.RESULT_OK, intent);
            finish();
            break;
        case 2:
            loadingView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            resultLayout.setVisibility(View.GONE);
            GameItem model = (GameItem) msg.obj;
            // The page index goes into size before the item is shown and stored, so later edit
            // requests carry it.
            if (model != null)
                model.setSize(pageIndex);
            showMessage(model);
            shownMessage = model;
            // readFlag 0 means unread. Other screens are then told by broadcast, and the read
            // request runs once per successful load that brought a message.
            if (readFlag == 0 && model != null) {
                Intent i = new Intent("com.zaltatro.game.sdk.action_read_one_email");
                i.putExtra("msg_id", model.getGameId());
                i.putExtra("msg_position", msgPosition);
                sendBroadcast(i);
                Message _msg = new Message();
                _msg.what = 7;
                _msg.obj = model;
                sendBackgroundMessage(_msg);
            }

            break;
        // A load failure swaps to the retry panel and toasts the error.
        case 3:
            loadingView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
            String message = (String) msg.obj;
            showToast(message);
            break;
        // A failed delete keeps the message on screen and toasts the error.
        case 6:
            loadingView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            resultLayout.setVisibility(View.GONE);
            showToast((String) msg.obj);
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(this, "kg_activity_message_detail"));
        setTitleText(ResourceUtils.getString(this, "kg_kugou_mail_message_activity"));
        initViews();
        // The title's right image deletes the shown message (background message 8).
        setRightVisibility(View.VISIBLE);
        setRightImageRes(ResourceUtils.getDrawableId(this, "kg_img_delete"));
        setRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Message delete = new Message();
                delete.what = 8;
                delete.obj = shownMessage;
                sendBackgroundMessage(delete);
            }
        });
        // Missing extras default to 0, so an intent without isread is treated as unread.
        msgId = getIntent().getIntExtra("msg_id", 0);
        msgPosition = getIntent().getIntExtra("msg_position", 0);
        readFlag = getIntent().getIntExtra("isread", 0);
        pageIndex = getIntent().getIntExtra("pageIndex", 0);
        // First load. The delete button is already wired, so a tap before the result arrives finds
        // shownMessage still null.
        sendEmptyBackgroundMessage(0);
    }
}
