package com.zaltatro.game.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.cyrivik.qsgkpb.kugou.TestCpp;
import com.zaltatro.game.sdk.TestSdk;
import com.zaltatro.game.sdk.api.single.KGPlatform;
import com.zaltatro.game.sdk.core.AppDirs;
import com.zaltatro.game.sdk.ui.dialog.ExitAdDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** KGPlatform.exitGame with ExitManager's exit dialog and the server's ads (ImageLoader brings the image). */
@RunWith(RobolectricTestRunner.class)
public class ExitManagerTest {

	private TestSdk sdk;
	private Activity activity;
	/**
	 * Set by the exit listener passed to exitGame, so each test can tell whether the game was told
	 * to exit.
	 */
	private final boolean[] exited = new boolean[1];

	@Before
	public void setUp() throws Exception {
		sdk = new TestSdk();
		// the singleton keeps the first Application it was given
		ReflectionHelpers.setStaticField(ExitManager.class, "instance", null);
		// Registers stats for the external storage directory with all 100000 blocks free and
		// available, so a free-space check there finds room.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		sdk.stop();
	}

	private void putPng(String path) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		sdk.server.putFile(path, png.toByteArray());
	}

	private void exitGame() {
		KGPlatform.exitGame(activity, () -> exited[0] = true);
		// The dialog is shown through the main looper, so the looper is idled before the test
		// looks for the dialog.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void exitGame_showsTheServersPopupAd_andExitsOnConfirm() throws Exception {
		putPng("/ad/exit.png");
		// entering the game loads the ad list and the popup's image
		KGPlatform.enterGameByGuest();
		TestSdk.await(() -> ExitManager.getInstance(sdk.app).isPopupAdReady());
		// the image file written is closed once the download ends
		String images = new File(AppDirs.imageDir).getCanonicalPath();
		// /proc/self/fd holds one link per open descriptor of this process; resolving each link
		// shows whether any is still open on a file under the image directory.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			assertFalse(fd.getCanonicalPath(), fd.getCanonicalPath().startsWith(images));
		}

		exitGame();
		ExitAdDialog dialog = (ExitAdDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Clicking the ad image closes the dialog and opens the ad's URL, and it must not call the
		// exit listener.
		dialog.findViewById(ResourceUtils.getId(activity, "kg_exit_dialog_ad_image")).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("http://www.game.example/", shadowOf(sdk.app).getNextStartedActivity().getDataString());
		assertFalse(exited[0]);

		exitGame();
		ShadowDialog.getLatestDialog().findViewById(ResourceUtils.getId(activity, "kg_common_dialog_btn_ok")).performClick();
		assertTrue(exited[0]);
	}

	@Test
	public void exitGame_confirmed_removesTheBottomBanner() throws Exception {
		putPng("/ad/bottom.png");
		ReflectionHelpers.callInstanceMethod(sdk.server, "addAd", ClassParameter.from(int.class, 1),
				ClassParameter.from(String.class, "底部推荐"), ClassParameter.from(String.class, "http://img.game.example/ad/bottom.png"),
				ClassParameter.from(String.class, "http://www.game.example/"), ClassParameter.from(int.class, 0));
		// the game's screen is in front
		RunningTaskInfo task = new RunningTaskInfo();
		// With TestCpp as the top activity of the one running task, ExitManager sees the game in
		// front and attaches the banner, which the await below waits for.
		task.topActivity = new ComponentName(sdk.app, TestCpp.class);
		shadowOf((ActivityManager) sdk.app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
		KGPlatform.enterGameByGuest();
		ExitManager manager = ExitManager.getInstance(sdk.app);
		TestSdk.await(() -> manager.bottomAdView != null && manager.bottomAdView.isAttachedToWindow());
		View banner = manager.bottomAdView;

		exitGame();
		ShadowDialog.getLatestDialog().findViewById(ResourceUtils.getId(activity, "kg_common_dialog_btn_ok")).performClick();
		// The banner is removed through the main looper, so the looper is idled before the test
		// checks that the view is detached.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(exited[0]);
		assertFalse(banner.isAttachedToWindow());
	}

	/** Android may list no running task for an app in the background. */
	@Test
	public void isAppInForeground_withNoRunningTask_isFalse() {
		// No tasks were set on the ActivityManager shadow here, so the running-task list is empty.
		assertFalse(ExitManager.getInstance(sdk.app).isAppInForeground());
	}

	@Test
	public void exitGame_withoutNetwork_exitsAtOnce() {
		shadowOf((ConnectivityManager) sdk.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		exitGame();
		assertTrue(exited[0]);
		assertNull(ShadowDialog.getLatestDialog());
	}
}
