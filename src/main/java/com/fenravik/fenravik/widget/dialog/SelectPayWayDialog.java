/*
 * Shows a bottom sheet with two payment-method buttons and a cancel button, all handled by one
 * listener that switches on the clicked view's id. A payment button calls its PayMethodCallBack
 * method first and then closes the sheet; cancel only closes it. showDialog shows the window and
 * slides the content up from below; closeDialog slides it down over 500 ms and dismisses the
 * window only when that animation ends. recycleClearDialog drops the Dialog, after which show,
 * close and setCancel leave the window alone.
 */
package com.fenravik.fenravik.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.callBackFunction.PayMethodCallBack;

public class SelectPayWayDialog {
    /**
     * Set to null by recycleClearDialog; later calls check for null before using it.
     */
    private Dialog clearBuilder;
    /**
     * Kept as a field because both the show and close animations run on this view.
     */
    private View clearView;

    public SelectPayWayDialog(Context activity, final PayMethodCallBack callBack) {
        clearView = LayoutInflater.from(activity).inflate(R.layout.dg_pay_way, null);
        clearBuilder = new Dialog(activity, R.style.common_dialog_bg);

        Button btn_alipay = (Button) clearView.findViewById(R.id.btn_alipay);
        Button btn_wechat = (Button) clearView.findViewById(R.id.btn_wechat);
        Button btn_cancel = (Button) clearView.findViewById(R.id.btn_cancel);


        // One listener serves all three buttons; an unknown id falls through to default and does
        // nothing.
        OnClickListener clickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_alipay:
                        // The callback runs before the close animation starts, so it fires even
                        // while the sheet is still on screen.
                        callBack.alipay();

                        closeDialog();
                        break;
                    case R.id.btn_wechat:
                        callBack.wechatPay();

                        closeDialog();
                        break;

                    case R.id.btn_cancel:
                        closeDialog();
                        break;
                    default:
                        break;
                }
            }
        };

        btn_alipay.setOnClickListener(clickListener);
        btn_wechat.setOnClickListener(clickListener);
        btn_cancel.setOnClickListener(clickListener);

        clearBuilder.getWindow().setGravity(Gravity.BOTTOM);
        clearBuilder.setContentView(clearView);
    }

    /**
     * 隐藏 对话框
     */
    public void closeDialog() {
        // Moves only on y, from 0 to 1.0 of the view's own height, so the sheet slides down by
        // exactly its height.
        TranslateAnimation mInnerDismissAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        mInnerDismissAnim.setDuration(500);
        clearView.startAnimation(mInnerDismissAnim);
        // Dismissal waits for onAnimationEnd, so the window closes after the sheet has left the
        // screen.
        mInnerDismissAnim.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The field may have been cleared by recycleClearDialog during the 500 ms slide.
                if (clearBuilder != null) {
                    clearBuilder.dismiss();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * 设置 弹出dialog 滑动动画
     */
    public void showDialog() {
        if (clearBuilder != null && !clearBuilder.isShowing()) {
            // The dialog is shown first so the view is attached before its animation starts.
            clearBuilder.show();
            // y runs from 1.0 to 0 of the view's height, so the sheet rises from one full height
            // below its resting place.
            TranslateAnimation mInnerShowAnim = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            mInnerShowAnim.setDuration(500);
            clearView.startAnimation(mInnerShowAnim);
        }
    }

    /**
     * dialog 是否展示
     */
    public boolean isShowingDialogs() {
        // Assumes recycleClearDialog has not run, since clearBuilder is null after it.
        return clearBuilder.isShowing();

    }


    /**
     * Dismisses at once without the slide-down animation and drops the Dialog.
     */
    public void recycleClearDialog() {
        if (clearBuilder != null) {
            if (clearBuilder.isShowing()) {
                clearBuilder.dismiss();
            }
            clearBuilder = null;
        }
    }


    /**
     * Passing false stops the back key from cancelling the dialog.
     */
    public void setCancel(boolean flag) {
        if (clearBuilder != null)
            clearBuilder.setCancelable(flag);
    }
}
