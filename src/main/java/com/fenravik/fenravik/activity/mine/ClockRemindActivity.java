/*
 * Shows the user's alarm list and weekend-rest switch, lets the user add, edit or swipe-delete
 * alarms, and keeps one shared ClockRemind object in step with the device, the stored user data
 * and the server. initialize builds the list view before initUI because initUI ends in
 * initAdapter, which needs lv. State lives in the static remind field. It is loaded from the user
 * info JSON or built empty, then changed by the checkbox, the delete menu and the results of
 * ClockSetActivity. Each change ends in commitServicer, which pushes the whole object out again.
 */
package com.fenravik.fenravik.activity.mine;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.adapter.ClockRemindAdapter;
import com.fenravik.fenravik.app.BMApplication;
import com.fenravik.fenravik.app.UserData;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.beans.ClockRemind;
import com.fenravik.fenravik.beans.ClockRemind.Clock;
import com.fenravik.fenravik.callBackFunction.HttpResultCallBack;
import com.fenravik.fenravik.functionModule.Cling.ClingUtils;
import com.fenravik.fenravik.functionModule.leftDelete.SwipeMenu;
import com.fenravik.fenravik.functionModule.leftDelete.SwipeMenuCreator;
import com.fenravik.fenravik.functionModule.leftDelete.SwipeMenuItem;
import com.fenravik.fenravik.functionModule.leftDelete.SwipeMenuListView;
import com.fenravik.fenravik.functionModule.leftDelete.SwipeMenuListView.OnMenuItemClickListener;
import com.fenravik.fenravik.https.GsonUtil;
import com.fenravik.fenravik.https.HttpRequest;
import com.fenravik.fenravik.util.AnimationUtil;
import com.fenravik.fenravik.util.ScreenUtils;
import com.lidroid.xutils.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * @Description: (闹钟提醒)
 */
public class ClockRemindActivity extends BaseActivity implements OnClickListener, OnCheckedChangeListener {

    private RelativeLayout rl_integral_point;// (整点提醒)
    private Intent intent;
    private CheckBox cb_weekend_remind;// (周末休息提醒)

    /**
     * Public and static, so it outlives this activity and other classes can reach it; when the
     * user info is missing on open, initUI keeps whatever value it already holds.
     */
    public static ClockRemind remind;
    private SwipeMenuListView lv;
    private ClockRemindAdapter adapter;
    private List<Clock> mList;
    private SwipeMenuItem deleteItem;

    @Override
    protected void initialize() {
        contentView(R.layout.ac_clock_remind);
        setTitleName(getString(R.string.clock_remind_title));
        setRightName(getString(R.string.add));

        rl_integral_point = findRelativeLayoutById(R.id.rl_integral_point);
        cb_weekend_remind = (CheckBox) this.findViewById(R.id.cb_weekend_remind);

        rl_integral_point.setOnClickListener(this);

        initListView();
        initUI();
    }

