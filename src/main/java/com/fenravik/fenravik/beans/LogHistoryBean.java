/*
 * Serializable set of per-day flags: the week_time, day_time and date strings, plus booleans
 * marking whether the day is in the future and which record kinds it has. These kinds are sleep,
 * walk, run, mood, remind and map, and a group of manual activity types. Every flag starts false
 * and is set on its own through its setter. Nothing keeps the flags consistent with each other or
 * with the date.
 */
package com.fenravik.fenravik.beans;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime computes one from the class shape, and adding or
 * renaming any flag makes earlier serialized instances unreadable.
 */
public class LogHistoryBean implements Serializable {

    /**
     * week_time, day_time and date are free-form strings; the class does not derive any of them
     * from the others, so callers must set all three.
     */
    private String week_time;
    private String day_time;
    private String date;
    /**
     * The field is named isFuture, but the accessors are isFuture() and setFuture(), so
     * bean-property tools see a property called future, not isFuture.
     */
    private boolean isFuture;
    private boolean sleep;
    private boolean action_walk;
    private boolean action_run;
    private boolean mood;
    private boolean remind;
    private boolean map;
    /**
     * The manual_action_* flags are separate from action_walk and action_run; setting
     * manual_action_walk, for example, leaves action_walk untouched.
     */
    private boolean manual_action_walk;
    private boolean manual_action_run;
    private boolean manual_action_cycling;
    private boolean manual_action_elliptical;
    private boolean manual_action_stairs;
    private boolean manual_action_aerobic;
    private boolean manual_action_rowing;
    private boolean manual_action_piloxing;
    private boolean manual_action_misc;
    /**
     * manual_action_max is stored as just another boolean flag; the class does not use it as a
     * bound or a count.
     */
    private boolean manual_action_max;

    public String getWeek_time() {
        return week_time;
    }

    public void setWeek_time(String week_time) {
        this.week_time = week_time;
    }

    public String getDay_time() {
        return day_time;
    }

    public void setDay_time(String day_time) {
        this.day_time = day_time;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Returns false until setFuture(true) is called, as does every boolean getter here before its
     * setter runs.
     */
    public boolean isFuture() {
        return isFuture;
    }

    public void setFuture(boolean future) {
        isFuture = future;
    }

    public boolean isSleep() {
        return sleep;
    }

    public void setSleep(boolean sleep) {
        this.sleep = sleep;
    }

    public boolean isAction_walk() {
        return action_walk;
    }

    public void setAction_walk(boolean action_walk) {
        this.action_walk = action_walk;
    }

    public boolean isMood() {
        return mood;
    }

    public void setMood(boolean mood) {
        this.mood = mood;
    }

    public boolean isRemind() {
        return remind;
    }

    public void setRemind(boolean remind) {
        this.remind = remind;
    }

    public boolean isMap() {
        return map;
    }

    public void setMap(boolean map) {
        this.map = map;
    }

    public boolean isAction_run() {
        return action_run;
    }

    public void setAction_run(boolean action_run) {
        this.action_run = action_run;
    }

    public boolean isManual_action_walk() {
        return manual_action_walk;
    }

    public void setManual_action_walk(boolean manual_action_walk) {
        this.manual_action_walk = manual_action_walk;
    }

    public boolean isManual_action_run() {
        return manual_action_run;
    }

    public void setManual_action_run(boolean manual_action_run) {
        this.manual_action_run = manual_action_run;
    }

    public boolean isManual_action_cycling() {
        return manual_action_cycling;
    }

    public void setManual_action_cycling(boolean manual_action_cycling) {
        this.manual_action_cycling = manual_action_cycling;
    }

    public boolean isManual_action_elliptical() {
        return manual_action_elliptical;
    }

    public void setManual_action_elliptical(boolean manual_action_elliptical) {
        this.manual_action_elliptical = manual_action_elliptical;
    }

    public boolean isManual_action_stairs() {
        return manual_action_stairs;
    }

    public void setManual_action_stairs(boolean manual_action_stairs) {
        this.manual_action_stairs = manual_action_stairs;
    }

    public boolean isManual_action_aerobic() {
        return manual_action_aerobic;
    }

    public void setManual_action_aerobic(boolean manual_action_aerobic) {
        this.manual_action_aerobic = manual_action_aerobic;
    }

    public boolean isManual_action_rowing() {
        return manual_action_rowing;
    }

    public void setManual_action_rowing(boolean manual_action_rowing) {
        this.manual_action_rowing = manual_action_rowing;
    }

    public boolean isManual_action_piloxing() {
        return manual_action_piloxing;
    }

    public void setManual_action_piloxing(boolean manual_action_piloxing) {
        this.manual_action_piloxing = manual_action_piloxing;
    }

    public boolean isManual_action_misc() {
        return manual_action_misc;
    }

    public void setManual_action_misc(boolean manual_action_misc) {
        this.manual_action_misc = manual_action_misc;
    }

    public boolean isManual_action_max() {
        return manual_action_max;
    }

    public void setManual_action_max(boolean manual_action_max) {
        this.manual_action_max = manual_action_max;
    }
}
