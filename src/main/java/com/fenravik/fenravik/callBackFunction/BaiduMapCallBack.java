/*
 * Callback that receives a BDLocation result through obtainLocation from its caller.
 */
package com.fenravik.fenravik.callBackFunction;

import com.baidu.location.BDLocation;

public interface BaiduMapCallBack {
    void obtainLocation(BDLocation bdLocation);
}
