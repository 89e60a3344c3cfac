/*
 * Loads body examination records from the server, shows one record as five measurement rows, and
 * lets the user switch records or open the history charts. initialize calls obtainData, whose
 * success callback stores the list in b_list. initData then renders record 0, and initWheelView
 * builds a picker whose chosen position re-renders that record. b_list is the state shared by the
 * callback, the picker and onClick; while it is null, clicks only show a no-data toast. The
 * history button turns b_list into six per-measurement series with getNewData and passes them to
 * IBHistoryActivity.
 */
package com.fenravik.fenravik.activity.fastdata;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.activity.CommonWebActivity;
import com.fenravik.fenravik.adapter.BodyExamineAdapter;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.beans.Body;
import com.fenravik.fenravik.beans.BodyExamination;
import com.fenravik.fenravik.callBackFunction.HttpResultCallBack;
import com.fenravik.fenravik.https.GsonUtil;
import com.fenravik.fenravik.https.HttpRequest;
import com.fenravik.fenravik.util.AnimationUtil;
import com.fenravik.fenravik.util.DensityUtils;
import com.fenravik.fenravik.widget.dialog.InBodyWheelDialog;
import com.lidroid.xutils.http.RequestParams;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InBodyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created once, on the first status-0 load with at least one record. It stays null otherwise,
     * so a tap on the date then does nothing.
     */
    private InBodyWheelDialog dialog;
    private TextView tv_date, tv_in_body_num;
    /**
     * Holds the datetimes of b_list in the same order, so a picker position is also an index into
     * b_list.
     */
    private List<String> dateList;
    /**
     * Null until the request returns status 0. An empty result leaves the date showing the current
     * time.
     */
    private List<BodyExamination> b_list;
    private LinearLayout ll_content_ll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initialize() {
        setTitleName(getResources().getString(R.string.inBody));
        setIbRightImg(R.drawable.qr_icon);
        contentView(R.layout.ac_inbody);

        tv_date = findTextViewById(R.id.tv_date);
        tv_in_body_num = findTextViewById(R.id.tv_in_body_num);
        ll_content_ll = findLinearLayoutById(R.id.ll_content_ll);
        tv_date.setOnClickListener(this);
        findButtonById(R.id.btn_history_record).setOnClickListener(this);

        // obtainData needs tv_date and ll_content_ll assigned first, because its callbacks write
        // to them.
        obtainData();
    }


    private void obtainData() {
        String url = "/api/inbody/list?";
        RequestParams params = new RequestParams();
        new HttpRequest(url, params, this, true, new HttpResultCallBack() {

            @Override
            public void onSuccessful(int status, String msg, String jsonString) {
                // Only status 0 with a non-empty list fills the screen. Every other outcome just
                // shows the current time as yyyy-MM-dd HH:mm.
                if (status == 0) {
                    b_list = GsonUtil.getList(jsonString, BodyExamination.class);
                    if (b_list != null && b_list.size() > 0) {
                        // Record 0 is shown first. The picker is built after b_list is set,
                        // because initDateList reads it.
                        initData(b_list.get(0));
                        initWheelView();
                    } else {
                        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        tv_date.setText(sf.format(new Date()));
                    }
                } else {
                    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    tv_date.setText(sf.format(new Date()));
                }
                // The server message is toasted after every response, including status 0.
                showToast(msg);
            }

            @Override
            public void onFailed() {
                // A failed request leaves b_list as it was. While it is null, onClick keeps
                // showing the no-data toast.
                SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                tv_date.setText(sf.format(new Date()));
            }
        });
    }

    private void initWheelView() {
        initDateList();
        // The dialog is kept across calls and receives dateList only once, at creation.
        if (dialog == null) {
            dialog = new InBodyWheelDialog(this, "", new InBodyWheelDialog.DialogClick() {
                @Override
                public void rightBtn(String str, int positon) {
                    // positon indexes dateList, which initDateList filled from b_list in the same
                    // order, so it selects the matching record.
                    initData(b_list.get(positon));
                }
            }, dateList);
        }
    }

    private void initDateList() {
        dateList = new ArrayList<>();

        for (BodyExamination b : b_list) {
            dateList.add(b.getDatetimes());
        }
    }

    /**
     * Rebuilds the five rows for one record. Each row takes a name string plus the real value,
     * target value and rate from that record's matching getters, then the rows replace everything
     * in ll_content_ll.
     */
    private void initData(BodyExamination bodyEx) {
        tv_date.setText(bodyEx.getDatetimes());
        tv_in_body_num.setText(bodyEx.getTotScore());
        int i;
        List<Body> bodys = new ArrayList<>();
        for (i = 0; i < 5; i++) {
            Body b = new Body();
            if (i == 0) {
                b.setName(getResources().getString(R.string.weight));
                b.setRealValue(bodyEx.getWt());
                b.setTargetValue(bodyEx.getIwt());
                b.setRate(bodyEx.getPwt());

            } else if (i == 1) {
                b.setName(getResources().getString(R.string.skeletal_muscle));
                b.setRealValue(bodyEx.getSmm());
                b.setTargetValue(bodyEx.getIsmm());
                b.setRate(bodyEx.getPsmm());
            } else if (i == 2) {
                b.setName(getResources().getString(R.string.body_fat));
                b.setRealValue(bodyEx.getBfm());
                b.setTargetValue(bodyEx.getIbfm());
                b.setRate(bodyEx.getPbfm());
            } else if (i == 3) {
                b.setName(getResources().getString(R.string.body_fat_percent));
                b.setRealValue(bodyEx.getPbf());
                b.setTargetValue(bodyEx.getIpbf());
                b.setRate(bodyEx.getPbf());
            } else if (i == 4) {
                b.setName(getResources().getString(R.string.BMI));
                b.setRealValue(bodyEx.getBmi());
                b.setTargetValue(bodyEx.getIbmi());
                b.setRate(bodyEx.getPbmi());
            }
            bodys.add(b);
        }
        // Clearing first lets a picker selection replace the shown record instead of appending
        // after it.
        ll_content_ll.removeAllViews();

        BodyExamineAdapter adapter = new BodyExamineAdapter(this, bodys);
        for (i = 0; i < bodys.size(); i++) {
            ll_content_ll.addView(adapter.getView(i, null, null));
            // A 2-pixel gray divider goes between rows and a 50 dp empty spacer after the last
            // one. Five rows give five row views, four dividers and one spacer, ten children in
            // all.
            if (i < bodys.size() - 1) {
                View spacing_line = new View(this);
                spacing_line.setBackgroundResource(R.color.gray_light_3);
                ViewGroup.LayoutParams params1 = new ViewGroup.LayoutParams
                        (ViewGroup.LayoutParams.MATCH_PARENT, 2);
                spacing_line.setLayoutParams(params1);
                ll_content_ll.addView(spacing_line);
            } else { //最后一个
                View view = new View(this);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        DensityUtils.dp2px(50)));
                ll_content_ll.addView(view);
            }
        }


    }


    @Override
    public void ibClickRight() {
        super.ibClickRight();
        Intent intent = new Intent(this, CommonWebActivity.class);
        // Opens the shared web screen with TYPE 7; CommonWebActivity decides what that number
        // selects.
        intent.putExtra("TYPE", 7);
        AnimationUtil.startActivityAnimation(this, intent);
    }

    @Override
    public void onClick(View v) {
        // Checked before the switch, so neither button does more than toast until a status-0
        // response has set b_list.
        if (b_list == null) {
            showToast(getString(R.string.net_no_data));
        } else {
            switch (v.getId()) {
                case R.id.tv_date:
                    if (dialog != null) {
                        dialog.showDialog();
                    }
                    break;
                case R.id.btn_history_record:
                    Intent intent = new Intent(this, IBHistoryActivity.class);
                    // The nested lists are ArrayLists, which implement Serializable. The cast
                    // selects putExtra's Serializable overload, and IBHistoryActivity reads the
                    // value back under the same "data" key.
                    intent.putExtra("data", (Serializable) getNewData());
                    AnimationUtil.startActivityAnimation(this, intent);
                    break;
            }


        }
    }

    /**
     * Regroups b_list by measurement: each record yields six Body entries, one per series, so
     * three records give six lists of three. Records are visited from last to first, so with
     * b_list [A, B, C] each series holds C, B, A. Each date is cut to its day part, and a parse
     * failure falls back to today. The outer list's order (scores, weight, skeletal muscle, body
     * fat, body fat percent, BMI) is the order the history screen draws its rows in. With b_list
     * null, six empty lists are returned.
     */
    private List<List<Body>> getNewData() {
        int i, j;
        // datetimes come as "2016-05-27 13:00"; an entry that fails to parse gets the current day.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        SimpleDateFormat sf2 = new SimpleDateFormat("yyyy-MM-dd");
        List<List<Body>> data = new ArrayList<>();
        List<Body> weight = new ArrayList<>();
        List<Body> smm = new ArrayList<>();
        List<Body> bfm = new ArrayList<>();
        List<Body> pbf = new ArrayList<>();
        List<Body> bmi = new ArrayList<>();
        List<Body> scores = new ArrayList<>();
        if (b_list != null) {

            for (j = b_list.size() - 1; j >= 0; j--) {
                BodyExamination bodyEx = b_list.get(j);
                for (i = 0; i < 6; i++) {
                    Body b = new Body();
                    Date date = new Date();
                    try {
                        date = sf.parse(bodyEx.getDatetimes());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    String time = sf2.format(date);
                    b.setDate(time);
                    if (i == 0) {
                        b.setName(getResources().getString(R.string.weight));
                        b.setRealValue(bodyEx.getWt());
                        b.setTargetValue(bodyEx.getIwt());
                        b.setRate(bodyEx.getPwt());
                        weight.add(b);
                    } else if (i == 1) {
                        b.setName(getResources().getString(R.string.skeletal_muscle));
                        b.setRealValue(bodyEx.getSmm());
                        b.setTargetValue(bodyEx.getIsmm());
                        b.setRate(bodyEx.getPsmm());
                        smm.add(b);
                    } else if (i == 2) {
                        b.setName(getResources().getString(R.string.body_fat));
                        b.setRealValue(bodyEx.getBfm());
                        b.setTargetValue(bodyEx.getIbfm());
                        b.setRate(bodyEx.getPbfm());
                        bfm.add(b);
                    } else if (i == 3) {
                        b.setName(getResources().getString(R.string.body_fat_percent));
                        b.setRealValue(bodyEx.getPbf());
                        b.setTargetValue(bodyEx.getIpbf());
                        b.setRate(bodyEx.getPbf());
                        pbf.add(b);

                    } else if (i == 4) {
                        b.setName(getResources().getString(R.string.BMI));
                        b.setRealValue(bodyEx.getBmi());
                        b.setTargetValue(bodyEx.getIbmi());
                        b.setRate(bodyEx.getBmi());
                        bmi.add(b);

                    } else if (i == 5) {
                        // The scores series has no target, so its target value is an empty string.
                        b.setName(getResources().getString(R.string.scores));
                        b.setRealValue(bodyEx.getTotScore());
                        b.setTargetValue("");
                        b.setRate(bodyEx.getTotScore());
                        scores.add(b);
                    }
                }

            }
        }
        data.add(scores);
        data.add(weight);
        data.add(smm);
        data.add(bfm);
        data.add(pbf);
        data.add(bmi);
        return data;
    }
}
