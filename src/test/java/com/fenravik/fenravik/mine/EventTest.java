/*
 * Robolectric tests of the find tab's events, run against the test server. The events helper walks
 * home, find tab, events, sub-tab, and details opens a list row and waits for the details to load.
 * The tests cover the list's expired marks, the details page, and the apply form with its SMS
 * code, reading the created order back through the API. They also check the form's validation
 * toasts in order, the payment answers, a deleted order, a paid order, paging and deleting in my
 * orders, and the buttons that each order status shows. Every test uses its own phone number, so
 * the orders it creates are its own.
 */
package com.fenravik.fenravik.mine;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;

import com.fenravik.fenravik.AppTest;
import com.fenravik.fenravik.Host;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.activity.CommonWebActivity;
import com.fenravik.fenravik.activity.find.EventApplyActivity;
import com.fenravik.fenravik.activity.find.EventDetailsActivity;
import com.fenravik.fenravik.activity.find.EventOrderDetailsActivity;
import com.fenravik.fenravik.activity.find.EventSubmitOrderActivity;
import com.fenravik.fenravik.activity.find.TopicDetailsActivity;
import com.fenravik.fenravik.activity.home.HomeActivity;
import com.fenravik.fenravik.adapter.EventAdapter;
import com.fenravik.fenravik.adapter.EventOrderAdapter;
import com.fenravik.fenravik.beans.EventBean;
import com.fenravik.fenravik.fragment.find.EventOrderFragment;
import com.fenravik.fenravik.functionModule.Alipay.Alipay;
import com.fenravik.fenravik.functionModule.WXpay.WechatPay;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static com.fenravik.fenravik.mine.Mine.api;
import static com.fenravik.fenravik.mine.Mine.click;
import static com.fenravik.fenravik.mine.Mine.field;
import static com.fenravik.fenravik.mine.Mine.open;
import static com.fenravik.fenravik.mine.Mine.text;
import static com.fenravik.fenravik.mine.Mine.toast;
import static com.fenravik.fenravik.mine.Mine.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Events on the find tab: list, details, apply, pay, my orders (B-J14..B-J17). */
public class EventTest extends AppTest {

	/** The find tab's events page, with the given sub-tab (tv_all_event / tv_me_event) shown. */
	private static HomeActivity events(String phone, int tab) {
		HomeActivity home = Mine.home(phone);
		// The settle lets the tab switch finish before tv_event is looked up and clicked.
		click(home, R.id.rb_find);
		settle(50);
		click(home, R.id.tv_event);
		click(home, tab);
		return home;
	}

	private static EventDetailsActivity details(HomeActivity home, int row) {
		// The EventAdapter-backed list, waited for with two rows: the current event and the
		// expired one.
		ListView lv = Mine.list(home, EventAdapter.class, 2);
		Mine.clickRow(lv, row);
		EventDetailsActivity d = Mine.opened(home);
		// The details screen counts as loaded once the event name is shown wrapped in '#', as
		// "#Spring run#" below.
		waitFor(() -> text(d, R.id.tv_activeName).startsWith("#"));
		return d;
	}

