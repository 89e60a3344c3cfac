/*
 * Holds process-wide SDK state (device connection flags, tokens, profiles, daily goals and day
 * totals) on one instance reached through getInstance. The instance lives in UserSessionHolder, so
 * resetInstance swaps in a fresh object. Callers that cached the old reference keep the old state.
 * Most getters create an empty model on first access instead of returning null. The day-data
 * getters also replace a model whose day began before today's start.
 */
package com.tortavia.clingsdk.session;

import android.util.DisplayMetrics;

import com.tortavia.clingsdk.bleservice.ClingCommunicatorService;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_DEVICE_INFO_CONTEXT;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_WEATHER_DATA;
import com.tortavia.clingsdk.model.ClingCallSmsModel;
import com.tortavia.clingsdk.model.ClingFirmwareInfoModel;
import com.tortavia.clingsdk.model.ClingUserLoginInfoModel;
import com.tortavia.clingsdk.model.DailyGoalModel;
import com.tortavia.clingsdk.model.DayTotalDataModel;
import com.tortavia.clingsdk.model.UserProfileModel;
import com.tortavia.clingsdk.network.ClingNetWorkService;

import java.util.ArrayList;

public class UserSession {
    private static String TAG = UserSession.class.getSimpleName();

    public boolean initialized;

    public String deviceId;
    public String deviceVersion;
    public String deviceAddress;
    public int batteryLevel;
    public boolean connected;
    public boolean syncing;
    public int syncState;
    public String statusText = null;

    /**
     * HealthScoreCalculator writes this each time it computes a step, sleep, calorie or resting
     * heart rate score; it is separate from the goal field.
     */
    public DailyGoalModel dailyGoals = new DailyGoalModel();
    public boolean goalSyncPending = false;
    public boolean deviceReady = false;
    public boolean loggedIn = false;
    public boolean bound = false;
    public DisplayMetrics displayMetrics;
    public DayTotalDataModel todayData;
    public DayTotalDataModel currentDayData;
    public DailyGoalModel goal;
    public ClingNetWorkService networkService = null;
    public ClingCommunicatorService communicatorService = null;
    public String currentUrl = null;
    public PERIPHERAL_DEVICE_INFO_CONTEXT deviceInfoContext;
    public String sessionToken;
    public String requestToken;
    public ArrayList<PERIPHERAL_WEATHER_DATA> weatherList = null;
    public boolean weatherUpdated = false;
    public ClingFirmwareInfoModel firmwareInfo = null;
    public ClingCallSmsModel callSmsModel = null;
    private ArrayList<Long> timestamps = null;
    public boolean pendingUpload = false;
    public boolean resetRequested = false;
    public boolean notificationsEnabled = true;
    public boolean firstRun = false;
    public ClingUserLoginInfoModel loginInfo = null;
    public long lastSyncTime = 0;
    public long lastUpdateTime = 0;

    private UserProfileModel userProfile;
    private UserProfileModel secondaryProfile;

    /**
     * Package-private, so only code in this package, such as UserSessionHolder, can create
     * instances.
     */
    UserSession() {
        ClingLogger.debugInfo(TAG);
        initialized = true;
    }

    // Returns the shared instance
    public static UserSession getInstance() {
        // Reads the holder field on each call, so after resetInstance this returns the new object.
        return UserSessionHolder.instance;
    }

    public void setCallSmsModel(ClingCallSmsModel callSmsModel) {
        this.callSmsModel = callSmsModel;
    }

    public void setCurrentDayData(DayTotalDataModel data) {
        this.currentDayData = data;
    }

    /**
     * Null is accepted: getUserProfile will then create an empty profile, and getMemberId will
     * return 0.
     */
    public void setUserProfile(UserProfileModel userProfile) {
        this.userProfile = userProfile;
    }

    /**
     * References fetched earlier from getInstance still point to the discarded object, so callers
     * must fetch the instance again.
     */
    public void resetInstance() {
        UserSessionHolder.resetInstance();
    }

    public void setSecondaryProfile(UserProfileModel secondaryProfile) {
        this.secondaryProfile = secondaryProfile;
    }

    public PERIPHERAL_DEVICE_INFO_CONTEXT getDeviceInfoContext() {
        if (deviceInfoContext == null) {
            deviceInfoContext = new PERIPHERAL_DEVICE_INFO_CONTEXT();
        }
        return deviceInfoContext;
    }

    public ClingUserLoginInfoModel getLoginInfo() {
        if (loginInfo == null) {
            loginInfo = new ClingUserLoginInfoModel();
        }
        return loginInfo;
    }

    public UserProfileModel getUserProfile() {
        if (userProfile == null) {
            userProfile = new UserProfileModel();
        }

        return userProfile;
    }

    /**
     * The key that binds a band to this member without a server (see TokenCodec): the member id.
     */
    public int getTokenKey() {
        return getMemberId();
    }

    public int getMemberId() {
        // Reads the field directly instead of calling getUserProfile, so asking for the id never
        // creates a profile.
        if (userProfile != null) {
            return userProfile.mMemberId;
        }
        return 0;
    }

    public UserProfileModel getSecondaryProfile() {
        if (secondaryProfile == null) {
            secondaryProfile = new UserProfileModel();
        }
        return secondaryProfile;
    }

    public DayTotalDataModel getTodayData() {
        // Discards a model whose day began before TimeUtils.todayStartSeconds, so the first read
        // on a new day starts an empty total.
        if (todayData == null || todayData.mDayBeginTime < TimeUtils.todayStartSeconds()) {
            todayData = new DayTotalDataModel();
        }
        return todayData;
    }

    public DayTotalDataModel getCurrentDayData() {
        // Same rollover rule as getTodayData; a stale value passed to setCurrentDayData is
        // replaced on the next read.
        if (currentDayData == null || currentDayData.mDayBeginTime < TimeUtils.todayStartSeconds()) {
            currentDayData = new DayTotalDataModel();
        }
        return currentDayData;
    }

    public ClingCallSmsModel getCallSmsModel() {
        // Unlike the other getters, this one creates nothing and may return null.
        return callSmsModel;
    }

    public ArrayList<Long> getTimestamps() {
        // Created lazily and returned directly, so all callers share and can modify the same list.
        if (timestamps == null) {
            timestamps = new ArrayList<>();
        }
        return timestamps;
    }
}
