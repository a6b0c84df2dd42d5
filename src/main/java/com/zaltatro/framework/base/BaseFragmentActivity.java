/*
 * Shared helpers for the SDK's fragment activities. showToast posts through runOnUiThread, so it
 * may be called from worker threads. hideSoftInput closes the keyboard for whichever view has
 * focus in the given activity.
 */
package com.zaltatro.framework.base;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

/**
 * Base of the SDK's screens: toasts that may be shown from any thread, and hiding the soft input.
 */
public class BaseFragmentActivity extends FragmentActivity {

	public void showToast(final String text) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(BaseFragmentActivity.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void showToast(int resId) {
		// Resolves the string on the calling thread, then posts the toast.
		showToast(getString(resId));
	}

	public void hideSoftInput(Activity activity) {
		View focus = activity.getCurrentFocus();
		// With no focused view there is no window token to hide for, so nothing happens.
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}
}