	@Test
	public void eventsListMarksExpiredAndDetailsShowHtmlAndTopics() {
		HomeActivity home = events("13914000001", R.id.tv_all_event);
		ListView lv = Mine.list(home, EventAdapter.class, 2);
		assertEquals("Spring run", text(lv.getChildAt(0), R.id.tv_title));
		// iv_gq is the expired mark: hidden for the current event and shown for Winter yoga.
		assertEquals(View.GONE, lv.getChildAt(0).findViewById(R.id.iv_gq).getVisibility());
		assertEquals("Winter yoga", text(lv.getChildAt(1), R.id.tv_title));
		assertEquals(View.VISIBLE, lv.getChildAt(1).findViewById(R.id.iv_gq).getVisibility());

		EventDetailsActivity d = details(home, 0);
		assertEquals("#Spring run#", text(d, R.id.tv_activeName));
		assertEquals("￥30", text(d, R.id.tv_activeFee));
		// The description HTML goes through loadDataWithBaseURL, so the check reads that call's
		// data rather than a URL.
		assertTrue(shadowOf((WebView) d.findViewById(R.id.wv_activeDetail)).getLastLoadDataWithBaseURL().data
				.contains("5 km along the river"));
		GridView gv = d.findViewById(R.id.gv);
		assertTrue(screenText(d).contains("Morning run"));
		// The first topic in the grid starts TopicDetailsActivity with topicId "3001".
		gv.performItemClick(gv.getChildAt(0), 0, 0);
		Intent topic = shadowOf(d).getNextStartedActivity();
		assertEquals(TopicDetailsActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals("3001", topic.getStringExtra("topicId"));
		// The apply button passes the whole EventBean as a Serializable extra; contentId "5001"
		// identifies the event.
		EventApplyActivity apply = open(d, R.id.bt_apply);
		assertEquals("5001", ((EventBean) apply.getIntent().getSerializableExtra("eventBean")).contentId);

		EventDetailsActivity expired = details(home, 1);
		// An expired event's apply button is disabled and relabelled event_gq.
		assertFalse(expired.findViewById(R.id.bt_apply).isEnabled());
		assertEquals(expired.getString(R.string.event_gq), text(expired, R.id.bt_apply));
	}

	@Test
	public void applyFormWithSmsCodeCreatesOrder() {
		String phone = "13914000002";
		EventApplyActivity a = open(details(events(phone, R.id.tv_all_event), 0), R.id.bt_apply);
		assertEquals("￥30", text(a, R.id.tv_actvitefee));
		click(a, R.id.tv_agreement);
		Intent agreement = shadowOf(a).getNextStartedActivity();
		assertEquals(CommonWebActivity.class.getName(), agreement.getComponent().getClassName());
		// The default here is 0, so a missing TYPE would fail; the agreement page is
		// CommonWebActivity with TYPE 2.
		assertEquals(2, agreement.getIntExtra("TYPE", 0));

		type(a, R.id.et_name, "Li Lei");
		click(a, R.id.tv_sex);
		Mine.dialogClick(R.id.btn_man);
		type(a, R.id.et_age, "30");
		type(a, R.id.et_tel, phone);
		click(a, R.id.bt_send_code);
		// Waiting for an SMS ending in "(activity)" makes sure the code read next is the one this
		// form's send produced.
		waitFor(() -> String.valueOf(Host.server.lastSms(phone)).endsWith("(activity)"));
		type(a, R.id.et_verify, Host.server.lastCode(phone));
		type(a, R.id.et_contact_name, "Han Mei");
		type(a, R.id.et_contact_tel, "13900000000");
		type(a, R.id.et_id, "310101199001011234");
		click(a, R.id.tv_clothes_size);
		// Wheel index 2 gives size "L", as the next line asserts.
		Mine.wheel(R.id.wv_one, 2);
		Mine.dialogClick(R.id.tv_confirm);
		assertEquals("L", text(a, R.id.tv_clothes_size));
		((CheckBox) a.findViewById(R.id.cb_agree)).setChecked(true);
		// The agreement box is checked before submitting; without it the form stops at the agree
		// toast, as applyFormChecksInOrder shows.
		click(a, R.id.tv_apply);

		EventSubmitOrderActivity pay = Mine.opened(a);
		// Applying starts the pay screen and finishes the form.
		assertTrue(a.isFinishing());
		// The order is read back from the server by the orderId the pay screen got; btn_man is
		// stored as sex "1" and a new order has orderStatus "0", unpaid.
		JsonObject o = api("/api/activeOrderapi/detail", "orderId", pay.getIntent().getStringExtra("orderId"));
		assertEquals("Li Lei", field(o, "name"));
		assertEquals("1", field(o, "sex"));
		assertEquals("30", field(o, "age"));
		assertEquals("L", field(o, "size"));
		assertEquals("310101199001011234", field(o, "idcard"));
		assertEquals("Han Mei", field(o, "contact"));
		assertEquals("0", field(o, "orderStatus"));
		// The pay screen fills the order number asynchronously.
		waitFor(() -> text(pay, R.id.tv_orderId).equals(field(o, "orderNo")));
	}

	/** Each input check of the apply form, in the order the form checks them; fields an event does not ask for are off. */
	@Test
	public void applyFormChecksInOrder() {
		// Gson reads this lenient JSON with single quotes; every is* flag is "1", so the form asks
		// for every field.
		EventBean all = new Gson().fromJson("{contentId:'5001',activeFee:'30',activeProtocol:'',isAge:'1',isSex:'1',isEmail:'1',"
				+ "isIdcard:'1',isContact:'1',isContacttel:'1',isSize:'1'}", EventBean.class);
		EventApplyActivity a = launch(EventApplyActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), EventApplyActivity.class).putExtra("eventBean", all));
		// The send-code button checks the phone first: empty gives login_username_empty, "12345"
		// gives login_username_err. The field is then cleared so the table starts from an empty
		// form.
		click(a, R.id.bt_send_code);
		toast(a, R.string.login_username_empty);
		type(a, R.id.et_tel, "12345");
		click(a, R.id.bt_send_code);
		toast(a, R.string.login_username_err);
		type(a, R.id.et_tel, "");

