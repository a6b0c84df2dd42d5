/*
 * Stand-in for the SSO app's sign-in service (another app: com.zaltatro.android, component
 * com.zaltatro.framework.service.SSOService), test and host scope. It holds no account, so each
 * register() is answered with notifyStatus(NO_ACCOUNT), and the SDK goes on as guest.
 * install() makes the SDK's bindService to that component reach it under Robolectric.
 */
package host;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.zaltatro.sso.aidl.ISSOListener;
import com.zaltatro.sso.aidl.ISSOService;

import static org.robolectric.Shadows.shadowOf;

public class SsoAppService extends Service {

	/** The status sent when the device has no signed-in account. */
	public static final int NO_ACCOUNT = 1;

	private final ISSOService.ISSOServiceStub binder = new ISSOService.ISSOServiceStub() {

		@Override
		public void register(String params, ISSOListener listener) throws RemoteException {
			if (listener != null) {
				listener.notifyStatus(NO_ACCOUNT);
			}
		}

		@Override
		public void disconnect() {
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/** Routes the SDK's bind to the SSO component (as SsoServiceConnector builds it) to this service. */
	public static void install(Application app) {
		ComponentName name = new ComponentName("com.zaltatro.android", "com.zaltatro.framework.service.SSOService");
		Intent intent = new Intent();
		intent.setPackage(name.getPackageName());
		intent.setComponent(name);
		// This instance is built with new and never attached, so onBind runs without the onCreate
		// that Android calls first for a bound service.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, new SsoAppService().onBind(intent));
	}
}
