/*
 * Drives the Mine tab's smart-reminder and band-settings screens on a paired account and checks
 * each change in two places. The first is the band's control object; the second is the JSON saved
 * under a key, read with saved() and parsed by json(). Calls and texts arrive as system
 * broadcasts: call states through phone(), texts as a hand-built PDU from sms(). pick() turns the
 * wheel dialogs behind the setting rows.
 */
package com.fenravik.fenravik.bandx;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.TelephonyManager;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.band.Band;
import com.fenravik.fenravik.fragment.mine.MineFragment;
import com.fenravik.fenravik.functionModule.wheel.CustomWheelView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** C-J17 smart notifications for calls, missed calls and texts; C-J18 band settings. */
public class BandSetTest extends BandxTest {

	@Test
	public void smartNotificationsForCallsMissedCallsAndTexts() {
		Activity home = paired("13911300051");
		MineFragment mine = tab(home, R.id.rb_mine, MineFragment.class);
		Activity smart = tap(home, mine.getView().findViewById(R.id.tv_smart_remind));
		smart.findViewById(R.id.cb_incoming_call).performClick();
		smart.findViewById(R.id.cb_missed_call).performClick();
		smart.findViewById(R.id.cb_message).performClick();
		// capability bits: incoming 1024, missed 512, texts 128
		Band.until(() -> Band.control.notificationCapability == 1664);
		waitFor(() -> saved("cling_remind").contains("\"social\":1"));
		JsonObject remind = json("cling_remind");
		assertEquals(1, remind.get("incomingcall").getAsInt());
		assertEquals(1, remind.get("missedcall").getAsInt());

		// the phone rings and stops unanswered, then a text comes in
		int seen = Band.control.notifications.size();
		phone(TelephonyManager.EXTRA_STATE_RINGING);
		phone(TelephonyManager.EXTRA_STATE_IDLE);
		RuntimeEnvironment.getApplication().sendBroadcast(sms("13800138000", "Running late"));
		// Ringing then idle gives a type 1 show, its remove and a type 2 show. The text adds a
		// type 4 show carrying its body.
		Band.until(() -> Band.control.notifications.size() >= seen + 4);
		List<String> shown = new ArrayList<>(Band.control.notifications.subList(seen, seen + 4));
		assertTrue(shown.get(0), shown.get(0).matches("show type=1 count=\\d+ 13800138000: "));
		assertEquals("remove type=1 count=0", shown.get(1));
		assertTrue(shown.get(2), shown.get(2).matches("show type=2 count=\\d+ 13800138000: "));
		assertEquals("show type=4 count=1 13800138000: Running late", shown.get(3));
	}

	@Test
	public void eachSettingGoesToTheBandAndTheServer() {
		Activity home = paired("13911300052");
		MineFragment mine = tab(home, R.id.rb_mine, MineFragment.class);
		Activity set = tap(home, mine.getView().findViewById(R.id.tv_wristband_set));
		assertEquals("5s", text(set, R.id.tv_set5));

		set.findViewById(R.id.cb_ActFlipWrist).performClick();
		Band.until(() -> Band.control.config != null && Band.control.config.bUIScreenActivateWristFlip);
		// The wheel index is not the value. Item 8 is 10 s on this row, and item 3 on the interval
		// row is 20 minutes, which the band receives as 20 * 60000 ms.
		pick(set, R.id.rl_set5, 8); // 10 s
		assertEquals("10s", text(set, R.id.tv_set5));
		Band.until(() -> Band.control.config.screenOnTimeGeneral == 10);
		pick(set, R.id.rl_set9, 3); // 20 min
		Band.until(() -> Band.control.config.PPGDayIntervalMilliSec == 20 * 60000);

		// the idle alert's rows work only while the alert is on
		int dialogs = ShadowDialog.getShownDialogs().size();
		set.findViewById(R.id.rl_set14).performClick();
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		set.findViewById(R.id.cb_IdleAlert).performClick();
		pick(set, R.id.rl_set14, 8); // 45 min
		Band.until(() -> Band.control.config.idleAlertTimeInMinutes == 45);
		set.findViewById(R.id.cb_language).performClick();
		Band.until(() -> Band.control.languageType == 1);
		waitFor(() -> saved("cling_config").contains("\"idleAlertInterval\":45"));
		JsonObject config = json("cling_config");
		assertEquals(1, config.get("bActFlipWristEn").getAsInt());
		assertEquals(10, config.get("nScreenOffNormal").getAsInt());
		assertEquals(20, config.get("hrDayInterval").getAsInt());

		// Defaults are confirmed in a dialog and reset the screen time to 5 s, the language to 0
		// and wrist flip to off. The trailing comma in the awaited JSON keeps 5 from matching a
		// longer number such as 50.
		set.findViewById(R.id.btn_default).performClick();
		answer(set.getString(R.string.default_settings), R.id.tv_right_btn);
		assertEquals("5s", text(set, R.id.tv_set5));
		Band.until(() -> Band.control.config.screenOnTimeGeneral == 5 && Band.control.languageType == 0);
		assertFalse(Band.control.config.bUIScreenActivateWristFlip);
		waitFor(() -> saved("cling_config").contains("\"nScreenOffNormal\":5,"));
	}