		// Each step is {field to type into or null, text, toast expected on the next apply}.
		// Filling one field exposes the next check, so the table follows the form's check order.
		// For example, after name "Li Lei" the toast is input_age. The ID ending 1235 fails the ID
		// check and 1234 passes; the last step sets size "M" and leaves only the agreement.
		Object[][] steps = { { null, null, R.string.input_name }, { R.id.et_name, "Li Lei", R.string.input_age },
				{ R.id.et_age, "30", R.string.input_phone }, { R.id.et_tel, "13914000003", R.string.input_verify },
				{ R.id.et_verify, "123456", R.string.input_email }, { R.id.et_email, "li.lei", R.string.input_email_err },
				{ R.id.et_email, "li@example.com", R.string.input_contact }, { R.id.et_contact_name, "Han Mei", R.string.input_contact_tel },
				{ R.id.et_contact_tel, "13900000000", R.string.input_idcard }, { R.id.et_id, "310101199001011235", R.string.input_idcard_err },
				{ R.id.et_id, "310101199001011234", R.string.input_size }, { R.id.tv_clothes_size, "M", R.string.agree } };
		for (Object[] step : steps) {
			if (step[0] != null)
				type(a, (Integer) step[0], (String) step[1]);
			click(a, R.id.tv_apply);
			toast(a, (Integer) step[2]);
		}

