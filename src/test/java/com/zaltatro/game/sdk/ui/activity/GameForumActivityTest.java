package com.zaltatro.game.sdk.ui.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.zaltatro.game.sdk.TestSdk;
import com.zaltatro.game.sdk.core.GameSdk;
import com.zaltatro.game.sdk.utils.ResourceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameForumActivityTest {

	private TestSdk sdk;

	@Before
	public void setUp() throws Exception {
		sdk = new TestSdk();
		sdk.register("poster", "secret1");
	}

	@After
	public void tearDown() {
		sdk.stop();
	}

	@Test
	public void forum_loadsTheGamesForumAddressWithTheUsersParameters() throws Exception {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		GameSdk.startGameForum(game);
		GameForumActivity forum = Robolectric.buildActivity(GameForumActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		WebView webView = forum.findViewById(ResourceUtils.getId(forum, "kg_wv_game_forum"));
		TestSdk.await(() -> shadowOf(webView).getLastLoadedUrl() != null);
		String url = shadowOf(webView).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://bbs.game.example/forum.php?gameid=10715&sdk_username=poster&sdk_password="));
		assertTrue(url, url.matches(".*&sdk_sign=\\w+&sdk_plat=1"));
	}
}
