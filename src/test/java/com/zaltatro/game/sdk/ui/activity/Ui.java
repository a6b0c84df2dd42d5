package com.zaltatro.game.sdk.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.game.sdk.utils.ResourceUtils;

import org.robolectric.Robolectric;

/** Finds the account screens' views by the names the code uses, and opens the screens they start. */
class Ui {

	static <T extends View> T view(Activity activity, String name) {
		return activity.findViewById(ResourceUtils.getId(activity, name));
	}

	static void type(Activity activity, String name, String text) {
		((TextView) view(activity, name)).setText(text);
	}

	static void click(Activity activity, String name) {
		view(activity, name).performClick();
	}

	static String text(Activity activity, String name) {
		return ((TextView) view(activity, name)).getText().toString();
	}

	/** Opens the screen that from started last. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
	}
}