	/** Opens a row's wheel, turns it to the item and confirms. */
	private static void pick(Activity set, int row, int item) {
		set.findViewById(row).performClick();
		Dialog wheel = ShadowDialog.getLatestDialog();
		((CustomWheelView) wheel.findViewById(R.id.wv_one)).setCurrentItem(item);
		wheel.findViewById(R.id.tv_confirm).performClick();
		// Gives the confirm's effects time to run before the caller reads the screen or the band.
		settle(20);
	}

	private static void phone(String state) {
		// Each state carries the same caller number and is followed by a short settle so the
		// states are handled in order.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, state)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "13800138000"));
		settle(20);
	}

	/** A text as the phone receives it: one GSM SMS-DELIVER PDU, 7-bit text. */
	private static Intent sms(String from, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0); // no service centre
		pdu.write(0x04); // SMS-DELIVER
		// The address length counts digits, not bytes: 11 for an 11-digit number.
		pdu.write(from.length());
		pdu.write(0x81);
		// Digits are packed two per byte with the halves swapped. An odd count gets an F filler,
		// so 13800138000 becomes 12 digits and its first pair 1, 3 is written as 0x31.
		String digits = from.length() % 2 == 1 ? from + "F" : from;
		for (int i = 0; i < digits.length(); i += 2) {
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		pdu.write(0); // protocol
		pdu.write(0); // 7-bit alphabet
		pdu.write(new byte[] {0x62, 0x21, 0x71, 0x41, 0x30, 0x00, 0x00}, 0, 7);
		// The user-data length is given in characters, not in packed bytes.
		pdu.write(text.length());
		// Packs 7-bit characters: acc holds the bits not yet written and bits counts them. For
		// "Ru", 'R' (0x52) leaves 7 bits. 'u' (0x75) shifted by 7 makes acc 0x3AD2 with 14 bits,
		// so 0xD2 is written and 0x3A remains with 6 bits.
		int bits = 0;
		int acc = 0;
		for (char c : text.toCharArray()) {
			acc |= c << bits;
			for (bits += 7; bits >= 8; bits -= 8, acc >>= 8) {
				pdu.write(acc & 0xff);
			}
		}
		// The leftover bits of the last character form the final byte.
		if (bits > 0) {
			pdu.write(acc);
		}
		// The PDU goes in the pdus array with the 3gpp format, the shape of an incoming text
		// broadcast.
		return new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
				.putExtra("pdus", new Object[] {pdu.toByteArray()}).putExtra("format", "3gpp");
	}

	/**
	 * Parses the JSON saved under the given key so single fields can be checked.
	 */
	private static JsonObject json(String field) {
		return JsonParser.parseString(saved(field)).getAsJsonObject();
	}

}
