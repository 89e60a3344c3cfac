/*
 * Opens the web portal from HomeActivity's popup and calls its JavaScript bridge directly, as the
 * page would. Each popup item's portal URL carries the login, the fid and a type. Bridge calls
 * show a toast, set the title and reload. A pay request is checked for age and empty fields before
 * the pay-way dialog opens. Payment tests switch the billing result with setPaid and reset it in
 * finally. One test serves a local HttpServer as the unified-order endpoint, to check how a reply
 * without a prepay order is reported.
 */
package com.fenravik.fenravik.club;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenravik.fenravik.AppTest;
import com.fenravik.fenravik.Host;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.activity.StoreWebActivity;
import com.fenravik.fenravik.app.BMApplication;
import com.fenravik.fenravik.beans.UserInfo;
import com.fenravik.fenravik.functionModule.Alipay.Alipay;
import com.fenravik.fenravik.util.MD5ChangeUtile;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web portal HomeActivity opens (A-J15) and paying a store order through the pay-way dialog (B-J27). */
public class StoreWebTest extends AppTest {

	/** An order number as the portal makes them: its first 12 digits are when it was made. */
	private static String order(long minutesAgo) {
		// yyyyMMddHHmm gives 12 digits, and "0042" is appended. order(40) is stamped 40 minutes
		// back, which the portal rejects as overdue; order(0) is stamped now.
		return new SimpleDateFormat("yyyyMMddHHmm").format(new Date(System.currentTimeMillis() - minutesAgo * 60000)) + "0042";
	}

	private static WebView web(Activity store) {
		return (WebView) store.findViewById(R.id.webView);
	}

	private static String loaded(Activity store) {
		return shadowOf(web(store)).getLastLoadedUrl();
	}

	/** The portal of a new account opened from the home popup, loaded; its JavaScript bridge. */
	private static StoreWebActivity.JavascriptInterface bridge(Activity store) {
		AppTest.waitFor(() -> loaded(store) != null);
		// The test waits for the first load, then takes the interface registered under the name
		// "listener".
		return (StoreWebActivity.JavascriptInterface) shadowOf(web(store)).getJavascriptInterface("listener");
	}

	@Test
	public void portalOfEachTypeLoadsForTheUserAfterFidRegistration() { // A-J15
		String phone = "13925820021";
		Activity home = Club.home(phone, false, false);
		UserInfo user = BMApplication.getUserData().mUserInfo;
		// A new account starts without a fid. After the first portal load it is "F" plus the user
		// id.
		assertTrue(user.getFid() == null || user.getFid().isEmpty());
		int[] items = { R.id.tv_store, R.id.tv_course, R.id.tv_door };
		int[] titles = { R.string.ge_store, R.string.about_class, R.string.pw_door };
		String[] types = { "0", "1", "4" };
		for (int i = 0; i < 3; i++) {
			Activity store = Club.popup(home, items[i]);
			waitFor(() -> loaded(store) != null);
			assertEquals("F" + user.getUserid(), user.getFid());
			// The password is the MD5 of Club.PWD. The store, course and door items carry types 0,
			// 1 and 4.
			assertEquals(user.getH5_appportalStore() + "?username=" + phone + "&password=" + MD5ChangeUtile.Md5_32(Club.PWD)
					+ "&fid=" + user.getFid() + "&type=" + types[i], loaded(store));
			assertEquals(store.getString(titles[i]), ((TextView) store.findViewById(R.id.base_tv_center)).getText().toString());
			// Fetching the loaded URL returns a page that shows the phone.
			assertTrue(Club.get(loaded(store)).contains("<p>" + phone + "</p>"));
		}
	}

	@Test
	public void bridgeCallsDoWhatTheySay() { // A-J15: the page's JavaScript calls
		Activity store = Club.popup(Club.home("13925820022", false, false), R.id.tv_store);
		StoreWebActivity.JavascriptInterface page = bridge(store);
		page.showSource("Order 42");
		assertEquals("Order 42", lastToast());
		page.showTitle("Cart");
		assertEquals("Cart", ((TextView) store.findViewById(R.id.base_tv_center)).getText().toString());
		// The reload count is taken first, so the assertion checks that refresh adds exactly one.
		int reloads = shadowOf(web(store)).getReloadInvocations();
		page.refresh();
		assertEquals(reloads + 1, shadowOf(web(store)).getReloadInvocations());
		// the pay button with the address left empty: confirm, then the pay-way dialog
		page.showWindow(order(0), "9900", "", "", "");
		assertTrue(Club.dialogText().contains(store.getString(R.string.dg_content2)));
		Club.dialog().findViewById(R.id.tv_right_btn).performClick();
		assertTrue(Club.dialog().findViewById(R.id.btn_alipay).isShown());
		// the pay button with the address filled in, and a renewal: straight to the pay-way dialog
		Club.dialog().findViewById(R.id.btn_cancel).performClick();
		// With the address filled in, clickButton goes straight to the pay-way dialog.
		// clickButton2 does the same even with empty name and address.
		page.clickButton(order(0), "9900", "Li", "13925820022", "1 Harbour Rd");
		assertTrue(Club.dialog().findViewById(R.id.btn_wechat).isShown());
		Club.dialog().findViewById(R.id.btn_cancel).performClick();
		page.clickButton2(order(0), "99", "", "00000000000", "");
		assertTrue(Club.dialog().findViewById(R.id.btn_wechat).isShown());
	}

