/*
 * Holds one timeline bubble, built either from a run of minutes by AppConfig's bubble finder or
 * from a server map, and turned back into a map for upload with the same keys the map constructor
 * reads. Bubbles are kept in TreeSets, so compareTo decides both order and identity: two bubbles
 * with the same start and type count as one entry.
 */
package com.tortavia.clingsdk.model;

import com.tortavia.clingsdk.session.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * One timeline bubble: an activity from mlStartTime to mlEndTime (seconds). miSporttype 0 is
 * sleep, 1 walking, 3 still, 5 running, 6..13 activities entered by hand. Calories in kcal,
 * distance in metres, sleep time in seconds. Bubbles sort by start, then type. The map form, sent
 * with data/makesport and read back from data/getsport, uses the keys of translateToUploadMap.
 */
public class TimeActivityModel implements Comparable<TimeActivityModel> {
    public long mlStartTime;
    /**
     * toBubble sets this to the timestamp of the run's last minute, so a 30-minute sleep starting
     * at t ends at t + 1740, not t + 1800.
     */
    public long mlEndTime;
    /**
     * Bubbles worked out locally carry 0 here.
     */
    public int miActivityId;
    public int miSporttype;
    public int miTotalWSteps;
    public int miTotalRSteps;
    /**
     * toBubble sets this to walk plus run steps, but the map carries it separately as "steps", so
     * a server value is not recomputed from the two parts.
     */
    public int miTotalSteps;
    public int miWakeUpTimes;
    public float mfTotalCalories;
    public float mfAvgSkinTemperature;
    /**
     * toBubble adds 60 per sleeping minute, so 45 sleeping minutes give 2700.
     */
    public float mfTotalSleepTime;
    public float mfTotalDistance;
    public String mstrActivityTitle;
    public String mstrActivityComment;
    public String mstrActivityImage;
    public int miUV;
    /**
     * Integer mean of the run's nonzero heart rates, or 0 when there are none.
     */
    public int miAvgHr;
    public int miGPSID;

    public TimeActivityModel(long startTime, long endTime, int activityId, int sportType, int totalWSteps,
                             int totalRSteps, int totalSteps, int wakeUpTimes, float totalCalories,
                             float avgSkinTemperature, float totalSleepTime, float totalDistance, String title,
                             String comment, String image, int uv, int avgHr, int gpsId) {
        mlStartTime = startTime;
        mlEndTime = endTime;
        miActivityId = activityId;
        miSporttype = sportType;
        miTotalWSteps = totalWSteps;
        miTotalRSteps = totalRSteps;
        miTotalSteps = totalSteps;
        miWakeUpTimes = wakeUpTimes;
        mfTotalCalories = totalCalories;
        mfAvgSkinTemperature = avgSkinTemperature;
        mfTotalSleepTime = totalSleepTime;
        mfTotalDistance = totalDistance;
        mstrActivityTitle = title;
        mstrActivityComment = comment;
        mstrActivityImage = image;
        miUV = uv;
        miAvgHr = avgHr;
        miGPSID = gpsId;
    }

    /**
     * Missing numbers read as 0 and missing texts as null; the float fields pass through a double
     * and are narrowed back.
     */
    public TimeActivityModel(Map<?, ?> map) {
        this(AppConfig.getLong(map, "starttime"),
                AppConfig.getLong(map, "endtime"),
                AppConfig.getInt(map, "id"),
                AppConfig.getInt(map, "sporttype"),
                AppConfig.getInt(map, "wsteps"),
                AppConfig.getInt(map, "rsteps"),
                AppConfig.getInt(map, "steps"),
                AppConfig.getInt(map, "wakeuptimes"),
                (float) AppConfig.getDouble(map, "calories"),
                (float) AppConfig.getDouble(map, "avgskintemp"),
                (float) AppConfig.getDouble(map, "sleeptime"),
                (float) AppConfig.getDouble(map, "distance"),
                AppConfig.getString(map, "title"),
                AppConfig.getString(map, "comment"),
                AppConfig.getString(map, "image"),
                AppConfig.getInt(map, "uv"),
                AppConfig.getInt(map, "avghr"),
                AppConfig.getInt(map, "gpsid"));
    }

    public Map<String, Object> translateToUploadMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("starttime", mlStartTime);
        map.put("endtime", mlEndTime);
        map.put("id", miActivityId);
        map.put("sporttype", miSporttype);
        map.put("wsteps", miTotalWSteps);
        map.put("rsteps", miTotalRSteps);
        map.put("steps", miTotalSteps);
        map.put("wakeuptimes", miWakeUpTimes);
        map.put("calories", mfTotalCalories);
        map.put("avgskintemp", mfAvgSkinTemperature);
        map.put("sleeptime", mfTotalSleepTime);
        map.put("distance", mfTotalDistance);
        map.put("title", mstrActivityTitle);
        map.put("comment", mstrActivityComment);
        map.put("image", mstrActivityImage);
        map.put("uv", miUV);
        map.put("avghr", miAvgHr);
        map.put("gpsid", miGPSID);
        return map;
    }

    @Override
    public int compareTo(TimeActivityModel another) {
        // Long.compare avoids the overflow that subtracting two longs into an int could give; for
        // equal starts the type breaks the tie, so sleep (0) at 1000 comes before running (5) at
        // 1000.
        if (mlStartTime != another.mlStartTime) {
            return Long.compare(mlStartTime, another.mlStartTime);
        }
        return Integer.compare(miSporttype, another.miSporttype);
    }
}
