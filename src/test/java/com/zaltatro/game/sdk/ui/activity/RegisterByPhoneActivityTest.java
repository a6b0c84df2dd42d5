/*
 * Drives phone registration: setUp opens the screen from the game, types a phone number and
 * requests a code, waiting for the countdown. The tests then supply the code either as an incoming
 * SMS broadcast or typed into the form, and follow on to set a password or to the success screen.
 * They also cover a phone already registered as an account and a request refused because the daily
 * code quota is spent.
 */
package com.zaltatro.game.sdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Telephony;
import android.view.View;
import android.widget.CheckBox;

import com.zaltatro.game.sdk.TestSdk;
import com.zaltatro.game.sdk.core.GameSdk;
import com.zaltatro.game.sdk.utils.ResourceUtils;
import com.zaltatro.game.sdk.utils.VerifyQuotaManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterByPhoneActivityTest extends Ui {

	/**
	 * The server looks up the code it sent by this number, so every test uses the same one.
	 */
	private static final String PHONE = "13800001111";
	private RegisterByPhoneActivity byPhone;

	@Before
	public void setUp() throws Exception {
		GameSdk.startRegisterByPhone(game);
		byPhone = next(game, RegisterByPhoneActivity.class);
		type(byPhone, "kg_et_register_input_phone_num", PHONE);
		click(byPhone, "kg_btn_request_validate_code");
		// The button text ends in the countdown unit only after a code request has gone through,
		// so the tests start with one code already sent.
		TestSdk.await(() -> text(byPhone, "kg_btn_request_validate_code").endsWith("秒"));
	}

	/** A GSM SMS-DELIVER pdu with a UCS-2 body, as the radio hands it to SMS_RECEIVED. */
	private static Intent sms(String body) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0);
		pdu.write(0x04);
		pdu.write(4);
		pdu.write(0x81);
		pdu.writeBytes(new byte[] {0x01, (byte) 0x96, 0x00, 0x08});
		pdu.writeBytes(new byte[] {0x42, 0x10, 0x10, 0, 0, 0, 0});
		// UTF-16BE gives two bytes per character, and the byte written before the body counts
		// bytes, not characters.
		byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
		// write() keeps only the low 8 bits, so a body longer than 127 characters would give a
		// wrong length.
		pdu.write(text.length);
		pdu.writeBytes(text);
		// The pdus array and the format extra are what Telephony.Sms.Intents.getMessagesFromIntent
		// reads from an SMS_RECEIVED intent.
		return new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION).putExtra("pdus", new Object[] {pdu.toByteArray()})
				.putExtra("format", "3gpp");
	}

	@Test
	public void codeReadFromSms_thenSetPassword_registersThePhone() throws Exception {
		// The code sits inside a sentence, so the screen has to pick it out of the message text.
		sdk.app.sendBroadcast(sms("您的验证码是" + sdk.server.lastSmsCode(PHONE) + "，请勿泄露"));
		TestSdk.await(() -> shadowOf(byPhone).peekNextStartedActivity() != null);
		RegisterSetPasswordActivity setPassword = next(byPhone, RegisterSetPasswordActivity.class);
		// The password screen names the phone whose code it received.
		assertEquals("已收到手机" + PHONE + "的验证码，请设置您的登录密码", text(setPassword, "kg_tv_send_code_hints"));

		type(setPassword, "kg_et_input_psd", "secret3");
		((CheckBox) view(setPassword, "kg_agree_kugou_license")).setChecked(true);
		// Registering here enters the game directly, so the nickname below is the phone number.
		click(setPassword, "kg_btn_register");

		assertEquals(PHONE, sdk.awaitEnteredGame().getNickName());
		assertTrue(setPassword.isFinishing());
	}

	@Test
	public void typedCode_registers_andRegisterSuccessEntersTheGame() throws Exception {
		// The form for the code shows after the code request, so the test waits for it before
		// typing.
		TestSdk.await(() -> view(byPhone, "kg_layout_scrollview").getVisibility() == View.VISIBLE);
		type(byPhone, "kg_et_register_input_validate_code", sdk.server.lastSmsCode(PHONE));
		((CheckBox) view(byPhone, "kg_cb_register_agree_protocol")).setChecked(true);
		click(byPhone, "kg_btn_register_submit");
		TestSdk.await(() -> shadowOf(byPhone).peekNextStartedActivity() != null);
		RegisterSuccessActivity success = next(byPhone, RegisterSuccessActivity.class);
		assertTrue(text(success, "kg_tv_register_kugou_account").endsWith(PHONE));

		click(success, "kg_btn_enter_game");
		assertEquals(PHONE, sdk.awaitEnteredGame().getNickName());
		assertTrue(success.isFinishing());
	}

	@Test
	public void phoneAlreadyAnAccount_dialogCancelled_showsTheFormAgain() throws Exception {
		// Registering the phone as an account first makes submit hit the already-registered case.
		sdk.register(PHONE, "secret1");
		TestSdk.await(() -> view(byPhone, "kg_layout_scrollview").getVisibility() == View.VISIBLE);
		type(byPhone, "kg_et_register_input_validate_code", sdk.server.lastSmsCode(PHONE));
		((CheckBox) view(byPhone, "kg_cb_register_agree_protocol")).setChecked(true);
		click(byPhone, "kg_btn_register_submit");
		TestSdk.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals(byPhone.getString(ResourceUtils.getStringId(byPhone, "kg_phone_already_register")), dialogMessage());
		// cancel, not dismiss, so the dialog's cancel handling is what uncovers the form.
		ShadowDialog.getLatestDialog().cancel();
		assertEquals(View.VISIBLE, view(byPhone, "kg_layout_scrollview").getVisibility());
		// The loading view is hidden again, so the form can be used.
		assertEquals(View.GONE, view(byPhone, "kg_loading").getVisibility());
	}

	@Test
	public void noCodeIsRequestedOnceTodaysQuotaIsSpent() throws Exception {
		// After setUp's one request the quota stands at 4.
		assertEquals(4, VerifyQuotaManager.getInstance().getRemaining());
		VerifyQuotaManager.getInstance().setRemaining(0);
		click(byPhone, "kg_btn_request_validate_code");
		TestSdk.await(() -> "您今天的验证次数已用完".equals(ShadowToast.getTextOfLatestToast()));
		// Only setUp's request reached the server; the one made with no quota left never did.
		assertEquals(1, sdk.server.requests("Sms/Send").size());
	}
}