	@Test
	public void payRequestChecksTheOrder() { // A-J15: too old, empty fields
		Activity store = Club.popup(Club.home("13925820023", false, false), R.id.tv_course);
		StoreWebActivity.JavascriptInterface page = bridge(store);
		String overdue = store.getString(R.string.order_overdue);
		// A 40-minute-old order number gives order_overdue from all three pay entries.
		page.clickButton(order(40), "9900", "Li", "13925820023", "1 Harbour Rd");
		assertTrue(Club.dialogText().contains(overdue));
		page.clickButton2(order(40), "99", "", "00000000000", "");
		assertTrue(Club.dialogText().contains(overdue));
		page.showWindow(order(40), "9900", "", "", "");
		assertTrue(Club.dialogText().contains(overdue));
		// An empty order number or an empty amount gives order_error.
		page.showWindow("", "9900", "", "", "");
		assertTrue(Club.dialogText().contains(store.getString(R.string.order_error)));
		page.showWindow(order(0), "", "", "", "");
		assertTrue(Club.dialogText().contains(store.getString(R.string.order_error)));
	}

	@Test
	public void alipayAndWechatPayAnswerUnpaid() { // A-J15, B-J27
		String phone = "13925820024";
		Activity store = Club.popup(Club.home(phone, false, false), R.id.tv_store);
		StoreWebActivity.JavascriptInterface page = bridge(store);
		String storeUrl = loaded(store);
		String no = order(0);
		page.clickButton(no, "9900", "Li", phone, "1 Harbour Rd");
		Club.dialog().findViewById(R.id.btn_alipay).performClick();
		// Both pay ways answer unpaid by default. The toast is reset so the second wait sees a new
		// toast, not the first one.
		waitFor(() -> "unpaid".equals(lastToast()));
		ShadowToast.reset();
		page.clickButton(no, "9900", "Li", phone, "1 Harbour Rd");
		Club.dialog().findViewById(R.id.btn_wechat).performClick();
		waitFor(() -> "unpaid".equals(lastToast()));
		// The prepay request recorded for this order has type APP and the name sent with the
		// order.
		String prepay = Host.server.prepay(no);
		assertTrue(prepay.contains("\"type\":\"APP\"") && prepay.contains("\"addressname\":\"Li\""));
		// An unpaid answer leaves the portal on its original URL.
		assertEquals(storeUrl, loaded(store));
		// once the billing service answers paid, the order list opens
		setPaid(Alipay.class, true);
		try {
			page.clickButton(no, "9900", "Li", phone, "1 Harbour Rd");
			Club.dialog().findViewById(R.id.btn_alipay).performClick();
			waitFor(() -> BMApplication.getUserData().mUserInfo.getH5_orderList().equals(loaded(store)));
		} finally {
			setPaid(Alipay.class, false);
		}
	}

	@Test
	public void wechatPrepayReplyWithoutAnOrderIsReportedAsFailed() throws IOException { // A-J15, slip S4
		Activity store = Club.popup(Club.home("13925820025", false, false), R.id.tv_store);
		StoreWebActivity.JavascriptInterface page = bridge(store);
		// a payment server that answers "success" without a prepay order
		HttpServer pay = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		pay.createContext("/", ex -> {
			byte[] out = "{\"result\":\"success\",\"data\":\"SYSTEMERROR\"}".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		pay.start();
		try {
			// Only this user's unified-order URL is pointed at the local server.
			BMApplication.getUserData().mUserInfo.setH5_unifiedOrder("http://127.0.0.1:" + pay.getAddress().getPort() + "/unifiedOrder");
			page.clickButton(order(0), "9900", "Li", "13925820025", "1 Harbour Rd");
			Dialog payWay = Club.dialog();
			payWay.findViewById(R.id.btn_wechat).performClick();
			// The failure is shown as a toast ending in the given text, and the portal stays open.
			waitFor(() -> lastToast() != null && lastToast().endsWith("数据异常"));
			assertFalse(store.isFinishing());
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			pay.stop(0);
		}
	}
}
