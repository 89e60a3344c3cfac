/*
 * Shows a bottom sheet for picking a sex: two choice buttons and a cancel button share one
 * listener that switches on the view id. A choice writes its string resource into the TextView
 * passed to the constructor, if one was given, then closes the sheet; cancel only closes it.
 * Opening slides the content up from below, closing slides it down over 500 ms and dismisses the
 * window when the animation ends. recycleClearDialog drops the Dialog, after which show, close and
 * setCancel leave the window alone.
 */
package com.fenravik.fenravik.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.fenravik.fenravik.R;

public class SelectSexDialog {
    private Dialog clearBuilder;
    /**
     * Kept so the show and close animations can run on the same inflated view.
     */
    private View clearView;

    /**
     * tv receives the chosen label; passing null makes the buttons only close the sheet.
     */
    public SelectSexDialog(Activity activity, final TextView tv) {
        clearView = LayoutInflater.from(activity).inflate(R.layout.dg_sex, null);
        clearBuilder = new Dialog(activity, R.style.common_dialog_bg);

        Button btn_man = (Button) clearView.findViewById(R.id.btn_man);
        Button btn_woman = (Button) clearView.findViewById(R.id.btn_woman);
        Button btn_cancel = (Button) clearView.findViewById(R.id.btn_cancel);


        // Any id other than the three buttons reaches default and does nothing.
        OnClickListener clickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_man:
                        // The text is set from a resource id, so the label follows the app's
                        // current locale.
                        if (tv != null)
                            tv.setText(R.string.man);

                        closeDialog();
                        break;
                    case R.id.btn_woman:
                        if (tv != null)
                            tv.setText(R.string.women);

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

        btn_man.setOnClickListener(clickListener);
        btn_woman.setOnClickListener(clickListener);
        btn_cancel.setOnClickListener(clickListener);

        clearBuilder.getWindow().setGravity(Gravity.BOTTOM);
        clearBuilder.setContentView(clearView);
    }

    /**
     * 隐藏 对话框
     */
    public void closeDialog() {
        // Animates y from 0 to 1.0 of the view's own height, with x held at 0, so the sheet drops
        // out of view.
        TranslateAnimation mInnerDismissAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        mInnerDismissAnim.setDuration(500);
        clearView.startAnimation(mInnerDismissAnim);
        // The window is dismissed only in onAnimationEnd, after the slide has finished.
        mInnerDismissAnim.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Guards against recycleClearDialog having cleared the field while the animation
                // ran.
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
        // Only a created and hidden dialog is shown, so repeated calls do not restart the
        // slide-in.
        if (clearBuilder != null && !clearBuilder.isShowing()) {
            clearBuilder.show();
            // y goes from 1.0 to 0 of the view's height: the sheet starts one height below and
            // rises into place.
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
     * Dismisses immediately, with no slide-down, and then drops the Dialog.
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
