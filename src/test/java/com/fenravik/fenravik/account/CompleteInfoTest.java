/*
 * Drives the profile screen that Steps.register returns: an avatar is picked from the album or the
 * camera, nickname and sex are set, and the result is checked both in the server's user record and
 * in the UserInfo kept by BMApplication. A third test checks the finish button's input messages.
 */
package com.fenravik.fenravik.account;

import com.fenravik.fenravik.AppTest;
import android.app.Activity;
import android.os.Environment;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.activity.CompleteInfoActivity;
import com.fenravik.fenravik.activity.LoginActivity;
import com.fenravik.fenravik.app.BMApplication;
import com.fenravik.fenravik.beans.UserInfo;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;

import static com.fenravik.fenravik.account.Steps.pickAvatar;
import static com.fenravik.fenravik.account.Steps.picture;
import static com.fenravik.fenravik.account.Steps.serverUser;
import static com.fenravik.fenravik.account.Steps.started;
import static com.fenravik.fenravik.account.Steps.text;
import static com.fenravik.fenravik.account.Steps.toastOf;
import static com.fenravik.fenravik.account.Steps.type;
import static org.junit.Assert.assertEquals;

/** A-J4: complete the profile after sign-up (avatar, nickname, sex). */
public class CompleteInfoTest extends AppTest {

	@Test
	public void galleryAvatarNicknameAndSexAreSavedAndKept() throws IOException {
		Activity info = Steps.register("13973100031", "secret123");
		// Taken before the profile is saved, to show that saving keeps the same session token.
		String token = BMApplication.token;
		pickAvatar(info, R.id.btn_album, picture());
		// The upload ends on a background thread; waiting for the server record keeps the finish
		// click from running before an avatar is set.
		waitFor(() -> serverUser("13973100031", "secret123").has("avatar"));
		type(info, R.id.et_nickname, "Mia");
		info.findViewById(R.id.tv_sex).performClick();
		// Sex is picked in a dialog that the click opens; the woman button shows up below as
		// gender "2" on the server and in the kept UserInfo.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_woman).performClick();
		info.findViewById(R.id.bt_finash).performClick();
		// Saving is done once the screen has started its next activity.
		waitFor(() -> started(info) != null);
		JsonObject user = serverUser("13973100031", "secret123");
		assertEquals("Mia", user.get("nickname").getAsString());
		assertEquals("2", user.get("gender").getAsString());
		UserInfo kept = BMApplication.getUserData().mUserInfo;
		assertEquals("Mia", kept.getNickname());
		assertEquals("2", kept.getGender());
		assertEquals(user.get("avatar").getAsString(), kept.getAvatar());
		// S2: the session token and the MD5 password carry over, so login offers the remembered account
		assertEquals(token, kept.getTokenId());
		Activity login = next(info);
		assertEquals(LoginActivity.class, login.getClass());
		assertEquals("13973100031", text(login, R.id.atv_number));
		assertEquals("(!@#$%^)", text(login, R.id.et_password));
	}

	@Test
	public void cameraAvatarIsUploaded() throws IOException {
		// The camera path is tried with external storage mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity info = Steps.register("13973100032", "secret123");
		pickAvatar(info, R.id.btn_camera, picture());
		waitFor(() -> serverUser("13973100032", "secret123").has("avatar"));
	}

	@Test
	public void inputChecksShowTheirMessages() {
		Activity info = launch(CompleteInfoActivity.class, null);
		// Each click shows the message for the first missing input: nickname, then sex, then
		// image.
		assertEquals(info.getString(R.string.complete_info_input_name), toastOf(info, R.id.bt_finash));
		type(info, R.id.et_nickname, "Mia");
		assertEquals(info.getString(R.string.complete_info_input_sex), toastOf(info, R.id.bt_finash));
		info.findViewById(R.id.tv_sex).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_man).performClick();
		assertEquals(info.getString(R.string.complete_info_input_img), toastOf(info, R.id.bt_finash));
	}
}
