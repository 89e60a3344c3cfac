/*
 * Wraps the ClingSdk wristband SDK in one shared instance. init() starts the SDK, registers the
 * two listener fields and seeds default goals, device settings and reminder options into the
 * stored UserData. The public methods forward scanning, sign-in, device registration, profile and
 * configuration changes to ClingSdk, and several of them wait on isClingSdkReady, which only
 * onClingSdkReady sets. Results come back asynchronously through mClingListener and mDataListener.
 * These update the three public status flags, persist data through BMApplication, broadcast
 * connection and sync-progress intents, and hand results to whichever screen callback was last
 * set. When device info arrives, the stored language, configuration, notification and alarm
 * settings are pushed to the wristband.
 */
package com.fenravik.fenravik.functionModule.Cling;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.app.BMApplication;
import com.fenravik.fenravik.app.UserData;
import com.fenravik.fenravik.beans.ClockRemind;
import com.fenravik.fenravik.beans.SmartRemind;
import com.fenravik.fenravik.beans.UserInfo;
import com.fenravik.fenravik.callBackFunction.ClingCallBack.ChangeLevelCallBack;
import com.fenravik.fenravik.callBackFunction.ClingCallBack.DeregisterDeviceCallBack;
import com.fenravik.fenravik.callBackFunction.ClingCallBack.FirmwareUpgradeCallBack;
import com.fenravik.fenravik.callBackFunction.ClingCallBack.HealthIndexCallBack;
import com.fenravik.fenravik.callBackFunction.ClingCallBack.HealthIndexDetailCallBack;
import com.fenravik.fenravik.callBackFunction.ClingCallBack.MinuteDataCallBack;
import com.fenravik.fenravik.callBackFunction.ClingCallBack.ParamsTotalSumCallBack;
import com.fenravik.fenravik.callBackFunction.ClingCallBack.SportBubbleCallBack;
import com.fenravik.fenravik.callBackFunction.WristbandConnectCallBack;
import com.fenravik.fenravik.callBackFunction.WristbandDevicesCallBack;
import com.fenravik.fenravik.callBackFunction.WristbandLoginCallBack;
import com.fenravik.fenravik.https.GsonUtil;
import com.fenravik.fenravik.util.StringUtils;
import com.tortavia.clingsdk.ClingSdk;
import com.tortavia.clingsdk.OnClingSdkDataListener;
import com.tortavia.clingsdk.OnClingSdkListener;
import com.tortavia.clingsdk.bleservice.BluetoothDeviceInfo;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_DEVICE_INFO_CONTEXT;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_USER_REMINDER_CONTEXT;
import com.tortavia.clingsdk.model.DailyGoalModel;
import com.tortavia.clingsdk.model.DeviceConfiguration;
import com.tortavia.clingsdk.model.DeviceNotification;
import com.tortavia.clingsdk.model.MinuteData;
import com.tortavia.clingsdk.model.UserProfile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * A process-wide singleton. Each callback setter replaces the previous value, so only the most
 * recently registered receiver of each kind gets results.
 */
public class ClingUtils {

    /**
     * Both constants are passed to ClingSdk.init as the app credentials.
     */
    public static final String CLING_KEY = "YOUR_CLING_APP_KEY";
    public static final String CLING_SECRET = "YOUR_CLING_APP_SECRET";

    /**
     * Only onClingSdkReady sets this. Until then, startScan only logs, and login, registerDevice
     * and deregisterDevice silently do nothing.
     */
    public boolean isClingSdkReady = false;
    /**
     * Set true on connect, on device info and at sync start, and false on disconnect or
     * deregister. setClockRamind and initClingConfigs skip all their work while it is false.
     */
    public boolean isConnectSuccess = false;
    /**
     * Refreshed from ClingSdk.isAccountBondWithCling on login, forced true on connect and on
     * device info, and cleared only by a finished deregistration, not by a disconnect.
     */
    public boolean isBondWithCling = false;
    /**
     * Built eagerly when the class loads. The private constructor below keeps this the only
     * instance.
     */
    private static final ClingUtils single = new ClingUtils();
    /**
     * This callback is used once on success: onDeviceConnected nulls it after OnSuccess, so a
     * later connection needs a fresh setConnectCallBack. A registration failure calls OnFailed but
     * keeps the callback.
     */
    private WristbandConnectCallBack connectCallBack;
    private WristbandDevicesCallBack devicesCallBack;
    private WristbandLoginCallBack loginCallBack;
    private DeregisterDeviceCallBack deregisterCallBack;
    private MinuteDataCallBack minuteDataCallBack;
    private SportBubbleCallBack sportBubbleCallBack;
    /**
     * Also one-shot: both day-total results null this field after reporting.
     */
    private ParamsTotalSumCallBack dataTotalCallBack;
    private HealthIndexCallBack healthIndexCallBack;
    private ChangeLevelCallBack changeLevelCallBack;
    private FirmwareUpgradeCallBack firmwareUpgradeCallBack;

