package com.tortavia.clingsdk.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The time ranges of a sport download, each a map of "starttime" and "endtime" (seconds, as text).
 */
public class DaysTimenodesForNetworkreq {
    private List<Map<String, Object>> timenodes = new ArrayList<Map<String, Object>>();

    public List<Map<String, Object>> gettimenodes() {
        return timenodes;
    }
}
