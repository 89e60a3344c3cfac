/*
 * Parcelable record of one run-history item with eleven String fields. writeToParcel writes them
 * in a fixed order, and the private Parcel constructor, reached through CREATOR, reads them back
 * in that same order. The public no-argument constructor instead starts every field as an empty
 * string.
 */
package com.fenravik.fenravik.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class MineHisRuningBean implements Parcelable {
    /**
     * Android needs a public static field named exactly CREATOR to rebuild instances from a
     * Parcel; newArray sizes arrays and createFromParcel hands off to the private constructor.
     */
    public static final Parcelable.Creator<MineHisRuningBean> CREATOR = new Parcelable.Creator<MineHisRuningBean>() {

        public MineHisRuningBean[] newArray(int size) {
            return new MineHisRuningBean[size];
        }

        public MineHisRuningBean createFromParcel(Parcel in) {
            return new MineHisRuningBean(in);
        }
    };
    private String endtime;
    private String distance;
    private String starttime;
    private String speed;
    private String isdel;
    private String userid;
    private String image;
    private String howlong;
    private String runId;
    private String calorie;
    private String runTitle;

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getIsdel() {
        return isdel;
    }

    public void setIsdel(String isdel) {
        this.isdel = isdel;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getHowlong() {
        return howlong;
    }

    public void setHowlong(String howlong) {
        this.howlong = howlong;
    }

    public String getRunId() {
        return runId;
    }

    public void setRunId(String runId) {
        this.runId = runId;
    }

    public String getCalorie() {
        return calorie;
    }

    public void setCalorie(String calorie) {
        this.calorie = calorie;
    }

    public String getRunTitle() {
        return runTitle;
    }

    public void setRunTitle(String runTitle) {
        this.runTitle = runTitle;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This write order must match the read order in the private constructor exactly, because
        // Parcel strings carry no names; swapping two lines would, say, put distance into endtime
        // on the receiving side.
        out.writeString(endtime);
        out.writeString(distance);
        out.writeString(starttime);
        out.writeString(speed);
        out.writeString(isdel);
        out.writeString(userid);
        out.writeString(image);
        out.writeString(howlong);
        out.writeString(runId);
        out.writeString(calorie);
        out.writeString(runTitle);
    }

    private MineHisRuningBean(Parcel in) {
        // Reads the strings in the order writeToParcel wrote them; readString returns null where a
        // null was written, so a parceled null stays null rather than becoming empty.
        this.endtime = in.readString();
        this.distance = in.readString();
        this.starttime = in.readString();
        this.speed = in.readString();
        this.isdel = in.readString();
        this.userid = in.readString();
        this.image = in.readString();
        this.howlong = in.readString();
        this.runId = in.readString();
        this.calorie = in.readString();
        this.runTitle = in.readString();
    }

    public MineHisRuningBean() {
        // Defaults every field to an empty string, so the getters on a new instance return ""
        // rather than null until a setter runs.
        this.endtime = "";
        this.distance = "";
        this.starttime = "";
        this.speed = "";
        this.isdel = "";
        this.userid = "";
        this.image = "";
        this.howlong = "";
        this.runId = "";
        this.calorie = "";
        this.runTitle = "";
    }
}
