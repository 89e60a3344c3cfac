/*
 * Shows a bottom-anchored date picker of three linked wheels for year, month and day, ranging from
 * startYear to the date captured at construction, never later. Changing the year rebuilds the
 * month and day wheels and resets both to their first item; changing the month rebuilds only the
 * day wheel. The lists are regenerated on each call from startYear and the captured date, so the
 * same index always maps to the same string. Confirm closes the dialog and reports the selection
 * as year, month and day joined by hyphens. Days per month come from tianshu, which applies the
 * Gregorian leap-year rule.
 */
package com.fenravik.fenravik.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.functionModule.wheel.AbStringWheelAdapter;
import com.fenravik.fenravik.functionModule.wheel.CustomWheelView;
import com.fenravik.fenravik.util.ScreenUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WheelDateDialog {
    private Context mContext;
    private CustomWheelView wvOne;
    private CustomWheelView wvTwo;
    private CustomWheelView wvThree;
    private AbStringWheelAdapter oneAdapter;
    private AbStringWheelAdapter twoAdapter;
    private AbStringWheelAdapter threeAdapter;
    private Dialog clearBuilder;
    /**
     * The constructor always overwrites this default with start_year.
     */
    private int startYear = 2010;
    private DialogClick click;
    private TextView tv_title;
    /**
     * Captured once in initWheelView, so a dialog kept open past midnight keeps using the earlier
     * date as its upper limit.
     */
    private int now_year, now_month, now_day;

    public WheelDateDialog(Context context, String title, int start_year, DialogClick click) {
        mContext = context;
        this.click = click;
        this.startYear = start_year;
        View clearView = LayoutInflater.from(mContext).inflate(R.layout.v_wheel, null);
        clearBuilder = new Dialog(mContext, R.style.common_dialog_bg);
        initWheelView(clearView, mContext, title);
        clearBuilder.getWindow().setGravity(Gravity.BOTTOM);
        clearBuilder.setContentView(clearView);
    }

    /**
     * Sets up the year/month/day wheels, defaulting to today.
     */
    private void initWheelView(View clearView, Context context, String title) {
        now_year = Calendar.getInstance().get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 gives 1–12 to match the month labels built by
        // getMonth.
        now_month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        now_day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

        tv_title = (TextView) clearView.findViewById(R.id.tv_title);
        tv_title.setText(title);


        int colorGrey = Color.BLACK;
        int colorLightGrey = Color.LTGRAY;
        wvOne = (CustomWheelView) clearView.findViewById(R.id.wv_one);

        wvOne.addChangingListener(new CustomWheelView.AbOnWheelChangedListener() {

            @Override
            public void onChanged(CustomWheelView wheel, int oldValue, int newValue) {
                // Reads the wheel's current item rather than newValue, and looks it up in a
                // freshly built year list.
                String year = getYear().get(wvOne.getCurrentItem());

                // Example: moving from the current year, where the list stops at now_month, to an
                // earlier year widens the months to 01–12.
                twoAdapter = new AbStringWheelAdapter(getMonth(Integer.parseInt(year)));
                wvTwo.setAdapter(twoAdapter);
                // Resetting to the first month keeps the index inside the new list, which may be
                // shorter than the old one.
                wvTwo.setCurrentItem(0);


                String month = getMonth(Integer.parseInt(year)).get(wvTwo.getCurrentItem());
                threeAdapter = new AbStringWheelAdapter(getDay(year, month));
                wvThree.setAdapter(threeAdapter);
                wvThree.setCurrentItem(0);


            }
        });
        // wvTwo is assigned after wvOne's listener is registered; the listener reads the field
        // only when it runs.
        wvTwo = (CustomWheelView) clearView.findViewById(R.id.wv_two);
        wvTwo.addChangingListener(new CustomWheelView.AbOnWheelChangedListener() {
            @Override
            public void onChanged(CustomWheelView wheel, int oldValue, int newValue) {
                String year = getYear().get(wvOne.getCurrentItem());
                String month = getMonth(Integer.parseInt(year)).get(wvTwo.getCurrentItem());
                threeAdapter = new AbStringWheelAdapter(getDay(year, month));
                wvThree.setAdapter(threeAdapter);
                wvThree.setCurrentItem(0);
            }
        });
        wvThree = (CustomWheelView) clearView.findViewById(R.id.wv_three);
        wvThree.addChangingListener(new CustomWheelView.AbOnWheelChangedListener() {
            @Override
            public void onChanged(CustomWheelView wheel, int oldValue, int newValue) {
            }
        });
        wvOne.setItemTextColor(colorLightGrey);
        wvOne.setValueTextColor(colorGrey);
        wvTwo.setItemTextColor(colorLightGrey);
        wvTwo.setValueTextColor(colorGrey);
        wvThree.setItemTextColor(colorLightGrey);
        wvThree.setValueTextColor(colorGrey);


        // 20dp converted to pixels for the current screen density.
        wvOne.setValueTextSize(ScreenUtils.dip2px(context, 20));
        wvOne.setLabelTextSize(ScreenUtils.dip2px(context, 20));
        wvTwo.setValueTextSize(ScreenUtils.dip2px(context, 20));
        wvTwo.setLabelTextSize(ScreenUtils.dip2px(context, 20));
        wvThree.setValueTextSize(ScreenUtils.dip2px(context, 20));
        wvThree.setLabelTextSize(ScreenUtils.dip2px(context, 20));


        oneAdapter = new AbStringWheelAdapter(getYear());
        wvOne.setAdapter(oneAdapter);
        // The last year is now_year, so the picker opens on the current year.
        wvOne.setCurrentItem(getYear().size() - 1);

        String year = getYear().get(wvOne.getCurrentItem());

        twoAdapter = new AbStringWheelAdapter(getMonth(Integer.parseInt(year)));
        wvTwo.setAdapter(twoAdapter);
        // For the current year the last month is now_month, so the default is the current month.
        wvTwo.setCurrentItem(getMonth(Integer.parseInt(year)).size() - 1);

        String month = getMonth(Integer.parseInt(year)).get(wvTwo.getCurrentItem());
        threeAdapter = new AbStringWheelAdapter(getDay(year, month));
        wvThree.setAdapter(threeAdapter);
        // The last day is now_day. Example: start 2010 and today 2024-03-15 select indexes 14, 2
        // and 14, showing 2024, 03, 15.
        wvThree.setCurrentItem(getDay(year, month).size() - 1);


        //Cancel
        TextView cancel = (TextView) clearView.findViewById(R.id.tv_cancel);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });

        //Confirm
        TextView confirm = (TextView) clearView.findViewById(R.id.tv_confirm);
        confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the indexes are read, and the values are still read
                // from the wheels.
                closeDialog();

                int item_one = wvOne.getCurrentItem();
                int item_two = wvTwo.getCurrentItem();
                int item_three = wvThree.getCurrentItem();

                String one = getYear().get(item_one);
                String two = getMonth(Integer.parseInt(one)).get(item_two);
                String three = getDay(one, two).get(item_three);
                // Example output: "2024-03-05", with month and day zero-padded to two digits.
                click.rightBtn(one + "-" + two + "-" + three);
            }
        });
    }

    /**
     * 隐藏 对话框
     */
    public void closeDialog() {
        if (clearBuilder != null) {
            clearBuilder.dismiss();
        }
    }


    public void showDialog() {
        if (clearBuilder != null && !clearBuilder.isShowing()) {
            clearBuilder.show();
        }
    }

    /**
     * dialog 是否展示
     */
    public boolean isShowingDialogs() {
        return clearBuilder.isShowing();
    }

    public void recycleClearDialog() {
        if (clearBuilder != null) {
            if (clearBuilder.isShowing()) {
                clearBuilder.dismiss();
            }
            clearBuilder = null;
        }
    }


    public void setCancel(boolean flag) {
        if (clearBuilder != null)
            clearBuilder.setCancelable(flag);
    }

    /**
     * One entry per year from startYear through now_year; a start_year later than the current year
     * gives an empty list.
     */
    private List<String> getYear() {
        List<String> list = new ArrayList<String>();
        list.clear();
        for (int i = startYear; i <= now_year; i++) {
            list.add(i + "");
        }

        return list;
    }

    private List<String> getMonth(int year) {
        List<String> list = new ArrayList<String>();
        list.clear();

        // The current year is cut off at now_month so that no future month can be picked.
        if (year == now_year) {
            for (int i = 1; i <= now_month; i++) {
                // Values below 10 get a leading zero so every label has two digits.
                if (i < 10)
                    list.add("0" + i);
                else
                    list.add("" + i);
            }
        } else {
            for (int i = 1; i <= 12; i++)
                if (i < 10)
                    list.add("0" + i);
                else
                    list.add("" + i);
        }

        return list;
    }

    private List<String> getDay(String year, String month) {
        List<String> list = new ArrayList<String>();
        list.clear();
        // Only the current month of the current year is cut off at today; every other month gets
        // its full length.
        if (Integer.parseInt(year) == now_year && Integer.parseInt(month) == now_month) {
            for (int i = 1; i <= now_day; i++)
                if (i < 10)
                    list.add("0" + i);
                else
                    list.add("" + i);
        } else {
            for (int i = 1; i <= tianshu(Integer.parseInt(year), Integer.parseInt(month)); i++)
                if (i < 10)
                    list.add("0" + i);
                else
                    list.add("" + i);
        }
        return list;
    }

    /**
     * Returns the number of days in a month; a month outside 1–12 gives 0, which yields an empty
     * day list.
     */
    public static int tianshu(int year, int month) {
        int days = 0;
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                days = 31;
                break;
            case 2:
                // Gregorian leap rule: 2024 gives 29, 1900 gives 28 because it is divisible by
                // 100, and 2000 gives 29 because it is divisible by 400.
                if (((year % 4) == 0 && (year % 100) != 0) || (year % 400) == 0) {
                    days = 29;
                } else {
                    days = 28;
                }
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                days = 30;
                break;
        }
        return days;
    }


    public interface DialogClick {
        /**
         * right btn on click
         *
         * @param name data
         */
        void rightBtn(String name);
    }
}
