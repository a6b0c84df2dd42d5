/*
 * One callback for all events: eventType picks the case, and data carries what that event reports.
 */
package com.zaltatro.game.sdk.api.common;

import android.os.Bundle;

/**
 * Receives the SDK's events (1 entered game, 3 account changed, 4 restart wanted, 5 registered,
 * 6 paid, 7 last SDK screen closed) on the main thread.
 */
public interface OnPlatformEventListener {

	public void onEventOccur(int eventType, Bundle data);
}
