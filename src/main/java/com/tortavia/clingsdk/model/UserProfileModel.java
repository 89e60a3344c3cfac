package com.tortavia.clingsdk.model;

import com.google.gson.Gson;
import com.tortavia.clingsdk.session.AppConfig;

import java.util.Map;

/**
 * The signed-in member's profile as the server keeps it. It is also a UserProfile, so the app gets
 * this same object from onGetUserProfileSucceeded and edits it in place.
 */
public class UserProfileModel extends UserProfile {
    public int mMemberId;
    public int mnAge;
    public String mMemberNickName = "";
    public HealthInfo mHealthInfo = new HealthInfo();
    public DeviceConfiguration mTagDeviceCFG = new DeviceConfiguration();
    public DeviceNotification mTagDevicePush = new DeviceNotification();
    public Privacy mTagPrivacy = new Privacy();

    public static class HealthInfo {
        // challenge level 0..3
        public int level;
    }

    public static class Privacy {
        // 1 posts each finished day's totals to the member's feed
        public int mAutoposthealthtotal;
    }

    public UserProfileModel() {
    }

    /**
     * Reads a user/profile/get "data" map: the keys RequestManager.updateUserProfile sends, plus
     * "userid", "age", "nickname" and the challenge "level". The device settings ("device_cfg") and
     * notification switches ("device_push") come as nested maps with the field names of
     * DeviceConfiguration and DeviceNotification, the privacy switch as "privacy" {
     * "autopost_healthtotal" }.
     */
    public UserProfileModel(Map<?, ?> map) {
        mMemberId = AppConfig.getInt(map, "userid");
        mGender = AppConfig.getInt(map, "gender");
        mnAge = AppConfig.getInt(map, "age");
        mBirthday = text(map, "birthday");
        mMemberEmail = text(map, "email");
        mMemberNickName = text(map, "nickname");
        mMemberHight = (float) AppConfig.getDouble(map, "height");
        mMemberWeight = (float) AppConfig.getDouble(map, "weight");
        mStepLength = (float) AppConfig.getDouble(map, "steplength");
        mCareer = text(map, "career");
        mIndustry = text(map, "industry");
        mHealthInfo.level = AppConfig.getInt(map, "level");
        if (map.get("privacy") instanceof Map) {
            mTagPrivacy.mAutoposthealthtotal = AppConfig.getInt((Map<?, ?>) map.get("privacy"), "autopost_healthtotal");
        }
        Gson gson = new Gson();
        if (map.get("device_cfg") instanceof Map) {
            mTagDeviceCFG = gson.fromJson(gson.toJson(map.get("device_cfg")), DeviceConfiguration.class);
        }
        if (map.get("device_push") instanceof Map) {
            mTagDevicePush = gson.fromJson(gson.toJson(map.get("device_push")), DeviceNotification.class);
        }
    }

    private static String text(Map<?, ?> map, String key) {
        String value = AppConfig.getString(map, key);
        return value != null ? value : "";
    }
}
