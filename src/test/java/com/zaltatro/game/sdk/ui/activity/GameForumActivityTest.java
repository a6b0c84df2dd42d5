/*
 * Tests the forum web screen for a registered user. The page URL must carry the game id, the user
 * name and password, an MD5 signature of name plus password, and a platform flag. Links on the
 * forum host stay in the WebView, while others open in the browser. Each test waits for the first
 * load, because the URL is loaded only after the activity starts.
 */
package com.zaltatro.game.sdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.zaltatro.game.sdk.TestSdk;
import com.zaltatro.game.sdk.core.GameSdk;
import com.zaltatro.game.sdk.utils.SignUtil2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameForumActivityTest extends Ui {

	@Before
	public void setUp() throws Exception {
		// Registering leaves poster as the current user, whose name and password the forum URL
		// carries.
		sdk.register("poster", "secret1");
	}

	@Test
	public void forum_loadsTheGamesForumAddressWithTheUsersParameters() throws Exception {
		GameSdk.startGameForum(game);
		WebView webView = view(next(game, GameForumActivity.class), "kg_wv_game_forum");
		TestSdk.await(() -> shadowOf(webView).getLastLoadedUrl() != null);
		String url = shadowOf(webView).getLastLoadedUrl();
		// The sign is the MD5 hex of the user name followed by the password, here "postersecret1".
		assertEquals("http://bbs.game.example/forum.php?gameid=10715&sdk_username=poster&sdk_password=secret1&sdk_sign="
				+ SignUtil2.md5Hex("poster" + "secret1") + "&sdk_plat=1", url);
	}

	@Test
	public void forumLinksLoadWithTheBridge_othersOpenInTheBrowser() throws Exception {
		GameSdk.startGameForum(game);
		GameForumActivity forum = next(game, GameForumActivity.class);
		WebView webView = view(forum, "kg_wv_game_forum");
		TestSdk.await(() -> shadowOf(webView).getLastLoadedUrl() != null);
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://bbs.game.example/thread.php?tid=7");
		assertEquals("http://bbs.game.example/thread.php?tid=7", shadowOf(webView).getLastLoadedUrl());
		// A link to another host leaves the thread page as the last loaded URL and starts an
		// ACTION_VIEW intent instead.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://elsewhere.example/page");
		assertEquals("http://bbs.game.example/thread.php?tid=7", shadowOf(webView).getLastLoadedUrl());
		Intent browser = shadowOf(forum).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://elsewhere.example/page", browser.getDataString());
	}
}
