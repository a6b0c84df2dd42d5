package com.zaltatro.game.sdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.game.sdk.TestSdk;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.api.single.KGPlatform;
import com.zaltatro.game.sdk.core.PayManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** For the payment screen tests: a registered user in the game, and screens started as Android would. */
public class PayScreens {

	/** Registers the user and enters the game with it, as the game does (the exchange info loads then). */
	public static User enterGame(TestSdk sdk, Activity game, String name) throws Exception {
		return enterGame(sdk, game, name, 0);
	}

	/** The same, with that kubi balance on the server when the user logs in. */
	public static User enterGame(TestSdk sdk, Activity game, String name, double kubi) throws Exception {
		sdk.register(name, "secret1");
		sdk.server.setKubi(name, kubi);
		KGPlatform.enterGame(game);
		User user = sdk.awaitEnteredGame();
		TestSdk.await(() -> PayManager.isConfigReady());
		return user;
	}

	/** Builds and shows the screen the given one started last. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Hands the result of a finished screen back to the one that started it for a result. */
	public static void returnResult(Activity to, Activity finished) {
		shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	/** The view of a recharge tab (landscape: the four tabs' views in the order they were added). */
	public static View tab(Activity recharge, int index) {
		return ((ViewGroup) view(recharge, "kg_recharge_pager")).getChildAt(index);
	}

	public static View view(Activity activity, String id) {
		return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
	}

	public static String text(View root, String id) {
		return ((TextView) root.findViewById(root.getResources().getIdentifier(id, "id", root.getContext().getPackageName())))
				.getText().toString();
	}

	/** The message of the dialog shown last (the confirm dialogs' message view). */
	public static String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return text(dialog.getWindow().getDecorView(), "kg_dialog_message_tv");
	}
}
