/*
 * Tests the post details screen, opened from the find tab's newest list: reading a post with its
 * photo, comments and likers; commenting and replying; refusing an empty comment and a reply to
 * oneself; and deleting one's own post. Other users' posts, comments and likes are seeded over the
 * server API through Social.User. A fresh phone then logs in through the app and opens the post
 * with Social.openPost. Checks read the screen and, for comments and notification counts, read the
 * server back with the other users' tokens.
 */
package com.fenravik.fenravik.social;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.fenravik.fenravik.AppTest;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.activity.mine.SeePhotoActivity;
import com.fenravik.fenravik.adapter.DynamicDetailsZanAdapter;
import com.fenravik.fenravik.app.BMApplication;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.awt.Color;

import uk.co.senab.photoview.PhotoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** One post: reading it (B-J4), commenting and replying (B-J5), deleting one's own (B-J6). */
public class PostDetailsTest extends AppTest {

	@Test
	public void readAPostWithItsPhotoCommentsAndLikers() {
		Social.User bob = Social.user("13952000301");
		Social.User carol = Social.user("13952000302");
		String id = bob.post("Look at this view");
		// Social.photo draws a 64 x 48 green PNG, and upload sends it as the post's first picture.
		bob.upload(id, Social.photo("view.png", Color.GREEN));
		// replyId and replyUserId of 0 send this as a plain comment, not a reply.
		carol.api("/api/dynamicComment/add?", "dynamicId", id, "commentContent", "Lovely!", "replyId", "0", "replyUserId", "0");
		carol.api("/api/dynamicLike/add?", "dynamicId", id, "socialUserId", bob.id);
		FragmentActivity home = Social.home("13952000303");
		Activity post = Social.openPost(home, "Look at this view");
		// A like count of 1 on screen shows that the details have loaded.
		waitFor(() -> "1".equals(Social.text(post, R.id.tv_like)));
		assertEquals("13952000301", Social.text(post, R.id.tv_nicename));
		assertEquals("1", Social.text(post, R.id.tv_review));
		// The Delete button stays hidden because the viewer did not write the post.
		assertEquals(View.GONE, post.findViewById(R.id.base_tv_right).getVisibility());
		ListView list = post.findViewById(R.id.lv_x);
		assertEquals("13952000302", Social.text(Social.row(list, "Lovely!"), R.id.tv_nicename));

		// Tapping the like count does not add a like: it switches lv_x from the comments to the
		// likers, still just Carol.
		post.findViewById(R.id.tv_like).performClick();
		waitFor(() -> list.getAdapter() instanceof DynamicDetailsZanAdapter && list.getAdapter().getCount() == 1);
		Social.row(list, "13952000302");

		GridView gv = post.findViewById(R.id.gv);
		waitFor(() -> gv.getChildCount() == 1);
		// The grid holds the one uploaded picture; tapping it opens the photo viewer.
		gv.performItemClick(gv.getChildAt(0), 0, 0);
		Activity photo = next(post);
		assertEquals(SeePhotoActivity.class, photo.getClass());
		PhotoView image = Social.first(photo.getWindow().getDecorView(), PhotoView.class);
		// A width of 64 matches the picture that Social.photo drew, so the full bitmap has loaded.
		waitFor(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 64);
		image.performClick();
		// A tap on the photo closes the viewer.
		assertTrue(photo.isFinishing());
	}