		// an event that asks only for name and phone: the other fields are off (S10: the ID too)
		EventBean few = new Gson().fromJson("{contentId:'5002',activeFee:'0',activeProtocol:'',isAge:'0',isSex:'0',isEmail:'0',"
				+ "isIdcard:'0',isContact:'0',isContacttel:'0',isSize:'0'}", EventBean.class);
		EventApplyActivity b = launch(EventApplyActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), EventApplyActivity.class).putExtra("eventBean", few));
		// With every flag "0", these fields and pickers are disabled.
		for (int id : new int[] { R.id.et_age, R.id.et_email, R.id.et_contact_name, R.id.et_contact_tel, R.id.et_id, R.id.tv_sex,
				R.id.tv_clothes_size })
			assertFalse(b.findViewById(id).isEnabled());
		type(b, R.id.et_name, "Li Lei");
		type(b, R.id.et_tel, "13914000003");
		type(b, R.id.et_verify, "123456");
		click(b, R.id.tv_apply);
		// Name, phone and code are the only fields left, so the agreement is the only check that
		// remains.
		toast(b, R.string.agree);
	}

	/**
	 * Opens the pay screen directly with an orderId, skipping the apply form.
	 */
	private static EventSubmitOrderActivity payScreen(String orderId) {
		return launch(EventSubmitOrderActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), EventSubmitOrderActivity.class).putExtra("orderId", orderId));
	}

	@Test
	public void paymentAnswersUnpaidAndOrderStaysUnpaid() {
		String phone = "13914000004";
		Mine.home(phone);
		String orderId = Mine.order(phone, "5001", "Li Lei");
		EventSubmitOrderActivity pay = payScreen(orderId);
		JsonObject o = api("/api/activeOrderapi/detail", "orderId", orderId);
		waitFor(() -> text(pay, R.id.tv_orderId).equals(field(o, "orderNo")));
		assertEquals("￥30", text(pay, R.id.tv_actvitefee));
		assertEquals("Li Lei", text(pay, R.id.tv_name));
		assertEquals("310101199001011234", text(pay, R.id.tv_idcard));

		// Alipay is checked by default, and the test payment answers "unpaid".
		click(pay, R.id.bt_submit_order);// Alipay, the default
		toast("unpaid");
		CheckBox zfb = pay.findViewById(R.id.cb_zfb);
		CheckBox wx = pay.findViewById(R.id.cb_wx);
		// Checking WeChat unchecks Alipay, so the two boxes act as a single choice.
		wx.performClick();
		assertFalse(zfb.isChecked());
		click(pay, R.id.bt_submit_order);
		// S9: the prepay is asked for this order (by its id): the server keeps the prepay on it
		waitFor(() -> field(api("/api/activeOrderapi/detail", "orderId", orderId), "prepayid") != null);
		toast("unpaid");
		assertNull(shadowOf(pay).getNextStartedActivity());
		// After an unpaid answer, no screen is started and the order stays at status "0".
		assertEquals("0", field(api("/api/activeOrderapi/detail", "orderId", orderId), "orderStatus"));
	}

	/** Paying an order the server no longer has (its details answered -1) does nothing. */
	@Test
	public void payingAnOrderThatIsGoneDoesNothing() {
		String phone = "13914000008";
		Mine.home(phone);
		String orderId = Mine.order(phone, "5001", "Li Lei");
		// The order is deleted before the screen opens, so its details come back as -1 and the
		// screen shows "No data".
		api("/api/activeOrderapi/del", "orderId", orderId);
		EventSubmitOrderActivity pay = payScreen(orderId);
		toast("No data");
		click(pay, R.id.bt_submit_order);
		settle(100);
		assertNull(shadowOf(pay).getNextStartedActivity());
	}

	@Test
	public void paidOrderShowsSuccessAndReturnsHome() {
		String phone = "13914000005";
		Mine.home(phone);
		EventSubmitOrderActivity pay = payScreen(Mine.order(phone, "5001", "Li Lei"));
		waitFor(() -> !text(pay, R.id.tv_orderId).isEmpty());
		((CheckBox) pay.findViewById(R.id.cb_wx)).performClick();
		// Makes the WeChat payment report success for this click only; the finally resets it so
		// later tests see unpaid answers again.
		setPaid(WechatPay.class, true);
		try {
			click(pay, R.id.bt_submit_order);
			waitFor(() -> pay.getString(R.string.dig_success).equals(Mine.dialogText(R.id.tv_hint_text)));
		} finally {
			setPaid(WechatPay.class, false);
		}
		// On success the screen broadcasts com.order.refresh so that order lists can reload.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.order.refresh".equals(i.getAction())));
		Mine.dialogClick(R.id.tv_right_btn);
		// Confirming the success dialog goes back to HomeActivity and finishes the pay screen.
		Intent home = shadowOf(pay).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(pay.isFinishing());
	}

	@Test
	public void myOrdersPagedOpenedAndUnpaidDeleted() {
		String phone = "13914000006";
		HomeActivity home = events(phone, R.id.tv_all_event);
		// Eleven orders is one more than the first page of ten, so the eleventh appears only after
		// the footer load.
		String[] ids = new String[11];
		for (int i = 0; i < ids.length; i++)
			ids[i] = Mine.order(phone, "5001", "Runner " + i);
		click(home, R.id.tv_me_event);
		ListView lv = Mine.list(home, EventOrderAdapter.class, 10);
		assertEquals(10, lv.getAdapter().getCount());
		EventOrderFragment f = Mine.fragment(home, EventOrderFragment.class);
		// Calls the pull-up handler directly, as a footer pull would, to fetch the second page.
		f.onFooterLoad(f.getView().findViewById(R.id.pull_refresh_view));// pulled up: the next page
		waitFor(() -> lv.getAdapter().getCount() == 11);

		// Row 0 is the newest order, "Runner 10" (ids[10]). Because it is unpaid, it shows go_pay
		// and the delete button.
		View row = lv.getChildAt(0);
		assertEquals(home.getString(R.string.go_pay), text(row, R.id.bt_pay));
		assertEquals(View.VISIBLE, row.findViewById(R.id.bt_delete).getVisibility());
		Mine.clickRow(lv, 0);
		EventOrderDetailsActivity d = Mine.opened(home);
		waitFor(() -> text(d, R.id.tv_name).equals("Runner 10"));
		assertTrue(d.findViewById(R.id.bt_pay).isEnabled());
		EventSubmitOrderActivity pay = open(d, R.id.bt_pay);
		assertEquals(ids[10], pay.getIntent().getStringExtra("orderId"));

		// The row view was taken before the detail screen opened. Confirming the dg_hint_order
		// dialog deletes the order, the list drops back to 10, and the server's detail for ids[10]
		// now answers -1.
		row.findViewById(R.id.bt_delete).performClick();
		assertEquals(home.getString(R.string.dg_hint_order), Mine.dialogText(R.id.tv_hint_text));
		Mine.dialogClick(R.id.tv_right_btn);
		toast(home, R.string.delete_order_success);
		assertEquals(10, lv.getAdapter().getCount());
		assertEquals(-1, Mine.status(api("/api/activeOrderapi/detail", "orderId", ids[10])));
	}

	/** The order list's button and the details' pay button follow the order's status (0 unpaid .. 3 closed). */
	@Test
	public void orderButtonsFollowStatus() {
		String phone = "13914000007";
		HomeActivity home = events(phone, R.id.tv_all_event);
		// Orders are created with status 0 to 3 and the list shows the newest first. Row 0
		// therefore holds status 3 (order_close) and row 3 holds status 0 (go_pay), the only row
		// with delete shown.
		int[] labels = { R.string.order_close, R.string.order_finsh, R.string.order_convert, R.string.go_pay };
		for (int s = 0; s < 4; s++)
			Mine.setOrderStatus(Mine.order(phone, "5001", "Status " + s), String.valueOf(s));
		click(home, R.id.tv_me_event);
		ListView lv = Mine.list(home, EventOrderAdapter.class, 4);
		for (int i = 0; i < 4; i++) {
			View row = Mine.row(lv, i);
			assertEquals(home.getString(labels[i]), text(row, R.id.bt_pay));
			assertEquals(i == 3 ? View.VISIBLE : View.GONE, row.findViewById(R.id.bt_delete).getVisibility());
		}
		// Row 2 holds status 1, so its details show order_convert on a disabled pay button.
		Mine.clickRow(lv, 2);
		EventOrderDetailsActivity d = Mine.opened(home);
		waitFor(() -> text(d, R.id.bt_pay).equals(home.getString(R.string.order_convert)));
		assertFalse(d.findViewById(R.id.bt_pay).isEnabled());
	}
}
