/*
 * Runs the quick-data hub's club screens against member data held by the server, reached through
 * the Club helpers. It covers binding a card by SMS code, card details and two paged record lists,
 * and training contracts and their classes. It also covers check-ins by month, by year and by a
 * picked range, InBody results and history, and the points balance, history and links. Each test
 * signs up its own phone number. Replies arrive asynchronously, so steps wait with waitFor or
 * Club.done. Most list checks also settle first, so rows are drawn before screenText reads them.
 */
package com.fenravik.fenravik.club;

import android.app.Activity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.fenravik.fenravik.AppTest;
import com.fenravik.fenravik.Host;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.activity.CommonWebActivity;
import com.fenravik.fenravik.activity.StoreWebActivity;
import com.fenravik.fenravik.activity.fastdata.ClassOrPhysicalRecordActivity;
import com.fenravik.fenravik.activity.fastdata.IBHistoryActivity;
import com.fenravik.fenravik.activity.fastdata.MyVipActivity;
import com.fenravik.fenravik.activity.fastdata.VipBindActivity;
import com.fenravik.fenravik.beans.Body;
import com.fenravik.fenravik.functionModule.wheel.CustomWheelView;
import com.fenravik.fenravik.widget.dialog.WheelDateDialog;

import org.junit.Test;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The quick-data hub and its club screens (A-J8 .. A-J14), for members whose club data the server stand-in holds. */
public class ClubDataTest extends AppTest {

	/**
	 * Assumes the view is a TextView; any other view type fails with a ClassCastException.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** Picks the given item on each wheel of the latest dialog, then confirms. */
	private static void pick(int... items) {
		// Wheels are taken in this order, so pick(0) sets only the first wheel. More than three
		// items would run past this array.
		int[] wheels = { R.id.wv_one, R.id.wv_two, R.id.wv_three };
		for (int i = 0; i < items.length; i++)
			((CustomWheelView) Club.dialog().findViewById(wheels[i])).setCurrentItem(items[i]);
		// Confirming applies the chosen wheel items to the screen that opened the dialog.
		Club.dialog().findViewById(R.id.tv_confirm).performClick();
	}

	@Test
	public void memberWithoutCardBindsItByCodeAndThenSeesIt() { // A-J8, A-J9
		String phone = "13925820001";
		// The member has club data but bound is false, so the hub's card row opens the bind
		// screen.
		Activity hub = Club.hub(phone, false);
		Activity bind = Club.open(hub, R.id.rl_fast_vip);
		assertEquals(VipBindActivity.class, bind.getClass());
		type(bind, R.id.et_tel, phone);
		bind.findViewById(R.id.bt_send_code).performClick();
		// The test waits for the SMS that the send-code tap requests for the bind action, then
		// types the code from it.
		waitFor(() -> Host.server.lastSms(phone).endsWith("(bind)"));
		type(bind, R.id.et_verify, Host.server.lastCode(phone));
		bind.findViewById(R.id.bt_bind).performClick();
		// Binding answers asynchronously, so the test waits for the started activity before next()
		// takes it.
		waitFor(() -> shadowOf(bind).peekNextStartedActivity() != null);
		Activity vip = next(bind);
		assertEquals(MyVipActivity.class, vip.getClass());
		waitFor(() -> text(vip, R.id.tv_name).equals("Wang Fang"));
		// The card code is "GE" plus the phone, as in the member data's cardcode.
		assertEquals("GE" + phone, text(vip, R.id.tv_vip_code));
		// with the card bound, the hub opens the card screen directly
		assertEquals(MyVipActivity.class, Club.open(hub, R.id.rl_fast_vip).getClass());
	}

