/*
 * Runs once when the app process starts, before any activity. It loads the "megjb" native library,
 * starts the Utils SDK with an empty pay-result callback, and then initializes KGPlatform.
 * KGPlatform receives a SingleConfig, an event listener that ignores every event, and a provider
 * that supplies role, server and order values on request.
 */
package com.cyrivik.qsgkpb.kugou;

import android.app.Application;
import android.os.Bundle;

import com.zaltatro.game.sdk.api.common.DynamicParamsProvider;
import com.zaltatro.game.sdk.api.common.OnPlatformEventListener;
import com.zaltatro.game.sdk.api.single.KGPlatform;
import com.zaltatro.game.sdk.api.single.SingleConfig;
import com.unicom.dcLoader.Utils;

import java.util.UUID;

public class CmgameApplication extends Application {

	@Override
	public void onCreate() {
				
		System.loadLibrary("megjb");
		
		Utils.getInstances().initSDK(this, new Utils.UnipayPayResultListener() {
			
			@Override
			public void PayResult(String paramString1, int paramInt1,
					int paramInt2, String paramString2) {
				
			}
		});
		
		SingleConfig config = new SingleConfig();
		config.setMerchantId(120);
		config.setAppId(1485);
		config.setAppKey("YOUR_APP_KEY");
		
		config.setGameId(10715);
		
		config.setChannelId(0);
		// Turns off forced updates, so the platform does not require an update at startup.
		config.setSupportForceUpdate(false);		
		config.setCode("YOUR_PLATFORM_PUBLIC_KEY");
		
		KGPlatform.init(this, config, new OnPlatformEventListener() {					
			@Override
			public void onEventOccur(int eventType, Bundle data) {
				
			}
		}, new DynamicParamsProvider() {
			
			@Override
			public String getRoleName() {
				return "";
			}
			
			@Override
			public String getExtension2() {
				return null;
			}
			
			@Override
			public String getExtension1() {
				return null;
			}
			
			@Override
			public int getServerId() {
				// Every request reports server 1. The role name is empty and both extensions are
				// null.
				return 1;
			}
			
			@Override
			public String createNewOrderId() {
				
				// Each call returns a new random UUID string, so the order ids do not repeat
				// between calls.
				return UUID.randomUUID().toString();
			}
		});
	}
		
	
}
