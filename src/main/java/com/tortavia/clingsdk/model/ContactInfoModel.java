package com.tortavia.clingsdk.model;

import com.tortavia.clingsdk.session.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * An emergency contact. mstrMyName is how the member is named to that contact, mstrComment the
 * contact's own name; only enabled contacts get SOS messages. The map form (sos/emergency) uses the
 * keys of toUploadMap.
 */
public class ContactInfoModel {
    public int mnId;
    public String mstrAvatar;
    public String mstrPhone;
    public String mstrRelation;
    public String mstrMyName;
    public String mstrComment;
    public boolean mbEnabled;

    public ContactInfoModel() {
    }

    public ContactInfoModel(Map<?, ?> map) {
        mnId = AppConfig.getInt(map, "id");
        mstrAvatar = AppConfig.getString(map, "avatar");
        mstrPhone = AppConfig.getString(map, "phone");
        mstrRelation = AppConfig.getString(map, "relation");
        mstrMyName = AppConfig.getString(map, "myname");
        mstrComment = AppConfig.getString(map, "contact");
        mbEnabled = AppConfig.getInt(map, "onoff") != 0;
    }

    public Map<String, Object> toUploadMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", mnId);
        map.put("avatar", mstrAvatar);
        map.put("phone", mstrPhone);
        map.put("relation", mstrRelation);
        map.put("myname", mstrMyName);
        map.put("contact", mstrComment);
        map.put("onoff", mbEnabled ? 1 : 0);
        return map;
    }
}
