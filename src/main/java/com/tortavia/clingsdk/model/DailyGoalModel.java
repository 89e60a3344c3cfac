package com.tortavia.clingsdk.model;

import java.util.Locale;

/**
 * The goals valid from time (seconds) on. sleepgoal is in seconds. toString gives the four
 * "key:value" fields, in the order time, sleep, steps, calories, that PreferenceUtil.parseDailyGoal
 * reads back by position; restHrGoal is not stored there.
 */
public class DailyGoalModel {
    public long time;
    public int sleepgoal;
    public int stepsgoal;
    public int caloriesgoal;
    public int restHrGoal;

    public DailyGoalModel() {
    }

    public DailyGoalModel(long time, int sleepgoal, int stepsgoal, int caloriesgoal) {
        this.time = time;
        this.sleepgoal = sleepgoal;
        this.stepsgoal = stepsgoal;
        this.caloriesgoal = caloriesgoal;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "time:%d,sleepgoal:%d,stepsgoal:%d,caloriesgoal:%d",
                time, sleepgoal, stepsgoal, caloriesgoal);
    }
}
