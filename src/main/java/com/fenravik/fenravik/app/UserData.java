/*
 * Holds the app's per-user settings and state as one object. BMApplication serializes the whole
 * object to JSON under "user_data" and caches it. Fields read as empty strings, zero, false or
 * null until they are set and saved.
 */
package com.fenravik.fenravik.app;

import com.fenravik.fenravik.beans.SmartRemind;
import com.fenravik.fenravik.beans.UserInfo;
import com.tortavia.clingsdk.model.DailyGoalModel;
import com.tortavia.clingsdk.model.DeviceConfiguration;

public class UserData {
	public String userName = "";
	public String userPassword = "";

	public UserInfo mUserInfo;
	public SmartRemind remind;
	public DailyGoalModel crrentModel;
	public String startPager;
	public int curr_versionCode = 0;
	public int level = 0; 
	public int assessment_scores = 0; 
	public long assessment_times = 0l; 
	public boolean isChinese = false;
	public DeviceConfiguration deviceConfig;
	public long lastSyncTime;
}
