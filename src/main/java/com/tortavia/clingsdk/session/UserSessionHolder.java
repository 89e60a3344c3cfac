/*
 * Holds the single UserSession, built when this class initializes and replaced by resetInstance.
 */
package com.tortavia.clingsdk.session;

class UserSessionHolder {
    public static UserSession instance;

    static {
        instance = new UserSession();
    }

    public static void resetInstance() {
        instance = new UserSession();
    }

}