    private HealthIndexDetailCallBack healthIndexDetailCallBack;

    private ClingUtils() {
    }

    public void setDataTotalCallBack(ParamsTotalSumCallBack dataTotalCallBack) {
        this.dataTotalCallBack = dataTotalCallBack;
    }

    /**
     * Returns null once a day-total result has been delivered, until a new callback is set.
     */
    public ParamsTotalSumCallBack getDataTotalCallBack() {
        return this.dataTotalCallBack;
    }

    public void setSportBubbleCallBack(SportBubbleCallBack sportBubbleCallBack) {
        this.sportBubbleCallBack = sportBubbleCallBack;
    }

    public void setHealthIndexCallBack(HealthIndexCallBack healthIndexCallBack) {
        this.healthIndexCallBack = healthIndexCallBack;
    }

    public void setMinuteDataCallBack(MinuteDataCallBack minuteDataCallBack) {
        this.minuteDataCallBack = minuteDataCallBack;
    }

    public void setHealthIndexDetailCallBack(HealthIndexDetailCallBack healthIndexDetailCallBack) {
        this.healthIndexDetailCallBack = healthIndexDetailCallBack;
    }

    public void setFirmwareUpgradeCallBack(FirmwareUpgradeCallBack firmwareUpgradeCallBack) {
        this.firmwareUpgradeCallBack = firmwareUpgradeCallBack;
    }

    public static ClingUtils getInstance() {
        return single;
    }

    public void setDevicesCallBack(WristbandDevicesCallBack devicesCallBack) {
        this.devicesCallBack = devicesCallBack;
    }

    public void setLoginCallBack(WristbandLoginCallBack loginCallBack) {
        this.loginCallBack = loginCallBack;
    }

    public void setConnectCallBack(WristbandConnectCallBack connectCallBack) {
        this.connectCallBack = connectCallBack;
    }

    public void init() {
        // Credentials go in first, then the listeners are attached, then the SDK is started. The
        // three seeding steps that follow only touch stored UserData and do not depend on the SDK
        // being ready.
        ClingSdk.init(BMApplication.getInstance(), CLING_KEY, CLING_SECRET);
        setListener();
        ClingSdk.start(BMApplication.getInstance());
        setDailyGoal();
        // 初始化配置信息
        initDeviceConfig();
        // 初始化智能提醒信息
        initSmartRemind();
    }

    //初始化配置信息
    private void initDeviceConfig() {
        // The default is written only when no configuration is stored, so settings the user
        // changed earlier survive later init calls. The data is persisted only in that case.
        UserData userData = BMApplication.getUserData();
        if (userData.deviceConfig == null) {
            userData.deviceConfig = getConfigDefault();
            BMApplication.writeUserData(userData);
        }
    }

    //配置默认值
    public DeviceConfiguration getConfigDefault() {
        // Builds a fresh object on each call, so callers may modify it. Among the enable flags
        // only bActHoldEn is 1. Heart-rate and temperature intervals are 15 by day and 30 by
        // night. The idle alert fires after 30 minutes between hours 8 and 20, but its switch is
        // off.
        DeviceConfiguration deviceConfiguration = new DeviceConfiguration();
        deviceConfiguration.bActFlipWristEn = 0; //抬手动作开启
        deviceConfiguration.bActHoldEn = 1; //持握动作开启
        deviceConfiguration.nActHoldInterval = 1; //持握动作还原时间
        deviceConfiguration.bActTapEn = 0; //敲击表盘动作
        deviceConfiguration.nActTaptimes = 0; //动作敲击的次数
        deviceConfiguration.nScreenOffNormal = 5; //灭屏时间
        deviceConfiguration.nScreenOffHR = 25; //心率测量亮屏时间
        deviceConfiguration.bNavShakeWrist = 0; //开启自定义照相摇腕
        deviceConfiguration.bNavTapEn = 0;  //开启自定义拍照点击
        deviceConfiguration.nNavTapTimes = 0; //自定义拍照指令点击次数
        deviceConfiguration.bStreamingEnOnFG = 0; //实时速度
        deviceConfiguration.hrDayInterval = 15; //白天心率测量间隔、
        deviceConfiguration.hrNightInterval = 30;//夜晚心率测量间隔、
        deviceConfiguration.tempDayInterval = 15;
        deviceConfiguration.tempNightInterval = 30;
        deviceConfiguration.bIdleAlertEn = 0;  //久坐提醒使能开关
        deviceConfiguration.idleAlertInterval = 30; //久坐提醒时间间隔，久坐N分钟后触发提醒
        deviceConfiguration.idleAlertHourStart = 8; //提醒开始时间
        deviceConfiguration.idleAlertHourEnd = 20; //提醒结束时间
        deviceConfiguration.nSleepSensitivity = 1;  //睡眠灵敏度调节
        deviceConfiguration.nStepSensitivity = 1; //计步灵敏度
        deviceConfiguration.bWeekendAlarmDisabled = 0; //周末提醒禁用开关
        deviceConfiguration.sDeviceLanguage = "";
        deviceConfiguration.language = 0;
        deviceConfiguration.nVocSampleRate = 0;  //酒精测试时间间隔
        deviceConfiguration.nAlcoholSensitivity = 0;  //酒精蒸汽采样灵敏度
        return deviceConfiguration;
    }

