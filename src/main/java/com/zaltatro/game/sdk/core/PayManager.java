/*
 * Static helpers for the SDK's payment flows and for a cached exchange configuration. The pay and
 * query methods make a blocking API call and report through a callback. A null or not-ok result
 * becomes a network error, a not-successful result passes on the server's error text, and result
 * codes pick success or failure. requestExchangeInfo loads the exchange configuration on a worker
 * thread into configCache. The rate, bonus and description builders read that cache and return 0
 * or an empty string until it is set. The last chosen pay mode is kept as a small JSON file on
 * external storage.
 */
package com.zaltatro.game.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import android.support.v4.app.Fragment;
import com.zaltatro.game.sdk.api.ExchangeApi;
import com.zaltatro.game.sdk.api.GameInfoApi2;
import com.zaltatro.game.sdk.api.KbToCoinApi;
import com.zaltatro.game.sdk.api.QueryKbApi;
import com.zaltatro.game.sdk.api.RechargeApi;
import com.zaltatro.game.sdk.api.RechargeApi2;
import com.zaltatro.game.sdk.api.RechargeStatusApi;
import com.zaltatro.game.sdk.callback.BalanceCallback;
import com.zaltatro.game.sdk.callback.ExchangeCallback;
import com.zaltatro.game.sdk.callback.ExchangeInfoCallback;
import com.zaltatro.game.sdk.callback.OrderCallback;
import com.zaltatro.game.sdk.callback.PayCallback;
import com.zaltatro.game.sdk.callback.PaymentCallback;
import com.zaltatro.game.sdk.callback.QueryCallback;
import com.zaltatro.game.sdk.entity.ExtraGameInfo;
import com.zaltatro.game.sdk.entity.GameUserInfo;
import com.zaltatro.game.sdk.entity.PayOrder;
import com.zaltatro.game.sdk.entity.RankItem;
import com.zaltatro.game.sdk.entity.ScreenMetrics;
import com.zaltatro.game.sdk.entity.SessionInfo;
import com.zaltatro.game.sdk.entity.StatusResponse;
import com.zaltatro.game.sdk.ui.activity.UPPayBridgeActivity;
import com.zaltatro.game.sdk.utils.FileUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PayManager {

	private static boolean configReady = false; // 兑换配置信息加载成功后，将其设为true.

	private static ExchangeApi.ExchangeResult configCache = null; // 缓存兑换配置信息

	/**
	 * Incremented once per attempt and never reset, so an automatic retry only follows the failure
	 * of the first attempt.
	 */
	private static int retryCount = 0; // 请求兑换配置信息的次数
	 /**
	  * Returns the density of the first "charge_999" entry whose height is greater than coins, or
	  * 0 when the cache is unset or no entry qualifies. Example: heights 100 and 500 with
	  * densities 5 and 30, coins 200: 200 < 100 fails, 200 < 500 holds, so 30 is returned.
	  */
	 public static int getExtraCoins(int coins) {
		int iCoin=0;
		if(configCache!=null){
	       ArrayList<ScreenMetrics> mList=configCache.getRanges().get("charge_999");
			// Entries are checked in list order, so the list's order decides which tier wins.
			for(int i=0;i<mList.size();i++){
			if(coins<mList.get(i).getHeight()){
				return (int) mList.get(i).getDensity();
			}

		}
	}
	       return iCoin;
	 }


	/**
	 * 根据支付渠道格式化兑换信息
	 * 
	 * @param rechargemode
	 * @param kbAmt
	 * @return
	 */
	public static String formatCoinRate(int rechargemode, int kbAmt) {
		double coins = 0;
		if (configCache != null) {
			double modeDs = 0;
			double gameDs = 0;
			HashMap<String, ArrayList<ScreenMetrics>> ranges = configCache
					.getRanges();
			ArrayList<ScreenMetrics> scs = null;
			// Only modes 28, 29, 0 and 34 select a rate list. Any other mode leaves scs null, the
			// mode rate becomes 0 and the method returns "".
			switch (rechargemode) {
			case 28:
				scs = ranges.get("charge_28");
				break;
			case 29:
				scs = ranges.get("charge_29");
				break;
			case 0:
				scs = ranges.get("charge_0");
				break;
			case 34:
				scs = ranges.get("charge_34");
				break;
			}
			modeDs = findRateForLevel(scs, kbAmt);
			scs = ranges.get("game");
			gameDs = findRateForLevel(scs, kbAmt);
			// The amount is scaled by both the pay-mode rate and the game rate found for the same
			// amount. Example: kbAmt 10, mode rate 1.0, game rate 100 gives 1000, returned as
			// "1000" followed by the coin name.
			coins = kbAmt * modeDs * gameDs;
			// The int cast truncates, so a product below 1 but above 0 yields "0" plus the coin
			// name, while 0 yields "".
			if (coins > 0) {
				return (int) coins + configCache.getCoinName();
			}
		}
		return "";
	}

	/**
	 * 查询酷币余额接口<br>
	 * <font color='red'>必须在子线程中运行</font>
	 * 
	 * @param merchantId
	 * @param appId
	 * @param appKey
	 * @param userName
	 * @param password
	 * @param loginType
	 * @param kugouTokenAppId
	 * @param listener
	 */
	public static void queryKubiBalance(int merchantId, long appId, String appKey,
			String userName, String password, int loginType,
			long kugouTokenAppId, BalanceCallback listener) {
		// The result is checked in layers: a null or not-ok result gives a network error, a
		// not-successful one gives the server's message, and an empty kbLeft gives a generic
		// server error.
		if (listener == null) {
			throw new RuntimeException(
					"OnQueryKubiBalanceListener can't be null");
		}

		QueryKbApi api = new QueryKbApi();
		QueryKbApi.QueryKbResult result = api.queryKb(merchantId, appId, appKey, userName,
				password, loginType, kugouTokenAppId);
		if (result != null) {
			if (result.isOk()) {
				if (result.isSuccess()) {
					if (!TextUtils.isEmpty(result.getKbLeft())) {
						listener.onSuccess(result.getKbLeft());
					} else {
						listener.onFailure("服务器错误");
					}
				} else {
					listener.onFailure(result.getErrorMessage());
				}
			} else {
				listener.onFailure("网络异常，请检查网络连接！");
			}
		} else {
			listener.onFailure("网络异常，请检查网络连接！");
		}
	}

	/**
	 * 启动银联支付
	 * 
	 * @param activity
	 * @param requestCode
	 * @param reqParams
	 */
	public static void startUpPayActivity(Activity activity, int requestCode,
			RankItem reqParams) {
		// The RankItem travels under "request_params". The payment outcome comes back to this
		// activity's onActivityResult with requestCode.
		Intent intent = new Intent(activity, UPPayBridgeActivity.class);
		intent.putExtra("request_params", reqParams);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Parts of this method run on two threads. Failures before payment call the listener on the
	 * calling thread, while the Alipay outcome is posted to the main thread through mHandler.
	 */
	public static void payByAlipay(final Activity activity,
			ExtraGameInfo gameInfo, final OrderCallback listener) {
		if (listener == null) {
			throw new RuntimeException("OnAliPayListener can't be null");
		}

		// Bound to the main looper, so the Alipay result callbacks always run on the UI thread.
		final Handler mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				try {
					String result = (String) msg.obj;
					switch (msg.what) {
					case 1:
						try {
							// Takes the text between "resultStatus={" and "};memo=". Example:
							// "resultStatus={9000};memo=..." yields "9000". If a marker is
							// missing, substring throws and the catch below reports a failure with
							// code "-1".
							int begin = result.indexOf("resultStatus=")
									+ "resultStatus={".length();
							int end = result.indexOf("};memo=");
							String tempStr = result.substring(begin, end);
							// 9000 means success. 8000 means still processing and is reported as a
							// failure with code "-1". Any other code is reported with its own code
							// and the text mapped by getAlipayResultMessage.
							if (tempStr.equals("9000")) {
								listener.onSuccess();
							} else {
								if (TextUtils.equals(tempStr, "8000")) {
									listener.onFailure("正在处理交易，请稍候", "-1");
								} else {
									listener.onFailure(
											"支付宝交易失败："
													+getAlipayResultMessage(
															activity,
															tempStr),
											tempStr);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							listener.onFailure("支付宝交易失败，发生了异常",
									"-1");
						}
						break;
					}
					super.handleMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		// Creates the order on the server first; only a successful response provides the order
		// string for Alipay.
		RechargeApi api = new RechargeApi();
		RechargeApi.RechargeResult result = api.recharge(gameInfo);
		if (result != null) {
			if (result.isOk()) {
				if (result.isSuccess()) {
					// Payment starts only when resultCode is "0" and resultMsg is non-empty. In that case
					// resultMsg is the order string handed to PayTask. Otherwise resultMsg is passed to the
					// listener as the error text.
					if ("0".equals(result.getResultCode())
							&& !TextUtils.isEmpty(result.getResultMsg())) {
						final String info = result.getResultMsg();
						// PayTask.pay blocks until the Alipay flow finishes and returns its raw
						// result string, which is then handed to the main-thread handler.
						String payResult = new PayTask(activity).pay(info);
						Message msg = new Message();
						msg.what = 1;
						msg.obj = payResult;
						mHandler.sendMessage(msg);
					} else {
						listener.onFailure(result.getResultMsg(),
								"-1");
					}
				} else {
					listener.onFailure(result.getErrorMessage(),
							"-1");
				}
			} else {
				listener.onFailure("网络异常，请检查网络连接！",
						"-1");
			}
		} else {
			listener.onFailure("网络异常，请检查网络连接！",
					"-1");
		}
	}

	/**
	 * 启动银联支付
	 * 
	 * @param fragment
	 * @param requestCode
	 * @param reqParams
	 */
	public static void startUpPayFragment(Fragment fragment, int requestCode,
			RankItem reqParams) {
		// The result is delivered to the fragment's own onActivityResult. The fragment must be
		// attached, because its activity builds the intent.
		Intent intent = new Intent(fragment.getActivity(),
				UPPayBridgeActivity.class);
		intent.putExtra("request_params", reqParams);
		fragment.startActivityForResult(intent, requestCode);
	}

	/**
	 * 兑换游戏币接口<br>
	 * <font color=red>该接口必须在子线程中调用。</font>
	 * 
	 * @param session
	 * @param listener
	 */
	public static void exchangeGameCoin(SessionInfo session,
			ExchangeCallback listener) {
		if (listener == null) {
			throw new RuntimeException("OnExchangeListener can't be null");
		}
		GameInfoApi2 api = new GameInfoApi2();
		GameInfoApi2.GameInfoResult result = api.requestGameInfo(session);
		if (result != null) {
			if (result.isOk()) {
				if (result.isSuccess()) {
					// Guest sessions are reported with getKubiToCoin, other sessions with
					// getMoney, both from the same game-info response.
					if (session.isGuest()) {
						listener.onSuccess(result.getKubiToCoin());
					} else {
						listener.onSuccess(result.getMoney());
					}
				} else {
					listener.onFailure(result.getErrorMessage());
				}
			} else {
				listener.onFailure("网络异常，请检查网络连接！");
			}
		} else {
			listener.onFailure("网络异常，请检查网络连接！");
		}
	}

	/**
	 * Blocking network call. Success requires resultCode to equal "1", and the remaining balance is
	 * passed to onSuccess.
	 */
	public static void payByKubi(GameUserInfo userInfo,
			PayCallback listener) {
		if (listener == null) {
			throw new RuntimeException("OnKubiPayListener can't be null");
		}

		KbToCoinApi api = new KbToCoinApi();
		KbToCoinApi.KbToCoinResult result = api.exchange(userInfo);
		if (result != null) {
			if (result.isOk()) {
				if (result.isSuccess()) {
					if ("1".equals(result.getResultCode())) {
						listener.onSuccess(result.getKbLeft());
					} else {
						listener.onFailure(result.getMessage());
					}
				} else {
					listener.onFailure(result.getErrorMessage());
				}
			} else {
				listener.onFailure("网络异常，请检查网络连接！");
			}
		} else {
			listener.onFailure("网络异常，请检查网络连接！");
		}
	}

	/**
	 * Blocking call. Success requires a non-empty order id, which is passed to onSuccess;
	 * otherwise the server's resultMsg is the failure text.
	 */
	public static void payByMobile(StatusResponse req,
			final QueryCallback listener) {
		if (listener == null) {
			throw new RuntimeException(
					"OnMobilePayListener can't be null");
		}

		RechargeApi2 api2 = new RechargeApi2();
		RechargeApi2.RechargeResult result2 = api2.recharge(req);
		if (result2 != null) {
			if (result2.isOk()) {
				if (result2.isSuccess()) {
					if (!TextUtils.isEmpty(result2.getOrderId())) {
						listener.onSuccess(result2.getOrderId());
					} else {
						listener.onFailure(result2.getResultMsg());
					}
				} else {
					listener.onFailure(result2.getErrorMessage());
				}
			} else {
				listener.onFailure("网络异常，请检查网络连接！");
			}
		} else {
			listener.onFailure("网络异常，请检查网络连接！");
		}

	}

	/**
	 * Three outcomes: resultCode "1" calls onSuccess and "0" calls onFailure. Any other value,
	 * including null, goes to onError, as do transport errors. This lets a caller tell a definite
	 * failure apart from an unknown state.
	 */
	public static void checkPayResult(PayOrder order,
			PaymentCallback listener) {
		if (listener == null) {
			throw new RuntimeException(
					"OnPayCheckListener can't be null");
		}
		RechargeStatusApi api = new RechargeStatusApi();
		RechargeStatusApi.RechargeStatusResult result = api.queryRechargeStatus(order);
		if (result != null) {
			if (result.isOk()) {
				if (result.isSuccess()) {
					if ("1".equals(result.getResultCode())) {
						listener.onSuccess();
					} else if ("0".equals(result.getResultCode())) {
						listener.onFailure();
					} else {
						listener.onError(result.getPrompt());

					}
				} else {
					listener.onError(result.getErrorMessage());
				}
			} else {
				listener.onError("网络异常，请检查网络连接！");
			}
		} else {
			listener.onError("网络异常，请检查网络连接！");
		}
	}

	/**
	 * Set to true after the configuration is cached. While it is true, requestExchangeInfo()
	 * starts no new request.
	 */
	public static void setConfigReady(boolean ready) {
		configReady = ready;
	}

	public static boolean isConfigReady() {
		return configReady;
	}

	/**
	 * Builds one line per rate entry of the given mode. Each line shows the entry's range and the
	 * display rate, which is the entry density times the game rate for an amount of 1, truncated
	 * to int. Mode 0 labels amounts in 游币 and modes 29 and 34 in 元. Mode 28 uses 面值 labels. Any
	 * other mode, or an unset cache, returns "".
	 */
	public static String buildChargeDescription(int rechargeMode) {
		StringBuffer stringBuffer = new StringBuffer();
		String coinDescription = "";
		if (configCache != null) {
			HashMap<String, ArrayList<ScreenMetrics>> mHashMap = configCache
					.getRanges();
			ArrayList<ScreenMetrics> mGameLists = mHashMap.get("game");
			ArrayList<ScreenMetrics> mScreenMetrics = null;
			switch (rechargeMode) {
			case 0:
				mScreenMetrics = mHashMap.get("charge_0");
				if (mScreenMetrics != null && mScreenMetrics.size() > 0) {
					for (ScreenMetrics screenMe : mScreenMetrics) {
						// Width is the lower bound and height the upper bound. Width 0 means no
						// lower bound, and height Integer.MAX_VALUE means no upper bound. The
						// lower bound is printed as width - 1 with ">", which matches the
						// inclusive check in findRateForLevel.
						if (screenMe.getWidth() == 0
								&& screenMe.getHeight() != Integer.MAX_VALUE) {
							stringBuffer.append(
									"充值 <= " + screenMe.getHeight() + "游币，")
									.append("1游币 = "
											+ (int) (screenMe.getDensity() * findRateForLevel(
													mGameLists, 1))
											+ configCache.getCoinName() + "\n");
						} else if (screenMe.getWidth() != 0
								&& screenMe.getHeight() != Integer.MAX_VALUE) {
							// Example: width 101, height 500, density 1.2, game rate 100 prints
							// "充值 > 100游币，充值 <= 500游币，1游币 = 120" plus the coin name.
							stringBuffer
									.append("充值 > "
											+ (screenMe.getWidth() - 1) + "游币，")
									.append("充值 <= " + screenMe.getHeight()
											+ "游币，")
									.append("1游币 = "
											+ (int) (screenMe.getDensity() * findRateForLevel(
													mGameLists, 1))
											+ configCache.getCoinName() + "\n");
						} else if (screenMe.getWidth() != 0
								&& screenMe.getHeight() == Integer.MAX_VALUE) {
							stringBuffer
									.append("充值 > "
											+ (screenMe.getWidth() - 1) + "游币，")
									.append("1游币 = "
											+ (int) (screenMe.getDensity() * findRateForLevel(
													mGameLists, 1))
											+ configCache.getCoinName() + "\n");
						} else {
							// An entry with neither bound shows only the rate and adds no newline.
							stringBuffer
									.append("1游币 = "
											+ (int) (screenMe.getDensity() * findRateForLevel(
													mGameLists, 1))
											+ configCache.getCoinName());
						}
					}
				}
				break;
			case 29:
				mScreenMetrics = mHashMap.get("charge_29");
				if (mScreenMetrics != null && mScreenMetrics.size() > 0) {
					for (ScreenMetrics screenMe : mScreenMetrics) {
						if (screenMe.getWidth() == 0
								&& screenMe.getHeight() != Integer.MAX_VALUE) {
							stringBuffer
									.append("充值 <= " + screenMe.getHeight() + "元，")
									.append("1元 = "
											+ (int) (screenMe.getDensity() * findRateForLevel(
													mGameLists, 1))
											+ configCache.getCoinName() + "\n");
						} else if (screenMe.getWidth() != 0
								&& screenMe.getHeight() != Integer.MAX_VALUE) {
							stringBuffer
									.append("充值 > "
											+ (screenMe.getWidth() - 1) + "元，")
									.append("充值 <= " + screenMe.getHeight()
											+ "元，")
									.append("1元 = "
											+ (int) (screenMe.getDensity() * findRateForLevel(
													mGameLists, 1))
											+ configCache.getCoinName() + "\n");
						} else if (screenMe.getWidth() != 0
								&& screenMe.getHeight() == Integer.MAX_VALUE) {
							stringBuffer
									.append("充值 > "
											+ (screenMe.getWidth() - 1) + "元，")
									.append("1元 = "
											+ (int) (screenMe.getDensity() * findRateForLevel(
													mGameLists, 1))
											+ configCache.getCoinName() + "\n");
						} else {
							stringBuffer
									.append("1元 = "
											+ (int) (screenMe.getDensity() * findRateForLevel(
													mGameLists, 1))
											+ configCache.getCoinName());
						}
					}
				}
				break;
			case 28:
				mScreenMetrics = mHashMap.get("charge_28");
				if (mScreenMetrics != null && mScreenMetrics.size() > 0) {
					for (ScreenMetrics screenMe : mScreenMetrics) {
						if (screenMe.getWidth() == 0
								&& screenMe.getHeight() != Integer.MAX_VALUE) {
							stringBuffer
									.append("面值<=" + screenMe.getHeight() + "元，")
									.append("1元 = "
											+ (int) (screenMe.getDensity() * findRateForLevel(
													mGameLists, 1))
											+ configCache.getCoinName() + "\n");
						} else if (screenMe.getWidth() != 0
								&& screenMe.getHeight() != Integer.MAX_VALUE) {
							stringBuffer
									.append("面值>" + (screenMe.getWidth() - 1)
											+ "元，").append("面值<="
											+ screenMe.getHeight() + "元，")
									.append("1元 = "
											+ (int) (screenMe.getDensity() * findRateForLevel(
													mGameLists, 1))
											+ configCache.getCoinName() + "\n");
						} else if (screenMe.getWidth() != 0
								&& screenMe.getHeight() == Integer.MAX_VALUE) {
							stringBuffer
									.append("面值>" + (screenMe.getWidth() - 1)
											+ "元，")
									.append("1元 = "
											+ (int) (screenMe.getDensity() * findRateForLevel(
													mGameLists, 1))
											+ configCache.getCoinName() + "\n");
						} else {
							stringBuffer
									.append("1元 = "
											+ (int) (screenMe.getDensity() * findRateForLevel(
													mGameLists, 1))
											+ configCache.getCoinName());
						}
					}
				}
				break;
			case 34:
				mScreenMetrics = mHashMap.get("charge_34");
				if (mScreenMetrics != null && mScreenMetrics.size() > 0) {
					for (ScreenMetrics screenMe : mScreenMetrics) {
						if (screenMe.getWidth() == 0
								&& screenMe.getHeight() != Integer.MAX_VALUE) {
							stringBuffer
									.append("充值 <= " + screenMe.getHeight() + "元，")
									.append("1元 = "
											+ (int) (screenMe.getDensity() * findRateForLevel(
													mGameLists, 1))
											+ configCache.getCoinName() + "\n");
						} else if (screenMe.getWidth() != 0
								&& screenMe.getHeight() != Integer.MAX_VALUE) {
							stringBuffer
									.append("充值 > "
											+ (screenMe.getWidth() - 1) + "元，")
									.append("充值 <= " + screenMe.getHeight()
											+ "元，")
									.append("1元 = "
											+ (int) (screenMe.getDensity() * findRateForLevel(
													mGameLists, 1))
											+ configCache.getCoinName() + "\n");
						} else if (screenMe.getWidth() != 0
								&& screenMe.getHeight() == Integer.MAX_VALUE) {
							stringBuffer
									.append("充值 > "
											+ (screenMe.getWidth() - 1) + "元，")
									.append("1元 = "
											+ (int) (screenMe.getDensity() * findRateForLevel(
													mGameLists, 1))
											+ configCache.getCoinName() + "\n");
						} else {
							stringBuffer
									.append("1元 = "
											+ (int) (screenMe.getDensity() * findRateForLevel(
													mGameLists, 1))
											+ configCache.getCoinName());
						}
					}
				}
				break;
			default:
				break;
			}
			coinDescription = stringBuffer.toString();
			// Keeps only the text before the last newline, removing the line break that the final
			// bounded entry appended.
			if (coinDescription.contains("\n")) {
				coinDescription = coinDescription.substring(0,
						coinDescription.lastIndexOf("\n"));
			}
		}
		return coinDescription;
	}

	/**
	 * Returns the density of the first entry whose inclusive range [width, height] contains coins.
	 * A null list, an empty list or no match gives 0, and callers treat 0 as "no rate".
	 */
	private static double findRateForLevel(ArrayList<ScreenMetrics> modes,
			int coins) {
		if (modes != null) {
			if (modes.size() > 0) {
				for (ScreenMetrics mode : modes) {
					// Both ends are inclusive. Example: entries [1,100] and [101,MAX] with
					// densities 1.0 and 1.2: 100 maps to 1.0 and 101 maps to 1.2.
					if (coins >= mode.getWidth() && coins <= mode.getHeight()) {
						
						return mode.getDensity();
					}
				}
			}
		}
		return 0;
	}

    /**
     * 支付宝结果反馈
     * @param mContext
     * @param resultCode
     * @return
     */
    private static String getAlipayResultMessage(Context mContext,
                                     String resultCode) {
        // The two string arrays are resolved by name at runtime, so they must be present in the
        // host app's resources under these names.
        HashMap<String, String> hashMap = new HashMap<String, String>();
        int alipayCodeId = mContext
                .getResources()
                .getIdentifier("kg_alipay_result_code", "array",
                        mContext.getPackageName());
        int alipayMsgId = mContext
                .getResources()
                .getIdentifier("kg_alipay_result_msg", "array",
                        mContext.getPackageName());
        String[] alipayCode = mContext.getResources().getStringArray(
                alipayCodeId);
        String[] alipayMsg = mContext.getResources().getStringArray(alipayMsgId);
        // Codes and messages are paired by index, so the message array must be at least as long as
        // the code array.
        for (int i = 0; i < alipayCode.length; i++) {
            hashMap.put(alipayCode[i], alipayMsg[i]);
        }
        // Returns null for a code that is not listed in the resource array.
        return hashMap.get(resultCode);
    }

    /**
     * 在子线程中获取兑换配置信息，失败时重试。
     */
    public static void requestExchangeInfo() {
        // Does nothing once the configuration is ready. Otherwise the network call runs on a new
        // thread, so this method may be called from the UI thread.
        if (!isConfigReady()) {
            new Thread() {
                @Override
                public void run() {
                    int merchantId = GameSdk.getMerchantId();
                    long appId = GameSdk.getAppId();
                    String appKey = GameSdk.getAppKey();
                    int gameId = GameSdk.getGameId();
                    retryCount++;
                    PayManager.requestExchangeInfo(merchantId, appId, appKey,
                            gameId, "-1",
                            new ExchangeInfoCallback() {
                                @Override
                                public void onFailure(String errmsg) {
                                    // After the first failure retryCount is 1, so one retry runs.
                                    // After the second failure it is 2 and retries stop.
                                    if (retryCount < 2) {
                                        // 请求失败，重试。
                                        requestExchangeInfo();
                                    }
                                }
                            });
                }
            }.start();
        }
    }

    /**
     * 获取兑换配置信息
     *
     * @param merchantId
     * @param appId
     * @param appKey
     * @param gameId
     * @param rechargemode
     * @param callback
     */
    private static void requestExchangeInfo(int merchantId, long appId, String appKey,
                                            int gameId, String rechargemode,
                                            final ExchangeInfoCallback callback) {
        // Blocking call. The callback is only invoked on failure; on success the result is cached
        // and the ready flag is set instead.
        if (callback == null) {
            throw new RuntimeException(
                    "OnRequestExchageInfoListener can't be null");
        }
        ExchangeApi api = new ExchangeApi();
        ExchangeApi.ExchangeResult r = api.getExchangeInfo(merchantId, appId, appKey, gameId,
                rechargemode);
        if (r != null) {
            if (r.isOk()) {
                // The cache is written before the flag, so a reader that sees configReady true
                // also finds configCache set.
                configCache = r;
                setConfigReady(true);// 设置配置信息状态
            } else {
                callback.onFailure("网络异常，请检查网络连接！");
            }
        } else {
            callback.onFailure("网络异常，请检查网络连接！");
        }
    }

	/**
	 * 获取兑换配置的说明文字
	 * @return
     */
	public static String getConfigTip() {
		// Returns "" until the exchange configuration has been cached.
		if(configCache != null) {
			return configCache.getDescribe();
		}

		return "";
	}

	/**
	 * 保存最后一次使用的支付方式。
	 * @param payMode
	 * @return
     */
	public static boolean saveLastPayMode(int payMode) {
		// Returns false without writing when no SD card is mounted. The file is created first if
		// it does not exist.
		if (FileUtil.isSdCardMounted()) {
			if (!FileUtil.fileExists(AppDirs.rechargeModeFile)) {
				FileUtil.createFileWithOverwrite(AppDirs.rechargeModeFile, false);
			}
			// Example: payMode 29 is stored as {"payManagerConfigs":{"lastMode":29}}.
			String lastModeJson = buildLastModeJson(payMode);
			FileUtil.writeFileText(AppDirs.rechargeModeFile, lastModeJson, false);
			// Returns true whenever the card is mounted, without checking the outcome of the
			// write.
			return true;
		}

		return false;
	}

	/**
	 * 生成充值赠送说明
	 * @return
     */
	public static String buildBonusDescription(){
		StringBuffer stringBuffer = new StringBuffer();
		if (configCache != null) {
			HashMap<String, ArrayList<ScreenMetrics>> mHashMap = configCache.getRanges();
			ArrayList<ScreenMetrics> mScreenMetrics = mHashMap.get("charge_999");
			int position = 1;
			// 遇到第一个无效的档位即停止
			for (int i = 0; i < mScreenMetrics.size()
					&& mScreenMetrics.get(i).getHeight() != -1
					&& mScreenMetrics.get(i).getHeight() < Integer.MAX_VALUE; i++) {
				String feeTip = position + "、" + "充值" + mScreenMetrics.get(i).getHeight()
						+ "元以上，额外赠送" + mScreenMetrics.get(i).getDensity()
						+ "游币";
				stringBuffer.append(feeTip);
				stringBuffer.append("\n");
				++position;
			}
			// The counter has already moved past the last tier, so this note takes the next
			// number, or 1 when no tier qualifies.
			stringBuffer.append(position + "、" + "兑换游戏币后，所剩游币会存储在账号内");
		}
		return stringBuffer.toString();
	}

	/**
	 * 获取最后一次使用的支付方式
	 * @return
     */
	public static int loadLastPayMode() {
		// Returns 0 when no card is mounted, the file is missing or empty, or its JSON cannot be
		// parsed.
		if (FileUtil.isSdCardMounted()) {
			if (FileUtil.fileExists(AppDirs.rechargeModeFile)) {
				byte[] bytes = FileUtil.readFileBytes(AppDirs.rechargeModeFile);
				if(bytes != null && bytes.length > 0) {
					return parseLastPayMode(new String(bytes));
				}
			}
		}

		return 0;
	}

	/**
	 * Any JSONException, such as a missing "payManagerConfigs" object or "lastMode" key, leaves
	 * the default 0.
	 */
	private static int parseLastPayMode(String jsonString) {
		int lastPayMode = 0; // default 0

		try {
			JSONObject rootObj = new JSONObject(jsonString);
			JSONObject subObj = rootObj.getJSONObject("payManagerConfigs");
			lastPayMode = subObj.getInt("lastMode");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return lastPayMode;
	}

	/**
	 * Writes the same nested layout that parseLastPayMode reads back.
	 */
	private static String buildLastModeJson(int payMode) {
		JSONObject mainObj = new JSONObject();

		JSONObject manageObj = new JSONObject();
		try {
			manageObj.put("lastMode", payMode);
			mainObj.put("payManagerConfigs", manageObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return mainObj.toString();
	}
}
