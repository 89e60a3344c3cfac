/*
 * Carries one day's activity, sleep and body totals and converts them to and from the string-keyed
 * map exchanged with the server. The map constructor reads each key through AppConfig getters and
 * passes the values to the full constructor. The full constructor delegates to setDayTotalModel,
 * so every path sets the same sixteen fields. castToDtdmMap writes those keys back, and castToMap
 * wraps that single-day map in a list under "data" with "type" set to "day".
 */
package com.tortavia.clingsdk.model;

import com.tortavia.clingsdk.session.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Totals of one day, keyed by the day's start in seconds; sets keep them in day order. Sleep and
 * sports time are in seconds, distance in metres, sleep efficiency in percent. The map form uses
 * the keys written by castToDtdmMap.
 */
public class DayTotalDataModel implements Comparable<DayTotalDataModel> {
    public long mDayBeginTime;
    public int mCaloriesTotal;
    public int mDistanceTotal;
    public int mHeartRate;
    public int mRstepTotal;
    public int mSleepTotal;
    public int mWstepTotal;
    public int mStepTotal;
    public float mSkinTemperature;
    public int mWakeupTimes;
    public int mSleepEfficent;
    public int mCaloriesSport;
    public int mCaloriesMetablism;
    public int mSportsTimeTotal;
    public int mnSportType;
    public int mnUV;

    public DayTotalDataModel() {
    }

    public DayTotalDataModel(long dayBeginTime, int caloriesTotal, int distanceTotal, int heartRate, int rstepTotal,
                             int sleepTotal, int wstepTotal, int stepTotal, float skinTemperature, int wakeupTimes,
                             int sleepEfficent, int caloriesSport, int caloriesMetablism, int sportsTimeTotal,
                             int sportType, int uv) {
        setDayTotalModel(dayBeginTime, caloriesTotal, distanceTotal, heartRate, rstepTotal, sleepTotal, wstepTotal,
                stepTotal, skinTemperature, wakeupTimes, sleepEfficent, caloriesSport, caloriesMetablism,
                sportsTimeTotal, sportType, uv);
    }

    public DayTotalDataModel(Map<?, ?> map) {
        // skintemp is read as a double and narrowed to float to match mSkinTemperature.
        this(AppConfig.getLong(map, "time"),
                AppConfig.getInt(map, "calories"),
                AppConfig.getInt(map, "distance"),
                AppConfig.getInt(map, "heartrate"),
                AppConfig.getInt(map, "rsteps"),
                AppConfig.getInt(map, "sleep"),
                AppConfig.getInt(map, "wsteps"),
                AppConfig.getInt(map, "steps"),
                (float) AppConfig.getDouble(map, "skintemp"),
                AppConfig.getInt(map, "wakeup"),
                AppConfig.getInt(map, "sleepefficiency"),
                AppConfig.getInt(map, "caloriessport"),
                AppConfig.getInt(map, "caloriesmetabolism"),
                AppConfig.getInt(map, "sporttime"),
                AppConfig.getInt(map, "acttype"),
                AppConfig.getInt(map, "uv"));
    }

    /**
     * Parameters follow the field order: sportType lands in mnSportType, uv lands in mnUV, and the
     * rest map by name. Reordering them means changing both constructors' calls as well.
     */
    public void setDayTotalModel(long dayBeginTime, int caloriesTotal, int distanceTotal, int heartRate,
                                 int rstepTotal, int sleepTotal, int wstepTotal, int stepTotal, float skinTemperature,
                                 int wakeupTimes, int sleepEfficent, int caloriesSport, int caloriesMetablism,
                                 int sportsTimeTotal, int sportType, int uv) {
        mDayBeginTime = dayBeginTime;
        mCaloriesTotal = caloriesTotal;
        mDistanceTotal = distanceTotal;
        mHeartRate = heartRate;
        mRstepTotal = rstepTotal;
        mSleepTotal = sleepTotal;
        mWstepTotal = wstepTotal;
        mStepTotal = stepTotal;
        mSkinTemperature = skinTemperature;
        mWakeupTimes = wakeupTimes;
        mSleepEfficent = sleepEfficent;
        mCaloriesSport = caloriesSport;
        mCaloriesMetablism = caloriesMetablism;
        mSportsTimeTotal = sportsTimeTotal;
        mnSportType = sportType;
        mnUV = uv;
    }

    /**
     * The body of a day-total upload: the day, in the same shape the chart download returns.
     */
    public Map<String, Object> castToMap() {
        // The list always holds exactly this one day.
        ArrayList<Map<String, Object>> days = new ArrayList<Map<String, Object>>();
        days.add(castToDtdmMap());
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("type", "day");
        map.put("data", days);
        return map;
    }

    /**
     * Keys here must stay in step with those read by the map constructor, or a round trip through
     * the map loses fields. For example, a model with mStepTotal 8000 comes back with 8000 only
     * because both sides use "steps".
     */
    public Map<String, Object> castToDtdmMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("time", mDayBeginTime);
        map.put("calories", mCaloriesTotal);
        map.put("distance", mDistanceTotal);
        map.put("heartrate", mHeartRate);
        map.put("rsteps", mRstepTotal);
        map.put("sleep", mSleepTotal);
        map.put("wsteps", mWstepTotal);
        map.put("steps", mStepTotal);
        // Stored as a Float, while the map constructor reads it back through getDouble.
        map.put("skintemp", mSkinTemperature);
        map.put("wakeup", mWakeupTimes);
        map.put("sleepefficiency", mSleepEfficent);
        map.put("caloriessport", mCaloriesSport);
        map.put("caloriesmetabolism", mCaloriesMetablism);
        map.put("sporttime", mSportsTimeTotal);
        map.put("acttype", mnSportType);
        map.put("uv", mnUV);
        return map;
    }

    @Override
    public int compareTo(DayTotalDataModel another) {
        // Long.compare avoids the overflow that subtracting and casting to int could give. Two
        // models for the same day compare as 0, so a sorted set keeps only one of them.
        return Long.compare(mDayBeginTime, another.mDayBeginTime);
    }

    @Override
    public String toString() {
        // Logs only a subset of the fields: the walk/run step split, calorie parts, wake-ups,
        // sleep efficiency, sport time, sport type and UV are left out.
        return "DayTotal{day=" + mDayBeginTime + ", calories=" + mCaloriesTotal + ", steps=" + mStepTotal
                + ", distance=" + mDistanceTotal + ", sleep=" + mSleepTotal + ", heartRate=" + mHeartRate
                + ", skinTemperature=" + mSkinTemperature + "}";
    }
}