	@Test
	public void bindChecksPhoneAndCode() { // A-J9 checks
		String phone = "13925820002";
		Activity bind = Club.open(Club.hub(phone, false), R.id.rl_fast_vip);
		bind.findViewById(R.id.bt_send_code).performClick();
		// The checks run in order. Send-code with an empty phone comes first.
		assertEquals(bind.getString(R.string.login_username_empty), lastToast());
		type(bind, R.id.et_tel, "1392582");
		bind.findViewById(R.id.bt_bind).performClick();
		// A seven-digit phone is rejected before any request.
		assertEquals(bind.getString(R.string.login_username_err), lastToast());
		type(bind, R.id.et_tel, phone);
		bind.findViewById(R.id.bt_bind).performClick();
		// A valid phone with an empty code asks for the code.
		assertEquals(bind.getString(R.string.register_ver_hint), lastToast());
		type(bind, R.id.et_verify, "000000");
		bind.findViewById(R.id.bt_bind).performClick();
		// A wrong code reaches the server, whose answer is shown as a toast. No screen opens.
		waitFor(() -> "Wrong code".equals(lastToast()));
		assertNull(shadowOf(bind).peekNextStartedActivity());
	}

	@Test
	public void cardDetailsAndBothRecordListsPaged() { // A-J10
		String phone = "13925820003";
		// With bound true, the hub opens the card screen directly.
		Activity vip = Club.open(Club.hub(phone, true), R.id.rl_fast_vip);
		assertEquals(MyVipActivity.class, vip.getClass());
		// The data has 11 contract records, so the first page holds 10.
		waitFor(() -> text(vip, R.id.tv_name).equals("Wang Fang") && Club.rows(vip, R.id.lv_x) == 10);
		// FITMEMBERGENDER '0' is shown as the women string.
		assertEquals(vip.getString(R.string.women), text(vip, R.id.tv_sex));
		assertEquals(phone, text(vip, R.id.tv_tel));
		assertEquals("Harbour club", text(vip, R.id.tv_work));
		assertEquals("2031-06-30", text(vip, R.id.tv_endtime));
		assertEquals("GE" + phone, text(vip, R.id.tv_vip_code));
		// The first pull adds the 11th record. The second pull finds none and shows the
		// load-finish toast.
		Club.pullUp(vip);
		waitFor(() -> Club.rows(vip, R.id.lv_x) == 11);
		Club.pullUp(vip);
		assertEquals(vip.getString(R.string.str_load_finish), lastToast());
		// The membership list has a single record.
		vip.findViewById(R.id.tv_two).performClick();
		waitFor(() -> Club.rows(vip, R.id.lv_x) == 1);
		settle(100);
		assertTrue(screenText(vip).contains(vip.getString(R.string.new_date)));
	}

	@Test
	public void contractsShowSessionsAndARowOpensItsClasses() { // A-J11
		Activity contracts = Club.open(Club.hub("13925820004", true), R.id.rl_fast_contract);
		// The member data holds two training contracts.
		waitFor(() -> Club.rows(contracts, R.id.lv) == 2);
		settle(100);
		// For Personal training, QUANTITY 20 and RESTQUANTITY 12 give 20 − 12 = 8 used, shown
		// beside 12 left.
		assertTrue(screenText(contracts).contains("Personal training/20" + contracts.getString(R.string.knob)
				+ contracts.getString(R.string.rel_up) + "8，" + contracts.getString(R.string.surplus) + "12）"));
		shadowOf((ListView) contracts.findViewById(R.id.lv)).performItemClick(0);
		Activity classes = next(contracts);
		assertEquals(ClassOrPhysicalRecordActivity.class, classes.getClass());
		assertEquals(classes.getString(R.string.class_record), text(classes, R.id.base_tv_center));
		// The classes list shows two rows, including this month's class.
		waitFor(() -> Club.rows(classes, R.id.lv) == 2);
		settle(100);
		assertTrue(screenText(classes).contains("Class This month"));
	}

