/*
 * Rebuilds the whole history on each save: it reads the newline-joined string from PreferenceUtil,
 * drops lines with the same connect timestamp, appends the new line, trims the oldest and writes
 * the joined result back.
 */
package com.tortavia.clingsdk.session;

import com.tortavia.clingsdk.model.ClingBleConnectionModel;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Keeps the last band connections in the preferences, one line per connection:
 * "connect,lost,status codes,device name". Saving a connection again updates its line.
 */
public class ConnectionHistory {
    private static final String HISTORY_KEY = "cling_connection_history";
    private static final int MAX_RECORDS = 20;

    public static void save(ClingBleConnectionModel model) {
        PreferenceUtil prefs = PreferenceUtil.getInstance();
        String stored = prefs.getString(HISTORY_KEY);
        ArrayList<String> lines = new ArrayList<String>();
        if (stored != null && stored.length() > 0) {
            lines.addAll(Arrays.asList(stored.split("\n")));
        }
        // The trailing comma keeps timestamp 12 from matching a line that starts with 123.
        String prefix = model.mlConnectTimestamp + ",";
        // Walking backwards lets removals run without skipping the next line.
        for (int i = lines.size() - 1; i >= 0; i--) {
            if (lines.get(i).startsWith(prefix)) {
                lines.remove(i);
            }
        }
        lines.add(prefix + model.mlLostTimestamp + "," + (model.mstrStatusCode != null ? model.mstrStatusCode : "")
                + "," + model.mstrDeviceName);
        // New lines go to the end, so with 21 lines index 0, the oldest, is dropped.
        while (lines.size() > MAX_RECORDS) {
            lines.remove(0);
        }
        StringBuilder sb = new StringBuilder();
        for (String line : lines) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(line);
        }
        prefs.putString(HISTORY_KEY, sb.toString());
    }
}
