/*
 * Holds one minute of band readings and converts it between three forms: the band's streaming
 * record, a server map, and a map for upload. Both the streaming and the map constructors pass
 * through the field-by-field constructor. castMinuteDataToMap writes exactly the keys the map
 * constructor reads, so a minute survives a round trip through the map form.
 */
package com.tortavia.clingsdk.model;

import com.tortavia.clingsdk.devicemodel.PERIPHERAL_STREAMING_DATA;
import com.tortavia.clingsdk.session.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * One minute of band data. minuteTimeStamp is in seconds, distance in metres, calories in kcal and
 * skinTemperature in degrees Celsius. Sleep states 2, 3 and 4 are asleep (2 deep). The map form,
 * sent to and read back from the server, uses the keys written by castMinuteDataToMap.
 */
public class MinuteData {
    public long minuteTimeStamp;
    public int wSteps;
    public int rSteps;
    public int distance;
    public int calories;
    public int sleepState;
    public int sleepSecond;
    /**
     * AppConfig counts a reading only when it is above 20 and isWear is nonzero; 20 or below is
     * treated as no reading when averaging.
     */
    public double skinTemperature;
    /**
     * Zero means no reading, and bubble averages skip it.
     */
    public int heartRate;
    public int isWear;
    public int skin_touch;
    public int acttype;
    public int uv;
    public int voc;
    public int alcohol;
    public int activity_data;

    public MinuteData() {
    }

    /**
     * Parameter order differs from field order: sleepSecond comes before sleepState, and calories
     * comes after both, and the two delegating constructors depend on this order.
     */
    public MinuteData(long minuteTimeStamp, int wSteps, int rSteps, int distance, int sleepSecond, int sleepState,
                      int calories, double skinTemperature, int heartRate, int isWear, int skin_touch, int acttype,
                      int uv, int voc, int alcohol, int activity_data) {
        this.minuteTimeStamp = minuteTimeStamp;
        this.wSteps = wSteps;
        this.rSteps = rSteps;
        this.distance = distance;
        this.sleepSecond = sleepSecond;
        this.sleepState = sleepState;
        this.calories = calories;
        this.skinTemperature = skinTemperature;
        this.heartRate = heartRate;
        this.isWear = isWear;
        this.skin_touch = skin_touch;
        this.acttype = acttype;
        this.uv = uv;
        this.voc = voc;
        this.alcohol = alcohol;
        this.activity_data = activity_data;
    }

    public MinuteData(PERIPHERAL_STREAMING_DATA data) {
        this(data.epoch, data.walkSteps, data.runSteps, data.distance, data.sleepSeconds, data.sleepState,
                data.calories, data.skinTemperature, data.heartRate, data.isWear, data.skinTouch, data.acttype,
                data.uv, data.voc, data.alcohol, data.activityData);
    }

    public MinuteData(Map<?, ?> map) {
        // A missing key, or text that is not a number, gives 0 through AppConfig.getDouble, and
        // getInt truncates, so "72.9" becomes 72; getLong keeps a Long time exact instead of
        // passing it through a double.
        this(AppConfig.getLong(map, "time"),
                AppConfig.getInt(map, "wsteps"),
                AppConfig.getInt(map, "rsteps"),
                AppConfig.getInt(map, "distance"),
                AppConfig.getInt(map, "sleepsecond"),
                AppConfig.getInt(map, "sleepstate"),
                AppConfig.getInt(map, "calories"),
                AppConfig.getDouble(map, "skintemp"),
                AppConfig.getInt(map, "heartrate"),
                AppConfig.getInt(map, "iswear"),
                AppConfig.getInt(map, "skintouch"),
                AppConfig.getInt(map, "acttype"),
                AppConfig.getInt(map, "uv"),
                AppConfig.getInt(map, "voc"),
                AppConfig.getInt(map, "alcohol"),
                AppConfig.getInt(map, "activitydata"));
    }

    public int getHeartRate() {
        return heartRate;
    }

    public int getSleepSecond() {
        return sleepSecond;
    }

    /**
     * Builds a new map on each call with boxed values: Long for time, Double for skintemp and
     * Integer for the rest.
     */
    public Map<String, Object> castMinuteDataToMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("time", minuteTimeStamp);
        map.put("wsteps", wSteps);
        map.put("rsteps", rSteps);
        map.put("distance", distance);
        map.put("sleepsecond", sleepSecond);
        map.put("sleepstate", sleepState);
        map.put("calories", calories);
        map.put("skintemp", skinTemperature);
        map.put("heartrate", heartRate);
        map.put("iswear", isWear);
        map.put("skintouch", skin_touch);
        map.put("acttype", acttype);
        map.put("uv", uv);
        map.put("voc", voc);
        map.put("alcohol", alcohol);
        map.put("activitydata", activity_data);
        return map;
    }

    @Override
    public String toString() {
        // Prints only the core fields; sleepSecond and the sensor fields from skin_touch onward
        // are left out.
        return "MinuteData{time=" + minuteTimeStamp + ", wSteps=" + wSteps + ", rSteps=" + rSteps + ", distance="
                + distance + ", calories=" + calories + ", sleepState=" + sleepState + ", skinTemperature="
                + skinTemperature + ", heartRate=" + heartRate + ", isWear=" + isWear + "}";
    }
}
