/*
 * Holds 33 values for one user as a mutable bean, each in a private field reached through a getter
 * and, for most fields, a setter. Every field except point is a String, so numbers such as weight,
 * height and birth are kept as text and are never parsed, checked or converted here. Setters store
 * whatever reference they are given, so a field that was never set, or was set to null, reads back
 * as null.
 */
package com.fenravik.fenravik.beans;

public class UserInfo {

    private String cardcode;
    private String verifiedEmail;
    private String gender;
    private String fid;
    private String username;
    private String publish_step;
    private String publish_sleep;
    private String userid;
    private String cling_remind;
    private String publish_location;
    /**
     * point is the only primitive field, so a new instance reports 0 for it rather than null.
     */
    private int point;
    private String publish_temp;
    /**
     * weight and height, like birth, are stored as free text; any unit or number format is decided
     * by whoever sets them.
     */
    private String weight;
    private String clingemail;
    private String publish_health;
    private String height;
    private String city;
    private String birth;
    private String clingpwd;
    private String cling_clock;
    private String cling_config;
    private String nickname;
    private String password;
    private String avatar;
    /**
     * The H5_ fields keep their uppercase prefix, so their accessors are named getH5_ and setH5_,
     * while the setter parameters start with a lowercase h.
     */
    private String H5_appportalStore;
    private String H5_appRegister;
    private String H5_alipayNotify;
    private String H5_unifiedOrder;
    private String H5_orderList;
    private String H5_appportalClass;
    private String H5_storelist;
    private String H5_chooseClass;

    public String getCling_config() {
        return cling_config;
    }

    /**
     * Stores the reference as given, with no trimming or null check, so passing null clears the
     * value; the other setters in this class work the same way.
     */
    public void setCling_config(String cling_config) {
        this.cling_config = cling_config;
    }

    public String getCling_clock() {
        return cling_clock;
    }

    public void setCling_clock(String cling_clock) {
        this.cling_clock = cling_clock;
    }

    public String getCling_remind() {
        return cling_remind;
    }

    public void setCling_remind(String cling_remind) {
        this.cling_remind = cling_remind;
    }

    public String getPublish_location() {
        return publish_location;
    }

    public void setPublish_location(String publish_location) {
        this.publish_location = publish_location;
    }

    public String getClingemail() {
        return clingemail;
    }

    public void setClingemail(String clingemail) {
        this.clingemail = clingemail;
    }

    public String getCardcode() {
        return cardcode;
    }

    public void setCardcode(String cardcode) {
        this.cardcode = cardcode;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    /**
     * Returns the primitive value directly, so callers never need a null check for point.
     */
    public int getPoint() {
        return point;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPublish_step() {
        return publish_step;
    }

    public void setPublish_step(String publish_step) {
        this.publish_step = publish_step;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Declared among the methods rather than with the other fields, but it behaves like them: it
     * is private and stays null until setTokenId is called.
     */
    private String tokenId;

    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getPublish_sleep() {
        return publish_sleep;
    }

    public void setPublish_sleep(String publish_sleep) {
        this.publish_sleep = publish_sleep;
    }

    public String getClingpwd() {
        return clingpwd;
    }

    public void setClingpwd(String clingpwd) {
        this.clingpwd = clingpwd;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getPublish_health() {
        return publish_health;
    }

    public void setPublish_health(String publish_health) {
        this.publish_health = publish_health;
    }

    public String getPublish_temp() {
        return publish_temp;
    }

    public void setPublish_temp(String publish_temp) {
        this.publish_temp = publish_temp;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getH5_appportalStore() {
        return H5_appportalStore;
    }

    /**
     * The parameter differs from the field only in the case of its first letter, so the
     * unqualified H5_appportalStore on the left is the field. Renaming the parameter to match the
     * field exactly would turn this line into a self-assignment that leaves the field unchanged.
     */
    public void setH5_appportalStore(String h5_appportalStore) {
        H5_appportalStore = h5_appportalStore;
    }

    public String getH5_alipayNotify() {
        return H5_alipayNotify;
    }

    /**
     * Relies on the same case difference between parameter and field as setH5_appportalStore.
     */
    public void setH5_alipayNotify(String h5_alipayNotify) {
        H5_alipayNotify = h5_alipayNotify;
    }

    public String getH5_unifiedOrder() {
        return H5_unifiedOrder;
    }

    public void setH5_unifiedOrder(String h5_unifiedOrder) {
        H5_unifiedOrder = h5_unifiedOrder;
    }

    public String getH5_orderList() {
        return H5_orderList;
    }

    public void setH5_orderList(String h5_orderList) {
        H5_orderList = h5_orderList;
    }

    public String getH5_appportalClass() {
        return H5_appportalClass;
    }

    public void setH5_appportalClass(String h5_appportalClass) {
        H5_appportalClass = h5_appportalClass;
    }

    public String getH5_appRegister() {
        return H5_appRegister;
    }

    public void setH5_appRegister(String h5_appRegister) {
        H5_appRegister = h5_appRegister;
    }

    public String getH5_storelist() {
        return H5_storelist;
    }

    public void setH5_storelist(String h5_storelist) {
        H5_storelist = h5_storelist;
    }

    public String getH5_chooseClass() {
        return H5_chooseClass;
    }

    public void setH5_chooseClass(String h5_chooseClass) {
        H5_chooseClass = h5_chooseClass;
    }

    public String getVerifiedEmail() {
        return verifiedEmail;
    }

    public void setVerifiedEmail(String verifiedEmail) {
        this.verifiedEmail = verifiedEmail;
    }
}
