/*
 * Covers the band info screen reached from the Mine tab. The cases check its device fields, the
 * mark shown when the cloud has newer firmware, removing the band and a full firmware upgrade.
 * They also check that no upgrade is offered when the cloud is unreachable, that leaving an
 * upgrade whose download never comes stops the progress bar, and that an SOS press sends one text
 * with the position to the saved contact. Each case begins with paired() on its own number;
 * screens are reached with tab and tap, and dialogs are answered with answer.
 */
package com.fenravik.fenravik.bandx;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.fenravik.fenravik.Host;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.activity.mine.WristbandFirmwareUpdataActivity;
import com.fenravik.fenravik.activity.mine.WristbandInfoActivity;
import com.fenravik.fenravik.app.BMApplication;
import com.fenravik.fenravik.band.Band;
import com.fenravik.fenravik.fragment.mine.MineFragment;
import com.fenravik.fenravik.functionModule.Cling.ClingUtils;
import com.tortavia.clingsdk.network.ClingNetWorkService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C-J19 band info and removal, C-J20 firmware upgrade, C-J21 SOS from the band. */
public class BandInfoTest extends BandxTest {

	@Test
	public void bandInfoThenRemoval() {
		Activity home = paired("13911300061");
		MineFragment mine = tab(home, R.id.rb_mine, MineFragment.class);
		Activity info = tap(home, mine.getView().findViewById(R.id.tv_wristband));
		assertEquals(WristbandInfoActivity.class, info.getClass());
		assertEquals("CB20\\A7F3", text(info, R.id.tv_device_id));
		assertEquals("1.35", text(info, R.id.tv_device_version));
		assertEquals("CB-2", text(info, R.id.tv_device_model_number));
		assertNotEquals(info.getString(R.string.Unknown), text(info, R.id.tv_device_register_time));
		// Awaited rather than asserted at once, since the mark follows the cloud's version check,
		// which must report a version above the 1.35 shown.
		waitFor(() -> info.findViewById(R.id.iv_img_point).getVisibility() == View.VISIBLE); // 1.36 on the cloud

		info.findViewById(R.id.tv_remove).performClick();
		// Removal is confirmed with the dialog's right button. Success is read from the last toast
		// before the bond and the Mine label are checked.
		answer(info.getString(R.string.dig_remove_content), R.id.tv_right_btn);
		Band.until(() -> info.getString(R.string.wr_deregister_success).equals(lastToast()));
		assertTrue(info.isFinishing());
		assertEquals(-1, Band.control.bondUserId);
		assertFalse(ClingUtils.getInstance().isBondWithCling);
		// onResume is called directly so the Mine tab redraws its band label after the removal.
		mine.onResume();
		assertEquals(info.getString(R.string.wr_choose), text(home, R.id.tv_wristband));
	}

	@Test
	public void firmwareUpgradeWhenTheCloudHasANewerVersion() {
		Activity home = paired("13911300062");
		MineFragment mine = tab(home, R.id.rb_mine, MineFragment.class);
		Activity info = tap(home, mine.getView().findViewById(R.id.tv_wristband));
		waitFor(() -> info.findViewById(R.id.iv_img_point).getVisibility() == View.VISIBLE);
		info.findViewById(R.id.tv_updata_firmware).performClick();
		// The dialog text is the upgrade prompt with the new version 1.36 appended.
		answer(info.getString(R.string.dig_upgrade_content) + "1.36?", R.id.tv_right_btn);
		Activity up = next(info);
		assertEquals(WristbandFirmwareUpdataActivity.class, up.getClass());
		// downloaded from the cloud, the image goes to the band with the transfer's progress
		Band.until(() -> Band.control.firmware != null);
		// The bytes on the band must be the image the cloud served, read as ASCII text.
		assertEquals("FENRAVIK-BAND-FIRMWARE-1.36", new String(Band.control.firmware, StandardCharsets.US_ASCII));
		Band.until(() -> "100.00%".equals(text(up, R.id.tv_progress)));
		assertEquals(up.getString(R.string.wristband_firmware_update_hint2), text(up, R.id.tv_content));
		// then the link is dropped, the band comes back and installs it
		Band.until(() -> !BMApplication.isUpdata_cling);
		assertEquals(null, Band.control.firmware);
		assertEquals(0, Band.control.cwsGetFirmwareUpgradeState());
		// from then on the band and Band info show the installed version
		Band.until(() -> "1.36".equals(BMApplication.device_info.softwareVersion));
		// A fresh info screen is opened because the earlier one still shows the old version.
		Activity again = tap(home, mine.getView().findViewById(R.id.tv_wristband));
		assertEquals("1.36", text(again, R.id.tv_device_version));
	}

