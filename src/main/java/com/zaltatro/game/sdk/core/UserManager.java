/*
 * Keeps one process-wide current User, runs account requests (validation codes, registration,
 * login, phone binding, passwords, messages, pay records, tips) through the api classes on the
 * calling thread, and reports each outcome to a required callback. Every change to the current
 * user goes through setCurrentUser, which records that user's file path as the last user in
 * SharedPreferences and in a game-type config file, then rewrites the user's JSON file under
 * AppDirs.userDataDir after passing the bytes through SignUtil. Loading reverses this: it tries
 * the last-user path, then the first qualifying stored file or the config-file path, and finally
 * creates a device-based default user.
 */
package com.zaltatro.game.sdk.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zaltatro.framework.base.AppException;
import com.zaltatro.game.sdk.api.CheckMobileApi;
import com.zaltatro.game.sdk.api.CheckMobileApi.CheckMobileResult;
import com.zaltatro.game.sdk.api.CheckUserBindedPhoneRequest;
import com.zaltatro.game.sdk.api.CheckUserBindedPhoneRequest.CheckUserBindedPhoneResult;
import com.zaltatro.game.sdk.api.ConsumeRecordsApi;
import com.zaltatro.game.sdk.api.ConsumeRecordsApi.ConsumeRecordsResult;
import com.zaltatro.game.sdk.api.BindMobileApi;
import com.zaltatro.game.sdk.api.BindMobileApi.BindMobileResult;
import com.zaltatro.game.sdk.api.MessageActionApi;
import com.zaltatro.game.sdk.api.MessageActionApi.MessageActionResult;
import com.zaltatro.game.sdk.api.MessageInfoApi;
import com.zaltatro.game.sdk.api.MessageInfoApi.MessageInfoResult;
import com.zaltatro.game.sdk.api.MessageListApi;
import com.zaltatro.game.sdk.api.MessageListApi.MessageListResult;
import com.zaltatro.game.sdk.api.ModifyPasswordApi;
import com.zaltatro.game.sdk.api.ModifyPasswordApi.ModifyPasswordResult;
import com.zaltatro.game.sdk.api.MobileUnbinder;
import com.zaltatro.game.sdk.api.MobileUnbinder.UnbindMobileResult;
import com.zaltatro.game.sdk.api.PasswordLoginApi;
import com.zaltatro.game.sdk.api.PasswordResetter;
import com.zaltatro.game.sdk.api.PasswordResetter.ResetPasswordResult;
import com.zaltatro.game.sdk.api.RegisterApi;
import com.zaltatro.game.sdk.api.RegisterApi.RegisterResult;
import com.zaltatro.game.sdk.api.SimpleRegisterApi;
import com.zaltatro.game.sdk.api.SmsSender;
import com.zaltatro.game.sdk.api.SmsSender.SmsSendResult;
import com.zaltatro.game.sdk.api.TipsApi;
import com.zaltatro.game.sdk.api.TipsApi.TipsResult;
import com.zaltatro.game.sdk.api.UserInfoFetcher;
import com.zaltatro.game.sdk.api.UserInfoFetcher.UserInfo;
import com.zaltatro.game.sdk.api.UserLoginApi;
import com.zaltatro.game.sdk.api.UserLoginApi.UserLoginResult;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.callback.BindCallback;
import com.zaltatro.game.sdk.callback.BindCallback2;
import com.zaltatro.game.sdk.callback.DataCallback;
import com.zaltatro.game.sdk.callback.DoneCallback;
import com.zaltatro.game.sdk.callback.ListCallback;
import com.zaltatro.game.sdk.callback.LoginCallback;
import com.zaltatro.game.sdk.callback.OnCheckUserBindedPhoneListener;
import com.zaltatro.game.sdk.callback.OnEditMessageListener;
import com.zaltatro.game.sdk.callback.OnModifyPasswordListener;
import com.zaltatro.game.sdk.callback.OnRequestGamecenterRedPointListener;
import com.zaltatro.game.sdk.callback.OnRequestUserInfoListener;
import com.zaltatro.game.sdk.callback.OnRequestValidateCodeListener;
import com.zaltatro.game.sdk.callback.OnResetPasswordListener;
import com.zaltatro.game.sdk.callback.TListCallback;
import com.zaltatro.game.sdk.callback.UserCallback;
import com.zaltatro.game.sdk.utils.FileUtil;
import com.zaltatro.game.sdk.utils.SignUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 用户管理器
 */
public class UserManager {

	/**
	 * Lazily created by getInstance and never cleared.
	 */
	private static UserManager instance;

