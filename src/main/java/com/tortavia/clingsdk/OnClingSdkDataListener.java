/*
 * Callback pairs report success, or failure with an error message, for five operations: day-total,
 * sport-data, health-index list and detail downloads, and health-level changes.
 */
package com.tortavia.clingsdk;

public interface OnClingSdkDataListener {
    void onClingDayTotalDownloadedSuccessfully();

    void onClingDayTotalDownloadedFailed(String errorMsg);

    void onClingSportDataDownloadedSuccessfully();

    void onClingSportDataDownloadedFailed(String errorMsg);

    void onClingHealthIndexListDownloadedSuccessfully();

    void onClingHealthIndexListDownloadedFailed(String errorMsg);

    void onClingHealthIndexDetailDownloadedSuccessfully();

    void onClingHealthIndexDetailDownloadedFailed(String errorMsg);

    void onClingChangeHealthLevelSuccessfully();

    void onClingChangeHealthLevelFailed(String errorMsg);
}
