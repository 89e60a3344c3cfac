/*
 * Tests the screens reached from the home screen's mine tab: posts, profile, password, phone
 * number, feedback, guardians and notifications. Each test starts from a new account on the mine
 * tab, drives the screens through the Mine helpers, and then checks the outcome in two places:
 * what the screens show, and what the test server holds. The server is read through direct API
 * calls, fresh logins or its kept record lists. The "checks in order" tests each use a table of
 * steps. Every step fills one more field and clicks save, and expects the next check's toast, so
 * the order of the checks is itself under test.
 */
package com.fenravik.fenravik.mine;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.fenravik.fenravik.AppTest;
import com.fenravik.fenravik.Host;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.activity.CommonWebActivity;
import com.fenravik.fenravik.activity.LoginActivity;
import com.fenravik.fenravik.activity.WristbandChooseActivity;
import com.fenravik.fenravik.activity.find.DynamicDetailsActivity;
import com.fenravik.fenravik.activity.find.EventOrderDetailsActivity;
import com.fenravik.fenravik.activity.home.HomeActivity;
import com.fenravik.fenravik.activity.mine.ChangePasswordActivity;
import com.fenravik.fenravik.activity.mine.ChangePhoneActivity;
import com.fenravik.fenravik.activity.mine.FeedBackActivity;
import com.fenravik.fenravik.activity.mine.GuardianAddActivity;
import com.fenravik.fenravik.activity.mine.GuardianListActivity;
import com.fenravik.fenravik.activity.mine.MineDynamicActivity;
import com.fenravik.fenravik.activity.mine.MineInfoActivity;
import com.fenravik.fenravik.activity.mine.NotificationActivity;
import com.fenravik.fenravik.adapter.GuardianAdapter;
import com.fenravik.fenravik.adapter.MineDynamicAdapter;
import com.fenravik.fenravik.adapter.NotificationAdapter;
import com.fenravik.fenravik.app.BMApplication;
import com.fenravik.fenravik.beans.UserInfo;
import com.fenravik.fenravik.util.MD5ChangeUtile;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import static com.fenravik.fenravik.mine.Mine.api;
import static com.fenravik.fenravik.mine.Mine.click;
import static com.fenravik.fenravik.mine.Mine.field;
import static com.fenravik.fenravik.mine.Mine.open;
import static com.fenravik.fenravik.mine.Mine.status;
import static com.fenravik.fenravik.mine.Mine.text;
import static com.fenravik.fenravik.mine.Mine.toast;
import static com.fenravik.fenravik.mine.Mine.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user's own screens, from the mine tab (B-J18..B-J22, B-J25, B-J26). */
public class MineTest extends AppTest {

	@Test
	public void myPostsRefreshWhenOneIsDeleted() {
		// The two posts are made through the API rather than the app, so the list must load them
		// from the server.
		HomeActivity home = Mine.mineTab("13914000101");
		api("/api/dynamicContentapi/add", "dynamicContent", "First run");
		api("/api/dynamicContentapi/add", "dynamicContent", "Second run");
		// The list is waited on until both rows are laid out, so that row 0 can be clicked.
		MineDynamicActivity mine = open(home, R.id.ll_dynamic);
		ListView lv = Mine.list(mine, MineDynamicAdapter.class, 2);
		Mine.clickRow(lv, 0);
		// The controller is kept, not just the activity, so the test can later drive the details
		// screen through destruction.
		ActivityController<DynamicDetailsActivity> details = Mine.controller(mine);
		View delete = details.get().findViewById(R.id.base_tv_right);
		// The delete action is clicked only once it is shown, which it is not when the screen
		// first opens.
		waitFor(() -> delete.getVisibility() == View.VISIBLE);
		delete.performClick();
		// Under Robolectric, finishing sets a flag but runs no lifecycle callbacks, so the
		// controller below must drive the close by hand.
		waitFor(details.get()::isFinishing);
		details.pause().stop().destroy();// closing sends com.dynamic.refresh (S2: now received)
		waitFor(() -> lv.getAdapter().getCount() == 1);
		// The server confirms the deletion too, and not just the refreshed list.
		assertEquals(1, api("/api/dynamicContentapi/pageByUserId", "rules", "1").getAsJsonArray("data").size());
	}