    //初始化智能提醒
    private void initSmartRemind() {
        // Same pattern as initDeviceConfig. The default has incoming-call, missed-call and social
        // notifications all set to 0.
        UserData userData = BMApplication.getUserData();
        if (userData.remind == null) {
            userData.remind = getSmartRemindDefault();
            BMApplication.writeUserData(userData);
        }
    }

    //配置默认智能提醒
    public SmartRemind getSmartRemindDefault() {
        // Returns a new instance on each call. setSmartRemind later copies these three values into
        // a DeviceNotification.
        SmartRemind smartRemind = new SmartRemind();
        smartRemind.setIncomingcall(0);  //是否设置了来电
        smartRemind.setMissedcall(0); //是否开启了未接来电
        smartRemind.setSocial(0); //社交
        return smartRemind;
    }


    private void setDailyGoal() {
        // Runs only when no goal is stored yet. The sleep goal is 8*60*60 = 28800, presumably
        // seconds. obainDayGoal replaces this whole model once the user profile has been fetched.
        UserData userData = BMApplication.getUserData();
        if (userData.crrentModel == null) {
            DailyGoalModel dailyGoalModel = new DailyGoalModel();
            dailyGoalModel.caloriesgoal = 1600;
            dailyGoalModel.restHrGoal = 72;
            dailyGoalModel.sleepgoal = 8 * 60 * 60;
            dailyGoalModel.stepsgoal = 9000;
            dailyGoalModel.time = 0;
            userData.crrentModel = dailyGoalModel;
            BMApplication.writeUserData(userData);
        }
    }

    //设置监听
    public void setListener() {
        // Both listener fields are initialized when the singleton is constructed, so they are
        // non-null by the time init() calls this.
        ClingSdk.setListener(mClingListener);
        ClingSdk.setDataListener(mDataListener);
    }


    //扫描
    public void startScan() {
        // The device type is set on every call, even before the readiness check. When the SDK is
        // not ready the scan is simply not started and the caller must retry. Results arrive
        // through onBleScanUpdated to devicesCallBack.
        ClingSdk.setClingDeviceType(3); // 选择你所需要连接的Cling设备的类型
        if (isClingSdkReady) {
            ClingSdk.startScan(600000);
        } else {
            Log.i("cling", "Cling sdk not ready, please try again");
        }
    }

    //停止扫描
    public void stopScan() {
        // Unlike startScan, this has no readiness check.
        ClingSdk.stopScan();
    }

    //登录
    public void login(String user, String pwd) {
        // The outcome arrives later at onLoginSucceeded or onLoginFailed, never as a return value.
        // If the SDK is not ready, neither callback fires.
        if (isClingSdkReady) {
            ClingSdk.signIn(user, pwd);
        }
    }

    //注册设备
    public void registerDevice(BluetoothDevice device) {
        // A registration failure is reported through onRegisterDeviceFailed to connectCallBack.
        if (isClingSdkReady) {
            ClingSdk.registerDevice(device);
        }
    }

    //解注册
    public void deregisterDevice(DeregisterDeviceCallBack deregisterCallBack) {
        // The callback is stored before the readiness check. If the SDK is not ready it is kept,
        // but no deregistration starts to trigger it.
        this.deregisterCallBack = deregisterCallBack;
        if (isClingSdkReady) {
            ClingSdk.deregisterDevice();
        }
    }

