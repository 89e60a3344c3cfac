/*
 * Shows a bottom-anchored dialog with a single wheel over a caller-supplied list of strings and
 * passes the confirmed item to a DialogClick. The layout's second and third wheels are hidden, and
 * all three change listeners are empty, so the selection is read only when confirm is tapped. The
 * starting selection comes from the constructor's pos, and showDialog can move it to a given
 * string before showing.
 */
package com.fenravik.fenravik.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.functionModule.wheel.AbStringWheelAdapter;
import com.fenravik.fenravik.functionModule.wheel.CustomWheelView;
import com.fenravik.fenravik.util.ScreenUtils;

import java.util.ArrayList;

/**
 * 底部一个控件选择
 */
public class WheelDialog {

    private Context mContext;
    private CustomWheelView wvOne, wvTwo, wvThree;
    /**
     * Index selected when the wheel is first filled; it stays 0 when the constructor without pos
     * is used.
     */
    private int pos = 0;
    private Dialog clearBuilder;
    /**
     * Items shown on the wheel; confirm and showDialog turn wheel indices back into items through
     * this same field.
     */
    private ArrayList<String> list;

    private DialogClick click;

    /**
     * pos selects the starting item and must be a valid index into list.
     */
    public WheelDialog(Context context, ArrayList<String> list, String af, int pos, DialogClick click) {
        this.mContext = context;
        this.click = click;
        this.list = list;
        this.pos = pos;
        View clearView = LayoutInflater.from(mContext).inflate(R.layout.v_wheel, null);
        clearBuilder = new Dialog(mContext, R.style.common_dialog_bg);
        initWheelView(clearView, mContext);
        clearBuilder.getWindow().setGravity(Gravity.BOTTOM);
        clearBuilder.setContentView(clearView);
    }

    /**
     * Same setup as the other constructor, except the wheel starts on the first item because pos
     * keeps its default of 0.
     */
    public WheelDialog(Context context, ArrayList<String> list, String af, DialogClick click) {
        this.mContext = context;
        this.click = click;
        this.list = list;
        View clearView = LayoutInflater.from(mContext).inflate(R.layout.v_wheel, null);
        clearBuilder = new Dialog(mContext, R.style.common_dialog_bg);
        initWheelView(clearView, mContext);
        clearBuilder.getWindow().setGravity(Gravity.BOTTOM);
        clearBuilder.setContentView(clearView);
    }

    //初始化数据
    private void initWheelView(View clearView, Context context) {
        // The selected item is drawn in black and the other items in light gray, both at 20dp
        // converted to pixels.
        int colorGrey = Color.BLACK;
        int colorLightGrey = Color.LTGRAY;

        wvOne = (CustomWheelView) clearView.findViewById(R.id.wv_one);
        wvOne.addChangingListener(new CustomWheelView.AbOnWheelChangedListener() {
            @Override
            public void onChanged(CustomWheelView wheel, int oldValue, int newValue) {

            }
        });
        wvTwo = (CustomWheelView) clearView.findViewById(R.id.wv_two);
        // Hiding the other two wheels leaves a single-column picker in the shared layout.
        wvTwo.setVisibility(View.GONE);
        wvTwo.addChangingListener(new CustomWheelView.AbOnWheelChangedListener() {
            @Override
            public void onChanged(CustomWheelView wheel, int oldValue, int newValue) {

            }
        });
        wvThree = (CustomWheelView) clearView.findViewById(R.id.wv_three);
        wvThree.setVisibility(View.GONE);
        wvThree.addChangingListener(new CustomWheelView.AbOnWheelChangedListener() {
            @Override
            public void onChanged(CustomWheelView wheel, int oldValue, int newValue) {

            }
        });

        wvOne.setItemTextColor(colorLightGrey);
        wvOne.setValueTextColor(colorGrey);


        wvOne.setValueTextSize(ScreenUtils.dip2px(context, 20));
        wvOne.setLabelTextSize(ScreenUtils.dip2px(context, 20));


        AbStringWheelAdapter oneAdapter = new AbStringWheelAdapter(list);
        wvOne.setAdapter(oneAdapter);

        wvOne.setCurrentItem(pos);

        TextView cancel = (TextView) clearView.findViewById(R.id.tv_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
        TextView confirm = (TextView) clearView.findViewById(R.id.tv_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes first, then returns the item at the wheel's current index; for example,
                // index 2 of ["A","B","C"] gives "C".
                closeDialog();
                int oneItem = wvOne.getCurrentItem();
                click.rightBtn(list.get(oneItem));
            }
        });

    }

    //关闭对话框
    public void closeDialog() {
        if (clearBuilder != null) {
            clearBuilder.dismiss();
        }
    }

    //显示对话框
    public void showDialog(String str) {
        if (clearBuilder != null && !clearBuilder.isShowing()) {
            // A null or empty str, or one not found in list, keeps the current selection.
            // Otherwise indexOf picks the first match, and this is done before show so the dialog
            // opens on it.
            if (!TextUtils.isEmpty(str)) {
                int index = list.indexOf(str);
                if (index > -1) {
                    wvOne.setCurrentItem(index);
                }
            }
            clearBuilder.show();
        }
    }

    //判断对话框是否显示
    public boolean isShowingDialogs() {
        return clearBuilder.isShowing();
    }

    //回收对话框资源
    public void recycleClearDialog() {
        if (clearBuilder != null) {
            if (clearBuilder.isShowing())
                clearBuilder.dismiss();
            // Once the reference is dropped, closeDialog, showDialog and setCancel do nothing,
            // since each checks for null.
            clearBuilder = null;
        }
    }

    //设置对话框是否可以取消
    public void setCancel(boolean flag) {
        if (clearBuilder != null) {
            clearBuilder.setCancelable(flag);
        }
    }


    public interface DialogClick {
        void rightBtn(String str);
    }
}
