/*
 * Tests the find tab's post lists against the server: the hot tab's topic cards and its most
 * commented post, the newest and following lists with pull-down refresh and pull-up load more,
 * liking from a row, and paging of the hot tab after a reload and after a failed load. Another
 * user seeds the data over the server API. The app side is reached through the fragments that
 * Social.find and Social.child pick out of HomeActivity, and through the drags that
 * Social.pullDown and Social.pullUp dispatch. Some tests switch the emulated network off with
 * Social.network so that a request fails, then switch it back on.
 */
package com.fenravik.fenravik.social;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenravik.fenravik.AppTest;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.activity.find.DynamicDetailsActivity;
import com.fenravik.fenravik.activity.find.TopicDetailsActivity;
import com.fenravik.fenravik.app.BMApplication;
import com.fenravik.fenravik.beans.DynamicBean;
import com.fenravik.fenravik.fragment.find.DynamicAttentionFragment;
import com.fenravik.fenravik.fragment.find.DynamicFragment;
import com.fenravik.fenravik.fragment.find.DynamicNewestFragment;
import com.fenravik.fenravik.fragment.find.FindFragment;
import com.fenravik.fenravik.fragment.find.HotFragment;
import com.fenravik.fenravik.functionModule.slidingcard.DiscoverContainerView;
import com.google.gson.JsonArray;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The post lists of the find tab: hot topics and posts (B-J1), newest and following (B-J2), likes (B-J3). */
public class PostListsTest extends AppTest {

	@Test
	public void hotTabShowsTopicCardsAndTheMostDiscussedPost() {
		Social.User bob = Social.user("13952000101");
		String id = bob.post("Hot post of the week");
		// Twenty comments make this the hot post, and its row shows 20.
		for (int i = 0; i < 20; i++)
			bob.api("/api/dynamicComment/add?", "dynamicId", id, "commentContent", "again " + i, "replyId", "0", "replyUserId", "0");
		FragmentActivity home = Social.home("13952000102");
		FindFragment find = Social.find(home);
		find.getView().findViewById(R.id.tv_hot).performClick();
		View hot = Social.child(find, HotFragment.class).getView();
		ListView lv = hot.findViewById(R.id.lvs);
		View row = Social.row(lv, "Hot post of the week");
		assertEquals("20", Social.text(row, R.id.tv_review));

		ViewGroup cards = (DiscoverContainerView) hot.findViewById(R.id.contentview);
		assertEquals(2, cards.getChildCount());
		// The card on top is the last child of the card container.
		View top = cards.getChildAt(cards.getChildCount() - 1);
		assertEquals("Morning run", Social.text(top, R.id.tv_card_name));
		top.performClick();
		// getNextStartedActivity reads only the intent; the topic page is never built.
		Intent topic = shadowOf(home).getNextStartedActivity();
		assertEquals(TopicDetailsActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals("3001", topic.getStringExtra("topicId"));

		Social.click(lv, row);
		Intent post = shadowOf(home).getNextStartedActivity();
		assertEquals(DynamicDetailsActivity.class.getName(), post.getComponent().getClassName());
		// The row passes its whole DynamicBean as a Serializable extra under the key "dynamicId",
		// not the id string alone.
		assertEquals(id, ((DynamicBean) post.getSerializableExtra("dynamicId")).dynamicId);
	}

	@Test
	public void newestAndFollowingListsRefreshAndLoadMore() {
		Social.User bob = Social.user("13952000111");
		FragmentActivity home = Social.home("13952000112");
		FindFragment find = Social.find(home);
		// The newest list is taken before Bob posts, so his post can appear only after the
		// pull-down refresh.
		View newest = Social.child(find, DynamicNewestFragment.class).getView();
		bob.post("Fresh from Bob");
		Social.pullDown(newest);
		Social.row(newest.findViewById(R.id.lv), "Fresh from Bob");

		Social.child(find, DynamicFragment.class).getView().findViewById(R.id.tv_attention).performClick();
		View following = Social.child(find, DynamicAttentionFragment.class).getView();
		// With no follows yet, the following list shows its empty view.
		waitFor(() -> following.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE);
		// Follows Bob with the app's token, as the logged-in user.
		Social.api(BMApplication.token, "/api/casrelationship/addFollow?", "belongToId", bob.id, "socialUserId", bob.id);
		// Bob now has 12 posts: these 11 plus "Fresh from Bob".
		for (int i = 1; i <= 11; i++)
			bob.post("Bob's day " + i);
		Social.pullDown(following);
		ListView lv = following.findViewById(R.id.lv);
		Social.row(lv, "Bob's day 11");
		assertEquals(View.GONE, following.findViewById(R.id.tv_no_data).getVisibility());
		// A page holds 10 rows, so the refresh shows Bob's 10 newest posts, day 11 first.
		assertEquals(10, lv.getAdapter().getCount());
		Social.pullUp(following);
		// Loading more adds the last 2 of his 12 posts (10 + 2 = 12), among them the oldest,
		// "Fresh from Bob".
		waitFor(() -> lv.getAdapter().getCount() == 12);
		Social.row(lv, "Fresh from Bob");
	}

	@Test
	public void likeFromTheListCountsOnceOnServerAndRow() {
		Social.User bob = Social.user("13952000121");
		String id = bob.post("Like me please");
		FragmentActivity home = Social.home("13952000122");
		ListView lv = Social.child(Social.find(home), DynamicNewestFragment.class).getView().findViewById(R.id.lv);
		View row = Social.row(lv, "Like me please");
		row.findViewById(R.id.tv_like).performClick();
		// The row's own count goes from 0 to 1.
		waitFor(() -> "1".equals(Social.text(row, R.id.tv_like)));
		assertEquals("Liked", lastToast());
		assertEquals("1", bob.api("/api/dynamicContentapi/detail?", "dynamicId", id).getAsJsonObject("data").get("likeNum").getAsString());
		// The server counts one like on the post and one like notification for Bob.
		assertEquals(1, bob.api("/api/socialMessage/selectSocialMessage?").getAsJsonObject("data").get("likenum").getAsInt());

		// a second like is refused by the server and leaves the count
		row.findViewById(R.id.tv_like).performClick();
		waitFor(() -> "You already like this".equals(lastToast()));
		assertEquals("1", Social.text(row, R.id.tv_like));
	}

	/** S6: after a load-more, a refresh that asks for the topics again asks for their first page. */
	@Test
	public void hotTopicsReloadFromTheFirstPageAfterLoadMore() {
		Social.User bob = Social.user("13952000131");
		// Eleven posts are more than one page of 10, so a load more finds rows.
		for (int i = 0; i < 11; i++)
			bob.post("Filler " + i);
		FragmentActivity home = Social.logIn("13952000132");
		// With the network off while the find tab opens, the first request for the topics fails
		// and no card is drawn.
		Social.network(false);
		Social.findTab(home);
		Social.network(true);
		FindFragment find = Social.find(home);
		find.getView().findViewById(R.id.tv_hot).performClick();
		View hot = Social.child(find, HotFragment.class).getView();
		ViewGroup cards = hot.findViewById(R.id.contentview);
		assertEquals(0, cards.getChildCount());
		ListView lv = hot.findViewById(R.id.lvs);
		// Loads more of the hot posts, so the page number is past the first page.
		Social.pullUp(hot);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 1);
		Social.pullDown(hot);
		// The refresh asks for the topics again and draws both cards of their first page.
		waitFor(() -> cards.getChildCount() == 2);
	}

