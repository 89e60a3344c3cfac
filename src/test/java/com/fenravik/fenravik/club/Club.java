package com.fenravik.fenravik.club;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.fenravik.fenravik.AppTest;
import com.fenravik.fenravik.Host;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.functionModule.pull.PullToRefreshView;
import com.fenravik.fenravik.util.MD5ChangeUtile;
import com.fenravik.fenravik.widget.dialog.ProgressDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the club tests: a member's club data on the server stand-in, the way to the hub and the portal. */
final class Club {
	static final String PWD = "club1234";

	/** The first day of the month `months` from now, 10:00, in ms. */
	static long monthStart(int months) {
		Calendar c = Calendar.getInstance();
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1, 10, 0, 0);
		c.add(Calendar.MONTH, months);
		return c.getTimeInMillis();
	}

	/** January 1st of last year, 10:00, in ms. */
	static long lastYear() {
		Calendar c = Calendar.getInstance();
		c.set(c.get(Calendar.YEAR) - 1, Calendar.JANUARY, 1, 10, 0, 0);
		return c.getTimeInMillis();
	}

	/**
	 * Club data of the member with this phone, shaped as the data file's members: 11 contract records, 1 membership
	 * record, 2 training contracts, classes and check-ins this month / last month / last year, 2 InBody exams, 12 points
	 * entries.
	 */
	static JsonObject member(String phone) {
		JsonObject m = JsonParser.parseString(("{phone:'#',cardcode:'GE#',points:'350',"
				+ "detail:{FITMEMBERNAME:'Wang Fang',FITMEMBERGENDER:'0',FITMEMBERTELEPHONE:'#',IDNUMBER:'310101199202021234',"
				+ "storename:'Harbour club',enddate:'2031-06-30'},"
				+ "membershipRecords:[{STARTDATE:'2024-01-01',ENDDATE:'2031-06-30',TOTALPAY:'3600',DATETIME:'1704067200000',CONVERSIONSTATUS:'NEW'}],"
				+ "trainings:[{INVOICENAME:'Personal training',QUANTITY:20,RESTQUANTITY:12,DATETIME:'1735689600000',STARTDATE:'2025-01-01',ENDDATE:'2031-12-31'},"
				+ "{INVOICENAME:'Swimming course',QUANTITY:10,RESTQUANTITY:0,DATETIME:'1704067200000',STARTDATE:'2024-01-01',ENDDATE:'2024-06-30'}],"
				+ "inbody:[{datetimes:'2025-01-05 09:30',totScore:'76',wt:'72.5',iwt:'68.0',pwt:'-4.5',smm:'31.2',ismm:'32.0',psmm:'0.8',"
				+ "bfm:'16.1',ibfm:'12.5',pbfm:'-3.6',pbf:'22.2',ipbf:'18.0',bmi:'23.7',ibmi:'22.0',pbmi:'-1.7'},"
				+ "{datetimes:'2025-03-05 09:10',totScore:'79',wt:'70.9',iwt:'68.0',pwt:'-2.9',smm:'31.8',ismm:'32.0',psmm:'0.2',"
				+ "bfm:'14.6',ibfm:'12.5',pbfm:'-2.1',pbf:'20.6',ipbf:'18.0',bmi:'23.1',ibmi:'22.0',pbmi:'-1.1'}]}").replace("#", phone))
				.getAsJsonObject();
		JsonArray contracts = new JsonArray();
		JsonArray points = new JsonArray();
		for (int i = 1; i <= 12; i++) {
			if (i <= 11)
				contracts.add(JsonParser.parseString("{STARTDATE:'2024-01-01',ENDDATE:'2031-12-31',TOTALPAY:'" + i * 100
						+ "',DATETIME:'1704067200000',CONVERSIONSTATUS:'NEW'}"));
			points.add(JsonParser.parseString("{SOURCE:'Check-in " + i + "',TYPE:'0',COUNT:'" + i + "',CREATE_TIME:'1735777800000'}"));
		}
		m.add("contractRecords", contracts);
		m.add("pointsDetail", points);
		JsonArray classes = new JsonArray();
		JsonArray checkins = new JsonArray();
		String[] names = { "This month", "Last month", "Last year" };
		long[] times = { monthStart(0), monthStart(-1), lastYear() };
		for (int i = 0; i < 3; i++) {
			classes.add(JsonParser.parseString("{name:'Class " + names[i] + "',CHECKTIME:'" + times[i] + "',DIRECTION:'IN'}"));
			checkins.add(JsonParser.parseString("{name:'Club " + names[i] + "',CHECKTIME:'" + times[i] + "',DIRECTION:'IN'}"));
		}
		m.add("classes", classes);
		m.add("checkins", checkins);
		return m;
	}

	/**
	 * Signs up with this phone, lets the server hold the member's club data (card already bound when `bound`, as by an
	 * earlier bind), logs in and skips pairing: the HomeActivity that opens.
	 */
	static Activity home(String phone, boolean withClubData, boolean bound) {
		if (withClubData)
			Host.server.addMember(member(phone));
		AppTest.signUp(phone, PWD);
		if (bound) {
			JsonObject login = JsonParser.parseString(AppTest.post("/api/cas/login?", "username=" + phone + "&password="
					+ MD5ChangeUtile.Md5_32(PWD))).getAsJsonObject();
			AppTest.post("/api/cas/sendcode?", "sendto=" + phone + "&action=bind");
			AppTest.post("/api/cas/bindGeMember?tokenId=" + login.getAsJsonObject("data").get("tokenId").getAsString(),
					"phone=" + phone + "&code=" + Host.server.lastCode(phone));
		}
		Activity choose = AppTest.logIn(phone, PWD);
		choose.findViewById(R.id.btn_skip).performClick();
		return AppTest.next(choose);
	}

	/** Opens HomeActivity's centre popup and taps one of its items; the screen it opens. */
	static Activity popup(Activity home, int item) {
		home.findViewById(R.id.ll_center).performClick();
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		window.getContentView().findViewById(item).performClick();
		return AppTest.next(home);
	}

	/** The quick-data hub of a member with club data. */
	static Activity hub(String phone, boolean bound) {
		return popup(home(phone, true, bound), R.id.tv_data);
	}

	/** Taps a view and returns the screen it opened. */
	static Activity open(Activity from, int id) {
		from.findViewById(id).performClick();
		return AppTest.next(from);
	}

	/** Pulls the list's footer up, as the pull view reports it to its screen. */
	static void pullUp(Activity a) {
		((PullToRefreshView.OnFooterLoadListener) a).onFooterLoad((PullToRefreshView) a.findViewById(R.id.pull_refresh_view));
	}

	/** Waits until the request the screen just started has been answered (its loading box is gone). */
	static void done() {
		AppTest.waitFor(() -> !(dialog() instanceof ProgressDialog) || !dialog().isShowing());
		AppTest.settle(50);
	}

	static int rows(Activity a, int listId) {
		ListView lv = (ListView) a.findViewById(listId);
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The texts of the latest dialog's views, one a line. */
	static String dialogText() {
		StringBuilder sb = new StringBuilder();
		collect(dialog().getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v instanceof android.widget.TextView)
			sb.append(((android.widget.TextView) v).getText()).append('\n');
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				collect(((android.view.ViewGroup) v).getChildAt(i), sb);
	}

	static String get(String url) {
		try {
			return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
