package com.zaltatro.framework.base;

import android.content.BroadcastReceiver;

/**
 * Common base of the SDK's manifest receivers.
 */
public abstract class BaseBroadcastReceiver extends BroadcastReceiver {
}