	/** A load-more that fails on the network leaves the page number, so the next pull-up brings the next page, none skipped. */
	@Test
	public void hotPostsLoadTheNextPageAfterAFailedLoadMore() {
		Social.User bob = Social.user("13952000141");
		// Thirty posts make three pages of 10.
		for (int i = 0; i < 30; i++)
			bob.post("Paged post " + i);
		FragmentActivity home = Social.home("13952000142");
		FindFragment find = Social.find(home);
		find.getView().findViewById(R.id.tv_hot).performClick();
		View hot = Social.child(find, HotFragment.class).getView();
		ListView lv = hot.findViewById(R.id.lvs);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 11);// the header and page 1
		Social.network(false);
		// This load more fails because the network is off.
		Social.pullUp(hot);// fails
		Social.network(true);
		Social.pullUp(hot);
		waitFor(() -> lv.getAdapter().getCount() > 11);
		// Page 2 as the server gives it for the same rules, read with Bob's token.
		JsonArray page2 = bob.api("/api/dynamicContentapi/page?", "pageSize", "10", "pageIndex", "2", "rules", "2", "topicId", "0")
				.getAsJsonArray("data");
		StringBuilder want = new StringBuilder(), shown = new StringBuilder();
		for (int i = 0; i < page2.size(); i++)
			want.append(page2.get(i).getAsJsonObject().get("dynamicId").getAsString()).append(' ');
		// Rows from position 11 on, after the header and page 1, must be page 2 in order; if a
		// page had been skipped, page 3 would show here.
		for (int i = 11; i < lv.getAdapter().getCount(); i++)
			shown.append(((DynamicBean) lv.getItemAtPosition(i)).dynamicId).append(' ');
		assertEquals(want.toString(), shown.toString());
	}
}
