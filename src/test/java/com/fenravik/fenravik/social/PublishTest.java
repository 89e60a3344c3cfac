/*
 * Publishes posts through the app and checks them on the server and back in the lists: a post with
 * two photos picked through the image selector, refusal of empty text and recovery from a request
 * sent offline, a post made from a topic page, and a topic page that shows each post once after a
 * load more and a return. Topic pages are built with Social.open or Social.start, which keep the
 * ActivityController, so a test can stop and restart the page around the publish screen. What was
 * sent is read back with Social.myPosts, the logged-in user's own posts, newest first.
 */
package com.fenravik.fenravik.social;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.fenravik.fenravik.AppTest;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.activity.find.TopicDetailsActivity;
import com.fenravik.fenravik.beans.DynamicBean;
import com.fenravik.fenravik.fragment.find.DynamicFragment;
import com.fenravik.fenravik.fragment.find.DynamicNewestFragment;
import com.fenravik.fenravik.fragment.find.FindFragment;
import com.fenravik.fenravik.fragment.find.HotFragment;
import com.fenravik.fenravik.functionModule.choosepic.MultiImageSelectorActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publishing a post with photos (B-J7) and the topic page with posting into it (B-J8). */
public class PublishTest extends AppTest {

	@Test
	public void publishPostWithTwoPhotos() {
		FragmentActivity home = Social.home("13952000201");
		FindFragment find = Social.find(home);
		// The right icon of the find fragment opens the publish screen.
		find.getView().findViewById(R.id.iv_right).performClick();
		Activity publish = next(home);
		((EditText) publish.findViewById(R.id.et_content)).setText("Two photos from the gym");
		GridView grid = publish.findViewById(R.id.noScrollgridview);
		// At first the grid holds one cell, the add-photo cell.
		waitFor(() -> grid.getChildCount() == 1);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// The add cell starts the image selector for a result, allowing up to 9 pictures.
		Intent picker = shadowOf(publish).peekNextStartedActivityForResult().intent;
		assertEquals(MultiImageSelectorActivity.class.getName(), picker.getComponent().getClassName());
		assertEquals(9, picker.getIntExtra("max_select_count", 0));
		ArrayList<String> photos = new ArrayList<>(Arrays.asList(Social.photo("red.png", Color.RED), Social.photo("blue.png", Color.BLUE)));
		// The two PNG paths come back under "select_result", as the selector would return them.
		shadowOf(publish).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", photos));
		// Three cells: the two photos and the add cell.
		waitFor(() -> grid.getChildCount() == 3);
		publish.findViewById(R.id.base_ib_right).performClick();
		// The publish screen finishes only once the server has taken the post.
		waitFor(publish::isFinishing);

		JsonObject post = Social.myPosts().get(0).getAsJsonObject();
		assertEquals("Two photos from the gym", post.get("dynamicContent").getAsString());
		assertEquals("0", post.get("isTopic").getAsString());
		JsonArray imgs = post.getAsJsonArray("imgs");
		assertEquals(2, imgs.size());
		// The second picture can be fetched from the image server and is not empty.
		assertTrue(Social.image(imgs.get(1).getAsString()).length > 0);

		Social.child(find, DynamicFragment.class).getView().findViewById(R.id.tv_newest).performClick();
		View row = Social.row(Social.child(find, DynamicNewestFragment.class).getView().findViewById(R.id.lv), "Two photos from the gym");
		// The row's grid for the new post in the newest list holds both photos.
		assertEquals(2, ((GridView) row.findViewById(R.id.gv)).getAdapter().getCount());
	}

	/** Empty text is refused; S11: a failed request ends the spinner, and sending again works. */
	@Test
	public void publishRefusesEmptyTextAndEndsTheSpinnerWhenOffline() {
		FragmentActivity home = Social.home("13952000202");
		Social.find(home).getView().findViewById(R.id.iv_right).performClick();
		Activity publish = next(home);
		// Sending with empty text only shows a toast.
		publish.findViewById(R.id.base_ib_right).performClick();
		assertEquals("Please write something", lastToast());

		((EditText) publish.findViewById(R.id.et_content)).setText("Sent while offline");
		Social.network(false);
		publish.findViewById(R.id.base_ib_right).performClick();
		assertEquals("Please check your network connection", lastToast());
		// After the failed send, the waiting dialog is no longer showing, and the server holds no
		// post.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, Social.myPosts().size());

		Social.network(true);
		publish.findViewById(R.id.base_ib_right).performClick();
		// A second send with the network on succeeds.
		waitFor(publish::isFinishing);
		assertEquals("Sent while offline", Social.myPosts().get(0).getAsJsonObject().get("dynamicContent").getAsString());
	}

