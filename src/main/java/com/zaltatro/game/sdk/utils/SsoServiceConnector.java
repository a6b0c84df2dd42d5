/*
 * Binds to a single sign-on service in another app's package and passes its AIDL interface to a
 * callback. bindSsoService starts the bind and returns the ServiceConnection, which the caller
 * needs for unbinding. SsoServiceConnection wraps the binder in ISSOService and reports it through
 * ServiceCallback.
 */
package com.zaltatro.game.sdk.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zaltatro.sso.aidl.ISSOService;

public class SsoServiceConnector {

	/**
	 * Synchronized on the class, so concurrent callers bind one at a time. Each call makes a new
	 * connection.
	 */
	public synchronized static ServiceConnection bindSsoService(Context context, ServiceCallback callback) {
		Intent intent = new Intent();
		intent.setPackage("com.zaltatro.android");
		intent.setClassName("com.zaltatro.android", "com.zaltatro.framework.service.SSOService");
		ServiceConnection conn = new SsoServiceConnection(context, callback);
		boolean bindSuccess = context.bindService(intent, conn,
				Context.BIND_AUTO_CREATE);
		// When bindService returns false, onBindFailed runs at once on the calling thread. The
		// connection is still returned.
		if (!bindSuccess) {
			callback.onBindFailed();
		}

		return conn;
	}

	public static interface ServiceCallback {

		/* 绑定SSOService服务成功 */
		void onServiceBound(Context context, ISSOService service);

		/* 绑定SSOService服务失败 */
		void onBindFailed();
	}

	static class SsoServiceConnection implements ServiceConnection {

		private ServiceCallback callback;
		private Context context;

		public SsoServiceConnection(Context context, ServiceCallback callback) {
			this.context = context;
			this.callback = callback;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// asInterface turns the raw binder into the ISSOService proxy before it reaches the
			// callback.
			ISSOService ssoService = ISSOService.ISSOServiceStub
					.asInterface(service);
			callback.onServiceBound(context, ssoService);
		}

		/**
		 * A disconnect is ignored, so the callback is not told when the service goes away.
		 */
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	}
}