	/** My posts' reply that comes after the user left the screen is dropped, without a crash. */
	@Test
	public void myPostsReplyAfterLeavingIsDropped() {
		// Nothing here is asserted: the test passes if no exception reaches it while the late
		// reply is handled.
		HomeActivity home = Mine.mineTab("13914000113");
		// The whole sequence of opening, going back and destroying runs inside the lock, so it
		// finishes before the lock is released.
		synchronized (Host.server) {// the server answers once the screen is gone
			home.findViewById(R.id.ll_dynamic).performClick();
			ActivityController<MineDynamicActivity> mine = Mine.controller(home);
			mine.get().onBackPressed();
			mine.pause().stop().destroy();
		}
		// The test waits until no thread named "HttpUtils" is left, so the request has ended; the
		// settle after it leaves time for the reply to be delivered to the destroyed screen.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> "HttpUtils".equals(t.getName())));
		settle(50);
	}

	@Test
	public void profileEditedSavedKeptAndShownOnMineTab() {
		String phone = "13914000102";
		HomeActivity home = Mine.mineTab(phone);
		// Every field is edited before save is clicked once, so a single request must carry them
		// all.
		MineInfoActivity info = open(home, R.id.ll_info);
		click(info, R.id.rl_head_icon);
		Mine.pickPicture(info, Mine.picture("me"));
		type(info, R.id.et_name, "Runner Li");
		click(info, R.id.rl_sex);
		Mine.dialogClick(R.id.btn_woman);
		click(info, R.id.rl_city);
		// The wheel indexes are chosen so that the screen shows the asserted values: index 6 is
		// expected to read Hangzhou, and 45 and 35 to read 175cm and 65kg.
		Mine.wheel(R.id.wv_one, 6);
		Mine.dialogClick(R.id.tv_confirm);
		click(info, R.id.rl_age);
		Mine.wheel(R.id.wv_one, 30);
		Mine.dialogClick(R.id.tv_confirm);
		click(info, R.id.rl_height);
		Mine.wheel(R.id.wv_one, 45);
		Mine.dialogClick(R.id.tv_confirm);
		click(info, R.id.rl_weight);
		Mine.wheel(R.id.wv_one, 35);
		Mine.dialogClick(R.id.tv_confirm);
		assertEquals("Hangzhou", text(info, R.id.tv_city));
		// Only the year is fixed by wheel index 30, so the birth date is compared in full against
		// the server below.
		assertTrue(text(info, R.id.tv_age).startsWith("1990-"));
		click(info, R.id.base_tv_right);
		waitFor(info::isFinishing);

		// A fresh server login returns the stored profile, so each field below is what was
		// actually saved.
		JsonObject me = Mine.serverLogin(phone, Mine.PWD);
		assertEquals("Runner Li", field(me, "nickname"));
		assertEquals("2", field(me, "gender"));
		assertEquals("Hangzhou", field(me, "city"));
		assertEquals(text(info, R.id.tv_age), field(me, "birth"));
		assertEquals("175cm", field(me, "height"));
		assertEquals("65kg", field(me, "weight"));
		assertTrue(field(me, "avatar").startsWith("/upload/"));
		// The app's cached user must also match the server after the save, including the hashed
		// password.
		UserInfo kept = BMApplication.getUserData().mUserInfo;
		assertEquals("Runner Li", kept.getNickname());
		assertEquals(field(me, "avatar"), kept.getAvatar());
		assertEquals(MD5ChangeUtile.Md5_32(Mine.PWD), kept.getPassword());
		assertEquals(BMApplication.token, kept.getTokenId());// S7 does not bite: the reply carries the token
		// The mine tab must show the new nickname without being reopened.
		waitFor(() -> text(home, R.id.tv_name).equals("Runner Li"));
	}

	/** The profile's checks in order; an unset sex ("unknown") is not saved as female (S8). */
	@Test
	public void profileChecksInOrder() {
		String phone = "13914000103";
		MineInfoActivity info = open(Mine.mineTab(phone), R.id.ll_info);
		// A new account's name field starts with the phone number, and its sex shows the unknown
		// text.
		assertEquals(phone, text(info, R.id.et_name));
		assertEquals(info.getString(R.string.unknown), text(info, R.id.tv_sex));
		// The name is emptied so the first save fails on the name check.
		type(info, R.id.et_name, "");
		// Each row holds the view to fill before the save click (0 fills nothing), then the toast
		// that save should give. For example, row two types a name, so the check after it, sex, is
		// the one that fails.
		int[][] steps = { { 0, R.string.complete_info_input_name }, { R.id.et_name, R.string.complete_info_input_sex },
				{ R.id.rl_sex, R.string.complete_info_input_city }, { R.id.rl_city, R.string.complete_info_input_bir },
				{ R.id.rl_age, R.string.complete_info_input_hight }, { R.id.rl_height, R.string.complete_info_input_weight } };
		for (int[] step : steps) {
			// The name is typed, sex is picked as man in its dialog, and every other row confirms
			// its picker at its starting value.
			if (step[0] == R.id.et_name)
				type(info, R.id.et_name, "Runner Li");
			else if (step[0] == R.id.rl_sex) {
				click(info, step[0]);
				Mine.dialogClick(R.id.btn_man);
			} else if (step[0] != 0) {
				click(info, step[0]);
				Mine.dialogClick(R.id.tv_confirm);
			}
			click(info, R.id.base_tv_right);
			toast(info, step[1]);
		}
		// Weight is never set, so every save stops at a check; the server therefore holds no
		// gender at all.
		assertNull(field(Mine.serverLogin(phone, Mine.PWD), "gender"));
	}