    private void initUI() {
        UserData userData = BMApplication.getUserData();
        if (userData.mUserInfo != null) {
            // Replaces remind with a copy parsed from the stored JSON each time the screen opens;
            // if that yields null, addData below builds an empty default.
            remind = GsonUtil.getBean(userData.mUserInfo.getCling_clock(), ClockRemind.class);
        }

        addData();

        List<Clock> list = remind.getClock();
        if (list != null && list.size() > 0) {
            for (Clock c : list) {
                String time = c.getTime();
                // Pads single-digit hours so every time has the HH:mm form, e.g. "7:30" (length 4)
                // becomes "07:30"; orderingInTime parses this form.
                if (time.length() <= 4)
                    c.setTime("0" + time);
            }
        }

        if (remind.getWeekendRemind() == 1) {
            cb_weekend_remind.setChecked(true);
        } else {
            cb_weekend_remind.setChecked(false);
        }
        // The listener is attached only after the initial setChecked, so loading the stored state
        // does not trigger a commit.
        cb_weekend_remind.setOnCheckedChangeListener(this);

        initAdapter();

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            remind.setWeekendRemind(1);
        } else {
            remind.setWeekendRemind(0);
        }
        commitServicer();
    }

    /**
     * Builds a default only when remind is still null: weekend reminder off, an empty alarm list
     * and an empty on-the-hour list, so initUI can call getClock on it right away.
     */
    private void addData() {
        if (remind == null) {
            remind = new ClockRemind();
            remind.setWeekendRemind(0);

            List<Clock> list = new ArrayList<Clock>();
            remind.setClock(list);

            List<String> integer = new ArrayList<String>();
            remind.setIntegerPoint(integer);
        }
    }

    @Override
    public void clickRight() {
        // Opens the editor without an "index" extra, so the result comes back with index -1 and
        // onActivityResult appends a new alarm.
        intent = new Intent(ClockRemindActivity.this, ClockSetActivity.class);
        AnimationUtil.startActivityAnimationForReslut(ClockRemindActivity.this, intent, 0);
    }

    private void initListView() {
        lv = (SwipeMenuListView) findViewById(R.id.lv);

        // create menu
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // The creator adds one item per menu, so the delete action is the only one (index
                // 0); the field keeps the last item built.
                deleteItem = new SwipeMenuItem(ClockRemindActivity.this);
                deleteItem.setBackground(getResources().getDrawable(R.color.btn_orange));
                deleteItem.setWidth(ScreenUtils.dip2px(ClockRemindActivity.this, 60));
                deleteItem.setTitle(getString(R.string.delete));
                deleteItem.setTitleSize(20);
                deleteItem.setTitleColor(getResources().getColor(R.color.white));
                menu.addMenuItem(deleteItem);
            }
        };
        lv.setMenuCreator(creator);

        lv.setOnMenuItemClickListener(new OnMenuItemClickListener() {

            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // position is the row in the list view, which matches the index into remind's
                // alarm list because the adapter is fed that same list; the view is redrawn before
                // the change is sent.
                remind.getClock().remove(position);
                initAdapter();
                commitServicer();
            }
        });

        lv.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                intent = new Intent(ClockRemindActivity.this, ClockSetActivity.class);
                // The index goes to ClockSetActivity and comes back unchanged, because that
                // activity returns its own launching intent; onActivityResult then updates this
                // row in place.
                intent.putExtra("index", position);
                List<Clock> clocks = remind.getClock();
                if (clocks.size() > position)
                    intent.putExtra("label", clocks.get(position).getLabel());
                AnimationUtil.startActivityAnimationForReslut(ClockRemindActivity.this, intent, 0);
            }

        });

    }

    private void initAdapter() {
        // When remind has no list, a fresh empty one is shown; it is not stored back into remind.
        mList = remind.getClock();
        if (mList == null) {
            mList = new ArrayList<Clock>();
        }
        // The adapter is created once; later calls only refresh it with the current list.
        if (adapter == null) {
            adapter = new ClockRemindAdapter(this, mList, R.layout.item_clock_remind);
            lv.setAdapter(adapter);
        } else {
            adapter.refresh(mList);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.rl_integral_point:// (整点提醒)
            intent = new Intent(ClockRemindActivity.this, ClockIntegralPointActivity.class);
            AnimationUtil.startActivityAnimationForReslut(ClockRemindActivity.this, intent, 0);
            break;

        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is used both for the alarm editor and for the on-the-hour screen; only
        // result code 1 is acted on.
        if (requestCode == 0 && resultCode == 1) {
            if (data != null) {
                int index = data.getIntExtra("index", -1);
                String time = data.getStringExtra("time");
                String label = data.getStringExtra("label");

                // -1 means a new alarm (it is the default when no index was sent); any other value
                // overwrites the time and label of that existing entry.
                if (index != -1) {
                    remind.getClock().get(index).setTime(time);
                    remind.getClock().get(index).setLabel(label);
                } else {
                    ClockRemind clockRemind = new ClockRemind();
                    // Clock is an inner class, so a throwaway ClockRemind instance is created only
                    // to construct it.
                    Clock clock = clockRemind.new Clock();
                    clock.setTime(time);
                    clock.setLabel(label);
                    remind.getClock().add(clock);
                }
                // Sorting after every add or edit keeps alarms in time-of-day order, which can
                // move rows, so initAdapter must follow to realign the view with the list.
                orderingInTime();
                initAdapter();
            }
            // Runs for any result of 1, even without data, so a screen that returns no extras
            // still causes the current remind to be pushed again.
            commitServicer();
        }

    }

    /**
     * Pushes the settings to the device through ClingUtils first, keeps them in the user info
     * (read again on reopen and on reconnect), then posts the same object as JSON with type
     * "clock"; both callbacks are empty, so the server's answer is not used.
     */
    private void commitServicer() {
        ClingUtils.getInstance().setClockRamind(remind);
        if (BMApplication.getUserData().mUserInfo != null) {
            BMApplication.getUserData().mUserInfo.setCling_clock(new Gson().toJson(remind));
        }
        BMApplication.writeUserData(BMApplication.getUserData());
        String url = "/api/cas/cling?";
        RequestParams params = new RequestParams();
        params.addBodyParameter("type", "clock");
        params.addBodyParameter("json", new Gson().toJson(remind));
        new HttpRequest(url, params, this, true, new HttpResultCallBack() {

            @Override
            public void onSuccessful(int status, String msg, String data) {

            }

            @Override
            public void onFailed() {

            }
        });
    }

    /** (按照时间做排序) */
    private void orderingInTime() {
        Collections.sort(remind.getClock(), new Comparator<Clock>() {

            @Override
            public int compare(Clock lhs, Clock rhs) {
                // Parses each "HH:mm" string into a Date and compares the millisecond values, e.g.
                // "07:05" sorts before "18:00"; if parsing throws, the Date created just before,
                // which holds the current moment, is compared instead.
                SimpleDateFormat sf = new SimpleDateFormat("HH:mm");
                Date date1 = new Date();
                Date date2 = new Date();
                try {
                    date1 = sf.parse(lhs.getTime());
                    date2 = sf.parse(rhs.getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                return (date1.getTime() < date2.getTime() ? -1 : (date1.getTime() > date2.getTime() ? 1 : 0));
            }
        });
    }
}
