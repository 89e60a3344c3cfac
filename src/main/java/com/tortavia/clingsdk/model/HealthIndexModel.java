package com.tortavia.clingsdk.model;

import com.tortavia.clingsdk.session.AppConfig;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A day's health index (0..100) with its five sub-indexes and the figures behind them. The map
 * form (health/index/detail) has the top fields plus one nested map per part: "heartrate",
 * "temperature", "sleep", "step" and "calories", each with its own "index".
 */
public class HealthIndexModel {
    public long mlTimestamp;
    public int mnLevel;
    public int mnGender;
    public int mnAge;
    public int mnHealthIndex;
    public int mnIndexStep;
    public int mnIndexCalories;
    public int mnIndexSleep;
    public int mnIndexHeartrate;
    public int mnIndexTemp;
    public HeartRateIndexModel mHihrm = new HeartRateIndexModel();
    public TemperatureIndexModel mHitm = new TemperatureIndexModel();
    public SleepIndexModel mHisleepm = new SleepIndexModel();
    public StepIndexModel mHistepm = new StepIndexModel();
    public CaloriesIndexModel mHicm = new CaloriesIndexModel();

    /**
     * Heart rate: SPHRI is the exercise-zone score, RHR/RHRI/RHRG the resting rate, its score and
     * target. F, B, S and M are the fitness, fat-burn, strength and muscle zones, each with
     * minutes (M), score (I) and goal (G).
     */
    public static class HeartRateIndexModel {
        public int mnSPHRI;
        public int mnRHR;
        public int mnRHRI;
        public int mnRHRG;
        public int mnFHRM;
        public int mnFHRI;
        public int mnFHRG;
        public int mnBHRM;
        public int mnBHRI;
        public int mnBHRG;
        public int mnSHRM;
        public int mnSHRI;
        public int mnSHRG;
        public int mnMHRM;
        public int mnMHRI;
        public int mnMHRG;
    }

    /**
     * Average skin temperature and the hours spent in each band: below 27, 27-28, 28-29, 29-30,
     * 30-31, 31-34, 34-35, 35-36, 36-37, 37-38 and above 38 degrees.
     */
    public static class TemperatureIndexModel {
        public float mfTempAvg;
        public float[] mfPeriod = new float[11];
    }

    /**
     * Sleep seconds: total, goal, light and sound (deep).
     */
    public static class SleepIndexModel {
        public long mlPeriodSleepTotal;
        public long mlPeriodSleepGoal;
        public long mlPeriodSleepLight;
        public long mlPeriodSleepSound;
    }

    public static class StepIndexModel {
        public int mnStepTotal;
        public int mnStepGoal;
    }

    public static class CaloriesIndexModel {
        public int mnCaloriesMetablism;
        public int mnCaloriesSport;
        public int mnCaloriesSportGoal;
    }

    public HealthIndexModel() {
    }

    public HealthIndexModel(Map<?, ?> map) {
        mlTimestamp = AppConfig.getLong(map, "time");
        mnLevel = AppConfig.getInt(map, "level");
        mnGender = AppConfig.getInt(map, "gender");
        mnAge = AppConfig.getInt(map, "age");
        mnHealthIndex = AppConfig.getInt(map, "index");

        Map<?, ?> part = part(map, "heartrate");
        mnIndexHeartrate = AppConfig.getInt(part, "index");
        mHihrm.mnSPHRI = AppConfig.getInt(part, "sphri");
        mHihrm.mnRHR = AppConfig.getInt(part, "rhr");
        mHihrm.mnRHRI = AppConfig.getInt(part, "rhri");
        mHihrm.mnRHRG = AppConfig.getInt(part, "rhrg");
        mHihrm.mnFHRM = AppConfig.getInt(part, "fhrm");
        mHihrm.mnFHRI = AppConfig.getInt(part, "fhri");
        mHihrm.mnFHRG = AppConfig.getInt(part, "fhrg");
        mHihrm.mnBHRM = AppConfig.getInt(part, "bhrm");
        mHihrm.mnBHRI = AppConfig.getInt(part, "bhri");
        mHihrm.mnBHRG = AppConfig.getInt(part, "bhrg");
        mHihrm.mnSHRM = AppConfig.getInt(part, "shrm");
        mHihrm.mnSHRI = AppConfig.getInt(part, "shri");
        mHihrm.mnSHRG = AppConfig.getInt(part, "shrg");
        mHihrm.mnMHRM = AppConfig.getInt(part, "mhrm");
        mHihrm.mnMHRI = AppConfig.getInt(part, "mhri");
        mHihrm.mnMHRG = AppConfig.getInt(part, "mhrg");

        part = part(map, "temperature");
        mnIndexTemp = AppConfig.getInt(part, "index");
        mHitm.mfTempAvg = (float) AppConfig.getDouble(part, "avg");
        if (part.get("period") instanceof List) {
            List<?> period = (List<?>) part.get("period");
            for (int i = 0; i < period.size() && i < mHitm.mfPeriod.length; i++) {
                if (period.get(i) instanceof Number) {
                    mHitm.mfPeriod[i] = ((Number) period.get(i)).floatValue();
                }
            }
        }

        part = part(map, "sleep");
        mnIndexSleep = AppConfig.getInt(part, "index");
        mHisleepm.mlPeriodSleepTotal = AppConfig.getLong(part, "total");
        mHisleepm.mlPeriodSleepGoal = AppConfig.getLong(part, "goal");
        mHisleepm.mlPeriodSleepLight = AppConfig.getLong(part, "light");
        mHisleepm.mlPeriodSleepSound = AppConfig.getLong(part, "sound");

        part = part(map, "step");
        mnIndexStep = AppConfig.getInt(part, "index");
        mHistepm.mnStepTotal = AppConfig.getInt(part, "total");
        mHistepm.mnStepGoal = AppConfig.getInt(part, "goal");

        part = part(map, "calories");
        mnIndexCalories = AppConfig.getInt(part, "index");
        mHicm.mnCaloriesMetablism = AppConfig.getInt(part, "metabolism");
        mHicm.mnCaloriesSport = AppConfig.getInt(part, "sport");
        mHicm.mnCaloriesSportGoal = AppConfig.getInt(part, "goal");
    }

    // a missing part reads as an empty map, so its figures stay 0
    private static Map<?, ?> part(Map<?, ?> map, String key) {
        Object value = map.get(key);
        return value instanceof Map ? (Map<?, ?>) value : Collections.emptyMap();
    }
}
