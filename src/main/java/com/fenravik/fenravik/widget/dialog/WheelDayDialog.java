/*
 * Shows a bottom-anchored dialog with three linked wheels for picking a year, month and day from
 * the start of 2010 up to today, and hands the choice to a DialogClick as a "yyyy-MM-dd" string.
 * The constructor captures today's date, fills the wheels from getYear, getMonth and getDay, and
 * preselects today. Changing the year wheel rebuilds the month and day wheels, and changing the
 * month wheel rebuilds the day wheel, so each wheel's items depend on the wheels to its left. The
 * saved wheel indices let showDialog reopen at the last scrolled position, and confirm maps the
 * three indices back to strings through the same list builders.
 */
package com.fenravik.fenravik.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.functionModule.wheel.AbStringWheelAdapter;
import com.fenravik.fenravik.functionModule.wheel.CustomWheelView;
import com.fenravik.fenravik.util.DensityUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 底部控件+时间选择
 */
public class WheelDayDialog {

    private Context mContext;
    private CustomWheelView wvOne, wvTwo, wvThree;
    private AbStringWheelAdapter oneAdapter, twoAdapter, threeAdapter;
    private TextView tv_title;
    private Dialog clearBuilder;
    /**
     * Today's year, month and day, captured once in initWheelView; the month is made 1-based
     * because Calendar.MONTH counts from 0. They cap the year, month and day lists, so no future
     * date can be picked.
     */
    private int now_year = 0;
    private int now_month = 0;
    private int now_day = 0;

    /**
     * Wheel positions restored by showDialog. The wheel listeners update them as each wheel
     * changes.
     */
    private int now_year_index = 0;
    private int now_month_index = 0;
    private int now_day_index = 0;

    /**
     * Receives the confirmed date; it is called without a null check, so it must be non-null
     * before confirm is tapped.
     */
    private DialogClick click;

    public WheelDayDialog(Context context, String title, DialogClick click) {
        this.mContext = context;
        this.click = click;
        View clearView = LayoutInflater.from(mContext).inflate(R.layout.v_wheel, null);
        // The dialog is built and filled here, then anchored to the bottom of the window; every
        // public method below works on this one instance.
        clearBuilder = new Dialog(mContext, R.style.common_dialog_bg);
        initWheelView(clearView, mContext, title);
        clearBuilder.getWindow().setGravity(Gravity.BOTTOM);
        clearBuilder.setContentView(clearView);
    }

