/*
 * Dialog created on an activity context with the given theme resource.
 */
package com.zaltatro.framework.base;

import android.app.Activity;
import android.app.Dialog;

/**
 * A dialog owned by an activity, shown with the given theme.
 */
public class BaseDialog extends Dialog {

	public BaseDialog(Activity activity, int theme) {
		super(activity, theme);
	}
}
