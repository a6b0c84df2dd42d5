/*
 * The start: stands in for Android and the native game (host parts). It starts the game server's
 * stand-in and points the SDK at it (kg.server), runs the app under Robolectric as a device would
 * (the Application from the manifest, then the launcher activity), calls the KGPlatform entries
 * named on the command line, in turn, as the native game would (enterGame by default), and prints each
 * screen and dialog that opens: its class and the texts it shows.
 * Run it with the README's start command; it asserts nothing.
 */
package host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.game.sdk.api.common.OnExitListener;
import com.zaltatro.game.sdk.api.common.OnReceiveRankListListener;
import com.zaltatro.game.sdk.api.single.KGPlatform;

import host.server.GameServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) throws Exception {
		GameServer server = GameServer.start();
		System.setProperty("kg.server", server.url());
		System.out.println("game server stand-in: " + server.url());
		System.setProperty("start.entry", args.length > 0 ? args[0] : "enterGame");
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		server.stop();
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	private Dialog lastDialog;

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("application: " + app.getClass().getName());
		SsoAppService.install(app);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity game = show(launch);
		for (String entry : System.getProperty("start.entry").split(",")) {
			call(entry, game);
			// the SDK's own delays and its worker threads: 10 s of the main looper's clock
			for (int i = 0; i < 100; i++) {
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
				Thread.sleep(20);
				Intent next = shadowOf(app).getNextStartedActivity();
				// Only intents naming a component are opened, each as a new activity; Android
				// would also resolve implicit intents, honour launch modes and flags, and deliver
				// results, none of which happens here.
				if (next != null && next.getComponent() != null) {
					show(next);
				}
				Dialog dialog = ShadowDialog.getLatestDialog();
				if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
					lastDialog = dialog;
					print("dialog: " + dialog.getClass().getName(), dialog.getWindow().getDecorView());
				}
			}
		}
	}

	/** Calls the KGPlatform entry as the native game would. */
	private static void call(String entry, Activity game) throws Exception {
		System.out.println("entry: KGPlatform." + entry);
		if ("exitGame".equals(entry)) {
			KGPlatform.exitGame(game, new OnExitListener() {
				public void exitGame() {
					System.out.println("game: exitGame");
				}
			});
		} else if ("getRankingList".equals(entry)) {
			KGPlatform.getRankingList(0, "", new OnReceiveRankListListener() {
				public void handleResult(String result) {
					System.out.println("game: ranking list " + result);
				}
			});
		} else {
			KGPlatform.class.getMethod(entry, Activity.class).invoke(null, game);
		}
	}

	private static Activity show(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		print("screen: " + type.getName(), activity.getWindow().getDecorView());
		return activity;
	}

	private static void print(String what, View root) {
		List<String> texts = new ArrayList<String>();
		collectTexts(root, texts);
		System.out.println(what + " " + texts);
	}

	private static void collectTexts(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}
}