    //设置身体资料
    public void setUserProfile() {
        // Edits the shared BMApplication.userProfile in place and then uploads it, so local
        // UserInfo values override what the server sent. With no UserInfo the profile is uploaded
        // unchanged; with no profile nothing happens. Empty fields and fields containing Chinese
        // characters are skipped and keep the profile's value.
        UserProfile profile = BMApplication.userProfile;
        //同步服务器
        if (BMApplication.userProfile != null) {
            UserData userData = BMApplication.getUserData();
            if (userData.mUserInfo != null) {
                // A gender of "2" maps to 1 and any other value, or none (a user who never set it), maps to 0.
                int gender = 0;
                if ("2".equals(userData.mUserInfo.getGender())) {
                    gender = 1;
                }

                if (profile.mGender != gender) {
                    profile.mGender = gender;
                }
                if (!TextUtils.isEmpty(userData.mUserInfo.getBirth()) && !StringUtils.isContainChinese(userData.mUserInfo.getBirth())) {
                    String birth = userData.mUserInfo.getBirth();  //1893-01-01
                    profile.mBirthday = birth;
                }
                if (!TextUtils.isEmpty(userData.mUserInfo.getHeight()) && !StringUtils.isContainChinese(userData.mUserInfo.getHeight())) {
                    // Example: "175cm" becomes "175" and then 175.0. Any other text that is not a
                    // float makes parseFloat throw NumberFormatException.
                    String height = userData.mUserInfo.getHeight().replace("cm", "");
                    profile.mMemberHight = Float.parseFloat(height);
                }
                if (!TextUtils.isEmpty(userData.mUserInfo.getWeight()) && !StringUtils.isContainChinese(userData.mUserInfo.getWeight())) {
                    // Example: "62.5kg" becomes 62.5. The same parse rule as for height applies.
                    String weight = userData.mUserInfo.getWeight().replace("kg", "");
                    profile.mMemberWeight = Float.parseFloat(weight);
                }
            }
            ClingSdk.updateUserProfile(profile);
        }
    }

    //通过年龄和性别获取目标值
    public void obainDayGoal(String birth, int gender) {
        UserData userData = BMApplication.getUserData();
        // Returns early, leaving the stored goal untouched, when birth is null, shorter than 4
        // characters, or does not start with four digits.
        if (birth == null || birth.length() < 4 || !TextUtils.isDigitsOnly(birth.substring(0, 4))) {
            return;
        }
        String data = birth.substring(0, 4);
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        int year = calendar.get(Calendar.YEAR);
        int level = userData.level;
        // The age is the current year minus the leading four-digit year; month and day are
        // ignored. The result is computed from the stored challenge level, so that level must be
        // up to date before this runs.
        int age = year - Integer.parseInt(data);
        userData.crrentModel = ClingSdk.getDayGoal(level, gender, age);
        BMApplication.writeUserData(userData);
        Log.d("新获取的目标", userData.crrentModel.toString());

    }

    //设置挑战等级
    public void changeLevel(int level, ChangeLevelCallBack callBack) {
        this.changeLevelCallBack = callBack;
        // There is no readiness check here. On success the data listener requests the profile
        // again, which reloads the level and recomputes the daily goal.
        ClingSdk.requestChangeHealthLevel(level);
    }

    //设置配置信息
    public void setDeviceConfig(DeviceConfiguration con) {
        // Forwards the configuration straight to the device. It does not save it to UserData and
        // does not check isConnectSuccess.
        ClingSdk.setPerpheralConfiguration(con);
    }

    //设置手环闹钟和整点提醒
    public void setClockRamind(ClockRemind clockRamind) {
        // Does nothing unless connected and given a non-null value. With getWeekendRemind equal to
        // 0, a Saturday (7) or Sunday (1) in Calendar.DAY_OF_WEEK, judged at the moment of the
        // call, clears the reminders and adds none.
        if (isConnectSuccess) {
            if (clockRamind != null) {
                boolean isRemind = true;
                int weekend = clockRamind.getWeekendRemind();
                if (weekend == 0) {
                    int n = Calendar.getInstance(Locale.getDefault()).get(Calendar.DAY_OF_WEEK);
                    if (n == 7 || n == 1) {//周末
                        isRemind = false;
                    }
                }
                // The device's reminder list is cleared before anything is added, including on
                // skipped weekend days, so each call replaces the earlier reminders instead of
                // adding to them.
                ClingSdk.clearPeripheralReminderInfo();

                if (isRemind) {
                    List<ClockRemind.Clock> clocks = clockRamind.getClock();
                    if (clocks != null && clocks.size() > 0) {
                        for (ClockRemind.Clock clock : clocks) {
                            String str = clock.getTime();
                            // Times use "H:M". For example, " 7:30 " trims to "7:30", giving hour
                            // 7 and minute 30. A time without a colon makes array[1] throw.
                            String[] array = str.trim().split(":");
                            int hour = Integer.parseInt(array[0]);
                            int min = Integer.parseInt(array[1]);
                            // 初始化一个用户闹钟提醒对象
                            PERIPHERAL_USER_REMINDER_CONTEXT rcReminderContext = new PERIPHERAL_USER_REMINDER_CONTEXT();
                            rcReminderContext.hour = hour;
                            rcReminderContext.minute = min;
                            rcReminderContext.name = clock.getLabel();
                            rcReminderContext.isOclockAlarm = false; //是否提醒整点提醒 //false 为闹钟 //true 为整点
                            // 设置一个用户闹钟提醒对象
                            ClingSdk.addPerpheralReminderInfo(rcReminderContext);
                        }
                    }

                    // Hourly entries use the same "H:M" parsing. They are marked isOclockAlarm
                    // true and get a fixed label instead of a user one.
                    List<String> integerPoint = clockRamind.getIntegerPoint();
                    if (integerPoint != null && integerPoint.size() > 0) {
                        for (String str : integerPoint) {
                            String[] array = str.trim().split(":");
                            int hour = Integer.parseInt(array[0]);
                            int min = Integer.parseInt(array[1]);
                            // 初始化一个用户闹钟提醒对象
                            PERIPHERAL_USER_REMINDER_CONTEXT rcReminderContext = new PERIPHERAL_USER_REMINDER_CONTEXT();
                            rcReminderContext.hour = hour;
                            rcReminderContext.minute = min;
                            rcReminderContext.name = "整点提醒";
                            rcReminderContext.isOclockAlarm = true; //是否提醒整点提醒
                            // 设置一个用户闹钟提醒对象
                            ClingSdk.addPerpheralReminderInfo(rcReminderContext);
                        }
                    }

                }
            }

        }
    }

