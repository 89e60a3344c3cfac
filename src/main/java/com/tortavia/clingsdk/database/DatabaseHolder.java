package com.tortavia.clingsdk.database;

import com.tortavia.clingsdk.session.AppConfig;

/**
 * Holds the single ClingDatabaseHelper, built on first use with AppConfig's context.
 */
class DatabaseHolder {
    static ClingDatabaseHelper instance = new ClingDatabaseHelper(AppConfig.getContext());

    /**
     * Closes the helper and builds a new one, whose table names follow the member signed in now.
     */
    static void release() {
        instance.close();
        instance = new ClingDatabaseHelper(AppConfig.getContext());
    }
}