	@Test
	public void topicPageShowsItsPostsAndTakesANewOne() {
		Social.User bob = Social.user("13952000211");
		// isTopic 1 with topicId 3001 and topicName "Morning run" puts this post on that topic's
		// page.
		bob.api("/api/dynamicContentapi/add?", "dynamicContent", "Dawn run by the river", "topicId", "3001", "topicName", "Morning run",
				"isTopic", "1");
		FragmentActivity home = Social.home("13952000212");
		FindFragment find = Social.find(home);
		find.getView().findViewById(R.id.tv_hot).performClick();
		View hot = Social.child(find, HotFragment.class).getView();
		ViewGroup cards = hot.findViewById(R.id.contentview);
		waitFor(() -> cards.getChildCount() == 2);
		// Index 1 is the last of the two cards, the one on top.
		cards.getChildAt(1).performClick();
		// Keeps the controller so the topic page can be stopped and restarted around the publish
		// screen.
		ActivityController<Activity> c = Social.open(home);
		Activity topic = c.get();
		waitFor(() -> "Morning run".equals(Social.text(topic, R.id.tv_titel)));
		assertEquals("Share your morning runs.", Social.text(topic, R.id.tv_introduce));
		assertEquals("Spring run", Social.text(topic, R.id.tv_title));
		ListView lv = topic.findViewById(R.id.lv_x);
		Social.row(lv, "Dawn run by the river");

		topic.findViewById(R.id.base_ib_right).performClick();
		// Stops the topic page as a real switch to another screen would, before the publish screen
		// is built.
		c.pause().stop();
		Activity publish = next(topic);
		((EditText) publish.findViewById(R.id.et_content)).setText("Joined the morning run");
		publish.findViewById(R.id.base_ib_right).performClick();
		waitFor(publish::isFinishing);
		JsonObject post = Social.myPosts().get(0).getAsJsonObject();
		assertEquals("Joined the morning run", post.get("dynamicContent").getAsString());
		// A post sent from a topic page carries the topic's id and name, with isTopic 1.
		assertEquals("1", post.get("isTopic").getAsString());
		assertEquals("3001", post.get("topicId").getAsString());
		assertEquals("Morning run", post.get("topicName").getAsString());

		// Back on the topic page, the list shows the new post, its text starting with the topic
		// name.
		c.restart().resume();
		View row = Social.row(lv, "Joined the morning run");
		assertTrue(Social.text(row, R.id.tv_context).startsWith("Morning run"));
	}

	/** S5: coming back to a topic page after a load-more shows each post once. */
	@Test
	public void returningToATopicPageAfterLoadMoreShowsEachPostOnce() {
		Social.User bob = Social.user("13952000221");
		// Eleven posts in topic 3002: the first page shows 10, and a load more brings the 11th.
		for (int i = 0; i < 11; i++)
			bob.api("/api/dynamicContentapi/add?", "dynamicContent", "Pose " + i, "topicId", "3002", "topicName", "Yoga", "isTopic", "1");
		Social.logIn("13952000222");
		// The topic page is started directly, with only a topicId extra.
		ActivityController<Activity> c = Social.start(new Intent(RuntimeEnvironment.getApplication(), TopicDetailsActivity.class).putExtra("topicId", "3002"));
		Activity topic = c.get();
		ListView lv = topic.findViewById(R.id.lv_x);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 10);
		Social.pullUp(topic);
		waitFor(() -> lv.getAdapter().getCount() > 10);

		// Stopping and restarting makes the page load again; the test waits for its dialog to
		// close.
		c.pause().stop();
		c.restart().resume();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		Set<String> ids = new HashSet<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			ids.add(((DynamicBean) lv.getAdapter().getItem(i)).dynamicId);
		// The set of ids is as large as the row count only if no post shows twice.
		assertEquals(lv.getAdapter().getCount(), ids.size());
	}
}
