/*
 * Shows a paged list of the current user's mail messages and lets the user open, mark read and
 * delete them. Taps and scrolls post GET_DATA or DELETE_MESSAGE to handleBackgroundMessage. It
 * calls UserManager and turns each callback into a result message for handleUiMessage, which
 * updates the views and the adapter. The page field is the shared paging cursor: it goes up before
 * each request and back down when a request fails or returns nothing, so the next load asks for
 * the same page again. The footer's progress bar also acts as the in-flight flag, which keeps
 * scroll and tap from starting a second load while one runs.
 */
package com.zaltatro.game.sdk.ui.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.game.sdk.adapter.MessageAdapter;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.game.sdk.callback.ListCallback;
import com.zaltatro.game.sdk.callback.OnEditMessageListener;
import com.zaltatro.game.sdk.core.GameSdk;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.entity.GameItem;
import com.zaltatro.game.sdk.request.StatReporter;
import com.zaltatro.game.sdk.ui.widget.LoadingView;
import com.zaltatro.game.sdk.utils.ResourceUtils;

import java.util.ArrayList;

public class MessageListActivity extends BaseCommonTitleFragmentActivity
        implements OnClickListener, OnScrollListener, MessageAdapter.OnDeleteClickListener,
        MessageAdapter.OnItemClickListener {

    private Button retryButton;
    private ListView listView;
    private MessageAdapter adapter;
    private View resultLayout;
    private TextView resultText;
    private View emptyView;
    private View emailLayout;
    private ImageView resultImage;
    private LoadingView loadingView;

    /**
     * Request code for the detail screen; onActivityResult only removes a row for a result that
     * carries this code.
     */
    private final int REQUEST_MESSAGE_DETAIL = 101;
    private View footerView;

    /**
     * Holds this activity so the anonymous listeners can pass a Context to ResourceUtils.
     */
    private Context context;

    private MessageReceiver messageReceiver;

    // 第几页
    private int page = 0;

    /**
     * Modal and not cancelable; shown by DELETE_MESSAGE_START and dismissed by both the success
     * and the failure result of a delete.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        setContentView(ResourceUtils.getLayoutId(this, "kg_activity_message_list"));

        setTitleText(ResourceUtils.getString(this, "kg_kugou_mail_message_activity"));

        // 设置删除按钮的事件
        setRightVisibility(View.VISIBLE);
        setRightImageRes(ResourceUtils.getDrawableId(this,"kg_img_delete"));
        setRightClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The right title icon toggles delete mode: the adapter flag and the icon flip
                // together, so the close icon shows while delete buttons are visible, and
                // notifyDataSetChanged redraws the rows so they pick up the flag.
                if (adapter.isShowDelete()) {
                    setRightImageRes(ResourceUtils.getDrawableId(context,"kg_img_delete"));
                    adapter.setShowDelete(false);
                } else {
                    setRightImageRes(ResourceUtils.getDrawableId(context,"kg_img_close"));
                    adapter.setShowDelete(true);
                }
                adapter.notifyDataSetChanged();
            }
        });

        // UI初始化
        initViews();

        // 分页加载数据
        sendEmptyBackgroundMessage(GET_DATA);

        // 注册接收邮件状态变化的广播
        registerMessageReceiver();
        StatReporter.reportPayment(context, 3); // 统计
    }

    private void registerMessageReceiver() {
        messageReceiver = new MessageReceiver();
        // Both actions reach this receiver, but onReceive acts only on the read action; the delete
        // action, which this activity broadcasts itself, falls through.
        IntentFilter filter = new IntentFilter("com.zaltatro.game.sdk.action_read_one_email");
        filter.addAction("com.zaltatro.game.sdk.action_delete_one_unread_email");
        // Registered in onCreate and unregistered in onDestroy, so the receiver lives as long as
        // the activity.
        registerReceiver(messageReceiver, filter);
    }

    private void initViews() {

        resultLayout = findViewById(ResourceUtils.getViewId(this,"kg_layout_result"));
        retryButton = (Button) findViewById(ResourceUtils.getViewId(this,"kg_btn_again"));
        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 重新获取数据
                page = 0;
                // Retry restarts from the beginning: page is reset and the adapter emptied before
                // GET_DATA, so the request asks for page 1 and its rows are not appended after
                // stale ones.
                adapter.clearMessages();
                sendEmptyBackgroundMessage(GET_DATA);
            }
        });

        emailLayout = findViewById(ResourceUtils.getViewId(context,"kg_layout_email"));
        listView = (ListView) findViewById(ResourceUtils.getViewId(this,"kg_listView"));
        listView.setOnScrollListener(this);
        loadingView = (LoadingView) findViewById(ResourceUtils.getViewId(this,"kg_loadingView"));
        resultImage = (ImageView) findViewById(ResourceUtils.getViewId(this,"kg_img_result_flag"));
        resultText = (TextView) findViewById(ResourceUtils.getViewId(this,"kg_tv_result"));
        emptyView = findViewById(ResourceUtils.getViewId(this,"kg_layout_empty"));

        // 列表为空时显示空的布局
        listView.setEmptyView(emptyView);

        // The footer is inflated once and cached, so GET_DATA_START can re-add the same view after
        // a short page removed it.
        listView.addFooterView(getFooterView());
        // Starts empty; each loaded page is appended through addMessages.
        adapter = new MessageAdapter(this, new ArrayList<GameItem>());
        adapter.setOnDeleteClickListener(this);
        adapter.setOnItemClickListener(this);
        listView.setAdapter(adapter);

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("正在加载");
        progressDialog.setCancelable(false);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * showLoading, showList and showResult switch between three exclusive states: full-screen
     * loading, the message list and the error screen.
     */
    private void showLoading() {

        loadingView.setVisibility(View.VISIBLE);
        emailLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.GONE);
    }

    private void showList() {
        loadingView.setVisibility(View.GONE);
        emailLayout.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.GONE);
    }

    private void showResult() {
        loadingView.setVisibility(View.GONE);
        emailLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // This local shadows the loadingView field and looks up the footer's layout in the window.
        // Once a short page removes the footer, it is no longer found, so scroll paging stops
        // here.
        View loadingView = findViewById(ResourceUtils.getViewId(this,"kg_loading_layout"));
        if (loadingView == null) {
            return;
        }

        if ((scrollState == OnScrollListener.SCROLL_STATE_IDLE
                || scrollState == OnScrollListener.SCROLL_STATE_FLING)) {

            // Loads the next page when scrolling stops or flings with the last row visible, unless
            // the footer's progress bar shows a request is running. getCount includes the footer,
            // so with 20 messages the count is 21 and the footer sits at position 20.
            if ((view.getLastVisiblePosition() >= view.getCount() - 1)
                    && findViewById(ResourceUtils.getViewId(context,"kg_loading_progress_bar")).getVisibility() != View.VISIBLE) {
                sendEmptyBackgroundMessage(GET_DATA);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Inflates the footer only on the first call and stores it in the field at the end; the local
     * of the same name holds it until then.
     */
    private View getFooterView() {
        if (footerView != null) {
            return footerView;
        }
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView = mInflater.inflate(ResourceUtils.getLayoutId(this, "kg_layout_footer_loading"), null);
        TextView loadingText = (TextView) footerView.findViewById(ResourceUtils.getViewId(this, "kg_loading_tips"));
        loadingText.setText("加载更多");
        footerView.findViewById(ResourceUtils.getViewId(this, "kg_loading_progress_bar")).setVisibility(View.GONE);
        loadingText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the "load more" text starts the same GET_DATA as scrolling, with the
                // same in-flight guard.
                if (!(findViewById(ResourceUtils.getViewId(context, "kg_loading_progress_bar")).getVisibility() == View.VISIBLE)) {
                    sendEmptyBackgroundMessage(GET_DATA);
                }
            }
        });
        this.footerView = footerView;
        return this.footerView;
    }

    /**
     * A visible progress bar marks a load in flight for the scroll and tap guards;
     * hideFooterLoading clears that mark on both success and failure.
     */
    private void showFooterLoading() {
        ((TextView) footerView.findViewById(ResourceUtils.getViewId(context, "kg_loading_tips"))).setText("正在加载...");
        footerView.findViewById(ResourceUtils.getViewId(context, "kg_loading_progress_bar")).setVisibility(View.VISIBLE);
    }

    private void hideFooterLoading() {
        ((TextView) footerView.findViewById(ResourceUtils.getViewId(context, "kg_loading_tips"))).setText("加载更多");
        footerView.findViewById(ResourceUtils.getViewId(context, "kg_loading_progress_bar")).setVisibility(View.GONE);
    }

    @Override
    public void onDeleteClick(final int position, GameItem gameItem) {
        // The tapped position (arg1) and item (obj) travel through the background request so
        // DELETE_MESSAGE_SUCCED removes that same row.
        Message message = new Message();
        message.what = DELETE_MESSAGE;
        message.arg1 = position;
        message.obj = gameItem;
        sendBackgroundMessage(message);
    }

    @Override
    public void onItemClick(int position, GameItem gameItem) {
        Intent intent = new Intent(context, MessageDetailActivity.class);
        // The detail screen gets the message id, the list position (sent back in the read
        // broadcast and in the result), the item's versionCode under isread, and its size under
        // pageIndex.
        GameItem item = adapter.getMessage(position);
        intent.putExtra("msg_id", item.getGameId());
        intent.putExtra("msg_position", position);
        intent.putExtra("isread", gameItem.getVersionCode());
        intent.putExtra("pageIndex", gameItem.getSize());
        startActivityForResult(intent, REQUEST_MESSAGE_DETAIL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from the detail screen with a msg_position other than -1 removes a row;
        // -1 means no position came back.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case REQUEST_MESSAGE_DETAIL:
                int position = data.getIntExtra("msg_position", -1);
                if (position != -1) {
                    adapter.getMessages().remove(position);
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
            }
        }

    }

    /**
     * Handles the read broadcast: it sets versionCode to 1 on the row at msg_position and redraws
     * the list so that row shows as read.
     */
    class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && "com.zaltatro.game.sdk.action_read_one_email".equals(action)) {
                // 阅读邮件
                int position = intent.getIntExtra("msg_position", -1);
                if (position != -1) {
                    adapter.getMessage(position).setVersionCode(1);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call made in onCreate.
        unregisterReceiver(messageReceiver);
    }

    // 分页
    private final int GET_DATA = 0;
    /**
     * GET_DATA and DELETE_MESSAGE are requests for the background handler; the START, SUCCED and
     * FAILED codes are results for the UI handler.
     */
    private final int GET_DATA_SUCCED = 1;
    private final int GET_DATA_FAILED = 2;
    private final int GET_DATA_START = 3;

    private final int DELETE_MESSAGE = 4;
    private final int DELETE_MESSAGE_SUCCED = 5;
    private final int DELETE_MESSAGE_FAILED = 6;
    private final int DELETE_MESSAGE_START = 7;

    @Override
    public void handleBackgroundMessage(Message msg) {
        // Final so the ListCallback can fill in the message's code and payload before posting it.
        final Message message;
        switch (msg.what) {
        case GET_DATA:
            // START is posted before the network call so the footer spinner, and with it the
            // in-flight guard, shows first.
            sendEmptyUiMessage(GET_DATA_START);
            String nickName = UserManager.getInstance().getCurrentUser().getNickName();
            int pageSize = 20;
            int appId = GameSdk.getGameId();
            message = new Message();
            // The pre-increment moves the cursor before the request, so from 0 the first call asks
            // for page 1 with 20 items per page.
            UserManager.getInstance().loadMessageList(nickName, ++page, pageSize, appId, new ListCallback() {

                @Override
                public void onError(String result) {
                    message.what = GET_DATA_FAILED;
                    message.obj = result;
                    sendUiMessage(message);
                    // Rolls the cursor back so the failed page is requested again next time, never
                    // going below 0.
                    if (page > 0) {
                        page--;
                    }
                }

                @Override
                public void onListLoaded(ArrayList<GameItem> dataList) {
                    message.what = GET_DATA_SUCCED;
                    message.obj = dataList;
                    sendUiMessage(message);
                }
            });
            break;
        case DELETE_MESSAGE:
            sendEmptyUiMessage(DELETE_MESSAGE_START);
            User user = UserManager.getInstance().getCurrentUser();
            if (user != null) {
                long app_id = GameSdk.getAppId();
                String token;
                int loginType; // 登录类型 0账号/密码，1 token登录
                // An empty stored password means token login (type 1) and the token is sent;
                // otherwise the stored password is sent with type 0.
                if (TextUtils.isEmpty(user.getPassword())) {
                    // token登录
                    loginType = 1;
                    token = user.getKugouToken();
                } else {
                    // 密码登录
                    loginType = 0;
                    token = user.getPassword();
                }
                long kugouAppId = user.getKugouTokenAppId();
                GameItem gameItem = (GameItem) msg.obj;
                // The item's size is sent as the page index it belongs to, with the same page size
                // of 20 used for loading.
                int pageIndex = gameItem.getSize();
                int listPageSize = 20;
                UserManager.getInstance().editMessage(app_id, user.getNickName(), token, "delmessage",
                        String.valueOf(gameItem.getGameId()), loginType, kugouAppId, pageIndex, listPageSize,
                        new OnEditMessageListener() {

                            @Override
                            public void onSuccess() {
                                // 删除成功 更新回到界面
                                Message message = new Message();
                                message.what = DELETE_MESSAGE_SUCCED;
                                // Echoes the original request's position and item so the UI
                                // handler knows which row to drop and whether it was unread.
                                message.arg1 = msg.arg1;
                                message.obj = msg.obj;
                                sendUiMessage(message);
                            }

                            @Override
                            public void onFailed(String errorInfo) {
                                Message message = new Message();
                                message.what = DELETE_MESSAGE_FAILED;
                                message.obj = errorInfo;
                                sendUiMessage(message);
                            }
                        });
            }
            break;
        default:
            break;
        }

    }

    @Override
    public void handleUiMessage(Message msg) {
        switch (msg.what) {
        case GET_DATA_SUCCED:
            // The footer spinner is cleared first so the scroll and tap guards release even if
            // this page is the last.
            hideFooterLoading();
            showList();
            ArrayList<GameItem> data = (ArrayList<GameItem>) msg.obj;
            if (data != null) {
                // A page shorter than 20 counts as the last one. Removing the footer also stops
                // scroll paging. For example, 7 items on page 2 removes the footer and leaves 27
                // rows.
                if (data.size() < 20) {
                    if (listView.getFooterViewsCount() > 0) {
                        listView.removeFooterView(footerView);
                    }
                }

                if (data.size() > 0) {
                    adapter.addMessages(data);
                    adapter.notifyDataSetChanged();
                } else {
                    // An empty page rolls the cursor back, so the next attempt asks for the same
                    // page number.
                    if (page > 0) {
                        page--;
                    }
                }
            }
            break;
        case GET_DATA_FAILED:
            String noDataTip = (String) msg.obj;
            hideFooterLoading();
            // With rows already shown, a failure only shows a toast. With an empty list, the error
            // screen shows the text from onError.
            if (adapter.getCount() > 0) {
                showToast("数据加载失败");
                return;
            }
            showResult();
            resultText.setText(noDataTip);
            break;
        case GET_DATA_START:
            // Re-adds the footer after a short page removed it, for example after a retry cleared
            // the list.
            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(getFooterView());
            }
            showFooterLoading();
            // Full-screen loading shows only when there are no rows yet; otherwise the footer
            // spinner alone marks the load.
            if (adapter.getCount() == 0) {
                showLoading();
            }
            break;
        case DELETE_MESSAGE_START:
            progressDialog.show();
            break;
        case DELETE_MESSAGE_SUCCED:
            progressDialog.dismiss();
            // Removes the row at the position captured when delete was tapped.
            adapter.getMessages().remove(msg.arg1);
            adapter.notifyDataSetChanged();
            GameItem item = (GameItem) msg.obj;
            // A versionCode of 0 means the message was never read, so other receivers are told, by
            // id, that an unread message was deleted.
            if (item.getVersionCode() == 0) {
                Intent intent = new Intent("com.zaltatro.game.sdk.action_delete_one_unread_email");
                intent.putExtra("msg_id", item.getGameId());
                sendBroadcast(intent);
            }
            break;
        case DELETE_MESSAGE_FAILED:
            progressDialog.dismiss();
            // On failure obj holds the error string from onFailed, which is shown as a toast.
            showToast(msg.obj.toString());
            break;
        default:
            break;
        }
    }
}
