/*
 * Robolectric checks of the game's startup and of the SDK toolbar. The first test checks the
 * manifest's application, its config, the services it starts and the launch activity's window. The
 * second enters the game through KGPlatform and clicks the floating toolbar, checking which
 * activity each item starts. The third builds the toolbar panel alone on a plain Activity and
 * checks that opening a center clears that center's red point on the current user.
 */
package com.cyrivik.qsgkpb.kugou;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.zaltatro.game.sdk.TestSdk;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.api.single.KGPlatform;
import com.zaltatro.game.sdk.core.GameSdk;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.service.MessageService;
import com.zaltatro.game.sdk.ui.activity.RegisterByPhoneActivity;
import com.zaltatro.game.sdk.ui.activity.UserCenterActivity;
import com.zaltatro.game.sdk.ui.widget.ToolBar;
import com.zaltatro.game.sdk.ui.widget.ToolBarCustomView;
import com.zaltatro.game.sdk.utils.ResourceUtils;

import host.SsoAppService;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TestCppTest {

	@Test
	public void appStartsFromTheManifest() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof CmgameApplication);
		assertTrue(GameSdk.isConfigValid());
		// 10715 is the game id that TestSdk.config also sets.
		assertEquals(10715, GameSdk.getGameId());
		List<String> services = new ArrayList<String>();
		// getNextStartedService removes one intent per call and returns null when none is left, so
		// the loop collects every service started while the application was created.
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;) {
			services.add(started.getComponent().getClassName());
		}
		assertTrue(services.contains(MessageService.class.getName()));

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(TestCpp.class.getName(), launch.getComponent().getClassName());
		TestCpp activity = Robolectric.buildActivity(TestCpp.class, launch).setup().get();
		// Cocos2dxActivity.Instance is the static field that points at the created activity.
		assertSame(activity, Cocos2dxActivity.Instance);
		assertTrue((activity.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// The GL surface is the content view's first child, so the toolbar that the second test
		// adds is found at index 1.
		assertTrue(((ViewGroup) activity.findViewById(android.R.id.content))
				.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
	}

	@Test
	public void toolbar_showsOnceEntered_andOpensTheUserCenterAndTheForum() throws Exception {
		TestSdk sdk = new TestSdk();
		SsoAppService.install(sdk.app);
		TestCpp game = Robolectric.buildActivity(TestCpp.class).setup().get();
		KGPlatform.enterGame(game);
		// Entering reports event 1 with a user that is not registered.
		assertFalse(sdk.awaitEnteredGame().isRegistered());
		ViewGroup content = game.findViewById(android.R.id.content);
		// Child 1 of the content view is the ToolBar, and its child 0 is the icon that shows and
		// hides the panel.
		View icon = ((ToolBar) content.getChildAt(1)).getChildAt(0);
		View userCenter = game.findViewById(ResourceUtils.getId(game, "kg_img_user_center"));
		assertFalse(userCenter.isShown());
		icon.performClick();
		assertTrue(userCenter.isShown());
		// Clicking an item starts its activity and also hides the panel, which the next assertion
		// checks.
		userCenter.performClick();
		assertEquals(UserCenterActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		assertFalse(userCenter.isShown());

		// The panel was hidden by the last click, so the icon opens it again before the forum item
		// can be clicked.
		icon.performClick();
		game.findViewById(ResourceUtils.getId(game, "kg_iv_game_forum")).performClick();
		Intent register = shadowOf(game).getNextStartedActivity();
		assertEquals(RegisterByPhoneActivity.class.getName(), register.getComponent().getClassName());
		// With an unregistered user, the forum item starts RegisterByPhoneActivity with from_key
		// 8; the default of 0 shows that the extra was actually set.
		assertEquals(8, register.getIntExtra("from_key", 0));

		// entering again (a change of account) keeps the one toolbar
		KGPlatform.enterGameByGuest();
		// Waits for the second event, after which the content still has only the surface and one
		// toolbar.
		TestSdk.await(() -> sdk.events.size() == 2);
		assertEquals(2, content.getChildCount());
		sdk.stop();
	}

	@Test
	public void toolbarPanel_withoutItsToolBar_clearsTheRedPointsOfTheCentersOpened() throws Exception {
		TestSdk sdk = new TestSdk();
		// register makes player1 the current user, whose unread mail and game-center flag the
		// panel clicks then clear.
		sdk.register("player1", "secret1");
		User user = UserManager.getInstance().getCurrentUser();
		user.setUnreadmails(1);
		user.setGameCenterNeedRedPointRemind(true);
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		// The panel is built directly on a plain Activity, with no ToolBar or TestCpp around it.
		ToolBarCustomView panel = new ToolBarCustomView(game);
		panel.findViewById(ResourceUtils.getId(game, "kg_img_user_center")).performClick();
		panel.findViewById(ResourceUtils.getId(game, "kg_img_game_center")).performClick();
		assertTrue(user.isUnreadMailReminded());
		assertFalse(user.isGameCenterNeedRedPointRemind());
		sdk.stop();
	}
}
