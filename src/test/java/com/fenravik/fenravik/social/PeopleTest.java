/*
 * Tests the people features of the find tab against the server: searching users by nickname,
 * opening another user's home page, following and unfollowing them, their latest health data, and
 * their fans and follows lists. Each test makes its other users with Social.user, which signs up
 * over the server API, and seeds their data with direct API calls. It then logs a fresh phone in
 * through the app and drives the screens by clicks. Each test uses its own phone numbers, so
 * accounts made by one test do not meet another's. Follows are checked on screen and also read
 * back from the server with the other user's token.
 */
package com.fenravik.fenravik.social;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;

import com.fenravik.fenravik.AppTest;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.activity.find.FriendHomeActivity;
import com.fenravik.fenravik.activity.find.HealthDataActivity;
import com.fenravik.fenravik.activity.mine.MineFansActivity;
import com.fenravik.fenravik.fragment.find.DynamicNewestFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** People: search (B-J9), another user's home page and following (B-J10), their health data (B-J11), fans and follows (B-J12). */
public class PeopleTest extends AppTest {

	@Test
	public void findPeopleByName() {
		Social.User bob = Social.user("13952000401");
		// The nickname gives the search something to match besides the phone number.
		bob.api("/api/cas/uploadUserInfo?", "nickname", "Bobby Runner");
		FragmentActivity home = Social.home("13952000402");
		// The left icon of the find fragment opens the user search screen.
		Social.find(home).getView().findViewById(R.id.iv_left_one).performClick();
		Activity search = next(home);
		// Searching with an empty box only shows a toast.
		search.findViewById(R.id.tv_search).performClick();
		assertEquals("Please enter a phone number or nickname", lastToast());

		((EditText) search.findViewById(R.id.et_search)).setText("Runner");
		// "Runner" is only part of the nickname, so the search must match part of a nickname.
		search.findViewById(R.id.tv_search).performClick();
		ListView lv = search.findViewById(R.id.lv);
		// Social.row waits, scrolling the list, until a row shows the nickname; Social.click taps
		// that row.
		Social.click(lv, Social.row(lv, "Bobby Runner"));
		Activity friend = next(search);
		assertEquals(FriendHomeActivity.class, friend.getClass());
		// The friend page's title turns into the nickname once its data has loaded.
		waitFor(() -> "Bobby Runner".equals(Social.text(friend, R.id.base_tv_center)));
	}

	@Test
	public void friendHomeShowsCountsAndPostsAndFollowsAndUnfollows() {
		Social.User bob = Social.user("13952000411");
		// day() uploads a day total that began at midnight two days ago: 8000 steps and 6200
		// distance, among other values.
		bob.post("Bob's only post");
		bob.day();
		FragmentActivity home = Social.home("13952000412");
		ListView lv = Social.child(Social.find(home), DynamicNewestFragment.class).getView().findViewById(R.id.lv);
		// Tapping the avatar in the post's row opens the poster's home page.
		Social.row(lv, "Bob's only post").findViewById(R.id.iv_head).performClick();
		Activity friend = next(home);
		// Bob never set a nickname, so the title shows the phone number he signed up with as
		// username.
		waitFor(() -> "13952000411".equals(Social.text(friend, R.id.base_tv_center)));
		assertEquals("1", Social.text(friend, R.id.tv_dynamic_num));
		assertEquals("0", Social.text(friend, R.id.tv_fans_num));
		// Only waits until Bob's post shows in the friend page's own list.
		Social.row(friend.findViewById(R.id.lv_x), "Bob's only post");
		// These are the day() values: 8000 steps, 6200 shown as "6200 m", and a begin time of
		// midnight two days back, which reads "2 days ago".
		waitFor(() -> "8000 steps".equals(Social.text(friend, R.id.tv_bs)));
		assertEquals("6200 m", Social.text(friend, R.id.tv_gps));
		assertEquals("2 days ago", Social.text(friend, R.id.tv_time));

		assertEquals("Follow", Social.text(friend, R.id.tv_add_attention));
		// The same button toggles: this first tap follows.
		friend.findViewById(R.id.tv_add_attention).performClick();
		waitFor(() -> "1".equals(Social.text(friend, R.id.tv_fans_num)));
		assertEquals("Following", Social.text(friend, R.id.tv_add_attention));
		// Read back with Bob's token, his first fan must be the user logged in to the app.
		assertEquals(Social.me(), bob.api("/api/casrelationship/getAllFans?", "pageSize", "10", "pageIndex", "1")
				.getAsJsonArray("data").get(0).getAsJsonObject().get("userid").getAsString());

		// The second tap unfollows, and the fans count drops from 1 to 0.
		friend.findViewById(R.id.tv_add_attention).performClick();
		waitFor(() -> "0".equals(Social.text(friend, R.id.tv_fans_num)));
		assertEquals("Follow", Social.text(friend, R.id.tv_add_attention));
		// With no fans left, the server's answer has no data field at all.
		assertFalse(bob.api("/api/casrelationship/getAllFans?", "pageSize", "10", "pageIndex", "1").has("data"));
	}

