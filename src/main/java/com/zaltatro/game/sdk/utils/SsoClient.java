/*
 * Binds the SSO service through SsoServiceConnector and, once it is bound, registers a listener
 * built from the given params. The service answers once, through either notifyMessage or
 * notifyStatus. Each path, including a failed register, releases the service and its binding
 * before passing the result to the callback. A failed bind has nothing to release and reports -1
 * at once.
 */
package com.zaltatro.game.sdk.utils;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.RemoteException;

import com.zaltatro.game.sdk.callback.SsoCallback;
import com.zaltatro.sso.aidl.ISSOListener;
import com.zaltatro.sso.aidl.ISSOService;

/**
 * Asks the SSO app's service for the account signed in on the device. The answer comes once:
 * onComplete with the account JSON (notifyMessage), or onError with the service's status code
 * (notifyStatus) or -1 when the service cannot be reached. The service is released after it.
 */
public class SsoClient {

	public static void request(Context context, final String params, final SsoCallback callback) {
		// The anonymous callbacks need the connection, but it is only known once bindSsoService
		// returns, so it is kept in a final one-element array that is filled afterwards.
		final ServiceConnection[] conn = new ServiceConnection[1];
		conn[0] = SsoServiceConnector.bindSsoService(context, new SsoServiceConnector.ServiceCallback() {

			@Override
			public void onServiceBound(final Context context, final ISSOService service) {
				try {
					service.register(params, new ISSOListener.ISSOListenerStub() {

						@Override
						public void notifyMessage(String msg) {
							// Releasing first means the binding is dropped even if the callback
							// then throws.
							release(context, service, conn[0]);
							callback.onComplete(msg);
						}

						@Override
						public void notifyStatus(int status) {
							release(context, service, conn[0]);
							callback.onError(status);
						}
					});
				} catch (RemoteException e) {
					release(context, service, conn[0]);
					callback.onError(-1);
				}
			}

			@Override
			public void onBindFailed() {
				callback.onError(-1);
			}
		});
	}

	/**
	 * Any exception from disconnecting or unbinding is printed and not rethrown, so the callback
	 * call that follows still runs.
	 */
	private static void release(Context context, ISSOService service, ServiceConnection conn) {
		try {
			service.disconnect();
			context.unbindService(conn);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
