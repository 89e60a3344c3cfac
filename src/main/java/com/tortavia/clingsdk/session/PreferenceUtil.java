/*
 * Wraps the private SharedPreferences file "cling" for login, upload, device and daily-goal
 * settings, shared through getInstance. Keys are global, per user through getUserKey (the key plus
 * the current member id), or per device (disk-format time by address, disconnect count by device
 * version). Daily goals are a per-user string set of serialized models, rewritten whole on each
 * change. The constructor reads AppConfig.getContext() once, so the context must exist before the
 * first getInstance call.
 */
package com.tortavia.clingsdk.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.tortavia.clingsdk.model.DailyGoalModel;
import com.tortavia.clingsdk.model.UserProfileModel;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class PreferenceUtil
{
    private static String TAG = "ClingSharedPreferenceUtil";
    /**
     * key 分两类
     *  - 1 和用户无关，比如ble设备
     *  - 2 和用户相关
     */
    private static final String CLING_ID_KEY = "clingid";
    private static final String CLING_USER_ACCESS_TOKEN_KEY = "cling_user_access_token_key";

    private static final String CLING_DAILYGOAL_KEY = "cling_dailygoal_key";
    private static final String CLING_BLE_DEVICE_ADDRESS_KEY = "cling_ble_device_address_key"; // [用户无关]

    private static final String LAST_UPLOAD_TIME = "lastUploadTime";
    private static final String LAST_UPLOAD_DAYTOTAl_TIME = "lastUploadDayTotalTime"; // [用户相关]
    private static final String LAST_UPLOAD_SPORT_TIME = "lastUploadSportTime"; // [用户相关]
    private static final String LAST_USER_LATITUDE = "lastUserLatitude";
    private static final String LAST_USER_LONGITUDE = "lastUserLongitude";
    private static final String LAST_DISK_FORMAT_KEY = "cling_last_disk_format_key";// [用户无关]


    private static final String CLING_LOGIN_FLAG_KEY = "cling_login_flag"; // [用户无关]
    private static final String CLING_DISCONNECT_COUNT_KEY = "cling_disconnect_count_key"; // [用户无关]

    private static final String CLING_LOGOUT_FLAG_KEY = "cling_logout_flag_key";

    private static final String CLING_LAST_ADDRESS_KEY = "cling_last_address_key";

    /**
     * The holder builds the instance when PreferenceHolder is first loaded, so creation happens on
     * first use.
     */
    public static PreferenceUtil getInstance()
    {
        return PreferenceHolder.INSTANCE;
    }

    private SharedPreferences prefs;

    PreferenceUtil()
    {
        ClingLogger.enableTag(TAG);
        Context context = AppConfig.getContext();
        // A null context leaves prefs null, and every accessor of this instance then throws
        // NullPointerException.
        if (context != null)
            prefs = context.getSharedPreferences("cling", Context.MODE_PRIVATE);
    }

    /**
     * Builds "key_id" from the current member id, e.g. "lastUploadTime_42"; with no profile the id
     * is 0, so values written while no user is loaded share the "_0" slot.
     */
    private String getUserKey(String key)
    {
        int userId = 0;
        UserProfileModel userProfileModel = UserSession.getInstance().getUserProfile();
        if(userProfileModel!=null)
        {
            userId = userProfileModel.mMemberId;
        }
        return String.format(Locale.US, "%s_%d", key, userId);
    }

    /**
     * Spaces become underscores, so "AA BB" maps to cling_last_disk_format_key_AA_BB; a null or
     * empty address uses the bare key, shared by all such callers.
     */
    private String getLastDiskFormatKey(String address)
    {
        if(address != null && address.length() > 0)
        {
            String newAddress = address.replace(" ", "_");
            return LAST_DISK_FORMAT_KEY + "_" + newAddress;
        }
        else
        {
            return LAST_DISK_FORMAT_KEY;
        }
    }

    private String getLastUploadTimeKey()
    {
        return getUserKey(LAST_UPLOAD_TIME);
    }

    private String getDisconnectCountKey()
    {
        String deviceVersion = UserSession.getInstance().deviceVersion;
        // String concatenation turns a null deviceVersion into the suffix "null", giving one
        // shared counter for that case.
        return CLING_DISCONNECT_COUNT_KEY + deviceVersion;
    }

    /**
     * parseDailyGoal reads back exactly four comma-separated key:value fields, so stored goals
     * parse only if toString yields that layout.
     */
    public String serializeDailyGoal(DailyGoalModel model)
    {
        String json = model.toString();
        return json;
    }

    public String getString(String key)
    {
        return prefs.getString(key, null);
    }

    public void setLastUploadTime(long lastUploadTime)
    {
        long OldUploadTime = getLastUploadTime();
        // Writes only when the value is above 1388505600 and below the stored time, so this path
        // moves the mark only earlier; saveClampedUploadTime then bounds it.
        if (lastUploadTime > 1388505600 && lastUploadTime < OldUploadTime)
            saveClampedUploadTime(lastUploadTime);
    }

    /**
     * commit() writes synchronously and its result is ignored; putLong, putString and putBoolean
     * do the same.
     */
    public void putInt(String key, int value)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public void putLong(String key, long value)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public void putString(String key, String value)
    {
        prefs.edit().putString(key, value).commit();
    }

    public void putBoolean(String key, boolean value)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void saveDailyGoalSet(Set<String> dailyGoalSet)
    {
        String dailyGoalKey = getUserKey(CLING_DAILYGOAL_KEY);
        prefs.edit().putStringSet(dailyGoalKey, dailyGoalSet).commit();
    }

    public void setLoginFlag(boolean logged_in)
    {
        // The session's syncing field is updated first; false deletes the key rather than storing
        // false.
        UserSession.getInstance().syncing = logged_in;
        if(!logged_in)
        {
            prefs.edit().remove(CLING_LOGIN_FLAG_KEY).commit();
        }
        else
        {
            this.putBoolean(CLING_LOGIN_FLAG_KEY, logged_in);
        }
    }

    public long getLong(String key)
    {
        return prefs.getLong(key, 0);
    }

    public String getClingIdSuffix()
    {
        String deviceVer = UserSession.getInstance().deviceVersion;
        // Takes the last four characters when deviceVersion has at least five: "ABC1234" gives
        // "1234", while "1234" or null gives null.
        return deviceVer != null && deviceVer.length() >= 5 ? deviceVer.substring(deviceVer.length() - 4, deviceVer.length()) : null;
    }

    /**
     * Bounds the time between 2,678,400 seconds before the month start and now: 0 becomes
     * monthBegin - 2678400, and a future time becomes now.
     */
    public void saveClampedUploadTime(long timeSec)
    {
        long now = TimeUtils.currentSeconds();
        long moonbegin = TimeUtils.getMonthBegin();
        // keep at most 31 days before the month begin
        if (timeSec < moonbegin - 31 * 24 * 3600)
            timeSec = moonbegin - 31 * 24 * 3600;

        if (timeSec > now)
            timeSec = now;
        putLong(getLastUploadTimeKey(), timeSec);
    }

    /**
     * Returns without writing if a stored goal has the same time, so the first goal for a time
     * wins. Entries that fail to parse become null, are skipped by saveDailyGoals and disappear
     * when the set is rewritten; a non-numeric field throws NumberFormatException instead.
     */
    public void addDailyGoal(DailyGoalModel model)
    {
        HashSet<DailyGoalModel> models = new HashSet<DailyGoalModel>();
        String dailyGoalKey = getUserKey(CLING_DAILYGOAL_KEY);
        HashSet<String> dailyGoals = (HashSet<String>) prefs.getStringSet(dailyGoalKey, null);
        if (dailyGoals != null)
        {
            for (String json : dailyGoals)
            {
                DailyGoalModel existingModel = parseDailyGoal(json);
                if (existingModel != null && existingModel.time == model.time)
                    return;
                models.add(existingModel);
            }
        }
        models.add(model);
        clearDailyGoals();
        saveDailyGoals(models);
    }

    public void saveBleDeviceAddress(String name, String address)
    {
        // A name that already resolves to an address is left as it is, so a new address for that
        // name is not stored.
        if (name != null && address != null && findBleDeviceAddress(name) == null)
        {
            HashSet<String> deviceAddrSet = (HashSet<String>) prefs.getStringSet(CLING_BLE_DEVICE_ADDRESS_KEY, null);
            // The set returned by getStringSet must not be modified in place, so a copy is edited
            // and written back.
            deviceAddrSet = deviceAddrSet == null ? new HashSet<String>() : new HashSet<String>(deviceAddrSet);
            deviceAddrSet.add(name + "," + address);
            for (String test : deviceAddrSet)
                ClingLogger.debugInfo(TAG, "saved device addr: " + test);
            prefs.edit().putStringSet(CLING_BLE_DEVICE_ADDRESS_KEY, deviceAddrSet).commit();
        }
    }

    public void saveDailyGoals(Set<DailyGoalModel> models)
    {
        Set<String> dailyGoalSet = new HashSet<String>();
        for (DailyGoalModel model : models)
        {
            if (model == null)
                continue;
            dailyGoalSet.add(serializeDailyGoal(model));
        }
        ClingLogger.debugInfo(TAG, "total dailygoal string: " + dailyGoalSet.size());
        saveDailyGoalSet(dailyGoalSet);
    }

    public int getInt(String key)
    {
        return prefs.getInt(key, 0);
    }

    public void setLastUploadDayTotalTime(long time)
    {
        putLong(getUserKey(LAST_UPLOAD_DAYTOTAl_TIME), time);
    }

    public boolean hasClingId()
    {
        // Depends only on the session's deviceVersion length, not on the value setClingId stores.
        return getClingIdSuffix() != null;
    }

    public long getLastUploadTime()
    {
        String key = getLastUploadTimeKey();
        // A value stored as a float makes getLong throw ClassCastException, so it is read as a
        // float and truncated; a missing key gives 0. The other upload-time getters use the same
        // fallback.
        try {
            return prefs.getLong(key, 0);
        } catch (ClassCastException e2) {
            return (long) prefs.getFloat(key, 0);
        }
    }

    public void setLastUploadDayTotalTimeSec(long time)
    {
        // The stored value is in milliseconds and the argument in seconds: with 1500000000000
        // stored, 1450000000 passes both checks and 1450000000000 is written.
        long oldFlag = getLastUploadDayTotalTime() / 1000;
        if (time > 1388505600L && time < oldFlag)
            setLastUploadDayTotalTime(time * 1000);
    }

    public void setAccessToken(String accessToken)
    {
        // Null removes the key instead of storing a null string.
        if (accessToken == null)
            prefs.edit().remove(CLING_USER_ACCESS_TOKEN_KEY).commit();
        else
            putString(CLING_USER_ACCESS_TOKEN_KEY, accessToken);
    }

    public long getLastUploadDayTotalTime()
    {
        String key = getUserKey(LAST_UPLOAD_DAYTOTAl_TIME);
        try {
            return prefs.getLong(key, 0);
        } catch (ClassCastException e2) {
            return (long) prefs.getFloat(key, 0);
        }
    }

    public void setClingId(String clingId)
    {
        putString(CLING_ID_KEY, clingId);
    }

    public void setLastUploadSportTime(long lastUploadTime)
    {
        putLong(getUserKey(LAST_UPLOAD_SPORT_TIME), lastUploadTime);
    }

    public long getLastUploadSportTime()
    {
        String key = getUserKey(LAST_UPLOAD_SPORT_TIME);
        try {
            return prefs.getLong(key, 0);
        } catch (ClassCastException e2) {
            return (long) prefs.getFloat(key, 0);
        }
    }

    public String findBleDeviceAddress(String name)
    {
        HashSet<String> deviceAddrSet = (HashSet<String>) prefs.getStringSet(CLING_BLE_DEVICE_ADDRESS_KEY, null);
        if (deviceAddrSet != null)
        {
            for (String addr : deviceAddrSet)
            {
                if (addr == null)
                    continue;
                String[] pair = addr.split(",");
                // Entries are "name,address"; the first entry whose name part contains the
                // argument wins, so a shorter name can match a longer stored name, and HashSet
                // order decides between several matches.
                if (pair.length >= 2 && pair[0].contains(name) && pair[1] != null && pair[1].length() > 0)
                    return pair[1];
            }
        }
        return null;
    }

    public void setLogoutFlag()
    {
        prefs.edit().putBoolean(CLING_LOGOUT_FLAG_KEY, true).commit();
    }

    public void setLastAddress(String address)
    {
        // A null address is ignored and the previous one stays.
        if (address != null)
            this.putString(CLING_LAST_ADDRESS_KEY, address);
    }

    public DailyGoalModel parseDailyGoal(String json)
    {
        // Accepts up to 500 characters in exactly four comma-separated key:value fields, read by
        // position with keys ignored: "t:100,s:480,st:8000,c:2000" gives time 100, sleepgoal 480,
        // stepsgoal 8000 and caloriesgoal 2000. Other field counts give null; non-numeric values
        // throw NumberFormatException.
        if (json == null || json.length() > 500)
            return null;
        DailyGoalModel model = new DailyGoalModel();
        String[] props = json.split(",");
        if (props.length != 4)
            return null;
        for (int i = 0; i < props.length; ++i)
        {
            String[] keyAndVal = props[i].split(":");
            if (keyAndVal.length < 2)
                return null;
            switch (i)
            {
                case 0:
                    model.time = Long.valueOf(keyAndVal[1]);
                    break;
                case 1:
                    model.sleepgoal = Integer.valueOf(keyAndVal[1]);
                    break;
                case 2:
                    model.stepsgoal = Integer.valueOf(keyAndVal[1]);
                    break;
                case 3:
                    model.caloriesgoal = Integer.valueOf(keyAndVal[1]);
                    break;
            }
        }
        return model;
    }

    public String getLastAddress()
    {
        return this.getString(CLING_LAST_ADDRESS_KEY);
    }

    public float getLastUserLatitude()
    {
        // Returns 1000 when nothing is stored; getLastUserLongitude uses the same default.
        return prefs.getFloat(LAST_USER_LATITUDE, 1000);
    }

    public void markDiskFormatted(String address)
    {
        long formatTime = TimeUtils.currentSeconds();
        String lastFormatTimeKey = getLastDiskFormatKey(address);
        this.putLong(lastFormatTimeKey, formatTime);
    }

    public float getLastUserLongitude()
    {
        return prefs.getFloat(LAST_USER_LONGITUDE, 1000);
    }

    public boolean isDiskFormatOutdated(String address)
    {
        // An address that was never marked reads as 0, which goes to TimeUtils.isOutdated like any
        // other time.
        long timeOfFormat = this.getLong(getLastDiskFormatKey(address));
        return TimeUtils.isOutdated(timeOfFormat, TimeUtils.currentSeconds());
    }

    public void clearDailyGoals()
    {
        String dailyGoalKey = getUserKey(CLING_DAILYGOAL_KEY);
        prefs.edit().remove(dailyGoalKey).commit();
    }

    public void incrementDisconnectCount()
    {
        String key = getDisconnectCountKey();
        // A missing key reads as 0, so the first call stores 1.
        int count = this.getInt(key);
        this.putInt(key, count + 1);
    }
}