	@Test
	public void passwordChangedOldStopsNewLogsIn() {
		String phone = "13914000104";
		ChangePasswordActivity a = open(Mine.mineTab(phone), R.id.tv_change_password);
		type(a, R.id.et_old_psw, Mine.PWD);
		type(a, R.id.et_new_psw1, "newpass456");
		type(a, R.id.et_new_psw2, "newpass456");
		// On success the screen starts the login screen, which is caught from its started intents
		// instead of being built.
		click(a, R.id.bt_confirm);
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// FLAG_ACTIVITY_CLEAR_TASK must be set, so the old screens are gone behind the login.
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		// A login status of 1 means rejected, so the old password no longer works.
		assertEquals(1, status(Mine.serverLogin(phone, Mine.PWD)));
		// Logging in with the new password reaches the screen that follows a successful login.
		assertEquals(WristbandChooseActivity.class, logIn(phone, "newpass456").getClass());
	}

	/** The password checks in order (an empty new password asks as the confirm field does, S12), then the server's. */
	@Test
	public void passwordChecksInOrder() {
		ChangePasswordActivity a = open(Mine.mineTab("13914000105"), R.id.tv_change_password);
		// Each row gives a field, its text and the toast expected. Fields typed earlier keep their
		// text, so a row reaches its check only after every earlier check passes.
		Object[][] steps = { { R.id.et_old_psw, "", R.string.register_oldpass_hint }, { R.id.et_old_psw, "12", R.string.register_pass_hint2 },
				{ R.id.et_old_psw, "wrong123", R.string.register_pass_again_hint }, { R.id.et_new_psw1, "1 2", R.string.register_pass_hint2 },
				{ R.id.et_new_psw1, "newpass456", R.string.register_pass_again_hint }, { R.id.et_new_psw2, "1 2", R.string.register_pass_hint2 },
				{ R.id.et_new_psw2, "newpass789", R.string.register_pass_hint3 } };
		for (Object[] step : steps) {
			type(a, (Integer) step[0], (String) step[1]);
			click(a, R.id.bt_confirm);
			toast(a, (Integer) step[2]);
		}
		// The confirm field now matches the new password, so all client checks pass; the server
		// then refuses "wrong123" as the old password.
		type(a, R.id.et_new_psw2, "newpass456");
		click(a, R.id.bt_confirm);
		toast("Old password is wrong");
		// A refused change must start no screen.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void phoneChangedInThreeStepsWithCodes() {
		String phone = "13914000106", newPhone = "13914000116";
		ChangePhoneActivity a = open(Mine.mineTab(phone), R.id.tv_change_phone);
		assertEquals(phone, text(a, R.id.tv_oldPhoneNum));
		click(a, R.id.btn_old_phone_get_code1);
		// String.valueOf turns a missing SMS into "null", so the wait can begin before any message
		// exists.
		waitFor(() -> String.valueOf(Host.server.lastSms(phone)).endsWith("(changephone)"));
		type(a, R.id.et_old_phone_code1, Host.server.lastCode(phone));
		click(a, R.id.btn_summit);
		// Step two's panel shows only once the server has accepted step one's code.
		waitFor(() -> a.findViewById(R.id.ll_change_phone2).getVisibility() == View.VISIBLE);

		type(a, R.id.et_new_phone, newPhone);
		click(a, R.id.btn_new_phone_get_code2);
		waitFor(() -> Host.server.lastCode(newPhone) != null);
		type(a, R.id.et_new_phone_code2, Host.server.lastCode(newPhone));
		click(a, R.id.btn_summit);
		waitFor(() -> a.findViewById(R.id.ll_change_phone3).getVisibility() == View.VISIBLE);
		assertEquals(newPhone, text(a, R.id.tv_new_phone));
		// Status 0 is a successful login, so the number has changed on the server before the last
		// step is confirmed.
		assertEquals(0, status(Mine.serverLogin(newPhone, Mine.PWD)));
		assertEquals(1, status(Mine.serverLogin(phone, Mine.PWD)));
		// The third press of the same submit button only closes the screen.
		click(a, R.id.btn_summit);
		assertTrue(a.isFinishing());
	}

