package com.tortavia.clingsdk.network;

import com.tortavia.clingsdk.model.UserProfile;
import com.tortavia.clingsdk.session.AppConfig;
import com.tortavia.clingsdk.session.PreferenceUtil;
import com.tortavia.clingsdk.session.UserSession;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the cloud requests of the SDK facade and queues them on the network service. Request
 * names are the ones ClingNetWorkService.start() maps to server paths; the reply reaches the
 * given callback. Ids and times go as strings, like the service's own requests; a profile edit
 * uses the keys of the user/profile/get data, and the challenge level goes as "level".
 */
public class RequestManager
{
	private final ClingNetWorkService networkService;

	public RequestManager(ClingNetWorkService networkService)
	{
		this.networkService = networkService;
	}

	private void send(String requestName, Map<String, Object> params, NetworkCallback callback)
	{
		networkService.addRequest(new NetworkRequest(requestName, params, callback));
	}

	private Map<String, Object> userParams()
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userid", String.valueOf(UserSession.getInstance().getUserProfile().mMemberId));
		return params;
	}

	// auth/email/login
	public void signIn(String email, String password, NetworkCallback callback)
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("email", email);
		params.put("password", password);
		send("signInRequest", params, callback);
	}

	// auth/SignUp; a null referral code is left out of the body
	public void signUp(String email, String password, String referralCode, NetworkCallback callback)
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("email", email);
		params.put("password", password);
		params.put("referral_code", referralCode);
		send("signUpRequest", params, callback);
	}

	// auth/logout
	public void signOut(NetworkCallback callback)
	{
		send("signOutRequest", userParams(), callback);
	}

	// auth/token, with the last known position as the service's token renewal sends it
	public void requestAccessToken(String requestToken, NetworkCallback callback)
	{
		float lat = PreferenceUtil.getInstance().getLastUserLatitude();
		float lng = PreferenceUtil.getInstance().getLastUserLongitude();
		if (lat > 180) { lat = 0; }
		if (lng > 180) { lng = 0; }
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("request_token", requestToken);
		params.put("lat", String.valueOf(lat));
		params.put("lng", String.valueOf(lng));
		send("getAccessToken", params, callback);
	}

	// user/profile/get
	public void requestUserProfile(NetworkCallback callback)
	{
		send("getUserProfile", userParams(), callback);
	}

	// user/profile/edit
	public void updateUserProfile(UserProfile profile, NetworkCallback callback)
	{
		Map<String, Object> params = userParams();
		params.put("birthday", profile.mBirthday);
		params.put("gender", profile.mGender);
		params.put("height", profile.mMemberHight);
		params.put("weight", profile.mMemberWeight);
		params.put("steplength", profile.mStepLength);
		params.put("career", profile.mCareer);
		params.put("industry", profile.mIndustry);
		params.put("email", profile.mMemberEmail);
		send("setUserProfile", params, callback);
	}

	// user/profile/edit, only the challenge level
	public void changeHealthLevel(int level, NetworkCallback callback)
	{
		Map<String, Object> params = userParams();
		params.put("level", level);
		send("changeChallengeLevel", params, callback);
	}

	// data/activityStats, minutes from startTs to endTs (epoch seconds)
	public void requestMinuteData(long startTs, long endTs, NetworkCallback callback)
	{
		Map<String, Object> params = userParams();
		params.put("beginTime", String.valueOf(startTs));
		params.put("endTime", String.valueOf(endTs));
		send("fetchMinuterData", params, callback);
	}

	// file/updatecling, the latest firmware for this kind of band
	public void requestFirmwareInfo(NetworkCallback callback)
	{
		Map<String, Object> params = userParams();
		params.put("type", String.valueOf(AppConfig.getDeviceType()));
		send("getLatestVersion", params, callback);
	}

	// health/index/detail, the index of the day holding ts
	public void requestHealthIndex(long ts, NetworkCallback callback)
	{
		Map<String, Object> params = userParams();
		params.put("timestamp", String.valueOf(ts));
		send("getHealthIndex", params, callback);
	}

	// health/index/pager, pageSize indexes of the page pageIndex going back from ts
	public void requestHealthIndexList(long ts, int pageIndex, int pageSize, NetworkCallback callback)
	{
		Map<String, Object> params = userParams();
		params.put("timestamp", String.valueOf(ts));
		params.put("pageindex", String.valueOf(pageIndex));
		params.put("pagesize", String.valueOf(pageSize));
		send("getHealthIndexList", params, callback);
	}
}
