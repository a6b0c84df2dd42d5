/*
 * Checks TalkingGame's first-start record. The first game start stores one record in the TG record
 * store and logs the first-start event, and a later start reads the record back.
 */
package org.cocos2dx.lib;

import android.api.rms.RecordStore;

import com.cyrivik.qsgkpb.kugou.TestCpp;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TalkingGameTest {

	@Test
	public void firstStartIsSavedOnceAndLoadedOnTheNextStart() throws Exception {
		Field firstStart = TalkingGame.class.getDeclaredField("FirstStart");
		firstStart.setAccessible(true);
		// FirstStart is static, so it is cleared before the first start in case an earlier test
		// set it.
		firstStart.setBoolean(null, false);
		TestCpp game = Robolectric.buildActivity(TestCpp.class).setup().get();
		RecordStore rs = RecordStore.openRecordStore("TG" + game.getPackageName(), false);
		assertEquals(1, rs.getNumRecords());
		assertEquals(1, rs.getRecord(1)[0]);

		firstStart.setBoolean(null, false); // a new process starts with the default
		Robolectric.buildActivity(TestCpp.class).setup();
		// On the second start the flag comes from the stored record, and the event count over both
		// starts stays at one.
		assertTrue(firstStart.getBoolean(null));
		int events = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TalkingData"))
			if (item.msg.startsWith("onEvent 首次启动用户")) events++;
		assertEquals(1, events);
	}
}
