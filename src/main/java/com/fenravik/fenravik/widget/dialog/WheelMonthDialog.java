/*
 * Shows a bottom-anchored dialog with two linked wheels for picking a year and month from the
 * start of 2010 up to the current month, and passes the choice to a DialogClick as a "yyyy-MM"
 * string. initWheelView captures today's year and month, fills the year wheel from getYear and the
 * month wheel from getMonth for the selected year, and starts on the current month. Changing the
 * year rebuilds the month list and resets it to the first month. The saved indices let showDialog
 * reopen where the user last scrolled, and confirm maps both indices back to strings through the
 * same builders.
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

public class WheelMonthDialog {

    private Context mContext;
    private CustomWheelView wvOne, wvTwo;
    private AbStringWheelAdapter oneAdapter, twoAdapter;
    private TextView tv_title;
    private Dialog clearBuilder;
    /**
     * Current year and 1-based month, set once in initWheelView; they end the year list and the
     * current year's month list.
     */
    private int now_year = 0;
    private int now_month = 0;

    /**
     * Last wheel positions, written by the change listeners and reapplied by showDialog.
     */
    private int now_year_index = 0;
    private int now_month_index = 0;

    private DialogClick click;

    public WheelMonthDialog(Context context, String title, DialogClick click) {
        this.mContext = context;
        this.click = click;
        // Inflates its own two-wheel layout, not the three-wheel layout used by the other pickers.
        View clearView = LayoutInflater.from(mContext).inflate(R.layout.dg_wheel_month, null);
        clearBuilder = new Dialog(mContext, R.style.common_dialog_bg);
        initWheelView(clearView, mContext, title);
        clearBuilder.getWindow().setGravity(Gravity.BOTTOM);
        clearBuilder.setContentView(clearView);
    }

    //初始化数据
    private void initWheelView(View clearView, Context context, String title) {
        now_year = Calendar.getInstance().get(Calendar.YEAR);
        now_month = Calendar.getInstance().get(Calendar.MONTH) + 1;

        tv_title = (TextView) clearView.findViewById(R.id.tv_title);
        tv_title.setText(title);

        int colorChecked = mContext.getResources().getColor(R.color.orange);
        int colorNoChecked = mContext.getResources().getColor(R.color.gray_deep);
        wvOne = (CustomWheelView) clearView.findViewById(R.id.wv_one);
        wvOne.addChangingListener(new CustomWheelView.AbOnWheelChangedListener() {
            @Override
            public void onChanged(CustomWheelView wheel, int oldValue, int newValue) {
                // A new year can change the month count, for example from 12 down to now_month in
                // the current year, so the month wheel gets a new list and is reset to "01" to
                // keep its index in range.
                now_year_index = wvOne.getCurrentItem();
                String year = getYear().get(wvOne.getCurrentItem());
                twoAdapter = new AbStringWheelAdapter(getMonth(Integer.parseInt(year)));
                wvTwo.setAdapter(twoAdapter);
                wvTwo.setCurrentItem(0);
                now_month_index = 0;
            }
        });

        wvTwo = (CustomWheelView) clearView.findViewById(R.id.wv_two);
        wvTwo.addChangingListener(new CustomWheelView.AbOnWheelChangedListener() {
            @Override
            public void onChanged(CustomWheelView wheel, int oldValue, int newValue) {
                now_month_index = wvTwo.getCurrentItem();
            }
        });

        wvOne.setItemTextColor(colorNoChecked);
        wvOne.setValueTextColor(colorChecked);

        wvTwo.setItemTextColor(colorNoChecked);
        wvTwo.setValueTextColor(colorChecked);

        int text_size = DensityUtils.sp2px(20);
        // A title of exactly "landscape" enlarges the wheel text from 20sp to 28sp; title must be
        // non-null because equals is called on it.
        if (title.equals("landscape")) {
            text_size = DensityUtils.sp2px(28);
        }

        wvOne.setValueTextSize(text_size);
        wvOne.setLabelTextSize(text_size);

        wvTwo.setValueTextSize(text_size);
        wvTwo.setLabelTextSize(text_size);

        final List<String> years = getYear();
        //初始化年数据
        oneAdapter = new AbStringWheelAdapter(years);
        wvOne.setAdapter(oneAdapter);
        // The last year in the list is now_year, and the current year's month list ends at
        // now_month, so the dialog starts on the current month.
        now_year_index = years.size() - 1;
        wvOne.setCurrentItem(now_year_index);

        //初始化月数据
        String year = years.get(wvOne.getCurrentItem());
        final List<String> months = getMonth(Integer.parseInt(year));
        twoAdapter = new AbStringWheelAdapter(months);
        now_month_index = months.size() - 1;
        wvTwo.setCurrentItem(now_month_index);
        wvTwo.setAdapter(twoAdapter);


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
                // Closes first, then rebuilds the lists to map the indices back to text; for
                // example, indices 3 and 11 give "2013-12".
                closeDialog();
                int item_one = wvOne.getCurrentItem();
                int item_two = wvTwo.getCurrentItem();

                String one = getYear().get(item_one);
                String two = getMonth(Integer.parseInt(one)).get(item_two);
                click.rightBtn(one + "-" + two);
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
        if (clearBuilder != null && !clearBuilder.isShowing()) {
            // Shows the dialog only when it is not already visible, then reapplies the saved
            // indices. Cancel does not reset them, so an unconfirmed scroll is kept.
            clearBuilder.show();
            wvOne.setCurrentItem(now_year_index);
            wvTwo.setCurrentItem(now_month_index);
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
        // Builds a fresh list on every call, one string per year from 2010 to now_year inclusive,
        // so indices match the adapter's list as long as now_year is unchanged.
        List<String> yearList = new ArrayList<>();
        yearList.clear();
        for (int i = 2010; i <= now_year; i++) {
            yearList.add("" + i);
        }
        return yearList;
    }

    private List<String> getMonth(int year) {
        List<String> monthList = new ArrayList<>();
        monthList.clear();
        // Months are zero-padded to two digits. The current year stops at now_month, so now_month
        // 4 gives "01" to "04", and any other year gets all twelve.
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

    public interface DialogClick {
        void rightBtn(String str);
    }
}
