/*
 * Groups a list of WeekData entries with an int type code and two String fields, time_quantum and
 * av_value. Each WeekData entry holds a time and value label, a target flag kept as text, int
 * totals, a long timestamp and a checked flag. Nothing here checks or computes values; both
 * classes only store what their setters or constructors receive.
 */
package com.fenravik.fenravik.beans;

import java.util.List;

public class WristbandDataForDetailBean {

    private int type;
    private String time_quantum;
    private String av_value;
    /**
     * Null until setItems is called. The list reference is stored and returned as it is, so
     * changes made through it show up in this bean.
     */
    private List<WeekData> items;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTime_quantum() {
        return time_quantum;
    }

    public void setTime_quantum(String time_quantum) {
        this.time_quantum = time_quantum;
    }

    public String getAv_value() {
        return av_value;
    }

    public void setAv_value(String av_value) {
        this.av_value = av_value;
    }

    public List<WeekData> getItems() {
        return items;
    }

    public void setItems(List<WeekData> items) {
        this.items = items;
    }


    /**
     * WeekData is an inner class, not a static one, so code outside this bean must create entries
     * as outer.new WeekData(), and each entry keeps a reference to its enclosing bean.
     */
    public class WeekData{
        private String time;
        private String value;
        private String IsTarget;
        private int mSportsTimeTotal;
        private int mDistanceTotal;
        private long mTimestamp;
        private int mCaloriesSport;
        private int mCaloriesMetablism;
        /**
         * The only field given an explicit initial value; it starts false under both constructors.
         */
        private boolean isChecked = false;

        public WeekData() {
        }

        /**
         * Sets only the three String fields, so the totals and the timestamp stay 0 until their
         * setters are called.
         */
        public WeekData(String time, String value, String IsTarget) {
            this.time = time;
            this.value = value;
            this.IsTarget = IsTarget;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getIsTarget() {
            return IsTarget;
        }

        /**
         * Assigns without this because the parameter isTarget differs from the field IsTarget only
         * in case.
         */
        public void setIsTarget(String isTarget) {
            IsTarget = isTarget;
        }

        public int getmSportsTimeTotal() {
            return mSportsTimeTotal;
        }

        public void setmSportsTimeTotal(int mSportsTimeTotal) {
            this.mSportsTimeTotal = mSportsTimeTotal;
        }

        public int getmDistanceTotal() {
            return mDistanceTotal;
        }

        public void setmDistanceTotal(int mDistanceTotal) {
            this.mDistanceTotal = mDistanceTotal;
        }

        public long getmTimestamp() {
            return mTimestamp;
        }

        public void setmTimestamp(long mTimestamp) {
            this.mTimestamp = mTimestamp;
        }

        public int getmCaloriesSport() {
            return mCaloriesSport;
        }

        public void setmCaloriesSport(int mCaloriesSport) {
            this.mCaloriesSport = mCaloriesSport;
        }

        public int getmCaloriesMetablism() {
            return mCaloriesMetablism;
        }

        public void setmCaloriesMetablism(int mCaloriesMetablism) {
            this.mCaloriesMetablism = mCaloriesMetablism;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked(boolean checked) {
            isChecked = checked;
        }


    }
}
