/*
 * Lets a caller react separately to the left and the right button click.
 */
package com.fenravik.fenravik.callBackFunction;

public interface HintCallBack {

    void clickLeftBtn();
    void clickRightBtn();
}