	/**
	 * Shared by all request methods and assigned only in setCurrentUser; several methods change
	 * its fields in place and then pass it back through setCurrentUser so the change is written to
	 * disk.
	 */
	private User currentUser;

	private UserManager() {

	}

	/**
	 * synchronized so that concurrent first calls build only one instance; access to currentUser
	 * is not locked.
	 */
	public synchronized static UserManager getInstance() {
		if (instance == null) {
			instance = new UserManager();
		}
		return instance;
	}

	/**
	 * 保存最后一个用户的文件位置
	 */
	private static void saveLastUserPath(String p) {
		Context context = GameSdk.getAppContext();
		// The path is written to preferences even when it is empty, so a null user clears the
		// stored last-user path there, while the config-file copy below is left unchanged.
		SharedPreferences setting = context.getSharedPreferences("last_user_path_setting", 0);
		setting.edit().putString("userDataFilePath", p).commit();

		// The second copy is written only for a non-empty path on mounted storage;
		// readStoredUserPath reads it back when no user file qualifies in listUsers.
		if (!TextUtils.isEmpty(p) && FileUtil.isSdCardMounted()) {
			if (!FileUtil.fileExists(AppDirs.configFile)) {
				FileUtil.createFile(AppDirs.configFile, 1);
			}
			if (!FileUtil.fileExists(AppDirs.configSingleFile)) {
				FileUtil.createFile(AppDirs.configSingleFile, 1);
			}

			try {
				JSONObject json = new JSONObject();
				json.put("userDataFilePath", p);
				byte[] data = json.toString().getBytes();
				SignUtil.xorObfuscate(data);
				// Game type 0 uses configFile and every other type uses configSingleFile;
				// readStoredUserPath makes the same choice, so the two branches must stay in step.
				if (GameSdk.getGameType() == 0) {
					FileUtil.writeFileBytes(AppDirs.configFile, data);
				} else {
					FileUtil.writeFileBytes(AppDirs.configSingleFile, data);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 加载用户
	 */
	private User loadUserFromFile(String filePath) {
		// Returns null when the file is missing or empty, or when the decoded text is not JSON or
		// lacks userName, nickName, password or userType, because getString and getInt throw and
		// the catch falls through to null.
		if (FileUtil.fileExists(filePath)) {
			byte[] data = FileUtil.readFileBytes(filePath);
			if (data != null && data.length > 0) {
				SignUtil.xorDeobfuscate(data);

				String jsonStr = new String(data);
				if (!TextUtils.isEmpty(jsonStr)) {
					try {
						JSONObject json = new JSONObject(jsonStr);

						String kugouToken = "";
						long kugouTokenAppId = 0;
						String userName = json.getString("userName");
						String nickName = json.getString("nickName");
						String password = json.getString("password");
						int userType = json.getInt("userType");

						// The two token fields are optional but read only as a pair; if either is
						// missing or null, both keep their defaults of "" and 0.
						if (!json.isNull("kugouToken") && !json.isNull("kugouTokenAppId")) {
							kugouToken = json.getString("kugouToken");
							kugouTokenAppId = json.getLong("kugouTokenAppId");
						}

						User user = new User(userName, nickName, password, userType);
						user.setKugouToken(kugouToken);
						user.setKugouTokenAppId(kugouTokenAppId);

						return user;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		return null;
	}

	/**
	 * 创建默认用户
	 */
	public User createDefaultUser(Context context) {
		// The device token serves as both user name and nickname, with an empty password and user
		// type 0, so listUsers never returns this user.
		String defaultUserName = SignUtil.generateDeviceToken(context);
		String defaultNickName = defaultUserName;
		String defaultPassword = "";
		User user = new User(defaultUserName, defaultNickName, defaultPassword, 0);
		user.setKugouToken("");
		user.setKugouTokenAppId(0);
		// Persisting at once gives the default user a file and a last-user path, so the next
		// loadCachedUser finds it.
		setCurrentUser(user);
		return user;
	}

	/**
	 * 获取验证码
	 */
	public void requestValidateCode(final int appid, final long userid, final String token, final String phone, final int codeType,
			final int LanguageType, final String versions, final OnRequestValidateCodeListener listener) {
		// A null listener throws, because it would be the only channel for the result.
		if (listener == null) {
			throw new RuntimeException("OnRequestValidateCodeListener can't be null");
		}

		try {
			SmsSender sender = new SmsSender();
			// The request runs on the calling thread; an AppException is reported as a network
			// failure whose code is the exception type turned into a string.
			SmsSendResult result = sender.sendSms(appid, userid, token, phone, codeType, LanguageType, versions);
			if (result != null) {
				if (result.isSuccess()) {
					listener.onSuccess();
				} else {
					listener.onFailed(result.getToken(), result.getCode());
				}
			} else {
				// A null result is treated as a network failure with an empty code.
				listener.onFailed("网络请求失败", "");
			}
		} catch (AppException e) {
			listener.onFailed("网络请求失败", e.getType() + "");
		}
	}

	
	/**
	 * 检测用户以及绑定手机号
	 */
	public void checkUserBindedPhone(final int appid, final long userid, final String token, final String signatrue, 
			final OnCheckUserBindedPhoneListener listener){
		if (listener == null) {
			throw new RuntimeException("OnCheckUserBindedPhoneListener can't be null");
		}
		CheckUserBindedPhoneRequest request=new CheckUserBindedPhoneRequest();
		CheckUserBindedPhoneResult result=request.check(appid, userid, token, signatrue);
		// Success reports null as the bound phone; a failure with code "23" and a non-empty phone
		// reports that phone as a normal check result; any other failure passes result.getToken()
		// to onFailed.
		if (result != null) {
			if (result.isSuccess()) {
				listener.onChecked(null);
			} else {
				if("23".equals(result.getCode()) && !TextUtils.isEmpty(result.getPhone())){
					listener.onChecked(result.getPhone());
				}else{
					listener.onFailed(result.getToken());
				}
			}
		} else {
			listener.onFailed("网络请求失败");
		}
	}
	
	
	/**
	 * 获取交易流水
	 */
	public void loadPayRecords(final int appid, final long userid, final String token, final String kgid, 
			final TListCallback listener){
		if (listener == null) {
			throw new RuntimeException("OnLoadPayRecordListener can't be null");
		}

		ConsumeRecordsApi api = new ConsumeRecordsApi();
		// Records go to the listener unchanged; this method does not touch currentUser.
		ConsumeRecordsResult result = api.fetchConsumeRecords(appid, userid, token, kgid);
		if (result != null) {
			if (result.isSuccess()) {
				listener.onItemsLoaded(result.getRecords());
			} else {
				listener.onError(result.getToken());
			}
		} else {
			listener.onError("网络请求失败");
		}
	}
	
	/**
	 * 注册
	 */
	public void registerUser(final int appid, final long userid, final String token, final String uname, final String passwordstr,
			final int usertypeid, final int orderno, final String version, final String time, final int verifymode, final String phone,
			final long appkey, int dytype, final int subgameid, final UserCallback listener) {
		if (listener == null) {
			throw new RuntimeException("OnRegisterListener can't be null");
		}

		try {
			RegisterResult result;
			// Game type 0 uses RegisterApi with the full argument set; other types use
			// SimpleRegisterApi, which takes no orderno, verifymode or appkey and takes its
			// arguments in a different order.
			if (GameSdk.getGameType() == 0) {
				RegisterApi api = new RegisterApi();
				result = api.register(appid, userid, token, uname, passwordstr, usertypeid, orderno, version, time, verifymode, phone, appkey,
						dytype, subgameid);
			} else {
				SimpleRegisterApi api = new SimpleRegisterApi();
				result = api.register(appid, userid, phone, token, uname, passwordstr, time, usertypeid, dytype, version, subgameid);
			}

			if (result != null) {
				if (result.isSuccess()) {
					// A fresh User is built from the response, so no field of the previous current
					// user carries over.
					User user = new User();
					user.setNickName(result.getNickname());

					// With verifymode 0, subgame 1 stores passwordstr as typed, subgames 2 and 3
					// store SignUtil.encryptString of the server password only when the server
					// sent one, and any other subgameid leaves the password unset; any non-zero
					// verifymode stores appkey as the token app id instead.
					if (verifymode == 0) {
						if (subgameid == 1) {
							user.setPassword(passwordstr);
						} else if (subgameid == 2 || subgameid == 3) {
							if (!TextUtils.isEmpty(result.getPassword())) {
								user.setPassword(SignUtil.encryptString(result.getPassword()));
							}
						}
					} else {

						user.setKugouTokenAppId(appkey);
					}
					user.setKugouToken(result.getKgToken());
					user.setToken(result.getResultToken());
					user.setKugouid(result.getKgUserId());
					user.setUnixTime(result.getUnixTime());
					user.setUserName(result.getUsername());
					// Registered users always get type 1, the only type listUsers accepts.
					user.setUserType(1);
					if (!TextUtils.isEmpty(phone)) {
						user.setBindPhoneNum(token);
					}

					// Server flags count as true only when they equal 1; for example 0 or 2 both
					// give false.
					user.setHasGift(result.getHasGift() == 1);
					user.setCanGetGift(result.getCanGetGift() == 1);
					user.setKubiNum(result.getKubiNum());
					user.setUnreadmails(result.getUnreadMails());

					// The user is saved and made current before the callback, so the listener
					// already sees the persisted state.
					setCurrentUser(user);
					listener.onUserReady(user);
				} else {
					// Code "19" with a non-null recommendation list sends a non-empty list to
					// onNamesLoaded and an empty one to onInfo like any other error.
					if ("19".equals(result.getCode()) && result.getRecommendUsers() != null) {
						if (result.getRecommendUsers().size() == 0) {
							listener.onInfo(result.getToken(), result.getCode());
						} else {
							listener.onNamesLoaded(result.getRecommendUsers());
						}
					} else {
						listener.onInfo(result.getToken(), result.getCode());
					}
				}
			} else {
				listener.onInfo("网络请求失败", "");
			}
		} catch (AppException e) {
			listener.onInfo("网络请求失败", e.getType() + "");
		}
	}

	/**
	 * 刷新用户信息
	 */
	public void requestUserInfo(final int appid, final long userid, final String token, final String uname, final String uname2, int dytype,
			long appkey, final int subgameid, final OnRequestUserInfoListener listener) {
		if (listener == null) {
			throw new RuntimeException("OnRequestUserInfoListener can't be null");
		}

		UserInfoFetcher api = new UserInfoFetcher();
		UserInfo result = api.fetchUserInfo(appid, userid, token, uname, uname2, dytype, appkey, subgameid);
		if (result != null) {
			if (result.isSuccess()) {
				// Fields are updated in place only when a current user exists: uname becomes the
				// nickname, and uname2 becomes the password when dytype is 0, otherwise the token
				// stored with appkey; for example dytype 1, uname2 "abc" and appkey 5 set token
				// "abc" with app id 5 and leave the password unchanged.
				if (currentUser != null) {
					currentUser.setKugouid(result.getKugouId());
					currentUser.setNickName(uname);
					if (dytype == 0) {
						currentUser.setPassword(uname2);
					} else {
						currentUser.setKugouToken(uname2);
						currentUser.setKugouTokenAppId(appkey);
					}
					currentUser.setSignature(result.getSignature());
					currentUser.setSex(result.getSex());
					currentUser.setBirthday(result.getBirthday());
					currentUser.setAge(result.getAge());
					currentUser.setProvince(result.getProvince());
					currentUser.setCity(result.getCity());
					currentUser.setUnreadmails(result.getUnreadMails());
				}

				// Runs even when currentUser is null, and the same reference is then passed to
				// onSuccess.
				setCurrentUser(currentUser);
				listener.onSuccess(currentUser);
			} else {
				listener.onFailed(result.getToken());
			}
		} else {
			listener.onFailed("网络请求失败");
		}
	}

	/**
	 * 绑定手机
	 */
	public void bindPhone(final int appid, final long userid, final String token, final String versions, final String phone,
			final String phonetoken, final BindCallback listener) {
		if (listener == null) {
			throw new RuntimeException("OnBindPhoneListener can't be null");
		}

		BindMobileApi api = new BindMobileApi();
		// bindMobile takes versions and phone before token, so the argument order differs from
		// this method's parameter order.
		BindMobileResult result = api.bindMobile(appid, userid, versions, phone, token, phonetoken);
		if (result != null) {
			if (result.isSuccess()) {
				// The bound phone is stored on the current user and persisted before onSuccess.
				currentUser.setBindPhoneNum(phone);

				setCurrentUser(currentUser);
				listener.onSuccess();
			} else {
				listener.onFailed(result.getToken());
			}
		} else {
			listener.onFailed("网络请求失败");
		}
	}

	/**
	 * 验证手机是否以及被绑定了
	 */
	public void checkPhoneBinded(final int appid, final long userid, final String token, final String versions, final String phone,
			final String phonetoken, final BindCallback2 listener) {
		if (listener == null) {
			throw new RuntimeException("OnCheckPhoneIsBindedListener can't be null");
		}

		CheckMobileApi api = new CheckMobileApi();
		CheckMobileResult result = api.checkBoundMobile(appid, userid, token, versions, phone, phonetoken);
		if (result != null) {
			if (result.isSuccess()) {
				// Success hands the server time and result token to the listener without changing
				// any local state.
				listener.onSuccess(result.getUnixTime(), result.getResultToken());
			} else {
				listener.onFailed(result.getToken());
			}
		} else {
			listener.onFailed("网络请求失败");
		}
	}

	/**
	 * 修改密码
	 */
	public void modifyPassword(final int appid, final long userid, final String token, final String oldPassword, final String newPassword,
			final String newPasswordCheck, final OnModifyPasswordListener listener) {
		if (listener == null) {
			throw new RuntimeException("OnModifyPasswordListener can't be null");
		}

		ModifyPasswordApi api = new ModifyPasswordApi();
		ModifyPasswordResult result = api.modifyPassword(appid, userid, token, oldPassword, newPassword, newPasswordCheck);
		if (result != null) {
			if (result.isSuccess()) {
				// The new password is stored and persisted only when a current user exists;
				// onSuccess is called either way.
				if (currentUser != null) {
					currentUser.setPassword(newPassword);
					setCurrentUser(currentUser);
				}

				listener.onSuccess();
			} else {
				listener.onFailed(result.getToken());
			}
		} else {
			listener.onFailed("网络请求失败");
		}
	}

	/**
	 * 解绑手机
	 */
	public void unbindPhone(final int appid, final long userid, final String token, final String oldPassword, final String phone,
			final String imei, final DoneCallback listener) {
		if (listener == null) {
			throw new RuntimeException("OnUnbindPhoneListener can't be null");
		}

		MobileUnbinder api = new MobileUnbinder();
		UnbindMobileResult result = api.unbindMobile(appid, userid, token, oldPassword, phone, imei);
		if (result != null) {
			if (result.isSuccess()) {
				// Clearing the number to "" makes isPhoneBound return false from then on.
				currentUser.setBindPhoneNum("");
				setCurrentUser(currentUser);
				listener.onDone();
			} else {
				listener.onMessage(result.getToken());
			}
		} else {
			listener.onMessage("网络请求失败");
		}
	}

	/**
	 * 重置密码
	 */
	public void resetPassword(final int appid, final long userid, final String token, final String password, final String password2,
			final String versions, final String token2, final OnResetPasswordListener listener) {
		if (listener == null) {
			throw new RuntimeException("OnResetPasswordListener can't be null");
		}

		PasswordResetter api = new PasswordResetter();
		ResetPasswordResult result = api.resetPassword(appid, userid, token, password, password2, versions, token2);
		if (result != null) {
			if (result.isSuccess()) {
				// The local password is replaced by password2 only when the password argument
				// equals the current user's nickname; for example password "bob" with nickname
				// "bob" stores password2, while any other value leaves the saved user unchanged.
				if (currentUser != null && password.equals(currentUser.getNickName())) {
					currentUser.setPassword(password2);
					setCurrentUser(currentUser);
				}

				listener.onSuccess();
			} else {
				listener.onFailed(result.getToken());
			}
		} else {
			listener.onFailed("网络请求失败");
		}
	}

	/**
	 * 新增消息
	 */
	public void editMessage(final long userid, final String token, final String titlestring, final String messagestring, final String flag,
			final int typeid, final long kugouid, final int addType, final int fromtype, final OnEditMessageListener listener) {
		if (listener == null) {
			throw new RuntimeException("OnEditMessageListener can't be null");
		}

		MessageActionApi api = new MessageActionApi();
		// The api takes messagestring and flag before titlestring, so the argument order differs
		// from this method's parameter order.
		MessageActionResult result = api.requestMessageAction(userid, token, messagestring, flag, titlestring, typeid, kugouid, addType,
				fromtype);
		if (result != null) {
			if (result.isSuccess()) {
				listener.onSuccess();
			} else {
				listener.onFailed(result.getToken());
			}
		} else {
			listener.onFailed("网络请求失败");
		}
	}

	/**
	 * 获取消息列表
	 */
	public void loadMessageList(final String kugouid, final int page, final int page_num, final int node, final ListCallback listener) {
		if (listener == null) {
			throw new RuntimeException("OnLoadMessageListListener can't be null");
		}

		MessageListApi api = new MessageListApi();
		MessageListResult result = api.fetchMessageList(kugouid, page, page_num, node);
		// Both checks must pass: a result that is not ok is reported as a network failure, while
		// an ok result without success reports result.getToken().
		if (result != null && result.isOk()) {
			if (result.isSuccess()) {
				listener.onListLoaded(result.getMessages());
			} else {
				listener.onError(result.getToken());
			}
		} else {
			listener.onError("网络请求失败");
		}
	}

	/**
	 * 获取消息详情
	 */
	public void loadMessageInfo(final String messageid, final int kugouid, final DataCallback listener) {
		if (listener == null) {
			throw new RuntimeException("OnLoadMessageInfoListener can't be null");
		}

		MessageInfoApi api = new MessageInfoApi();
		MessageInfoResult result = api.fetchMessage(messageid, kugouid);
		if (result != null && result.isOk()) {
			if (result.isSuccess()) {
				listener.onResult(result.getMessage());
			} else {
				listener.onError(result.getToken());
			}
		} else {
			listener.onError("网络请求失败");
		}
	}

	/**
	 * 登陆
	 */
	public void login(final String username, final String password, final int appid, final long userid, final int terminaltype, final String signature, final int subgameid, final int dytype, final long appkey, final LoginCallback listener) {
		if (listener == null) {
			throw new RuntimeException("OnLoginListener can't be null");
		}

		UserLoginResult result;
		// Game type 0, or dytype 1 on any game type, uses UserLoginApi with subgame, dytype and
		// appkey; every other case uses PasswordLoginApi with only the credentials, terminal type
		// and signature.
		if (GameSdk.getGameType() == 0 || dytype == 1) {
			UserLoginApi api = new UserLoginApi();
			result = api.login(username, password, appid, userid, terminaltype, signature, subgameid, dytype, appkey);
		} else {
			PasswordLoginApi api = new PasswordLoginApi();
			result = api.login(username, password, appid, userid, terminaltype, signature);
		}

		if (result != null) {
			if (result.isSuccess()) {
				User user = new User();
				user.setNickName(result.getNickname());

				// Dytype 0 keeps the typed password; any other dytype stores appkey as the token
				// app id instead, leaving the password unset.
				if (dytype == 0) {
					user.setPassword(password);
				} else {
					user.setKugouTokenAppId(appkey);
				}
				user.setKugouToken(result.getKgToken());
				user.setToken(result.getResultToken());
				user.setKugouid(result.getKgUserId());
				user.setUnixTime(result.getUnixtime());
				user.setUserName(result.getUsername());
				// tempAccount 0 gives user type 1, the type that listUsers keeps; any other value
				// gives type 0.
				int tempUserType = result.getTempAccount();
				if (tempUserType == 0) {
					user.setUserType(1);
				} else {
					user.setUserType(0);
				}
				String bindPhone = result.getBindedPhone();
				// An empty or null bound phone is stored as "", so isPhoneBound sees it as not
				// bound.
				if (!TextUtils.isEmpty(bindPhone)) {
					user.setBindPhoneNum(bindPhone);
				} else {
					user.setBindPhoneNum("");
				}

				user.setHasGift(result.getHasGift() == 1);
				user.setCanGetGift(result.getCanGetGift() == 1);
				user.setKubiNum(result.getKubiNum());
				user.setUnreadmails(result.getUnreadMails());

				// The new user replaces the current one and is persisted before onSuccess runs.
				setCurrentUser(user);
				listener.onSuccess(user);
			} else {
				listener.onFailed(result.getToken());
			}
		} else {
			listener.onFailed("网络请求失败");
		}
	}

    /**
     * 检查游戏中心消息提示
     */
    public void requestRedPoint(String gamecode, String token, int appid, String kugouid,
            String versions, OnRequestGamecenterRedPointListener listener) {
        if(listener == null) {
            throw new RuntimeException("OnRequestGamecenterRedPointListener can't be null");
        }

        TipsApi api = new TipsApi();
        TipsResult result = api.fetchTips(gamecode, token, appid, kugouid, versions);
        // The listener is called only for a non-null ok result; otherwise the method returns
        // without any callback.
        if (result != null && result.isOk()) {
            listener.onResult(result.getContent());
        }
    }
    
	/**
	 * 保存用户到文件
	 */
	public boolean saveUser(User user) {
		// Returns true only after the file is written without an exception; a null user or
		// unmounted storage gives false.
		boolean flag = false;
		try {
			if (user != null && FileUtil.isSdCardMounted()) {
				// Each user has one file keyed by user name, so saving a user with the same name
				// overwrites the earlier file.
				String filePath = getUserFilePath(user);
				if (!FileUtil.fileExists(filePath)) {
					FileUtil.createFile(filePath, 1);
				}

				byte[] data = serializeUser(user);
				SignUtil.xorObfuscate(data);
				FileUtil.writeFileBytes(filePath, data);
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return flag;
	}

	/**
	 * 读取缓存中的用户
	 */
	public User loadCachedUser() {
		// Reads only the last-user path from preferences; a missing path or unreadable file gives
		// null.
		User user;
		if (!FileUtil.isSdCardMounted()) {
			user = null;
		} else {
			try {
				String lastPath = getLastUserPath();
				user = loadUserFromFile(lastPath);
			} catch (Exception e) {
				e.printStackTrace();
				user = null;
			}
		}
		return user;
	}

	/**
	 * 本地加载用户
	 */
	public User loadUser(Context context) {
		// Order of lookup is last user, then findStoredUser, then a new default user; found users
		// go through setCurrentUser, which rewrites both the last-user path and the user's file.
		User user = loadCachedUser();
		if (user != null) {
			setCurrentUser(user);
		} else {
			user = findStoredUser();
			if (user != null) {
				setCurrentUser(user);
			} else {
				user = createDefaultUser(context);
			}
		}

		return user;
	}

	/**
	 * 删除用户
	 */
	public boolean deleteUser(User user) {
		// Returns true whenever storage is mounted and no exception occurs, even if no file
		// existed; currentUser and the last-user path are left as they are.
		boolean flag = false;
		if (user != null) {
			try {
				if (FileUtil.isSdCardMounted()) {
					String filePath = getUserFilePath(user);
					if (FileUtil.fileExists(filePath)) {
						FileUtil.deleteRecursively(filePath);
					}
					flag = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return flag;
	}

	/**
	 * 查找正常用户账号
	 */
	public User findUser() {
		User user;

		// The in-memory user wins, and a user found on disk here is not made current.
		if (currentUser != null) {
			user = currentUser;
		} else if (!FileUtil.isSdCardMounted()) {
			user = null;
		} else {
			try {
				String lastPath = getLastUserPath();
				user = loadUserFromFile(lastPath);
				if (user == null) {
					// Falls back in the same order as findStoredUser: the first qualifying listed
					// user, then the path stored in the config file.
					ArrayList<User> validUsers = listUsers();
					if (validUsers != null && validUsers.size() > 0) {
						user = validUsers.get(0);
					} else {
						String p = readStoredUserPath();
						user = loadUserFromFile(p);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				user = null;
			}
		}

		return user;
	}

	/**
	 * 查找帐号
	 */
	public User findStoredUser() {
		// Unlike findUser, this skips both currentUser and the last-user path.
		User user;

		if (!FileUtil.isSdCardMounted()) {
			user = null;
		} else {
			try {
				// Takes the first user in the order returned by FileUtil.listFilesByTime.
				ArrayList<User> validUsers = listUsers();
				if (validUsers != null && validUsers.size() > 0) {
					user = validUsers.get(0);
				} else {
					String p = readStoredUserPath();
					user = loadUserFromFile(p);
				}
			} catch (Exception e) {
				e.printStackTrace();
				user = null;
			}
		}

		return user;
	}

	/**
	 * 保存最后用户
	 */
	public boolean saveLastUser(User user) {
		boolean flag;
		try {
			// For a null user getUserFilePath returns "", so the preference is cleared and the
			// config-file write is skipped.
			saveLastUserPath(getUserFilePath(user));
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}

	/**
	 * 本地已注册用户列表
	 */
	public ArrayList<User> listUsers() {
		// Returns null, not an empty list, when storage is unmounted, the directory is missing or
		// it holds no files; it returns an empty list when files exist but none qualify.
		ArrayList<User> validUsers;
		try {
			if (!FileUtil.isSdCardMounted()) {
				validUsers = null;
			} else if (!FileUtil.fileExists(AppDirs.userDataDir)) {
				validUsers = null;
			} else {
				int gameType = GameSdk.getGameType();
				List<File> files = FileUtil.listFilesByTime(AppDirs.userDataDir);
				if (files == null || files.size() == 0) {
					validUsers = null;
				} else {
					validUsers = new ArrayList<User>();

					// Each file is decoded and parsed separately, and a file that fails to parse
					// is skipped by the inner catch without stopping the loop.
					for (File file : files) {

						byte[] data = FileUtil.readFileBytes(file.getAbsolutePath());
						if (data != null && data.length > 0) {
							SignUtil.xorDeobfuscate(data);

							String jsonStr = new String(data);
							if (!TextUtils.isEmpty(jsonStr)) {
								try {
									JSONObject json = new JSONObject(jsonStr);

									String kugouToken = "";
									long kugouTokenAppId = 0;
									String userName = json.getString("userName");
									String nickName = json.getString("nickName");
									String password = json.getString("password");
									int userType = json.getInt("userType");

									if (!json.isNull("kugouToken") && !json.isNull("kugouTokenAppId")) {
										kugouToken = json.getString("kugouToken");
										kugouTokenAppId = json.getLong("kugouTokenAppId");
									}
									// Only type 1 users are listed, so default device users of
									// type 0 are left out.
									if(userType==1){
										User user = new User(userName, nickName, password, userType);
										user.setKugouToken(kugouToken);
										user.setKugouTokenAppId(kugouTokenAppId);

										// Game type 0 drops user names exactly 32 characters long,
										// and other game types drop names containing "_"; for
										// example "abc_1" is kept for game type 0 but dropped for
										// any other type.
										if (gameType == 0) {
											if (userName.length() != 32) {
												validUsers.add(user);
											}
										} else {
											if (!userName.contains("_")) {
												validUsers.add(user);
											}
										}
									}
								} catch (Exception e) {
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			validUsers = null;
		}

		return validUsers;
	}

	/**
	 * 获取最后用户的文件位置
	 */
	private static String getLastUserPath() {
		Context context = GameSdk.getAppContext();
		SharedPreferences setting = context.getSharedPreferences("last_user_path_setting", 0);
		// Returns null when no path has ever been saved.
		return setting.getString("userDataFilePath", null);
	}

	/**
	 * 读取保存的用户文件路径
	 */
	private static String readStoredUserPath() {
		String p = null;

		if (FileUtil.isSdCardMounted()) {
			byte[] data = null;
			// Reads the file that saveLastUserPath chose for the same game type; a missing file,
			// empty data or a missing key leaves the result null.
			if (GameSdk.getGameType() == 0) {
				if (FileUtil.fileExists(AppDirs.configFile)) {
					data = FileUtil.readFileBytes(AppDirs.configFile);
				}
			} else {
				if (FileUtil.fileExists(AppDirs.configSingleFile)) {
					data = FileUtil.readFileBytes(AppDirs.configSingleFile);
				}
			}

			if (data != null && data.length > 0) {
				SignUtil.xorDeobfuscate(data);

				String jsonStr = new String(data);
				if (!TextUtils.isEmpty(jsonStr)) {
					try {
						JSONObject json = new JSONObject(jsonStr);
						p = json.getString("userDataFilePath");
					} catch (Exception e) {
					}
				}
			}
		}

		return p;
	}

	/**
	 * 把User转换成字节流
	 */
	private static byte[] serializeUser(User u) {
		// Null string fields are written as "", so loadUserFromFile never sees null for them; the
		// loaders read back only name, nickname, password, type and the two token fields.
		try {
			JSONObject json = new JSONObject();
			json.put("userName", u.getUserName() == null ? "" : u.getUserName());
			json.put("nickName", u.getNickName() == null ? "" : u.getNickName());
			json.put("password", u.getPassword() == null ? "" : u.getPassword());
			json.put("userType", u.getUserType());
			json.put("signature", u.getSignature() == null ? "" : u.getSignature());
			json.put("sex", u.getSex() == null ? "" : u.getSex());
			json.put("birthday", u.getBirthday() == null ? "" : u.getBirthday());
			json.put("age", u.getAge() == null ? "" : u.getAge());
			json.put("province", u.getProvince() == null ? "" : u.getProvince());
			json.put("city", u.getCity() == null ? "" : u.getCity());
			json.put("kugouTokenAppId", u.getKugouTokenAppId());
			json.put("kugouToken", u.getKugouToken() == null ? "" : u.getKugouToken());

			String jsonStr = json.toString();
			if (!TextUtils.isEmpty(jsonStr)) {
				return jsonStr.getBytes();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached only when serialization throws or produces empty text.
		return null;
	}

	/**
	 * 获取用户文件路径
	 */
	private static String getUserFilePath(User u) {
		// A null user gives "", which the callers then pass on as a path.
		if (u == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		// The directory, user name and ".ud" are joined with no separator added; for example
		// userDataDir "/d/" and user name "bob" give "/d/bob.ud".
		sb.append(AppDirs.userDataDir);
		sb.append(u.getUserName());
		sb.append(".ud");
		return sb.toString();
	}

	/**
	 * 设置当前用户
	 */
	public void setCurrentUser(User currentUser) {
		// The field is assigned before both saves, so it changes even when saving fails; a null
		// user clears the stored last-user path, and saveUser returns false.
		this.currentUser = currentUser;
		saveLastUser(currentUser);
		saveUser(currentUser);
	}

	/**
	 * 获取当前用户
	 */
	public User getCurrentUser() {
		return currentUser;
	}

	/**
	 * 获取用户的复制对象
	 */
	public User getUserCopy() {
		// Returns null when no user is current, otherwise the result of copySimpleUser.
		return currentUser != null ? currentUser.copySimpleUser() : null;
	}

	/**
	 * 判断是否绑定手机号
	 */
	public boolean isPhoneBound() {
		// True only when a current user exists and its bound phone number is non-empty.
		return currentUser != null && !TextUtils.isEmpty(currentUser.getBindPhoneNum());
	}

	/**
	 * 获取显示的名字
	 */
	public String getDisplayName() {
		// A null or unregistered user gets the fixed not-logged-in prompt instead of a nickname.
		return currentUser != null && currentUser.isRegistered() ? currentUser.getNickName() : "您还没登录";
	}
}
