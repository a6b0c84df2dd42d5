/*
 * Base for SDK activities without background work. Before the superclass onCreate, it counts the
 * activity, throws if the SDK config is not valid, and applies the SDK theme, fullscreen flag and
 * orientation; these go first so they are in place when super.onCreate sets up the views. When the
 * last counted activity is destroyed, event 7 is dispatched with no data.
 */
package com.zaltatro.game.sdk.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;

import com.zaltatro.framework.base.BaseFragmentActivity;
import com.zaltatro.game.sdk.core.PlatformEventDispatcher;
import com.zaltatro.game.sdk.core.GameSdk;
import com.zaltatro.game.sdk.utils.ResourceUtils;

public abstract class BaseSDKFragmentActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		GameSdk.incrementActivityCount();
		
		if (GameSdk.isConfigValid()) {
			setTheme(ResourceUtils.getStyleId(getApplicationContext(), "kg_SdkTheme"));
		} else {
			throw new RuntimeException("sdk还没有初始化.");
		}
		
		if (GameSdk.isFullScreen()) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		// Any orientation setting other than portrait forces landscape.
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
		if (GameSdk.getActivityCount() == 0) {
			PlatformEventDispatcher.dispatchEvent(7, null);
		}
	}
}