	@Test
	public void commentOnAPostAndReplyToAComment() {
		Social.User bob = Social.user("13952000311");
		Social.User carol = Social.user("13952000312");
		String id = bob.post("Rest day ideas?");
		// Carol's comment gives the test something to reply to later.
		carol.api("/api/dynamicComment/add?", "dynamicId", id, "commentContent", "Stretching", "replyId", "0", "replyUserId", "0");
		FragmentActivity home = Social.home("13952000313");
		Activity post = Social.openPost(home, "Rest day ideas?");
		ListView list = post.findViewById(R.id.lv_x);
		EditText et = post.findViewById(R.id.et_review);
		et.setText("Walk in the park");
		// The send icon posts the box's text as a plain comment, and the count goes from 1 to 2.
		post.findViewById(R.id.iv_add_review).performClick();
		waitFor(() -> "2".equals(Social.text(post, R.id.tv_review)));
		Social.row(list, "Walk in the park");
		// Bob, the author, has two comment notifications: Carol's comment and ours.
		assertEquals(2, bob.api("/api/socialMessage/selectSocialMessage?").getAsJsonObject("data").get("commentnum").getAsInt());

		// Tapping a commenter's name turns the next comment into a reply to them, as the hint
		// shows.
		Social.row(list, "Stretching").findViewById(R.id.tv_nicename).performClick();
		assertEquals("Reply to 13952000312", et.getHint().toString());
		et.setText("Good idea");
		post.findViewById(R.id.iv_add_review).performClick();
		waitFor(() -> "3".equals(Social.text(post, R.id.tv_review)));
		// The reply row starts with "Reply to", the name and a full-width colon.
		assertTrue(Social.text(Social.row(list, "Good idea"), R.id.tv_reply).startsWith("Reply to 13952000312："));
		// The first comment on page 1 is the newest, the reply, stored with our id as author and
		// Carol's id as the user replied to.
		JsonObject reply = bob.api("/api/dynamicComment/page?", "pageSize", "10", "pageIndex", "1", "dynamicId", id)
				.getAsJsonArray("data").get(0).getAsJsonObject();
		assertEquals(Social.me(), reply.get("userid").getAsString());
		assertEquals(carol.id, reply.get("replyUserId").getAsString());
		// Carol gets one comment notification, from the reply.
		assertEquals(1, carol.api("/api/socialMessage/selectSocialMessage?").getAsJsonObject("data").get("commentnum").getAsInt());
	}

	/** An empty comment and a reply to one's own comment are refused with their messages. */
	@Test
	public void commentRefusesEmptyTextAndReplyingToYourself() {
		Social.User bob = Social.user("13952000321");
		String id = bob.post("Anyone for squash?");
		FragmentActivity home = Social.home("13952000322");
		// The app's own token writes "Me!" as the logged-in user's comment, before the post is
		// opened so that it loads with the post.
		Social.api(BMApplication.token, "/api/dynamicComment/add?", "dynamicId", id, "commentContent", "Me!", "replyId", "0",
				"replyUserId", "0");
		Activity post = Social.openPost(home, "Anyone for squash?");
		// Sending while the box is empty only shows a toast.
		post.findViewById(R.id.iv_add_review).performClick();
		assertEquals("Please enter a comment", lastToast());

		EditText et = post.findViewById(R.id.et_review);
		CharSequence hint = et.getHint();
		Social.row(post.findViewById(R.id.lv_x), "Me!").findViewById(R.id.tv_nicename).performClick();
		assertEquals("You cannot reply to yourself", lastToast());
		// The unchanged hint shows that reply mode was never entered.
		assertEquals(hint, et.getHint());
		// The server still holds only the "Me!" comment.
		assertEquals(1, bob.api("/api/dynamicComment/page?", "pageSize", "10", "pageIndex", "1", "dynamicId", id)
				.getAsJsonArray("data").size());
	}

	@Test
	public void deleteMyOwnPost() {
		FragmentActivity home = Social.logIn("13952000331");
		// Posted with the app's token before the find tab opens, so the newest list loads it.
		Social.api(BMApplication.token, "/api/dynamicContentapi/add?", "dynamicContent", "Posted by mistake", "topicId", "0", "isTopic", "0");
		Social.findTab(home);
		Activity post = Social.openPost(home, "Posted by mistake");
		// Delete shows only after the details load and name the user as author.
		waitFor(() -> post.findViewById(R.id.base_tv_right).getVisibility() == View.VISIBLE);
		assertEquals("Delete", Social.text(post, R.id.base_tv_right));
		post.findViewById(R.id.base_tv_right).performClick();
		waitFor(post::isFinishing);
		assertEquals("Deleted", lastToast());
		// Social.myPosts finds nothing left on the server.
		assertEquals(0, Social.myPosts().size());
	}
}