	/** Each step's checks: empty code, then the new number's; a wrong code keeps the step. */
	@Test
	public void phoneChecksPerStep() {
		ChangePhoneActivity a = open(Mine.mineTab("13914000107"), R.id.tv_change_phone);
		click(a, R.id.btn_summit);
		toast(a, R.string.register_ver_hint);
		// A wrong code is sent to the server, and the server's refusal must keep step one shown.
		type(a, R.id.et_old_phone_code1, "000000");
		click(a, R.id.btn_summit);
		toast("Wrong code");
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_change_phone1).getVisibility());
		click(a, R.id.btn_old_phone_get_code1);
		waitFor(() -> String.valueOf(Host.server.lastSms("13914000107")).endsWith("(changephone)"));
		type(a, R.id.et_old_phone_code1, Host.server.lastCode("13914000107"));
		click(a, R.id.btn_summit);
		waitFor(() -> a.findViewById(R.id.ll_change_phone2).getVisibility() == View.VISIBLE);
		// Each row is a new-number text and the toast expected. A valid number with no code typed
		// gets past the number checks and stops at the code check.
		Object[][] steps = { { "", R.string.login_username_empty }, { "1391400", R.string.login_username_err },
				{ "13914000117", R.string.register_ver_hint } };
		for (Object[] step : steps) {
			type(a, R.id.et_new_phone, (String) step[0]);
			click(a, R.id.btn_summit);
			toast(a, (Integer) step[1]);
		}
		// The get-code button runs the same empty-number check as submit does.
		type(a, R.id.et_new_phone, "");
		click(a, R.id.btn_new_phone_get_code2);
		toast(a, R.string.login_username_empty);
	}

	@Test
	public void feedbackSentAfterItsChecks() {
		FeedBackActivity a = open(Mine.mineTab("13914000108"), R.id.tv_feedback);
		click(a, R.id.bt_confirm);
		toast(a, R.string.feekback_input_body);
		type(a, R.id.et_body, "More evening classes, please.");
		click(a, R.id.bt_confirm);
		// The body is checked before the phone field.
		toast(a, R.string.feekback_input_tel);
		type(a, R.id.et_tel, "13914000108");
		click(a, R.id.bt_confirm);
		toast(a, R.string.succ);
		assertTrue(a.isFinishing());
		// The last record in the server's kept feedback list is this test's submission.
		Map<String, Object> f = Mine.kept("feedback").get(Mine.kept("feedback").size() - 1);
		assertEquals("More evening classes, please.", f.get("body"));
		assertEquals("13914000108", f.get("phone"));
	}

	@Test
	public void guardiansAddedWithAvatarSwitchedAndDeleted() {
		HomeActivity home = Mine.mineTab("13914000109");
		GuardianListActivity list = open(home, R.id.tv_guardian);
		// A new account has no guardians, so the empty-list text must show first.
		waitFor(() -> list.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE);
		GuardianAddActivity add = open(list, R.id.base_tv_right);
		click(add, R.id.iv_head);
		Mine.pickPicture(add, Mine.picture("mum"));
		type(add, R.id.et_guardian_name, "Wang Fang");
		type(add, R.id.et_relation, "Mother");
		type(add, R.id.et_tel, "13900000001");
		type(add, R.id.et_name, "Li Lei");
		click(add, R.id.bt_save);
		waitFor(add::isFinishing);
		JsonObject page = api("/api/clingsos/page");
		JsonObject g = page.getAsJsonArray("data").get(0).getAsJsonObject();
		assertEquals("Wang Fang", g.get("sosname").getAsString());
		// A new guardian is saved with its SOS switch off ("0").
		assertEquals("0", g.get("status").getAsString());
		assertTrue(g.get("sosimg").getAsString().startsWith("/upload/"));

		list.onHeaderRefresh(null);// pulled down: the list shows the new contact
		ListView lv = Mine.list(list, GuardianAdapter.class, 1);
		View row = Mine.row(lv, 0);
		assertEquals("Wang Fang", text(row, R.id.tv_name));
		assertEquals("Mother", text(row, R.id.tv_relation));
		assertEquals(View.GONE, list.findViewById(R.id.tv_no_data).getVisibility());
		// Turning the switch on must reach the server as status "1", which sos polls for.
		row.findViewById(R.id.cb_sos).performClick();
		waitFor(() -> "1".equals(sos(0)));
		Mine.row(lv, 0).findViewById(R.id.iv_delete).performClick();
		waitFor(() -> lv.getAdapter().getCount() == 0);
		// Once the last guardian is deleted, the page request returns status -1.
		assertEquals(-1, status(api("/api/clingsos/page")));
	}

	/**
	 * Returns the SOS status of the guardian at index i in the server's page reply, as a string.
	 */
	private static String sos(int i) {
		return api("/api/clingsos/page").getAsJsonArray("data").get(i).getAsJsonObject().get("status").getAsString();
	}

	/** S4: after a delete the rows are reused; the other contacts' SOS switches stay as they were. */
	@Test
	public void deletingAGuardianLeavesTheOthersSwitches() {
		GuardianListActivity list = open(Mine.mineTab("13914000110"), R.id.tv_guardian);
		// Three contacts are added through the API, with switches on, off and on.
		for (String[] c : new String[][] { { "C", "1" }, { "B", "0" }, { "A", "1" } })
			api("/api/clingsos/add", "sosname", c[0], "relationship", "Friend", "sosphone", "13900000002", "minename", "Li", "status", c[1]);
		list.onHeaderRefresh(null);
		ListView lv = Mine.list(list, GuardianAdapter.class, 3);
		// Row 0's switch is on, so the row that is reused after the delete starts out checked.
		assertTrue(((CheckBox) Mine.row(lv, 0).findViewById(R.id.cb_sos)).isChecked());
		Mine.row(lv, 0).findViewById(R.id.iv_delete).performClick();
		waitFor(() -> lv.getAdapter().getCount() == 2);
		// The pause lets any switch change that a reused row might send reach the server before
		// the statuses are read.
		settle(300);
		assertEquals("Deleted", lastToast());
		// The two contacts that remain keep their "0" and "1" in page order.
		assertEquals("0", sos(0));
		assertEquals("1", sos(1));
	}

	/** The add screen's checks, in order: avatar first. */
	@Test
	public void guardianAddChecksInOrder() {
		// The avatar is checked before any text field, so the first save fails on it.
		GuardianAddActivity add = open(open(Mine.mineTab("13914000111"), R.id.tv_guardian), R.id.base_tv_right);
		click(add, R.id.bt_save);
		toast(add, R.string.guar_head);
		click(add, R.id.iv_head);
		Mine.pickPicture(add, Mine.picture("dad"));
		// A null first entry types nothing; every other row types "x" into the field that the
		// previous toast asked for.
		Object[][] steps = { { null, R.string.guar_name }, { R.id.et_guardian_name, R.string.guar_relation },
				{ R.id.et_relation, R.string.guar_tel }, { R.id.et_tel, R.string.guar_mine_name } };
		for (Object[] step : steps) {
			if (step[0] != null)
				type(add, (Integer) step[0], "x");
			click(add, R.id.bt_save);
			toast(add, (Integer) step[1]);
		}
	}

	@Test
	public void notificationsOpenWhatTheirTypeSays() {
		String phone = "13914000112";
		HomeActivity home = Mine.mineTab(phone);
		// Placing an order for the event gives the account an order notification, alongside the
		// notices that the server already holds.
		String orderId = Mine.order(phone, "5001", "Li Lei");
		NotificationActivity n = open(home, R.id.tv_notification);
		// Rows are expected in this order: the order, a notice, then plain text.
		ListView lv = Mine.list(n, NotificationAdapter.class, 3);
		assertTrue(text(Mine.row(lv, 0), R.id.tv_title).contains("waits for payment"));
		assertEquals("The club opens at 6:00 from Monday.", text(Mine.row(lv, 1), R.id.tv_title));
		assertEquals("2024-03-01", text(Mine.row(lv, 1), R.id.tv_time));

		Mine.clickRow(lv, 0);// an order: its details
		EventOrderDetailsActivity order = Mine.opened(n);
		// The order row passes its orderId to the details screen, which must then load the order's
		// name.
		assertEquals(orderId, order.getIntent().getStringExtra("orderId"));
		waitFor(() -> text(order, R.id.tv_name).equals("Li Lei"));
		Mine.clickRow(lv, 1);// a notice: its page
		Intent web = shadowOf(n).getNextStartedActivity();
		assertEquals(CommonWebActivity.class.getName(), web.getComponent().getClassName());
		// The notice row opens the web screen with TYPE 3 and the notice's content id.
		assertEquals(3, web.getIntExtra("TYPE", 0));
		assertEquals("7001", web.getStringExtra("content_id"));
		Mine.clickRow(lv, 2);// plain text: nothing opens
		assertNull(shadowOf(n).getNextStartedActivity());
	}
}