	@Test
	public void checkInsByMonthYearAndChosenRange() { // A-J12
		Activity hub = Club.hub("13925820005", true);
		Activity rec = Club.open(hub, R.id.rl_fast_training_records);
		assertEquals(rec.getString(R.string.physical_record), text(rec, R.id.base_tv_center));
		// The hub row's text includes this screen's title.
		assertTrue(screenText(hub).contains(text(rec, R.id.base_tv_center))); // the row names the same records
		// Across these checks the row count is one more than the number of check-ins in range.
		// This month gives 2, the range from 2010 gives 4, and the empty period gives 1.
		waitFor(() -> Club.rows(rec, R.id.lv) == 2);
		settle(100);
		assertTrue(screenText(rec).contains("Club This month"));
		// Last month's check-in falls at 10:00 on its first day, so this view finds it.
		rec.findViewById(R.id.tv_last_month).performClick();
		Club.done();
		settle(100);
		assertEquals(2, Club.rows(rec, R.id.lv));
		assertTrue(screenText(rec).contains("Club Last month"));
		// The year view holds this month's check-in but not the one on January 1st of last year.
		rec.findViewById(R.id.tv_current_year).performClick();
		Club.done();
		settle(100);
		assertTrue(screenText(rec).contains("Club This month"));
		assertFalse(screenText(rec).contains("Club Last year"));
		rec.findViewById(R.id.tv_start_time).performClick();
		// pick(0) sets only the first wheel, and the test reads the result as 2010-01-01. The
		// range then covers all three check-ins, giving 4 rows.
		pick(0); // 2010-01-01
		assertEquals("2010-01-01", text(rec, R.id.tv_start_time));
		rec.findViewById(R.id.btn_summit).performClick();
		Club.done();
		assertEquals(4, Club.rows(rec, R.id.lv));
	}

	@Test
	public void recordPeriodRules() { // A-J12: this month's range (S6), start after end, a period without records
		Activity rec = Club.open(Club.hub("13925820006", true), R.id.rl_fast_training_records);
		waitFor(() -> Club.rows(rec, R.id.lv) == 2);
		Calendar now = Calendar.getInstance();
		int y = now.get(Calendar.YEAR);
		int m = now.get(Calendar.MONTH) + 1;
		// The default range is this month. Calendar.MONTH counts from 0, hence the +1, and the
		// month is not zero-padded; March gives y-3-01. The end day comes from
		// WheelDateDialog.tianshu.
		assertEquals(y + "-" + m + "-01", text(rec, R.id.tv_start_time));
		assertEquals(y + "-" + m + "-" + WheelDateDialog.tianshu(y, m), text(rec, R.id.tv_end_time));
		rec.findViewById(R.id.btn_summit).performClick();
		Club.done();
		assertEquals(2, Club.rows(rec, R.id.lv));
		rec.findViewById(R.id.tv_end_time).performClick();
		// The end is set to 2010-01-01, earlier than the start on this month's first day. The
		// summit tap then gives the error toast.
		pick(0); // 2010-01-01, before the start
		rec.findViewById(R.id.btn_summit).performClick();
		assertEquals("日期时段选择有误", lastToast());
		// a period without records empties the list and shows the no-data line
		rec.findViewById(R.id.tv_start_time).performClick();
		// Both ends are now 2010-01-01, a one-day range with no check-ins.
		pick(0); // 2010-01-01 .. 2010-01-01
		rec.findViewById(R.id.btn_summit).performClick();
		Club.done();
		assertEquals("No data", lastToast()); // the server's answer for the empty period
		// The empty list keeps one row and shows the no-data view.
		assertEquals(1, Club.rows(rec, R.id.lv));
		assertTrue(rec.findViewById(R.id.tv_no_data).isShown());
	}

