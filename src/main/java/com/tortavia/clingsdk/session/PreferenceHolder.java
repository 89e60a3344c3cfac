/*
 * Creates the shared PreferenceUtil when this holder class first loads.
 */
package com.tortavia.clingsdk.session;

class PreferenceHolder {
    static PreferenceUtil INSTANCE = new PreferenceUtil();
}
