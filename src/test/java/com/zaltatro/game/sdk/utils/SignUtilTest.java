/*
 * Checks SignUtil's device values on Robolectric's default device and the form of its request
 * sign.
 */
package com.zaltatro.game.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignUtilTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void deviceTokenIsAStable32CharName() {
		String token = SignUtil.generateDeviceToken(context);
		// The token must be exactly 32 upper-case hex characters, and a second call must give the
		// same token.
		assertTrue(token, token.matches("[0-9A-F]{32}"));
		assertEquals(token, SignUtil.generateDeviceToken(context));
		for (String header : new String[] { SignUtil.getDeviceId(context), SignUtil.getHashedDeviceId(context),
				SignUtil.getOrCreateUuid(context), SignUtil.getVersionName(context), SignUtil.getDeviceModel(),
				SignUtil.getCarrierType(context), SignUtil.getScreenSizeString(context) }) {
			// Each value must be non-null on Robolectric's default device.
			assertNotNull(header);
		}
	}

	/**
	 * The values are joined with no separator before hashing, so changing their order changes the
	 * sign.
	 */
	@Test
	public void signIsUpperMd5OfTheJoinedValues() {
		// upper-case MD5 hex of "12key"
		assertEquals("3EFD339FFE54F9214E2A9C0BD7F2126E", SignUtil.buildSign(1, 2L, "key"));
	}
}