    //设置手环智能提醒
    public void setSmartRemind(SmartRemind remind) {
        // remind must be non-null. initClingConfigs passes userData.remind, which initSmartRemind
        // fills at init.
        DeviceNotification devNotification = new DeviceNotification();
        devNotification.incomingcall = remind.getIncomingcall();
        devNotification.missedcall = remind.getMissedcall();
        devNotification.social = remind.getSocial();
        ClingSdk.setPeripheralNotification(devNotification);
    }

    //初始化配置值
    private void initClingConfigs() {
        // Called from onDeviceInfoReceived, which sets isConnectSuccess just before, so the check
        // passes on that path. The language is 1 when userData.isChinese is set and 0 otherwise.
        // Then the stored configuration, notifications and alarms are sent in that order.
        UserData userData = BMApplication.getUserData();
        if (isConnectSuccess) {
            if (userData != null) {
                if (userData.isChinese) {  //语言
                    ClingSdk.setPeripheralLanguage(1);
                } else {
                    ClingSdk.setPeripheralLanguage(0);
                }
                ClingSdk.setPerpheralConfiguration(userData.deviceConfig);
                setSmartRemind(userData.remind);
                UserInfo mUserInfo = userData.mUserInfo;
                if (mUserInfo != null) {
                    // The alarms are stored as JSON on UserInfo. If parsing yields null,
                    // setClockRamind skips everything, including clearing the old reminders.
                    ClockRemind remind = GsonUtil.getBean(mUserInfo.getCling_clock(), ClockRemind.class);
                    setClockRamind(remind);
                }
            }
        }
    }