	@Test
	public void friendsLatestHealthDataOrUnknown() {
		Social.User bob = Social.user("13952000421");
		Social.User carol = Social.user("13952000422");
		bob.day();
		// logIn stays on the first tab because the friend page is launched directly, with the user
		// id in the "userId" extra.
		Social.logIn("13952000423");
		Activity friend = launch(FriendHomeActivity.class, new Intent().putExtra("userId", bob.id));
		friend.findViewById(R.id.base_ib_right).performClick();
		Activity health = next(friend);
		assertEquals(HealthDataActivity.class, health.getClass());
		// Each value comes from day(): sleep 27000 shows as 7 h 30 min (27000 / 3600 = 7.5 hours),
		// and distance 6200 shows as 6.20 km (6200 / 1000).
		waitFor(() -> "8000 steps".equals(Social.text(health, R.id.tv_step_number)));
		assertEquals("68 bpm", Social.text(health, R.id.tv_heart_rate));
		assertEquals("33c", Social.text(health, R.id.tv_animal_heat));
		assertEquals("7 h 30 min", Social.text(health, R.id.tv_sleep_best_time));
		assertEquals("1500 kcal", Social.text(health, R.id.tv_heat_num));
		assertEquals("6.20 km", Social.text(health, R.id.tv_gps));

		// The health screen takes the user id under another key, "otheruserid"; Carol never
		// uploaded a day, so her fields read "unknown".
		Activity none = launch(HealthDataActivity.class, new Intent().putExtra("otheruserid", carol.id));
		waitFor(() -> "unknown".equals(Social.text(none, R.id.tv_step_number)));
		assertEquals("unknown", Social.text(none, R.id.tv_heart_rate));
	}

	@Test
	public void fansAndFollowsListsOfAnotherUser() {
		Social.User bob = Social.user("13952000431");
		Social.User carol = Social.user("13952000432");
		// Carol and Bob each follow the other, so Bob has one fan and one follow, both Carol; both
		// ids in each call name the user followed.
		carol.api("/api/casrelationship/addFollow?", "belongToId", bob.id, "socialUserId", bob.id);
		bob.api("/api/casrelationship/addFollow?", "belongToId", carol.id, "socialUserId", carol.id);
		Social.logIn("13952000433");
		Activity friend = launch(FriendHomeActivity.class, new Intent().putExtra("userId", bob.id));
		// Waiting for the fans count means the page has loaded before the taps.
		waitFor(() -> "1".equals(Social.text(friend, R.id.tv_fans_num)));

		friend.findViewById(R.id.ll_fans).performClick();
		Activity fans = next(friend);
		assertEquals(MineFansActivity.class, fans.getClass());
		assertEquals("13952000431's fans", Social.text(fans, R.id.base_tv_center));
		ListView lv = fans.findViewById(R.id.lv);
		Social.click(lv, Social.row(lv, "13952000432"));
		// Only the started intent is read; the next user's page is never built.
		assertEquals(carol.id, shadowOf(fans).getNextStartedActivity().getStringExtra("userId"));

		friend.findViewById(R.id.ll_attention).performClick();
		// friend is asked again because it is the activity that started the follows list.
		Activity follows = next(friend);
		assertEquals("13952000431's following", Social.text(follows, R.id.base_tv_center));
		ListView lv2 = follows.findViewById(R.id.lv);
		Social.click(lv2, Social.row(lv2, "13952000432"));
		assertEquals(carol.id, shadowOf(follows).getNextStartedActivity().getStringExtra("userId"));
	}
}
