/*
 * Checks that Cocos2dHttp.platformRequest turns a tel: URI into a dial intent and any other URI
 * into a view intent.
 */
package org.cocos2dx.lib;

import android.content.Intent;

import com.cyrivik.qsgkpb.kugou.TestCpp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Cocos2dHttpTest {

	@Test
	public void opensTheDialerForTelAndABrowserOtherwise() {
		// The intents are read from this activity's shadow, so platformRequest must start them
		// from the game activity built here.
		ShadowActivity game = shadowOf(Robolectric.buildActivity(TestCpp.class).setup().get());
		Cocos2dHttp.platformRequest("tel:10086");
		Intent dial = game.getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());
		Cocos2dHttp.platformRequest("http://promo.example/");
		Intent view = game.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://promo.example/", view.getDataString());
	}
}