	@Test
	public void inBodyLatestResultAnotherExamAndHistory() { // A-J13
		Activity hub = Club.hub("13925820007", true);
		Activity inbody = Club.open(hub, R.id.rl_fast_physical_tests);
		// The screen opens on the later exam: score 79, taken at 09:10 on 2025-03-05.
		waitFor(() -> text(inbody, R.id.tv_in_body_num).equals("79"));
		assertEquals("2025-03-05 09:10", text(inbody, R.id.tv_date));
		LinearLayout rows = (LinearLayout) inbody.findViewById(R.id.ll_content_ll);
		// The content layout holds ten rows. The five measure names checked below appear on
		// screen, along with the later exam's weight, 70.9.
		assertEquals(10, rows.getChildCount());
		String screen = screenText(inbody);
		for (int name : new int[] { R.string.weight, R.string.skeletal_muscle, R.string.body_fat, R.string.body_fat_percent, R.string.BMI })
			assertTrue(screen.contains(inbody.getString(name)));
		assertTrue(screen.contains("70.9"));
		inbody.findViewById(R.id.tv_date).performClick();
		// Item 1 on the date wheel is the earlier exam, so the score becomes 76 and the weight
		// 72.5.
		pick(1);
		assertEquals("2025-01-05 09:30", text(inbody, R.id.tv_date));
		assertEquals("76", text(inbody, R.id.tv_in_body_num));
		assertTrue(screenText(inbody).contains("72.5"));
		Activity history = Club.open(inbody, R.id.btn_history_record);
		assertEquals(IBHistoryActivity.class, history.getClass());
		@SuppressWarnings("unchecked")
		List<List<Body>> data = (List<List<Body>>) history.getIntent().getSerializableExtra("data");
		assertEquals(6, ((LinearLayout) history.findViewById(R.id.ll_day)).getChildCount());
		assertEquals("76", data.get(0).get(0).getRealValue());
		assertEquals("2025-01-05", data.get(1).get(0).getDate());
		assertEquals("2025-03-05", data.get(1).get(1).getDate());
		assertEquals("70.9", data.get(1).get(1).getRealValue());
		// The right header button opens the InBody help page in the common web screen.
		inbody.findViewById(R.id.base_ib_right).performClick();
		Activity help = next(inbody);
		assertEquals(CommonWebActivity.class, help.getClass());
		assertTrue(shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("/fenravik/inbodyHelp.html"));
	}

	@Test
	public void inBodyWithoutExamsSaysNoData() { // A-J13 check
		// This member has no club data. Club.done waits for the empty InBody reply before the
		// history tap.
		Activity inbody = Club.open(Club.popup(Club.home("13925820008", false, false), R.id.tv_data), R.id.rl_fast_physical_tests);
		Club.done();
		inbody.findViewById(R.id.btn_history_record).performClick();
		// With no exams, the history tap only toasts net_no_data and starts nothing.
		assertEquals(inbody.getString(R.string.net_no_data), lastToast());
		assertNull(shadowOf(inbody).peekNextStartedActivity());
	}

	@Test
	public void pointsBalanceHistoryAndLinks() { // A-J14
		Activity points = Club.open(Club.hub("13925820009", true), R.id.rl_fast_integral);
		// The balance of 350 is the member data's points field.
		waitFor(() -> text(points, R.id.tv_integral).equals("350"));
		Activity details = Club.open(points, R.id.bt_details);
		// There are twelve points entries, ten on the first page. The entry with COUNT 1 and TYPE
		// 0 appears as "+1".
		waitFor(() -> Club.rows(details, R.id.lv) == 10);
		settle(100);
		assertTrue(screenText(details).contains("+1"));
		Club.pullUp(details);
		waitFor(() -> Club.rows(details, R.id.lv) == 12);
		// The right header text opens the points help page.
		points.findViewById(R.id.base_tv_right).performClick();
		Activity help = next(points);
		assertEquals(CommonWebActivity.class, help.getClass());
		assertTrue(shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("/fenravik/integralHelp.html"));
		Activity mall = Club.open(points, R.id.bt_exchange);
		assertEquals(StoreWebActivity.class, mall.getClass());
		WebView web = (WebView) mall.findViewById(R.id.webView);
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		// The exchange button opens the portal with type=3.
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("&type=3"));
	}
}
