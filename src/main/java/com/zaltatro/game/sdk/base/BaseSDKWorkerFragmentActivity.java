/*
 * Worker-capable base for SDK activities with the same start-up as BaseSDKFragmentActivity, plus
 * two additions. It finishes itself when the back-to-game broadcast arrives, and it saves and
 * restores the current user through instance state. The activity count it shares through GameSdk
 * triggers event 7 when the last counted SDK activity is destroyed.
 */
package com.zaltatro.game.sdk.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;

import com.zaltatro.framework.base.BaseWorkerFragmentActivity;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.core.PlatformEventDispatcher;
import com.zaltatro.game.sdk.core.GameSdk;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.utils.ResourceUtils;

/**
 * 支持后台操作的SDK的activity基类
 */
public class BaseSDKWorkerFragmentActivity extends BaseWorkerFragmentActivity {

	/**
	 * Registered in onCreate and unregistered in onDestroy, so one broadcast finishes every open
	 * SDK screen built on this class.
	 */
	private BackToGameReceiver backToGameReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		GameSdk.incrementActivityCount();

		backToGameReceiver = new BackToGameReceiver();
		IntentFilter intentFilter = new IntentFilter(
				"com.zaltatro.game.sdk.action_back_to_game");
		registerReceiver(backToGameReceiver, intentFilter);

		// Restores the user saved by onSaveInstanceState, so UserManager has a current user again
		// after the activity is recreated.
		if (savedInstanceState != null) {
			User user = (User) savedInstanceState.getSerializable("user");
			if (user != null) {
				UserManager.getInstance().setCurrentUser(user);
			}
		}

		if (GameSdk.isConfigValid()) {
			setTheme(ResourceUtils.getStyleId(getApplicationContext(), "kg_SdkTheme"));
		} else {
			throw new RuntimeException("sdk还没有初始化.");
		}
		
		if (GameSdk.isFullScreen()) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		if (GameSdk.getActivityOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GameSdk.decrementActivityCount();
		// Event 7 fires only when no counted SDK activity remains.
		if (GameSdk.getActivityCount() == 0) {
			PlatformEventDispatcher.dispatchEvent(
					7, null);
		}
		if (backToGameReceiver != null) {
			unregisterReceiver(backToGameReceiver);
		}
	}

	// ==========================
	// 处理返回游戏相关逻辑
	// ==========================
	class BackToGameReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null
					&& action.equals("com.zaltatro.game.sdk.action_back_to_game")) {
				finish();
			}
		}
	}
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same "user" key that onCreate reads; nothing is saved when there is no
        // current user.
        User user = UserManager.getInstance().getCurrentUser();
        if (user != null) {
        	outState.putSerializable("user", user);
        }
    }
}
