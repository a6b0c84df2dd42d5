/*
 * Drives the game's entry flow. init sets up the SDK, wraps the game's event listener so that
 * event 1 also shows the toolbar, and starts the message service and location updates. enterGame
 * then chooses a path from the network state and the cached user: automatic login for a registered
 * cached user, an SSO token lookup when nothing is cached, or direct entry otherwise.
 * enterGameByGuest is the fallback when there is no network or a login fails. Every successful
 * path ends in enterGameSuccess. Static flags shared with the background threads stop entry from
 * starting twice and let a change-account click cancel the pending delayed login.
 */
package com.zaltatro.game.sdk.api.single;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.zaltatro.game.sdk.api.common.BasePlatform;
import com.zaltatro.game.sdk.api.common.BaseSDKConfig;
import com.zaltatro.game.sdk.api.common.DynamicParamsProvider;
import com.zaltatro.game.sdk.api.common.OnExitListener;
import com.zaltatro.game.sdk.api.common.OnPlatformEventListener;
import com.zaltatro.game.sdk.api.common.OnReceiveRankListListener;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.callback.LoginCallback;
import com.zaltatro.game.sdk.callback.SsoCallback;
import com.zaltatro.game.sdk.core.LocationHelper;
import com.zaltatro.game.sdk.core.PayManager;
import com.zaltatro.game.sdk.core.PlatformEventDispatcher;
import com.zaltatro.game.sdk.core.GameSdk;
import com.zaltatro.game.sdk.core.RankListFetcher;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.request.StatReporter;
import com.zaltatro.game.sdk.service.MessageService;
import com.zaltatro.game.sdk.ui.dialog.LoadingDialog;
import com.zaltatro.game.sdk.ui.activity.LoginActivity;
import com.zaltatro.game.sdk.ui.widget.ToolBar;
import com.zaltatro.game.sdk.utils.CipherUtil;
import com.zaltatro.game.sdk.utils.ExitManager;
import com.zaltatro.game.sdk.utils.CrashHandler;
import com.zaltatro.game.sdk.utils.SignUtil;
import com.zaltatro.game.sdk.utils.SignUtil2;
import com.zaltatro.game.sdk.utils.NetworkUtil;
import com.zaltatro.game.sdk.utils.SsoClient;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class KGPlatform extends BasePlatform {

	private static final String SDK_VERSION_NAME = "2.0.3";

	private static final int SDK_VERSION_CODE = 203;

	/**
	 * Created by showLoginDialog and null until then; enterGameSuccess and the change-account
	 * click dismiss it.
	 */
	private static LoadingDialog mLoginingDialog;

	/**
	 * Main-thread handler, so the exit dialog and the delayed ad request touch UI on the UI thread
	 * whichever thread calls in.
	 */
	private static Handler uiHandler = new Handler(Looper.getMainLooper());

	/**
	 * Set while enterGame is in progress so a second call returns at once; cleared by
	 * enterGameSuccess, by the change-account click, and on the login threads once login returns.
	 */
	private static boolean mEnteringGame;

	/**
	 * Set when the user taps change account in the loading dialog. The 2-second delayed tasks then
	 * skip their login, and enterGameSuccess records the user but skips everything after that.
	 */
	private static boolean mIsChangingAccount = false;

	/**
	 * Guard for enterGameByGuest, reset together with mEnteringGame.
	 */
	private static boolean mEnteringGameByGuest = false;

	/** The game activity that enterGame was given, and the toolbar shown on it. */
	private static Activity mGameActivity;

	/**
	 * Toolbar last added by showToolBar; its context is compared with mGameActivity to tell
	 * whether the current activity already has one.
	 */
	private static ToolBar mToolBar;

	/**
	 * Logs in a cached registered user on a new thread. An empty stored password selects the token
	 * form (type 1, with the user's token and token app id); otherwise the name and password form
	 * is used (type 0, app id 0). Both success and failure end in enterGameSuccess, failure with
	 * the cached user itself, so the player always gets in.
	 */
	private static void autoLogin(final User user, final Activity activity) {
		final String userName = user.getNickName();
		final String password = user.getPassword();
		final int merchantid = GameSdk.getMerchantId();
		final long appId = GameSdk.getAppId();
		final int gameid = GameSdk.getGameId();
		final String appKey = GameSdk.getAppKey();
		final int sdkVersionCode = GameSdk.getAppType();
		final long tAppId = user.getKugouTokenAppId();
		final String kugouToken = user.getKugouToken();
		final LoginCallback listener = new LoginCallback() {

			@Override
			public void onSuccess(final User user) {
				enterGameSuccess(user);
			}

			@Override
			public void onFailed(String error) {
				enterGameSuccess(user);
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(password)) {
					UserManager.getInstance().login(userName,
							kugouToken, merchantid, appId, gameid,
							appKey, sdkVersionCode, 1, tAppId,
							listener);
				} else {

					UserManager.getInstance()
							.login(userName, password, merchantid,
									appId, gameid, appKey,
									sdkVersionCode, 0, 0L, listener);
				}
				// Cleared on this thread once login returns, whichever callback ran.
				mEnteringGame = false;
			}
		}).start();
	}

	/**
	 * Entry point the game calls with its activity; init must have run first (checkInit). The
	 * activity is kept as the toolbar's host. With network: no cached user shows the loading
	 * dialog and tries SSO after 2 seconds; a registered cached user shows the dialog and logs in
	 * automatically after 2 seconds; an unregistered cached user enters at once. Without network
	 * it enters as a guest.
	 */
	public static void enterGame(final Activity activity) {
		checkInit();
		// Repeat calls while an entry is still pending are dropped.
		if (mEnteringGame) {
			return;
		}
		mEnteringGame = true;
		// Reset so that a change-account click during an earlier entry does not cancel this
		// entry's delayed task.
		mIsChangingAccount = false;
		mGameActivity = activity;
		// Replaces the default uncaught-exception handler for all threads with one bound to this
		// activity.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(activity));
		if (NetworkUtil.isNetworkConnected(activity)) {
			final User temp = UserManager.getInstance().loadCachedUser();
			if (temp == null) {
				showLoginDialog(activity);
				// 2秒后sso取值
				PlatformEventDispatcher.postEventDelayed(new Runnable() {
					@Override
					public void run() {
						// Skipped if the user chose change account during the wait, because
						// LoginActivity has been opened instead.
						if (!mIsChangingAccount) {
							startSSOWithoutAccount();
						}
					}
				}, 2000);
			} else {
				if (temp.isRegistered()) {
					showLoginDialog(activity);
					// 2秒后自动登录
					PlatformEventDispatcher.postEventDelayed(new Runnable() {
						@Override
						public void run() {
							if (!mIsChangingAccount) {
								autoLogin(temp, activity);
							}
						}
					}, 2000);
				} else {
					// A cached user who is not registered enters without any server login.
					enterGameSuccess(temp);
				}
			}
		} else {
			enterGameByGuest();
		}
	}

	/**
	 * Enters with the user loaded from the app context, with no network call. Used offline, after
	 * an SSO error and after a failed token login. Its own flag makes repeat calls return until
	 * entry completes or the account is changed.
	 */
	public static void enterGameByGuest() {
		checkInit();
		if (mEnteringGameByGuest) {
			return;
		}
		mEnteringGameByGuest = true;
		mIsChangingAccount = false;
		Context context = GameSdk.getAppContext();
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context));
		User temp = UserManager.getInstance().loadUser(context);
		enterGameSuccess(temp);
	}

	/**
	 * Common end of all entry paths. The user is always stored as current, but while an account
	 * change is in progress nothing else happens. Otherwise it clears both entry flags, dismisses
	 * the loading dialog and dispatches event 1 with the user under "extra_user"; through the
	 * wrapper set in init, that event also shows the toolbar. It then reports stats and requests
	 * ads and exchange info.
	 */
	private static void enterGameSuccess(User user) {
		UserManager.getInstance().setCurrentUser(user);
		if (mIsChangingAccount) {
			return;
		}
		mEnteringGame = false;
		mEnteringGameByGuest = false;
		if (mLoginingDialog != null && mLoginingDialog.isShowing()) {
			mLoginingDialog.dismiss();
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("extra_user", user);
		PlatformEventDispatcher.dispatchEvent(1, bundle);
		SignUtil.handleSdkState(1);
		StatReporter.reportDefaultStat(GameSdk.getAppContext());
		requestAdInfo();
		PayManager.requestExchangeInfo();
	}

	/**
	 * Runs on the main thread. With network it shows the exit dialog and passes it the listener.
	 * Offline it calls listener.exitGame directly, and with a null listener nothing happens.
	 */
	public static void exitGame(final Activity activity,
			final OnExitListener listener) {
		uiHandler.post(new Runnable() {
			public void run() {
				if (NetworkUtil.isNetworkConnected(GameSdk.getAppContext())) {
					ExitManager.getInstance(GameSdk.getAppContext()).showExitDialog(activity, listener);
				} else {
					if (listener != null) {
						listener.exitGame();
					}
				}
			}
		});

	}

	/**
	 * Fetches the rank list on a new thread and gives the result string to the listener on the
	 * main thread. Offline it only shows a toast, and the listener is never called. If reading the
	 * current user's nickname throws, an empty name is sent; a null current user would cause such
	 * a throw.
	 */
	public static void getRankingList(final int sortType, final String rankOrder,
			final OnReceiveRankListListener listener) {
		checkInit();
		Context context = GameSdk.getAppContext();
		if (!NetworkUtil.isNetworkConnected(context)) {
			Toast.makeText(context, "请检查您的网络连接", Toast.LENGTH_SHORT).show();
		} else {
			String temp = "";
			try {
				temp = getCurrentUser().getNickName();
			} catch (Exception e) {
				e.printStackTrace();
			}
			final String name = temp;
			final int gameid = GameSdk.getGameId();
			// Bound to the main looper, so handleResult runs on the UI thread even though the
			// message is sent from the worker.
			final Handler handler = new Handler(Looper.getMainLooper()) {
				public void handleMessage(android.os.Message msg) {
					String result = (String) msg.obj;
					if (listener != null) {
						listener.handleResult(result);
					}
				};
			};
			new Thread(new Runnable() {
				@Override
				public void run() {
					// This is either the fetcher's response or the error text from
					// requestGameRankList; the listener gets both as a plain string.
					String result = requestGameRankList(sortType, name, rankOrder,
							gameid);

					android.os.Message msg = new android.os.Message();
					msg.obj = result;
					handler.sendMessage(msg);
				}
			}).start();
		}
	}

	/**
	 * Must run before enterGame, enterGameByGuest and getRankingList, which call checkInit. It
	 * also starts MessageService and the location updates that requestGameRankList later reads.
	 */
	public static void init(Context context, BaseSDKConfig sdkConfig,
			final OnPlatformEventListener eventListener,
			DynamicParamsProvider paramsProvider) {
		// A null eventListener is passed through as null, so in that case no wrapper exists and
		// the toolbar is not shown on event 1.
		GameSdk.init(context, sdkConfig, SDK_VERSION_CODE, SDK_VERSION_NAME,
				eventListener == null ? null : new OnPlatformEventListener() {
					// Once the player has entered (event 1, from whichever screen), the toolbar shows.
					@Override
					public void onEventOccur(int eventType, Bundle data) {
						eventListener.onEventOccur(eventType, data);
						if (eventType == 1) {
							showToolBar();
						}
					}
				},
				paramsProvider);
		Intent intent = new Intent(context, MessageService.class);
		intent.setAction("com.zaltatro.game.sdk.service.action_startMessageService");
		intent.putExtra("package_name", context.getPackageName());
		intent.putExtra("messgae_config", GameSdk.isPushMessage() ? 1 : 0);
		intent.putExtra("message_type", 4);
		context.startService(intent);
		LocationHelper.getInstance(context).startLocation();
	}

	/**
	 * Logs in with the user name and token returned by SSO.
	 */
	private static void loginByToken(final String userName, final String token) {
		final int merchantId = GameSdk.getMerchantId();
		final long appId = GameSdk.getAppId();
		final int gameid = GameSdk.getGameId();
		final String appKey = GameSdk.getAppKey();
		final int sdkVersionCode = GameSdk.getAppType();
		// Unlike autoLogin, a failed login here falls back to guest entry. The app id is passed
		// both as the app id and as the token app id.
		final LoginCallback loginListener = new LoginCallback() {

			@Override
			public void onSuccess(final User user) {
				enterGameSuccess(user);
			}

			@Override
			public void onFailed(String error) {
				enterGameByGuest();
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				UserManager.getInstance().login(userName, token, merchantId,
						appId, gameid, appKey, sdkVersionCode, 1, appId,
						loginListener);
				mEnteringGame = false;
			}
		}).start();

	}

	/**
	 * Half a second after entry, and only with network, asks ExitManager for ads unless they are
	 * already loaded, so later entries do not fetch them again.
	 */
	private static void requestAdInfo() {
		uiHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (NetworkUtil.isNetworkConnected(GameSdk.getAppContext())) {
					if (!(ExitManager.getInstance(GameSdk.getAppContext()).isAdLoaded())){
					    ExitManager.getInstance(GameSdk.getAppContext()).requestAds();
					}
				}
			}
		}, 500);
		
	}

	/**
	 * Runs on the worker thread. With no last known location it returns a fixed message without
	 * calling the fetcher, and the listener receives that text as its result.
	 */
	private static String requestGameRankList(int sortType, String nickName,
			String source, int gameId) {
		BDLocation location = LocationHelper.getInstance(GameSdk.getAppContext())
				.getLastLocation();
		if (location == null) {
			return "请求位置信息失败";
		}
		return RankListFetcher.fetch(location, sortType, nickName, source, gameId);
	}

	/** Shows the toolbar on the game activity, once per activity. */
	private static void showToolBar() {
		// Adds a new toolbar when none exists or the current one belongs to a different activity,
		// for example after enterGame is called with a new activity. Before any game activity is
		// set it does nothing.
		if (mGameActivity != null && (mToolBar == null || mToolBar.getContext() != mGameActivity)) {
			mToolBar = new ToolBar(mGameActivity);
			mGameActivity.addContentView(mToolBar, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Shows a loading dialog on the given activity, labelled with the cached user's nickname when
	 * that user is registered. The change-account button sets mIsChangingAccount and clears both
	 * entry flags, which cancels the pending 2-second task and allows a later entry. It then opens
	 * LoginActivity with from_key 4.
	 */
	private static void showLoginDialog(final Activity activity) {
		mLoginingDialog = LoadingDialog.create(activity);
		User user = UserManager.getInstance().loadCachedUser();
		if (user != null && user.isRegistered()) {
			mLoginingDialog.setUsername(user.getNickName());
		}
		mLoginingDialog.setChangeAccountListener(new LoadingDialog.ChangeAccountListener() {

			@Override
			public void clickChangeAccount() {
				mIsChangingAccount = true;
				mEnteringGame = false;
				mEnteringGameByGuest = false;
				mLoginingDialog.dismiss();
				Intent intent = new Intent(activity, LoginActivity.class);
				intent.putExtra("from_key", 4);
				activity.startActivity(intent);
			}
		});
		mLoginingDialog.show();
	}

	/**
	 * Sends SsoClient the app id, the app key and the package name encrypted with the first 8 hex
	 * characters of the key's MD5 digest. A reply with userName, token and userId goes to
	 * loginByToken with the name and token. An error code, or a reply missing any of those fields,
	 * falls back to guest entry.
	 */
	private static void startSSOWithoutAccount() {
		final long appId = GameSdk.getAppId();
		final String appKey = GameSdk.getAppKey();
		String packageName = GameSdk.getAppContext().getPackageName();
		String signKey = SignUtil2.md5Hex(appKey).substring(0, 8);
		String encPackageName = CipherUtil.encrypt(packageName, signKey);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("appId", appId + "");
		params.put("appKey", appKey);
		params.put("packageName", encPackageName);
		String paramsMapJsonStr = SignUtil.mapToJson(params);
		SsoClient.request(GameSdk.getAppContext(), paramsMapJsonStr,
				new SsoCallback() {

					@Override
					public void onError(int errorCode) {
						enterGameByGuest();
					}

					@Override
					public void onComplete(String values) {
						try {
							JSONObject jObject = new JSONObject(values);
							String userName = jObject.getString("userName");
							String token = jObject.getString("token");
							long userId = jObject.getLong("userId");
							loginByToken(userName, token);
						} catch (JSONException e) {
							e.printStackTrace();
							enterGameByGuest();
						}

					}
				});
	}
}