    //SDK 初始化回调
    OnClingSdkListener mClingListener = new OnClingSdkListener() {
        /*
         * Cling Sdk 初始化完成
         */
        @Override
        public void onClingSdkReady() {
            // This is the only place that opens the gate checked by startScan, login,
            // registerDevice and deregisterDevice.
            isClingSdkReady = true;
            Log.d("onClingSdkReady", "=====ClingSdk初始化成功");
        }

        /*
         * 账号登陆成功
         */
        @Override
        public void onLoginSucceeded() {
            Log.d("onLoginSucceeded", "=======登陆成功");
            // A bound account reports 1 to loginCallBack and an unbound one reports 0. For a bound
            // account, device_info becomes a minimal record holding the bonded device name,
            // "Unknown" strings and bondEpoch 0, until onDeviceInfoReceived stores the real one.
            isBondWithCling = ClingSdk.isAccountBondWithCling();
            if (isBondWithCling) {
                BMApplication.device_info = BMApplication.getDeviceInfo();
                PERIPHERAL_DEVICE_INFO_CONTEXT info = new PERIPHERAL_DEVICE_INFO_CONTEXT();
                String name = ClingSdk.getBondClingDeviceName();
                info.clingId = name;
                info.softwareVersion = BMApplication.getInstance().getString(R.string.Unknown);
                info.modelNumber = BMApplication.getInstance().getString(R.string.Unknown);
                info.touchVersion = BMApplication.getInstance().getString(R.string.Unknown);
                info.bondEpoch = 0;
                BMApplication.device_info = info;
                if (loginCallBack != null) {
                    loginCallBack.OnSuccess(1);
                }
            } else {
                if (loginCallBack != null) {
                    loginCallBack.OnSuccess(0);
                }
            }
            // 需要请求个人信息
            ClingSdk.requestUserProfile();
        }

        @Override
        public void onLoginFailed(String error) {
            Log.d("onLoginFailed", "=======" + error);
            // The message is matched after trimming. On a match, sign-in is retried with the Cling
            // email and password stored in UserInfo. Without UserInfo, OnFailed is posted to the
            // main thread as in the other branch.
            if (error.trim().equals("Username Already Exists")) { //useData 有值 走登录  无值 走失败//相同用户名重复登录
                UserData userData = BMApplication.getUserData();
                if (userData.mUserInfo != null) {
                    login(userData.mUserInfo.getClingemail(), userData.mUserInfo.getClingpwd());
                } else {
                    if (loginCallBack != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                loginCallBack.OnFailed();
                            }
                        });
                    }
                }
            } else {
                Log.d("onLoginFailed", "=======登陆失败");
                if (loginCallBack != null) {
                    // The SDK reports on its network thread; the login screen toasts in OnFailed.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            loginCallBack.OnFailed();
                        }
                    });
                }
            }
        }

        /*
         * 账号登出成功
         */
        @Override
        public void onLogoutSucceeded() {

        }

        @Override
        public void onLogoutFailed(String error) {

        }

        /*
         * 获取用户资料成功
         */
        @Override
        public void onGetUserProfileSucceeded(UserProfile userProfile) {
            // The same object is stored and then modified by setUserProfile. So mBirthday and
            // mGender passed to obainDayGoal below are the locally overridden values, not the
            // server's.
            BMApplication.userProfile = userProfile;
            setUserProfile();
            int level = ClingSdk.getHealthLevel();
            UserData userData = BMApplication.getUserData();
            Log.d("挑战等级", "" + level);
            // The level is saved before obainDayGoal because that method reads userData.level to
            // choose the goal.
            if (level != userData.level) {
                userData.level = level;
                BMApplication.writeUserData(userData);
            }
            obainDayGoal(userProfile.mBirthday, userProfile.mGender);
            Log.d("UserProfile_mBirthday", "" + userProfile.mBirthday);
            Log.d("UserProfile_mGender", userProfile.mGender + "");
            Log.d("UserProfile_Hight", userProfile.mMemberHight + "");
            Log.d("UserProfile_Weight", userProfile.mMemberWeight + "");
            Log.d("UserProfile_mStepLength", userProfile.mStepLength + "");
            Log.d("UserProfile_mCareer", "" + userProfile.mCareer);
            Log.d("UserProfile_mIndustry", "" + userProfile.mIndustry);
            Log.d("UserProfile_Email", "" + userProfile.mMemberEmail);
        }

        /*
         * 获取用户资料失败
         */
        @Override
        public void onGetUserProfileFailed(String error) {
            Log.d("GetUserProfileFailed", error);
        }

        /*
         * 设置用户资料成功
         */
        @Override
        public void onSetUserProfileSucceeded() {
            Log.d("SetUserProfile", "=======成功");
        }

        /*
         * 设置用户资料失败
         */
        @Override
        public void onSetUserProfileFailed(String error) {
            Log.d("SetUserProfile", "=======失败");
        }

        /*
         * 连接成功
         */
        @Override
        public void onDeviceConnected() {
            Log.d("设备连接成功", "成功");
            // The flags and broadcast come before the callback so that receivers and the callback
            // see the connected state. The callback is then dropped, so later reconnections do not
            // call it again.
            isConnectSuccess = true;
            isBondWithCling = true;
            sendBroadcast(isConnectSuccess);
            if (connectCallBack != null) {
                connectCallBack.OnSuccess();
                connectCallBack = null;
            }
            // Requests device info. onDeviceInfoReceived is where stored settings are pushed to
            // the wristband.
            ClingSdk.loadDeviceInfo();
        }

        @Override
        public void onDeviceDisconnected() {
            Log.d("onDeviceDisconnected", "设备断开连接");
            // Only the connection flag drops here. The bond flag stays true until a deregistration
            // finishes.
            isConnectSuccess = false;
            sendBroadcast(isConnectSuccess);
        }

        /*
         * 收到设备信息
         */
        @Override
        public void onDeviceInfoReceived(PERIPHERAL_DEVICE_INFO_CONTEXT deviceInfo) {
            Log.d("设备信息", "设备信息收到===" + deviceInfo.toString());
            // The flags are set before initClingConfigs, which does nothing unless
            // isConnectSuccess is true. The info is then kept in memory and also written to
            // storage.
            isConnectSuccess = true;
            isBondWithCling = true;
            sendBroadcast(isConnectSuccess);
            initClingConfigs();
            BMApplication.device_info = deviceInfo;
            BMApplication.writeDeviceInfo(deviceInfo);
        }

        /*
         * ble 扫描设备
         */
        @Override
        public void onBleScanUpdated(ArrayList<BluetoothDeviceInfo> scanedDevice) {
            // The full current list is forwarded on every update, not just the new devices.
            if (devicesCallBack != null) {
                devicesCallBack.OnSuccess(scanedDevice);
                Log.d("onBleScanUpdated", "=========" + scanedDevice.size());
            }
            Log.d("onBleScanUpdated", "========" + scanedDevice.size());
        }


        @Override
        public void onRegisterDeviceFailed(String error) {
            Log.d("onRegisterDeviceFailed", "设备注册failed");
            if (connectCallBack != null) {
                connectCallBack.OnFailed();
            }
        }

        @Override
        public void onDeregisterDeviceFinished() {
            Log.d("DeregisterDevice", "设备解绑完成");
            // Clears both flags and broadcasts disconnected. deregisterCallBack is kept, so a
            // later deregistration result reaches the same receiver unless it is replaced.
            isConnectSuccess = false;
            isBondWithCling = false;
            sendBroadcast(isConnectSuccess);
            if (deregisterCallBack != null) {
                deregisterCallBack.onDeregisterDeviceSuccess();
            }
        }

        @Override
        public void onDeregisterDeviceFailed(String error) {
            Log.d("DeregisterDevice", "设备解绑失败");
            if (deregisterCallBack != null) {
                deregisterCallBack.onDeregisterDeviceFailed(error);
            }
        }

        /*
        * 网络请求分钟数据完成
        *
        * */
        @Override
        public void onRequestMinuteDataReady(ArrayList<MinuteData> minuteDataArrayList) {
            Log.d("MinuteDataRequest", "网络请求分钟数据----成功-"
                    + (minuteDataCallBack != null ? minuteDataCallBack.getClass().getName() : null));
            // Minute data is passed through as received. This callback is not cleared after use.
            if (minuteDataCallBack != null) {
                minuteDataCallBack.OnSuccess(minuteDataArrayList);
            }
        }

        @Override
        public void onRequestMinuteDataFailed(String error) {
            Log.d("MinuteDataRequest", "网络请求分钟数据----失败");
            if (minuteDataCallBack != null) {
                minuteDataCallBack.OnFailed(error);
            }
        }

        /*
        * 获取求助信息
        * */
        @Override
        public void onGotSosMessage() {
            Log.d("求救信息", "SOS");
            // Each SOS event from the device creates a new SendSOS with the application context
            // and sends right away.
            SendSOS sendSOS = new SendSOS(BMApplication.getInstance());
            sendSOS.send();
        }

        /*
        * 同步数据进度
        * */
        @Override
        public void onDataSyncingProgress(float v) {
            Log.d("同步数据", "同步数据进度:" + v);
            // Every progress value is broadcast. Each value of 1 or more starts SyncDataService
            // again; a second startService on a running service delivers another start request to
            // it.
            sendBroadcast(v);
            if (v >= 1) {
                Intent intent = new Intent(BMApplication.getInstance(), SyncDataService.class);
                BMApplication.getInstance().startService(intent);
            }
        }

        /*
        * 开始同步数据
        * */
        @Override
        public void onDataSyncedFromDevice() {
            Log.d("同步的数据", "开始同步数据");
            isConnectSuccess = true;
            sendBroadcast(isConnectSuccess);
            // The literal 0 is an int. It widens to float but not to boolean, so this picks the
            // progress overload and broadcasts percent 0.0 right after the connected-state
            // broadcast.
            sendBroadcast(0);
        }

        /*
        * 同步手环数据
        * */
        @Override
        public void onDataSyncingMinuteData(MinuteData minuteData) {
            // Per-minute records during sync are only logged here.
            Log.d("同步的数据", minuteData.toString());
        }

        @Override
        public void onFirmwareInfoReceived(String firmwareInfo) {
            // The firmware events are forwarded one-to-one to firmwareUpgradeCallBack.
            // BMApplication.isUpdata_cling is only cleared here, on download failure, lack of
            // space, upgrade success and upgrade failure.
            if (firmwareUpgradeCallBack != null) {
                firmwareUpgradeCallBack.onFirmwareInfoReceived(firmwareInfo);
            }
        }

        @Override
        public void onFirmwareInfoFailed(String error) {
            if (firmwareUpgradeCallBack != null) {
                firmwareUpgradeCallBack.onFirmwareInfoFailed(error);
            }
        }

        @Override
        public void onFirmwareDownloadFailed(String error) {
            BMApplication.isUpdata_cling = false;
            if (firmwareUpgradeCallBack != null) {
                firmwareUpgradeCallBack.onFirmwareDownloadFailed(error);
            }
        }

        @Override
        public void onFirmwareDownloadProgress(long l) {
            Log.d("固件下载", "进度：" + l);
            if (firmwareUpgradeCallBack != null) {
                firmwareUpgradeCallBack.onFirmwareDownloadProgress(l);
            }
        }

        @Override
        public void onFirmwareDownloadSucceeded() {
            Log.d("固件下载", "=============完成");
            if (firmwareUpgradeCallBack != null) {
                firmwareUpgradeCallBack.onFirmwareDownloadSucceeded();
            }
        }

        //如果固件下载过程中发现空间不足，那么这个回调会进行通知，您需要停止固件升级
        @Override
        public void onFirmwareSpaceNotEnough() {
            Log.d("固件下载", "**********空间不足");
            BMApplication.isUpdata_cling = false;
            if (firmwareUpgradeCallBack != null) {
                firmwareUpgradeCallBack.onFirmwareSpaceNotEnough();
            }
        }

        @Override
        public void onFirmwareUpgradeProgress(double v) {
            Log.d("固件更新", "更新进度：" + v);
            if (firmwareUpgradeCallBack != null) {
                firmwareUpgradeCallBack.onFirmwareUpgradeProgress(v);
            }
        }

        @Override
        public void onFirmwareUpgradeSucceeded() {
            Log.d("固件更新", "更新成功");
            BMApplication.isUpdata_cling = false;
            if (firmwareUpgradeCallBack != null) {
                firmwareUpgradeCallBack.onFirmwareUpgradeSucceeded();
            }
        }

        @Override
        public void onFirmwareUpgradeFailed(int error) {
            Log.d("固件更新", "更新失败：" + error);
            BMApplication.isUpdata_cling = false;
            if (firmwareUpgradeCallBack != null) {
                firmwareUpgradeCallBack.onFirmwareUpgradeFailed(error);
            }
        }


    };

    /**
     * Each download result is forwarded as a true or false completion flag. Only the day-total
     * callback is cleared after use; the others keep receiving results until replaced.
     */
    OnClingSdkDataListener mDataListener = new OnClingSdkDataListener() {

        @Override
        public void onClingSportDataDownloadedSuccessfully() {
            Log.d("请求运动的数据", "=====成功");
            if (sportBubbleCallBack != null) {
                sportBubbleCallBack.OnCompleted(true);
            }

        }

        @Override
        public void onClingSportDataDownloadedFailed(String error) {
            Log.d("请求运动的数据", "=====失败");
            if (sportBubbleCallBack != null) {
                sportBubbleCallBack.OnCompleted(false);
            }
        }

        @Override
        public void onClingDayTotalDownloadedSuccessfully() {
            Log.d("请求每日总和", "=====成功");
            if (dataTotalCallBack != null) {
                dataTotalCallBack.OnCompleted(true);
                // Cleared so a later day-total result reaches nobody until setDataTotalCallBack is
                // called again.
                dataTotalCallBack = null;
            }
        }

        @Override
        public void onClingDayTotalDownloadedFailed(String error) {
            Log.d("请求每日总和", "=====失败");
            if (dataTotalCallBack != null) {
                dataTotalCallBack.OnCompleted(false);
                dataTotalCallBack = null;
            }
        }

        @Override
        public void onClingHealthIndexListDownloadedSuccessfully() {
            Log.d("请求健康指数list", "=====成功");
            if (healthIndexCallBack != null) {
                healthIndexCallBack.OnCompleted(true);
            }
        }

        @Override
        public void onClingHealthIndexListDownloadedFailed(String error) {
            Log.d("请求健康指数list", "=====失败");
            if (healthIndexCallBack != null) {
                healthIndexCallBack.OnCompleted(false);
            }

        }

        @Override
        public void onClingHealthIndexDetailDownloadedSuccessfully() {
            Log.d("请求健康指数Detail", "=====成功");
            if (healthIndexDetailCallBack != null) {
                healthIndexDetailCallBack.OnCompleted(true);
            }
        }

        @Override
        public void onClingHealthIndexDetailDownloadedFailed(String error) {
            Log.d("请求健康指数Detail", "=====失败");
            if (healthIndexDetailCallBack != null) {
                healthIndexDetailCallBack.OnCompleted(false);
            }
        }

        @Override
        public void onClingChangeHealthLevelSuccessfully() {
            Log.d("clingUtils", "更改挑战等级成功");
            // Re-fetching the profile leads to onGetUserProfileSucceeded, which stores the new
            // level and recomputes the daily goal from it.
            ClingSdk.requestUserProfile();
            if (changeLevelCallBack != null) {
                changeLevelCallBack.OnCompleted(true);
            }
        }

        @Override
        public void onClingChangeHealthLevelFailed(String error) {
            Log.d("clingUtils", "更改挑战等级失败======" + error);
            if (changeLevelCallBack != null) {
                changeLevelCallBack.OnCompleted(false);
            }
        }


    };




    /**
     * 发送同步进度广播
     *
     * @param percent 同步进度
     */
    private void sendBroadcast(float percent) {
        Intent intent = new Intent();
        // Broadcast with action "intent.action.SyncStatus"; receivers read the float extra
        // "percent".
        intent.setAction("intent.action.SyncStatus");
        intent.putExtra("percent", percent);
        BMApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * 发送连接状态广播
     *
     * @param isConnectSuccess
     */
    private void sendBroadcast(boolean isConnectSuccess) {
        Intent intent = new Intent();
        // Broadcast with action "intent.action.ConnectStatus" and the boolean extra
        // "isConnectSuccess". It is sent on connect, device info, sync start, disconnect and
        // finished deregistration.
        intent.setAction("intent.action.ConnectStatus");
        intent.putExtra("isConnectSuccess", isConnectSuccess);
        BMApplication.getInstance().sendBroadcast(intent);
    }


}
