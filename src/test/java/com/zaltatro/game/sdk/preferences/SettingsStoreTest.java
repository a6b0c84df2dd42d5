/*
 * Checks that SettingsStore keeps one int per int key: two keys written with different values read
 * back independently, and a key never written reads as 0.
 */
package com.zaltatro.game.sdk.preferences;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {

	@Test
	public void keyedInts_areKeptPerKeyForToday() {
		Context context = RuntimeEnvironment.getApplication();
		SettingsStore.setKeyedInt(context, 3, 7);
		SettingsStore.setKeyedInt(context, 4, 9);
		assertEquals(7, SettingsStore.getKeyedInt(context, 3));
		assertEquals(9, SettingsStore.getKeyedInt(context, 4));
		// Key 5 was never set, so the default 0 comes back.
		assertEquals(0, SettingsStore.getKeyedInt(context, 5));
	}
}
