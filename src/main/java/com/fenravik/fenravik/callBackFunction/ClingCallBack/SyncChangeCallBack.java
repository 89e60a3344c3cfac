/*
 * Passes a float progress value to OnChanged; its range isn't defined here.
 */
package com.fenravik.fenravik.callBackFunction.ClingCallBack;

public interface SyncChangeCallBack {

    void OnChanged(float progress);
}
