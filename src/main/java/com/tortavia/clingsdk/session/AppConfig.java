package com.tortavia.clingsdk.session;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.location.Address;
import android.location.Geocoder;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tortavia.clingsdk.ClingSdk;
import com.tortavia.clingsdk.bleservice.ClingCommunicatorService;
import com.tortavia.clingsdk.database.ClingDatabaseHelper;
import com.tortavia.clingsdk.model.DailyGoalModel;
import com.tortavia.clingsdk.model.DayTotalDataModel;
import com.tortavia.clingsdk.model.HealthIndexListModel;
import com.tortavia.clingsdk.model.HealthIndexModel;
import com.tortavia.clingsdk.model.MinuteData;
import com.tortavia.clingsdk.model.TimeActivityModel;
import com.tortavia.clingsdk.model.UserProfileModel;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

/**
 * SDK-wide settings and helpers: the mode flags, the application context, the device and product
 * rules used to recognise bands, the encoding the server protocol needs, and today's figures
 * (day totals, timeline bubbles, health index) worked out from the minute data in the local
 * database.
 */
public class AppConfig {
    private static final String TAG = AppConfig.class.getSimpleName();

    public static boolean enableFlag = false;
    public static boolean enterpriseMode = false;
    /**
     * The SDK is used by other companies' apps: requests carry the app id and are signed with the
     * app secret given to ClingSdk.init.
     */
    public static boolean thirdPartyMode = true;
    public static boolean stagingMode = false;
    public static boolean serverDisabled = false;
    public static boolean localMode = false;

    /**
     * Every band advertises as "<prefix> <last four characters of its id>".
     */
    private static final String DEVICE_NAME_PREFIX = "CLING";
    // name keywords of the product lines, 1..4 as in ClingSdk.CLING_DEVICE_TYPE_*
    private static final String[] PRODUCT_NAME_KEYWORDS = {"", "WATCH", "BAND", "BAND2", "BAND3"};

    private static Context context = null;
    private static int deviceType = ClingSdk.CLING_DEVICE_TYPE_BAND_2;
    private static Ringtone findPhoneRingtone = null;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    // ---- server protocol