    //初始化数据
    private void initWheelView(View clearView, Context context, String title) {
        now_year = Calendar.getInstance().get(Calendar.YEAR);
        now_month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        now_day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

        tv_title = (TextView) clearView.findViewById(R.id.tv_title);
        tv_title.setText(title);

        int colorChecked = mContext.getResources().getColor(R.color.orange);
        int colorNoChecked = mContext.getResources().getColor(R.color.gray_deep);
        wvOne = (CustomWheelView) clearView.findViewById(R.id.wv_one);
        // A new year swaps in that year's month list and resets month and day to their first
        // items, because the current year's list can be shorter: with now_month 4 it holds only
        // "01" to "04", so an old index such as 10 would be out of range.
        wvOne.addChangingListener(new CustomWheelView.AbOnWheelChangedListener() {
            @Override
            public void onChanged(CustomWheelView wheel, int oldValue, int newValue) {
                now_year_index = wvOne.getCurrentItem();
                String year = getYear().get(wvOne.getCurrentItem());
                twoAdapter = new AbStringWheelAdapter(getMonth(Integer.parseInt(year)));
                wvTwo.setAdapter(twoAdapter);
                wvTwo.setCurrentItem(0);
                now_month_index = 0;

                // The month is read after the reset, so the day list is built for the first month
                // of the newly chosen year.
                String month = getMonth(Integer.parseInt(year)).get(wvTwo.getCurrentItem());
                threeAdapter = new AbStringWheelAdapter(getDay(year, month));
                wvThree.setAdapter(threeAdapter);
                wvThree.setCurrentItem(0);
                now_day_index = 0;
            }
        });

        wvTwo = (CustomWheelView) clearView.findViewById(R.id.wv_two);
        // A new month changes the day count (28 to 31, or only up to now_day in the current
        // month), so the day wheel is rebuilt and reset to its first day.
        wvTwo.addChangingListener(new CustomWheelView.AbOnWheelChangedListener() {
            @Override
            public void onChanged(CustomWheelView wheel, int oldValue, int newValue) {
                now_month_index = wvTwo.getCurrentItem();
                String year = getYear().get(wvOne.getCurrentItem());
                String month = getMonth(Integer.parseInt(year)).get(wvTwo.getCurrentItem());
                threeAdapter = new AbStringWheelAdapter(getDay(year, month));
                wvThree.setAdapter(threeAdapter);
                wvThree.setCurrentItem(0);
                now_day_index = 0;
            }
        });
        wvThree = (CustomWheelView) clearView.findViewById(R.id.wv_three);
        wvThree.addChangingListener(new CustomWheelView.AbOnWheelChangedListener() {
            @Override
            public void onChanged(CustomWheelView wheel, int oldValue, int newValue) {
                now_day_index = wvThree.getCurrentItem();
            }
        });


        wvOne.setItemTextColor(colorNoChecked);
        wvOne.setValueTextColor(colorChecked);

        wvTwo.setItemTextColor(colorNoChecked);
        wvTwo.setValueTextColor(colorChecked);

        wvThree.setItemTextColor(colorNoChecked);
        wvThree.setValueTextColor(colorChecked);

        int text_size = DensityUtils.sp2px(20);
        // A title of exactly "landscape" enlarges the wheel text from 20sp to 28sp; any other
        // title keeps 20sp. equals is called on title, so it must be non-null.
        if (title.equals("landscape")) {
            text_size = DensityUtils.sp2px(28);
        }

        wvOne.setValueTextSize(text_size);
        wvOne.setLabelTextSize(text_size);

        wvTwo.setValueTextSize(text_size);
        wvTwo.setLabelTextSize(text_size);

        wvThree.setValueTextSize(text_size);
        wvThree.setLabelTextSize(text_size);

        final List<String> years = getYear();
        //初始化年数据
        oneAdapter = new AbStringWheelAdapter(years);
        wvOne.setAdapter(oneAdapter);
        // The last entry of each list is today: the year list ends with now_year, the current
        // year's month list ends with now_month, and the current month's day list ends with
        // now_day.
        now_year_index = years.size() - 1;
        wvOne.setCurrentItem(now_year_index);

        //初始化月数据
        String year = years.get(wvOne.getCurrentItem());
        final List<String> months = getMonth(Integer.parseInt(year));
        twoAdapter = new AbStringWheelAdapter(months);
        wvTwo.setAdapter(twoAdapter);
        now_month_index = months.size() - 1;
        wvTwo.setCurrentItem(now_month_index);

        //初始化日数据
        String month = months.get(wvTwo.getCurrentItem());
        List<String> days = getDay(year, month);
        threeAdapter = new AbStringWheelAdapter(days);
        wvThree.setAdapter(threeAdapter);
        now_day_index = days.size() - 1;
        wvThree.setCurrentItem(now_day_index);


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
                // Dismisses first, then reads the three wheel positions. The lists are rebuilt
                // from the same inputs the adapters used, so each index maps back to the string
                // shown; for example, indices 1, 2 and 6 give "2011-03-07".
                closeDialog();
                int item_one = wvOne.getCurrentItem();
                int item_two = wvTwo.getCurrentItem();
                int item_three = wvThree.getCurrentItem();

                String one = getYear().get(item_one);
                String two = getMonth(Integer.parseInt(one)).get(item_two);
                String three = getDay(one, two).get(item_three);
                click.rightBtn(one + "-" + two + "-" + three);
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
    public void showDialog() {
        // Only shows the dialog when it is not already visible, then reapplies the saved indices.
        // Cancel does not reset them, so reopening keeps the last scrolled position even if it was
        // never confirmed.
        if (clearBuilder != null && !clearBuilder.isShowing()) {
            clearBuilder.show();
            wvOne.setCurrentItem(now_year_index);
            wvTwo.setCurrentItem(now_month_index);
            wvThree.setCurrentItem(now_day_index);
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

    // 从2010到今年
    private List<String> getYear() {
        // Builds a fresh list on every call, one string per year from 2010 to now_year inclusive;
        // with now_year 2015 it holds six entries, "2010" to "2015". Indices stay stable between
        // calls because now_year is set only once.
        List<String> yearList = new ArrayList<>();
        yearList.clear();
        for (int i = 2010; i <= now_year; i++) {
            yearList.add("" + i);
        }
        return yearList;
    }

    /**
     * Months are zero-padded to two digits. The current year stops at now_month, and any other
     * year lists all twelve months.
     */
    private List<String> getMonth(int year) {
        List<String> monthList = new ArrayList<>();
        monthList.clear();
        if (year == now_year) {
            for (int i = 1; i <= now_month; i++) {
                if (i < 10) {
                    monthList.add("0" + i);
                } else {
                    monthList.add("" + i);
                }
            }
        } else {
            for (int i = 1; i <= 12; i++) {
                if (i < 10) {
                    monthList.add("0" + i);
                } else {
                    monthList.add("" + i);
                }
            }
        }
        return monthList;
    }

    private List<String> getDay(String year, String month) {
        List<String> dayList = new ArrayList<>();
        dayList.clear();
        // Only the current month of the current year is cut off at now_day; any other month gets
        // its full length from tianshu.
        if (Integer.parseInt(year) == now_year && Integer.parseInt(month) == now_month) {
            for (int i = 1; i <= now_day; i++) {
                if (i < 10) {
                    dayList.add("0" + i);
                } else {
                    dayList.add("" + i);
                }
            }
        } else {
            for (int i = 1; i <= tianshu(Integer.parseInt(year), Integer.parseInt(month)); i++) {
                if (i < 10) {
                    dayList.add("0" + i);
                } else {
                    dayList.add("" + i);
                }
            }
        }
        return dayList;
    }

    /**
     * Returns the day count of the given month. February has 29 days in years divisible by 4 but
     * not by 100, or divisible by 400: 2012 and 2000 give 29, while 2100 gives 28. A month outside
     * 1 to 12 returns 0.
     */
    private int tianshu(int year, int month) {
        int i = 0;
        switch (month) {
            case 1:
                i = 31;
                break;
            case 2:
                if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
                    i = 29;
                } else {
                    i = 28;
                }
                break;
            case 3:
                i = 31;
                break;
            case 4:
                i = 30;
                break;
            case 5:
                i = 31;
                break;
            case 6:
                i = 30;
                break;
            case 7:
                i = 31;
                break;
            case 8:
                i = 31;
                break;
            case 9:
                i = 30;
                break;
            case 10:
                i = 31;
                break;
            case 11:
                i = 30;
                break;
            case 12:
                i = 31;
                break;
        }
        return i;
    }


    /**
     * Callback for the confirm button; str carries the chosen date text.
     */
    public interface DialogClick {
        void rightBtn(String str);
    }
}