	@Test
	public void noUpgradeOfferedWhenTheCloudCannotBeReached() {
		Activity home = paired("13911300063");
		MineFragment mine = tab(home, R.id.rb_mine, MineFragment.class);
		String cloud = ClingNetWorkService.mServerBaseUrl;
		// A loopback address on port 1 makes the cloud call fail. The URL is restored after
		// settling so later cases reach the cloud again.
		ClingNetWorkService.mServerBaseUrl = "http://127.0.0.1:1/"; // the phone loses the cloud
		Activity info = tap(home, mine.getView().findViewById(R.id.tv_wristband));
		settle(500);
		ClingNetWorkService.mServerBaseUrl = cloud;
		// With the check failed, the mark stays hidden and tapping upgrade only shows the hint
		// toast.
		assertEquals(View.GONE, info.findViewById(R.id.iv_img_point).getVisibility());
		info.findViewById(R.id.tv_updata_firmware).performClick();
		assertEquals(info.getString(R.string.wristband_firmware_update_hint4), lastToast());
	}

	/** The member leaves an upgrade whose download never comes (the band is ahead of the cloud's 1.36). */
	@Test
	public void leavingAnUpgradeThatCannotDownloadStopsTheProgressBar() {
		Activity home = paired("13911300065");
		// Dropping and restoring the link around the version change lets the app read the band
		// again, which the wait for 1.37 confirms.
		Band.outOfRange();
		Band.control.softwareVersion = "1.37"; // upgraded elsewhere; the SDK downloads only a newer image
		Band.backInRange();
		Band.until(() -> "1.37".equals(BMApplication.device_info.softwareVersion));
		MineFragment mine = tab(home, R.id.rb_mine, MineFragment.class);
		Activity info = tap(home, mine.getView().findViewById(R.id.tv_wristband));
		waitFor(() -> info.findViewById(R.id.iv_img_point).getVisibility() == View.VISIBLE);
		info.findViewById(R.id.tv_updata_firmware).performClick();
		answer(info.getString(R.string.dig_upgrade_content) + "1.36?", R.id.tv_right_btn);
		// Built through a controller so the screen can be paused, stopped and destroyed as a back
		// press would.
		ActivityController<WristbandFirmwareUpdataActivity> up = Robolectric.buildActivity(
				WristbandFirmwareUpdataActivity.class, shadowOf(info).getNextStartedActivity()).setup();
		ProgressBar progress = up.get().findViewById(R.id.progress);
		settle(300); // the bar loops; nothing is downloaded
		up.pause().stop().destroy(); // back
		settle(100);
		// Progress is read after destroy and again 200 ms later. A bar still looping would differ
		// between the two reads.
		int left = progress.getProgress();
		settle(200);
		assertEquals(left, progress.getProgress());
	}

	@Test
	public void sosFromTheBandSendsThePositionToTheContacts() {
		paired("13911300064");
		api(BMApplication.token, "/api/clingsos/add?",
				"sosname=Mum&relationship=Mother&sosphone=13700000064&minename=Sam&status=1");
		// The pushed position supplies the address the expected text ends with.
		LocationClient.pushLocation(new BDLocation(31.2304, 121.4737, 10, "88 Century Avenue"));
		Band.control.pressSos();
		Band.until(() -> Host.server.lastSms("13700000064") != null);
		assertEquals("Sam needs help. Location: 88 Century Avenue", Host.server.lastSms("13700000064"));
		// A second of settling after the first text shows that one press yields one message.
		settle(1000); // one press, one message
		assertEquals(1, Host.server.smsCount("13700000064"));
	}

}
