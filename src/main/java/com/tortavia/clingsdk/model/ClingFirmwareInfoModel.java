package com.tortavia.clingsdk.model;

import com.tortavia.clingsdk.session.AppConfig;

import java.util.Map;

/**
 * The newest band firmware the server offers (file/updatecling "data": "version" and "url").
 */
public class ClingFirmwareInfoModel {
    public String mstrVersion;
    public String mstrFirmwareUrl;

    public ClingFirmwareInfoModel(Map<?, ?> map) {
        mstrVersion = AppConfig.getString(map, "version");
        mstrFirmwareUrl = AppConfig.getString(map, "url");
    }

    @Override
    public String toString() {
        return "version=" + mstrVersion + ", url=" + mstrFirmwareUrl;
    }
}
