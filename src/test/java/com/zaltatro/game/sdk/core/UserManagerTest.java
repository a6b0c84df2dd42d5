/*
 * Tests the UserManager singleton on two fronts: users stored as local files (save, set current,
 * load, list, delete) and login against TestSdk's server. The login helper reads the callback's
 * answer right after calling login, so it expects login to call back before it returns. That
 * answer is "ok:" plus the nickname, or "failed:" plus the error.
 */
package com.zaltatro.game.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zaltatro.game.sdk.TestSdk;
import com.zaltatro.game.sdk.api.common.BaseSDKConfig;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.callback.LoginCallback;
import com.zaltatro.game.sdk.utils.FileUtil;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

	private TestSdk sdk;
	/**
	 * The same shared instance the SDK uses, not a fresh one per test.
	 */
	private final UserManager manager = UserManager.getInstance();

	@Before
	public void setUp() throws Exception {
		sdk = new TestSdk();
	}

	/**
	 * An anonymous BaseSDKConfig subclass, not SingleConfig, sets the SDK up as an online game,
	 * which the token login needs.
	 */
	private void initOnlineGame() {
		sdk.init(TestSdk.config(new BaseSDKConfig() {
		}));
	}

	@After
	public void tearDown() {
		sdk.stop();
	}

	/**
	 * As used below, dytype 0 sends secret as a password, and dytype 1 sends it as a token with
	 * the app id as tAppId. The method returns null if the callback has not run by the time login
	 * returns.
	 */
	private String login(String name, String secret, int dytype, long tAppId) {
		final String[] answer = new String[1];
		manager.login(name, secret, GameSdk.getMerchantId(), GameSdk.getAppId(), GameSdk.getGameId(), GameSdk.getAppKey(),
				GameSdk.getAppType(), dytype, tAppId, new LoginCallback() {
					public void onSuccess(User user) {
						answer[0] = "ok:" + user.getNickName();
					}

					public void onFailed(String error) {
						answer[0] = "failed:" + error;
					}
				});
		return answer[0];
	}

	@Test
	public void storedUsers_saveLoadListDelete() {
		// The default guest is created first so the test can check that listUsers leaves it out.
		User guest = manager.createDefaultUser(sdk.app);
		User alice = new User("alice", "alice", "pw-a", User.REGISTED_USER);
		User bob = new User("bob", "bob", "pw-b", User.REGISTED_USER);
		assertTrue(manager.saveUser(bob));
		// setCurrentUser also stores alice; the test reads her file alice.ud next.
		manager.setCurrentUser(alice);

		// Stored users live under userDataDir as the user name plus ".ud". The bytes must not
		// contain the plain name.
		byte[] file = FileUtil.readFileBytes(AppDirs.userDataDir + "alice.ud");
		assertFalse("stored obfuscated", new String(file).contains("alice"));
		// loadCachedUser gives back the current user, alice, including her password as stored.
		assertEquals("alice", manager.loadCachedUser().getUserName());
		assertEquals("pw-a", manager.loadCachedUser().getPassword());
		ArrayList<String> names = new ArrayList<String>();
		for (User user : manager.listUsers()) {
			names.add(user.getUserName());
		}
		assertEquals(2, names.size());
		assertTrue(names.contains("alice") && names.contains("bob") && !names.contains(guest.getUserName()));

		// Deleting bob must succeed and leave alice as the only listed user.
		assertTrue(manager.deleteUser(bob));
		assertEquals(1, manager.listUsers().size());
	}

	@Test
	public void login_withPasswordAndWithToken_andAWrongPasswordGivesTheServersMessage() {
		initOnlineGame(); // a single game gets no kg token to log in with
		sdk.register("player2", "secret2");
		assertEquals("ok:player2", login("player2", "secret2", 0, 0L));
		String token = manager.getCurrentUser().getKugouToken();
		// Logging in again with the token from the password login succeeds and keeps that same
		// token.
		assertEquals("ok:player2", login("player2", token, 1, GameSdk.getAppId()));
		assertEquals(token, manager.getCurrentUser().getKugouToken());
		// A wrong password reaches onFailed with the server's own message text.
		assertEquals("failed:密码错误", login("player2", "wrong", 0, 0L));
	}
}
