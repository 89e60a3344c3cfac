/*
 * Sets up accounts directly on the server, each with today's calorie total and one follow, then
 * logs the app in as one of them and opens the ranking screen from the wristband tab. That screen
 * holds FriendRanklistFragment pages told apart by getType, "1" for friends and "0" for everyone,
 * and the helpers find each page by that type. The donation flow taps the top-right button,
 * answers the dialog found by its text, and follows to DonateRecordActivity, whose figures are
 * checked against the server's donation record.
 */
package com.fenravik.fenravik.bandx;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.activity.wristband.DonateRecordActivity;
import com.fenravik.fenravik.fragment.wristband.FriendRanklistFragment;
import com.fenravik.fenravik.fragment.wristband.WristbandFragment;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** C-J13: calorie ranking of friends and of everyone, donating calories, the donation records. */
public class RankTest extends BandxTest {

	@Test
	public void rankingThenDonationWithConfirmation() {
		// Made through the API, as other phones would, before the app logs in as the third
		// account.
		String friend = account("13911300001", "nickname=Rank Friend");
		String stranger = account("13911300002", "nickname=Rank Stranger");
		String me = account("13911300003", "nickname=Rank Me");
		today(friend, 800);
		today(stranger, 50000); // high enough to be on the first page whatever other tests left on the server
		today(me, 350);
		// Only friend is followed, so the friends page holds two rows, friend and me, and the
		// stranger only shows on the everyone page.
		api(me, "/api/casrelationship/addFollow?", "belongToId=" + userid(friend));

		Activity home = home("13911300003");
		
		WristbandFragment band = tab(home, R.id.rb_wristband, WristbandFragment.class);
		Activity rank = tap(home, band.getView().findViewById(R.id.ll_heat_ranking));

		ListView friends = list(rank, "1");
		ListView all = list(rank, "0");
		// At least 3 on the everyone page, since accounts from other tests may be listed there
		// too.
		waitFor(() -> friends.getChildCount() == 2 && all.getChildCount() >= 3);
		// Ordered by calories: 800 ahead of 350.
		assertEquals(Arrays.asList("Rank Friend", "Rank Me"), rows(friends, R.id.tv_name));
		assertEquals(Arrays.asList("800", "350"), rows(friends, R.id.tv_heat_num));
		// Read from the friends page: me second of the two, with 350 kcal.
		assertEquals("2", text(rank, "1", R.id.tv_ranking_num));
		assertEquals("350", text(rank, "1", R.id.tv_heat_num));
		assertTrue(rows(all, R.id.tv_name).contains("Rank Stranger"));

		// donate: the server offers 300 kcal as 3 yuan, the user confirms
		
		rank.findViewById(R.id.iv_right).performClick();
		// The offer text comes from the server; the right button confirms it.
		answer("Donate 300 kcal as 3 yuan?", R.id.tv_right_btn);
		waitFor(() -> "Thank you for donating 3 yuan".equals(lastToast()));
		// The confirmed donation opens the records screen.
		Activity records = next(rank);
		assertEquals(DonateRecordActivity.class, records.getClass());
		ListView rows = records.findViewById(R.id.listView);
		waitFor(() -> rows.getChildCount() == 1);
		assertEquals("300", text(records, R.id.tv_donate_ka));
		assertEquals("3", text(records, R.id.tv_donate_money));
		assertEquals(Arrays.asList("3"), rows(rows, R.id.tv_money));
		
		// The server's own record must also total the donated 300 kcal.
		JsonObject kept = api(me, "/api/donation/record?", "pageSize=10&pageIndex=1").getAsJsonObject("data");
		assertEquals("300", kept.get("sum_calorie").getAsString());
	}

	@Test
	public void tooFewCaloriesToDonateShowsWhyAndOffersTheRecords() {
		String me = account("13911300004", "nickname=Rank Few");
		// 50 kcal is too few to donate, so the dialog explains why and its left button opens the
		// records instead.
		today(me, 50);
		Activity home = home("13911300004");
		WristbandFragment band = tab(home, R.id.rb_wristband, WristbandFragment.class);
		Activity rank = tap(home, band.getView().findViewById(R.id.ll_heat_ranking));
		rank.findViewById(R.id.iv_right).performClick();
		answer("Not enough calories to donate yet: 50 kcal", R.id.tv_left_btn);
		Activity records = next(rank);
		assertEquals(DonateRecordActivity.class, records.getClass());
		waitFor(() -> records.findViewById(R.id.tv_no_data).getVisibility() == android.view.View.VISIBLE);
		// With no donation made, the records screen shows 0 kcal and the server's list is empty.
		assertEquals("0", text(records, R.id.tv_donate_ka));
		assertEquals(0, api(me, "/api/donation/record?", "pageSize=10&pageIndex=1").getAsJsonObject("data")
				.getAsJsonArray("list").size());
	}

	/** The ranking page of that type ("1" friends, "0" everyone). */
	private static android.view.View page(Activity rank, String type) {
		// Pages are matched by type, not by position among the fragments.
		for (Fragment f : ((FragmentActivity) rank).getSupportFragmentManager().getFragments()) {
			if (f instanceof FriendRanklistFragment && type.equals(((FriendRanklistFragment) f).getType())) {
				return f.getView();
			}
		}
		throw new AssertionError("no page " + type);
	}

	private static ListView list(Activity rank, String type) {
		return page(rank, type).findViewById(R.id.lv);
	}

	private static String text(Activity rank, String type, int id) {
		return ((TextView) page(rank, type).findViewById(id)).getText().toString();
	}
}