    /**
     * MD5 of the text as lower-case hex, used for the request pass header.
     */
    public static String encrypt(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads the stream to its end and closes it.
     */
    public static byte[] readStream(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        try {
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            is.close();
        }
        return out.toByteArray();
    }

    /**
     * The phone's language as "zh-CN", "zh-TW" (also for Hong Kong and Macau) or language-country,
     * e.g. "en-US".
     */
    public static String currentLanguage() {
        Locale locale = Locale.getDefault();
        if ("zh".equals(locale.getLanguage())) {
            String country = locale.getCountry();
            return ("TW".equals(country) || "HK".equals(country) || "MO".equals(country)) ? "zh-TW" : "zh-CN";
        }
        return locale.getCountry().length() > 0 ? locale.getLanguage() + "-" + locale.getCountry() : locale.getLanguage();
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // ---- reading server maps: numbers may arrive as any Number or as text

    public static String getString(Map<?, ?> map, String key) {
        Object value = map != null ? map.get(key) : null;
        return value != null ? value.toString() : null;
    }

    public static int getInt(Map<?, ?> map, String key) {
        return (int) getDouble(map, key);
    }

    public static long getLong(Map<?, ?> map, String key) {
        Object value = map != null ? map.get(key) : null;
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return (long) getDouble(map, key);
    }

    /**
     * 0 when the key is missing or its text is not a number.
     */
    public static double getDouble(Map<?, ?> map, String key) {
        Object value = map != null ? map.get(key) : null;
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof String) {
            try {
                return Double.parseDouble((String) value);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    // ---- checks

    /**
     * Compares dotted versions part by part as numbers, "1.10" being newer than "1.9"; a missing
     * part counts as 0. Returns a positive number when a is newer, 0 when equal, negative when
     * older.
     */
    public static int compareVersion(String a, String b) {
        String[] pa = a.trim().split("\\.");
        String[] pb = b.trim().split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long va = i < pa.length ? versionPart(pa[i]) : 0;
            long vb = i < pb.length ? versionPart(pb[i]) : 0;
            if (va != vb) {
                return va > vb ? 1 : -1;
            }
        }
        return 0;
    }

    private static long versionPart(String part) {
        String digits = part.replaceAll("[^0-9]", "");
        return digits.length() > 0 ? Long.parseLong(digits) : 0;
    }

    /**
     * A firmware image ends in a two-byte check value: the sum of all bytes before it, modulo
     * 65536, stored low byte first. The version must be given.
     */
    public static boolean verifyFirmware(byte[] firmware, String version) {
        if (firmware == null || firmware.length <= 2 || version == null || version.length() == 0) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < firmware.length - 2; i++) {
            sum = (sum + (firmware[i] & 0xff)) & 0xffff;
        }
        int stored = (firmware[firmware.length - 2] & 0xff) | ((firmware[firmware.length - 1] & 0xff) << 8);
        return sum == stored;
    }

    public static boolean isValidEmail(String email) {
        return email != null && email.matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");
    }

    public static boolean isValidUrl(String url) {
        return url != null && url.matches("(?i)https?://[^\\s/]+.*");
    }

    // ---- images and files

    public static byte[] compressBitmap(Bitmap bitmap, Bitmap.CompressFormat format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, 90, out);
        return out.toByteArray();
    }

    /**
     * The largest centred circle of the bitmap; null for null.
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap round = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(round);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return round;
    }

    /**
     * Writes data to the file at path, replacing it; errors are printed only.
     */
    public static void saveFile(String path, byte[] data) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The SDK's own directory, ending in a separator.
     */
    public static String getStorageDir() {
        return context.getFilesDir().getAbsolutePath() + "/";
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    // ---- device and product rules

    public static int getDeviceType() {
        return deviceType;
    }

    public static void setDeviceType(int type) {
        deviceType = type;
    }

    /**
     * The product line scans look for: the device type. (5 would accept any name holding a
     * product keyword and 6 any device at all.)
     */
    public static int getProductType() {
        return deviceType;
    }

    public static String getDeviceNamePrefix() {
        return DEVICE_NAME_PREFIX;
    }

    public static String getProductNameKeyword(int index) {
        return index >= 0 && index < PRODUCT_NAME_KEYWORDS.length ? PRODUCT_NAME_KEYWORDS[index] : "";
    }

    // the watch and the two newer bands understand language, profile and caller-content commands
    public static boolean isPlatformA() {
        return deviceType == ClingSdk.CLING_DEVICE_TYPE_WATCH_1;
    }

    public static boolean isPlatformB() {
        return deviceType == ClingSdk.CLING_DEVICE_TYPE_BAND_2;
    }

    public static boolean isPlatformC() {
        return deviceType == ClingSdk.CLING_DEVICE_TYPE_BAND_3;
    }

    public static boolean usesNewReminderProtocol() {
        return isPlatformC();
    }

    /**
     * Bands of platform B on firmware 1.298 or 1.299 must be upgraded before they can be bound.
     */
    public static boolean needsForceUpgrade() {
        return isPlatformB();
    }

    // ---- binding and upload state

    public static void saveClingId(String clingId) {
        PreferenceUtil.getInstance().setClingId(clingId);
    }

    /**
     * 0 means no band is bound any more: the stored id is dropped.
     */
    public static void setBindState(int state) {
        if (state == 0) {
            PreferenceUtil.getInstance().setClingId("null");
            UserSession.getInstance().deviceVersion = null;
        }
    }

    /**
     * Upload marks are stored in seconds, older ones in milliseconds; either way the result is
     * seconds, no later than now.
     */
    public static long normalizeUploadTime(long time) {
        long now = TimeUtils.currentSeconds();
        if (time > now * 100) {
            time = time / 1000;
        }
        return time > now ? now : time;
    }

    /**
     * Moves the minute and day-total upload marks back to time, so data from then on is sent
     * again.
     */
    public static void recordUploadTime(long time) {
        PreferenceUtil.getInstance().setLastUploadTime(time);
        PreferenceUtil.getInstance().setLastUploadDayTotalTimeSec(time);
    }

    /**
     * After a sync: moves the sport upload mark back to the earliest minute synced, so the
     * timeline bubbles of the synced time are worked out and sent again, and starts a new list of
     * synced minutes.
     */
    public static void resetUploadFlags() {
        ArrayList<Long> timestamps = UserSession.getInstance().getTimestamps();
        if (timestamps.size() > 0) {
            long earliest = timestamps.get(0);
            for (long ts : timestamps) {
                earliest = Math.min(earliest, ts);
            }
            if (earliest < PreferenceUtil.getInstance().getLastUploadSportTime()) {
                PreferenceUtil.getInstance().setLastUploadSportTime(earliest);
            }
            timestamps.clear();
        }
    }

    // ---- phone side

    /**
     * The band asks for the phone: state 0 rings the phone's notification sound and tells the app
     * (ACTION_CLING_FIND_PHONE_MESSAGE_RECEIVED); any other state stops the ringing.
     */
    public static void notifyFindPhone(int state) {
        if (findPhoneRingtone != null) {
            findPhoneRingtone.stop();
            findPhoneRingtone = null;
        }
        if (state == 0) {
            findPhoneRingtone = RingtoneManager.getRingtone(context,
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            if (findPhoneRingtone != null) {
                findPhoneRingtone.play();
            }
            context.sendBroadcast(new Intent(ClingCommunicatorService.ACTION_CLING_FIND_PHONE_MESSAGE_RECEIVED)
                    .setPackage(context.getPackageName()));
        }
    }

    /**
     * The street address at the place, or null when the geocoder knows none.
     */
    public static String resolveAddress(float lat, float lng) {
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(lat, lng, 1);
            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    sb.append(address.getAddressLine(i));
                }
                return sb.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    // ---- today's figures from the local minute data

    /**
     * Works out the totals of the day holding ts from the stored minutes and stores them as that
     * day's total. Steps, distance, sport calories, sports time, skin temperature and UV come from
     * the day's own minutes; sleep, wake-ups and sleep efficiency from the night before it (noon
     * to noon); the resting heart rate from ClingDatabaseHelper.averageHeartRate. Metabolic
     * calories are the member's basal rate (Mifflin-St Jeor) for the part of the day gone by.
     * Without any minutes for it, the stored total of the day is returned unchanged (an empty one
     * if none is stored).
     */
    public static DayTotalDataModel getDayTotalModel(long ts) {
        ClingDatabaseHelper db = ClingDatabaseHelper.getInstance();
        long dayStart = TimeUtils.dayStartSeconds(ts);
        // up to the next local midnight: a day is 23 or 25 hours long when summer time starts or ends
        long dayEnd = TimeUtils.dayStartSeconds(dayStart + 86400 + 43200) - 1;
        long nightStart = dayStart - 43200;
        long nightEnd = dayStart + 43200 - 1;
        if (db.countMinutes(nightStart, dayEnd) <= 0) {
            DayTotalDataModel stored = db.getDayTotal(dayStart);
            if (stored == null) {
                stored = new DayTotalDataModel();
                stored.mDayBeginTime = dayStart;
            }
            return stored;
        }

        ArrayList<MinuteData> minutes = db.getFilledMinuteData(nightStart, dayEnd);
        int wSteps = 0, rSteps = 0, distance = 0, calories = 0, sportSeconds = 0, uv = 0, actType = 0;
        double tempSum = 0;
        int tempCount = 0;
        int firstSleep = -1, lastSleep = -1, wakeups = 0;
        boolean asleep = false;
        for (int i = 0; i < minutes.size(); i++) {
            MinuteData m = minutes.get(i);
            if (m.minuteTimeStamp <= nightEnd) {
                boolean sleeping = m.sleepState == 2 || m.sleepState == 3 || m.sleepState == 4;
                if (sleeping) {
                    if (firstSleep < 0) {
                        firstSleep = i;
                    } else if (!asleep) {
                        wakeups++;
                    }
                    lastSleep = i;
                }
                asleep = sleeping;
            }
            if (m.minuteTimeStamp >= dayStart) {
                wSteps += m.wSteps;
                rSteps += m.rSteps;
                distance += m.distance;
                calories += m.calories;
                // 40 steps a minute or more counts as moving
                if (m.wSteps + m.rSteps >= 40) {
                    sportSeconds += 60;
                }
                // the database stores 20 for "no reading"
                if (m.isWear != 0 && m.skinTemperature > 20) {
                    tempSum += m.skinTemperature;
                    tempCount++;
                }
                uv = Math.max(uv, m.uv);
                if (m.acttype != 0) {
                    actType = m.acttype;
                }
            }
        }
        int sleepSeconds = db.sumSleepSeconds(nightStart, nightEnd);
        int efficiency = firstSleep >= 0 ? sleepSeconds * 100 / ((lastSleep - firstSleep + 1) * 60) : 0;

        UserProfileModel profile = UserSession.getInstance().getUserProfile();
        double bmr = 10 * profile.mMemberWeight + 6.25 * profile.mMemberHight - 5 * profile.mnAge
                + (profile.mGender == 0 ? 5 : -161);
        long elapsed = Math.min(TimeUtils.currentSeconds(), dayEnd + 1) - dayStart;
        int metabolism = (int) Math.max(0, bmr * elapsed / 86400);

        DayTotalDataModel model = new DayTotalDataModel(dayStart, calories + metabolism, distance,
                db.averageHeartRate(dayStart, dayEnd), rSteps, sleepSeconds, wSteps, wSteps + rSteps,
                tempCount > 0 ? (float) (tempSum / tempCount) : 0, wakeups, Math.min(efficiency, 100),
                calories, metabolism, sportSeconds, actType, uv);
        ArrayList<DayTotalDataModel> list = new ArrayList<DayTotalDataModel>();
        list.add(model);
        db.saveDayTotalList(list);
        return model;
    }

    /**
     * Loads today's stored total into the session.
     */
    public static void refreshTodayData() {
        DayTotalDataModel today = ClingDatabaseHelper.getInstance().getDayTotal(TimeUtils.currentSeconds());
        if (today != null) {
            UserSession.getInstance().todayData = today;
        }
    }

    /**
     * Today's health index from today's totals and the member's level, gender and age, scored by
     * HealthScoreCalculator (which also sets the day's goals in UserSession.dailyGoals). The
     * overall index weighs steps, temperature, heart rate, sleep and calories as
     * HealthScoreCalculator.calcCompositeScore does. The result is stored for the day, so the
     * history has it too.
     */
    public static HealthIndexModel getCurrentHealthIndex(long ts) {
        ClingDatabaseHelper db = ClingDatabaseHelper.getInstance();
        UserProfileModel profile = UserSession.getInstance().getUserProfile();
        int level = profile.mHealthInfo.level;
        int gender = profile.mGender;
        int age = profile.mnAge;
        DayTotalDataModel day = getDayTotalModel(ts);
        DailyGoalModel goals = UserSession.getInstance().dailyGoals;

        HealthIndexModel index = new HealthIndexModel();
        index.mlTimestamp = ts;
        index.mnLevel = level;
        index.mnGender = gender;
        index.mnAge = age;

        index.mnIndexStep = Math.round(HealthScoreCalculator.computeStepsScore(level, gender, age, day.mStepTotal));
        index.mHistepm.mnStepTotal = day.mStepTotal;
        index.mHistepm.mnStepGoal = goals.stepsgoal;

        index.mnIndexCalories = Math.round(HealthScoreCalculator.computeCaloriesScore(level, gender, age,
                day.mCaloriesSport));
        index.mHicm.mnCaloriesSport = day.mCaloriesSport;
        index.mHicm.mnCaloriesMetablism = day.mCaloriesMetablism;
        index.mHicm.mnCaloriesSportGoal = goals.caloriesgoal;

        index.mnIndexSleep = Math.round(HealthScoreCalculator.computeSleepScore(level, gender, age,
                day.mSleepTotal / 60f));
        long nightStart = TimeUtils.dayStartSeconds(ts) - 43200;
        long deep = db.sumDeepSleepSeconds(nightStart, nightStart + 86400 - 1);
        index.mHisleepm.mlPeriodSleepTotal = day.mSleepTotal;
        index.mHisleepm.mlPeriodSleepGoal = goals.sleepgoal;
        index.mHisleepm.mlPeriodSleepSound = deep;
        index.mHisleepm.mlPeriodSleepLight = Math.max(0, day.mSleepTotal - deep);

        // heart-rate zones in minutes: fitness 90-110, fat burn 111-135, strength 136-155, muscle 156+
        int fit = (int) (db.countHeartRateMinutesInDay(ts, 90, 111) / 60);
        int burn = (int) (db.countHeartRateMinutesInDay(ts, 111, 136) / 60);
        int strength = (int) (db.countHeartRateMinutesInDay(ts, 136, 156) / 60);
        int muscle = (int) (db.countHeartRateMinutesInDay(ts, 156, 250) / 60);
        index.mHihrm.mnRHR = day.mHeartRate;
        index.mHihrm.mnRHRI = Math.round(HealthScoreCalculator.computeRestHrScore(level, gender, age, day.mHeartRate));
        index.mHihrm.mnRHRG = goals.restHrGoal;
        index.mHihrm.mnFHRM = fit;
        index.mHihrm.mnFHRI = Math.round(HealthScoreCalculator.computeIntensityScore(level, gender, age, fit));
        index.mHihrm.mnBHRM = burn;
        index.mHihrm.mnBHRI = Math.round(HealthScoreCalculator.computeActivityScore(level, gender, age, burn));
        index.mHihrm.mnSHRM = strength;
        index.mHihrm.mnSHRI = Math.round(HealthScoreCalculator.computeStrengthScore(level, gender, age, strength));
        index.mHihrm.mnMHRM = muscle;
        index.mHihrm.mnMHRI = Math.round(HealthScoreCalculator.computeMuscleScore(level, gender, age, muscle));
        index.mHihrm.mnSPHRI = Math.round(HealthScoreCalculator.computeOverallScore(level, gender, age, fit, burn,
                strength, muscle));
        index.mnIndexHeartrate = Math.round(HealthScoreCalculator.computeHeartRateScore(level, gender, age,
                day.mHeartRate, fit, burn, strength, muscle));

        // hours of still, worn time per skin-temperature band; 30 to 35 degrees counts as normal
        double[] bounds = {20.05, 27, 28, 29, 30, 31, 34, 35, 36, 37, 38, 43.5};
        float normal = 0, total = 0;
        for (int i = 0; i < 11; i++) {
            float hours = db.countStillSkinTempMinutesInDay(ts, bounds[i], bounds[i + 1]) / 3600f;
            index.mHitm.mfPeriod[i] = hours;
            total += hours;
            if (bounds[i] >= 30 && bounds[i + 1] <= 35) {
                normal += hours;
            }
        }
        index.mHitm.mfTempAvg = day.mSkinTemperature;
        index.mnIndexTemp = total > 0 ? Math.round(100 * normal / total) : 0;

        index.mnHealthIndex = Math.round(HealthScoreCalculator.calcCompositeScore(level, index.mnIndexStep,
                index.mnIndexTemp, index.mnIndexHeartrate, index.mnIndexSleep, index.mnIndexCalories));

        db.saveHealthIndex(index);
        db.insertHealthIndexList(db.getWritableDatabase(), new HealthIndexListModel(index));
        return index;
    }

    /**
     * Points for one answer of the health questionnaire: the first option of a question is the
     * healthiest and gets 10, each further option 3 less, never below 1. Ten questions thus give
     * 10 to 100. The question number and level do not change the points.
     */
    public static int getIndexScore(int question, int level, int option) {
        return Math.max(1, 10 - 3 * option);
    }

    // ---- timeline bubbles

    public static String getSportTypeName(int type) {
        switch (type) {
            case 0:
                return "sleep";
            case 1:
                return "walk";
            case 3:
                return "still";
            case 5:
                return "run";
            case 6:
                return "walk (manual)";
            case 7:
                return "run (manual)";
            case 8:
                return "cycling";
            case 9:
                return "elliptical";
            case 10:
                return "stairs";
            case 11:
                return "aerobic";
            case 12:
                return "rowing";
            case 13:
                return "piloxing";
            default:
                return "type " + type;
        }
    }

    public static void saveSportsRecord(TimeActivityModel model) {
        ClingDatabaseHelper.getInstance().saveTimeActivity(model);
    }

    /**
     * The timeline bubbles starting between begin and end. Unless storedOnly, the sleep, walk and
     * run bubbles of that time are first worked out again from the minute data and stored, each
     * replacing stored bubbles of its type that it overlaps.
     */
    public static TreeSet<TimeActivityModel> getTimelineBubbles(long begin, long end, boolean storedOnly) {
        ClingDatabaseHelper db = ClingDatabaseHelper.getInstance();
        if (!storedOnly) {
            TreeSet<TimeActivityModel> stored = db.getTimeActivities(begin - 86400, end);
            for (TimeActivityModel bubble : findBubbles(db.getFilledMinuteData(begin, end))) {
                for (TimeActivityModel old : stored) {
                    if (old.miSporttype == bubble.miSporttype && old.mlStartTime <= bubble.mlEndTime
                            && old.mlEndTime >= bubble.mlStartTime) {
                        db.deleteTimeActivity(old);
                    }
                }
                db.saveTimeActivity(bubble);
            }
        }
        return db.getTimeActivities(begin, end);
    }

    /**
     * Splits the minutes into runs of sleep (sleep states 2-4), running (30 or more running steps a
     * minute) and walking (40 or more steps). A run goes on through short breaks (3 minutes, 20
     * while asleep) and is kept when long enough: 30 minutes of sleep, 10 of walking, 5 of
     * running.
     */
    private static ArrayList<TimeActivityModel> findBubbles(ArrayList<MinuteData> minutes) {
        ArrayList<TimeActivityModel> bubbles = new ArrayList<TimeActivityModel>();
        int type = -1, first = -1, last = -1;
        for (int i = 0; i <= minutes.size(); i++) {
            int kind = -1;
            if (i < minutes.size()) {
                MinuteData m = minutes.get(i);
                if (m.sleepState == 2 || m.sleepState == 3 || m.sleepState == 4) {
                    kind = 0;
                } else if (m.rSteps >= 30) {
                    kind = 5;
                } else if (m.wSteps + m.rSteps >= 40) {
                    kind = 1;
                }
            }
            if (kind == type) {
                last = i;
                continue;
            }
            int maxGap = type == 0 ? 20 : 3;
            if (type >= 0 && kind < 0 && i < minutes.size() && i - last <= maxGap) {
                continue;
            }
            if (type >= 0) {
                int minLength = type == 0 ? 30 : (type == 1 ? 10 : 5);
                if (last - first + 1 >= minLength) {
                    bubbles.add(toBubble(type, minutes.subList(first, last + 1)));
                }
            }
            type = kind;
            first = i;
            last = i;
        }
        return bubbles;
    }

    private static TimeActivityModel toBubble(int type, List<MinuteData> minutes) {
        int wSteps = 0, rSteps = 0, calories = 0, distance = 0, sleep = 0, wakeups = 0, uv = 0;
        int hrSum = 0, hrCount = 0, tempCount = 0;
        double tempSum = 0;
        boolean asleep = true;
        for (MinuteData m : minutes) {
            wSteps += m.wSteps;
            rSteps += m.rSteps;
            calories += m.calories;
            distance += m.distance;
            boolean sleeping = m.sleepState == 2 || m.sleepState == 3 || m.sleepState == 4;
            if (sleeping) {
                sleep += 60;
                if (!asleep) {
                    wakeups++;
                }
            }
            asleep = sleeping;
            if (m.heartRate > 0) {
                hrSum += m.heartRate;
                hrCount++;
            }
            if (m.isWear != 0 && m.skinTemperature > 20) {
                tempSum += m.skinTemperature;
                tempCount++;
            }
            uv = Math.max(uv, m.uv);
        }
        return new TimeActivityModel(minutes.get(0).minuteTimeStamp, minutes.get(minutes.size() - 1).minuteTimeStamp,
                0, type, wSteps, rSteps, wSteps + rSteps, wakeups, calories,
                tempCount > 0 ? (float) (tempSum / tempCount) : 0, sleep, distance, null, "", "", uv,
                hrCount > 0 ? hrSum / hrCount : 0, 0);
    }
}
