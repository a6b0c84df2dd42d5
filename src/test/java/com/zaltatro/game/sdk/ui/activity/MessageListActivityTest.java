/*
 * Runs one message through the mail list and its detail screen. Opening a message from the list
 * must show its HTML body as text, tell the server it was read and mark the list row read.
 * Deleting from the detail must finish it with RESULT_OK, and the list must drop the row once the
 * result is returned. Deleting in the list's delete mode must send a delete request, and a newly
 * built list must load only the message left.
 */
package com.zaltatro.game.sdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.game.sdk.TestSdk;
import com.zaltatro.game.sdk.adapter.MessageAdapter;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** The mail list and its detail screen (started from the user center). */
@RunWith(RobolectricTestRunner.class)
public class MessageListActivityTest extends Ui {

	@Before
	public void setUp() throws Exception {
		sdk.register("reader", "secret1");
		// Three rows load in all, so the server holds two other messages for the user besides this
		// one; this one is the newest, at row 0.
		sdk.server.addMessage("reader", "奖励", "<b>100</b> 元宝");
	}

	@Test
	public void list_opensAMessage_marksItRead_deletesFromDetailAndList() throws Exception {
		MessageListActivity list = Robolectric.buildActivity(MessageListActivity.class).setup().get();
		MessageAdapter adapter = ReflectionHelpers.getField(list, "adapter");
		TestSdk.await(() -> adapter.getCount() == 3);
		assertEquals("奖励", adapter.getMessage(0).getGameName());
		// versionCode serves as the read flag: 0 before opening, 1 after.
		assertEquals(0, adapter.getMessage(0).getVersionCode());

		// open the newest message
		view(adapter.getView(0, null, new ListView(list)), "kg_layout_content").performClick();
		ShadowActivity.IntentForResult open = shadowOf(list).getNextStartedActivityForResult();
		// The detail is built from the intent the list started for a result, so its result can be
		// handed back to the list.
		ActivityController<MessageDetailActivity> controller = Robolectric.buildActivity(MessageDetailActivity.class, open.intent).setup();
		MessageDetailActivity detail = controller.get();
		TextView body = view(detail, "kg_msg_text");
		// The body is HTML, so the bold tags are gone from the shown text.
		TestSdk.await(() -> body.getText().toString().equals("100 元宝"));
		// read: the server is told and the list's row turns read
		TestSdk.await(() -> sdk.server.requests("NewSdkKuGou/messageaction").size() == 1 && adapter.getMessage(0).getVersionCode() == 1);
		assertEquals("readmessage", sdk.server.requests("NewSdkKuGou/messageaction").get(0).get("Action"));

		// delete from the detail: it closes with its result, and the list drops the row
		click(detail, "kg_layer_right_image");
		TestSdk.await(() -> detail.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		// Passes the detail's result back to the list, which removes the deleted row.
		returnResult(list, detail);
		assertEquals(2, adapter.getCount());
		assertFalse("奖励".equals(adapter.getMessage(0).getGameName()));

		// delete from the list in delete mode
		click(list, "kg_layer_right_image");
		assertTrue(adapter.isShowDelete());
		view(adapter.getView(0, null, new ListView(list)), "kg_iv_delete").performClick();
		TestSdk.await(() -> adapter.getCount() == 1);
		// Index 2, because the read and the delete from the detail are requests 0 and 1.
		Map<String, String> deleted = sdk.server.requests("NewSdkKuGou/messageaction").get(2);
		assertEquals("delmessage", deleted.get("Action"));
		// the server holds only the message left
		MessageListActivity again = Robolectric.buildActivity(MessageListActivity.class).setup().get();
		MessageAdapter left = ReflectionHelpers.getField(again, "adapter");
		TestSdk.await(() -> left.getCount() == 1);
	}
}
