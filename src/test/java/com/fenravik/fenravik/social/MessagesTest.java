/*
 * Tests the social message centre: the unread counts for comments, likes and fans, and the lists
 * that clear those counts once opened. The other users act through direct API calls, while the
 * account under test drives the app. A second test answers a comment on a post reached through the
 * centre and checks the new comment count on the server. Counts are read from the centre's views
 * after each list is visited, so the centre must be stopped and restarted around each visit.
 */
package com.fenravik.fenravik.social;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fenravik.fenravik.AppTest;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.activity.find.DynamicDetailsActivity;
import com.fenravik.fenravik.app.BMApplication;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

/** The message centre (B-J13): unread counts, and the comment, like and fan lists that reset them. */
public class MessagesTest extends AppTest {

	@Test
	public void messageCentreCountsAndTheListsThatResetThem() {
		Social.User bob = Social.user("13952000501");
		Social.User carol = Social.user("13952000502");
		FragmentActivity home = Social.logIn("13952000503");
		String id = myPost("My long run");
		// Another user comments on the post, a second user likes it, and the first user follows
		// the account, giving one of each count.
		bob.api("/api/dynamicComment/add?", "dynamicId", id, "commentContent", "Great pace", "replyId", "0", "replyUserId", "0");
		carol.api("/api/dynamicLike/add?", "dynamicId", id, "socialUserId", Social.me());
		bob.api("/api/casrelationship/addFollow?", "belongToId", Social.me(), "socialUserId", Social.me());
		Social.findTab(home).findViewById(R.id.iv_left_two).performClick();
		ActivityController<Activity> c = Social.open(home);
		Activity centre = c.get();
		waitFor(() -> centre.findViewById(R.id.tv_review_num).getVisibility() == View.VISIBLE);
		assertEquals("1", Social.text(centre, R.id.tv_review_num));
		assertEquals("1", Social.text(centre, R.id.tv_like_num));
		assertEquals("1", Social.text(centre, R.id.tv_fans_num));

		// Once the comment list has been visited, only the comment count clears; the like count
		// stays shown.
		View comment = open(c, R.id.rl_pl, "Great pace");
		assertEquals("13952000501", Social.text(comment, R.id.tv_nicename));
		assertEquals("My long run", Social.text(comment, R.id.tv_dynamic_content));
		waitFor(() -> centre.findViewById(R.id.tv_review_num).getVisibility() == View.INVISIBLE);
		assertEquals(View.VISIBLE, centre.findViewById(R.id.tv_like_num).getVisibility());

		assertEquals("13952000502", Social.text(open(c, R.id.rl_zan, "liked your post"), R.id.tv_nicename));
		waitFor(() -> centre.findViewById(R.id.tv_like_num).getVisibility() == View.INVISIBLE);

		open(c, R.id.rl_fs, "13952000501");
		waitFor(() -> centre.findViewById(R.id.tv_fans_num).getVisibility() == View.INVISIBLE);
		// The server's unread counts must also add up to zero, not just be hidden in the centre.
		JsonObject counts = Social.api(BMApplication.token, "/api/socialMessage/selectSocialMessage?").getAsJsonObject("data");
		assertEquals(0, counts.get("commentnum").getAsInt() + counts.get("likenum").getAsInt() + counts.get("fansnum").getAsInt());
	}

	/** S1: a post opened from the message centre keeps the loaded post, so answering there works and counts. */
	@Test
	public void answeringACommentOpenedFromTheMessageCentre() {
		Social.User bob = Social.user("13952000511");
		FragmentActivity home = Social.logIn("13952000512");
		String id = myPost("Which shoes?");
		bob.api("/api/dynamicComment/add?", "dynamicId", id, "commentContent", "The blue ones", "replyId", "0", "replyUserId", "0");
		Social.findTab(home).findViewById(R.id.iv_left_two).performClick();
		Activity centre = next(home);
		centre.findViewById(R.id.rl_pl).performClick();
		Activity comments = next(centre);
		ListView lv = comments.findViewById(R.id.lv);
		// The comment row opens the post it belongs to.
		Social.click(lv, Social.row(lv, "The blue ones"));
		Activity post = next(comments);
		assertEquals(DynamicDetailsActivity.class, post.getClass());
		waitFor(() -> "Which shoes?".equals(Social.text(post, R.id.tv_context)));
		((EditText) post.findViewById(R.id.et_review)).setText("Thanks, ordered them");
		post.findViewById(R.id.iv_add_review).performClick();
		// The count reaches 2 because the other user's comment and this answer are both on the
		// post.
		waitFor(() -> "2".equals(Social.text(post, R.id.tv_review)));
		Social.row(post.findViewById(R.id.lv_x), "Thanks, ordered them");
		// The other user reads the post's detail, so the new count is seen from outside the
		// account too.
		assertEquals("2", bob.api("/api/dynamicContentapi/detail?", "dynamicId", id).getAsJsonObject("data").get("commentNum").getAsString());
	}

	/** Opens a list from the message centre, waits for the row with the text, and comes back; the row. */
	private static View open(ActivityController<Activity> centre, int button, String text) {
		// The centre is paused and stopped as it would be when covered by the list, then restarted
		// and resumed when the test comes back. Whatever the centre does on its return therefore
		// runs, and the count checks after each call depend on it.
		centre.get().findViewById(button).performClick();
		centre.pause().stop();
		Activity list = next(centre.get());
		View row = Social.row(list.findViewById(R.id.lv), text);
		centre.restart().resume();
		return row;
	}

	private static String myPost(String text) {
		// The post is made with the logged-in token, so it belongs to the account under test; its
		// new dynamicId is returned.
		return Social.api(BMApplication.token, "/api/dynamicContentapi/add?", "dynamicContent", text, "topicId", "0", "isTopic", "0")
				.getAsJsonObject("data").get("dynamicId").getAsString();
	}
}
