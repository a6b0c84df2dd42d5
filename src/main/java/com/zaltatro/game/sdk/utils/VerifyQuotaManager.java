/*
 * Stores the number of codes already used, not the number left, in keyed slot 2 of SettingsStore,
 * and converts both ways against the limit of 5.
 */
package com.zaltatro.game.sdk.utils;

import com.zaltatro.game.sdk.core.GameSdk;
import com.zaltatro.game.sdk.preferences.SettingsStore;

/**
 * How many SMS codes phone registration may still request today (5 a day), kept with the other
 * date-keyed counters of SettingsStore.
 */
public class VerifyQuotaManager {

	private static final int DAILY_LIMIT = 5;
	private static final int KEY_REGISTER_CODES = 2;
	private static VerifyQuotaManager instance;

	/**
	 * Lazily created under the class lock, so concurrent first calls share one instance.
	 */
	public static synchronized VerifyQuotaManager getInstance() {
		if (instance == null) {
			instance = new VerifyQuotaManager();
		}
		return instance;
	}

	public int getRemaining() {
		// Example: with 3 codes recorded, 5 - 3 = 2 remain; setRemaining(2) writes 5 - 2 = 3 back.
		return DAILY_LIMIT - SettingsStore.getKeyedInt(GameSdk.getAppContext(), KEY_REGISTER_CODES);
	}

	public void setRemaining(int remaining) {
		SettingsStore.setKeyedInt(GameSdk.getAppContext(), KEY_REGISTER_CODES, DAILY_LIMIT - remaining);
	}
}
