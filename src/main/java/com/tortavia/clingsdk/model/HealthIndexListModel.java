package com.tortavia.clingsdk.model;

import com.tortavia.clingsdk.session.AppConfig;

import java.util.Map;

/**
 * One day in the health index history: the day, the challenge level and the index.
 */
public class HealthIndexListModel {
    public long mlTimestamp;
    public int mnLevel;
    public int mnHealthIndex;

    public HealthIndexListModel() {
    }

    public HealthIndexListModel(Map<?, ?> map) {
        mlTimestamp = AppConfig.getLong(map, "time");
        mnLevel = AppConfig.getInt(map, "level");
        mnHealthIndex = AppConfig.getInt(map, "index");
    }

    public HealthIndexListModel(HealthIndexModel model) {
        mlTimestamp = model.mlTimestamp;
        mnLevel = model.mnLevel;
        mnHealthIndex = model.mnHealthIndex;
    }
}
