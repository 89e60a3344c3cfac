/*
 * Shows history charts for body examination series passed in by the caller. initialize inflates
 * the layout, finds ll_day, and obtainData reads the "data" extra as a list of series. It hands
 * that list to showGraph, which adds one adapter-built row per series into ll_day. onResume then
 * posts a short delayed task that scrolls each row's HorizontalScrollView to its right end.
 * getTempData builds the same six-series shape from random values: scores first, then weight,
 * skeletal muscle, body fat, body fat percent and BMI.
 */
package com.fenravik.fenravik.activity.fastdata;

import android.os.Handler;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.adapter.IBHistoryAdapter;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.beans.Body;
import com.fenravik.fenravik.beans.BodyExamination;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class IBHistoryActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout ll_day;
    private ImageView iv_Shadow;

    @Override
    protected void initialize() {
        setTitleName(getResources().getString(R.string.history_record));
        contentView(R.layout.ac_in_body_history);
        ll_day = findLinearLayoutById(R.id.ll_day);
        iv_Shadow= findImageViewById(R.id.iv_Shadow);
        // Must run after ll_day is assigned, because showGraph adds its rows straight into it.
        obtainData();
    }


    public void obtainData() {
        // The extra is the List<List<Body>> that InBodyActivity.getNewData puts under "data", and
        // the unchecked cast assumes that shape. A null extra makes showGraph fail on data.size().
        List<List<Body>> data = (List<List<Body>>) getIntent().getSerializableExtra("data");
        showGraph(data);
    }

    private List<List<Body>> getTempData() {
        int i ,j;
        List<BodyExamination> bodys = new ArrayList<>();
        // Ten samples, each with random real values and fixed reference strings. For example,
        // (int)(Math.random()*20 + 60) gives a wt from 60 to 79, and smm falls from 20 to 49.
        for (i = 0; i < 10; i++) {
            BodyExamination b = new BodyExamination();
            b.setDatetimes("2016-05-27 13:00");
            // Math.random() is cast to float before scaling, so the score is a float in [0, 100)
            // turned into text with its fraction.
            b.setTotScore((float)Math.random()*10000/100 + "");
            b.setWt((int)( Math.random()*20 + 60 ) + "");
            b.setIwt("80");
            b.setPwt("87.5");
            b.setSmm((int)( Math.random()*30 + 20 ) + "");
            b.setIsmm("125");
            b.setPsmm("92");
            b.setBfm((int)( Math.random()*40 ) + "");
            b.setIbfm("100");
            b.setPbfm("40");
            b.setPbf((int)( Math.random()*40 ) + "");
            b.setBmi((int)( Math.random()*30 ) + "");
            bodys.add(b);
        }
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        SimpleDateFormat sf2 = new SimpleDateFormat("yyyy-MM-dd");
        List<List<Body>> data = new ArrayList<>();
        List<Body> weight  = new ArrayList<>();
        List<Body> smm  = new ArrayList<>();
        List<Body> bfm  = new ArrayList<>();
        List<Body> pbf  = new ArrayList<>();
        List<Body> bmi  = new ArrayList<>();
        List<Body> scores  = new ArrayList<>();
        // Walks the samples from last to first, so index 0 of each series holds the last sample.
        // With ten samples, each of the six lists ends with ten entries.
        for (j = bodys.size() - 1; j >= 0; j--) {
            BodyExamination bodyEx = bodys.get(j);
            for (i = 0; i < 6; i++) {
                Body b = new Body();
                Date date = new Date();
                // Each date is parsed with the minute pattern and reformatted with the day
                // pattern, which drops the time. A parse failure keeps the current time from new
                // Date().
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
                    b.setName(getResources().getString(R.string.scores));
                    b.setRealValue(bodyEx.getTotScore());
                    b.setTargetValue("");
                    b.setRate(bodyEx.getTotScore());
                    scores.add(b);
                }
            }


        }
        // The order added here fixes the row order in showGraph: scores, weight, skeletal muscle,
        // body fat, body fat percent, BMI.
        data.add(scores);
        data.add(weight);
        data.add(smm);
        data.add(bfm);
        data.add(pbf);
        data.add(bmi);
        return data;
    }
    private void showGraph(List<List<Body>> data) {
        //图表
        for (int i = 0; i < data.size(); i++) {
            // The adapter gets the whole series list and getView(i, ...) picks series i. One row
            // is appended to ll_day per series, so six series give six rows.
            IBHistoryAdapter adapter = new IBHistoryAdapter(this ,data);
            ll_day.addView(adapter.getView(i,null,null));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posting defers the scroll until after onResume returns, so the rows added in initialize
        // are attached before fullScroll runs. Each child of ll_day is cast to LinearLayout and
        // must contain an R.id.h_scrollView.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < ll_day.getChildCount(); i++) {
                    HorizontalScrollView h_scrollView = (HorizontalScrollView) ((LinearLayout)ll_day.getChildAt(i)).findViewById(R.id.h_scrollView);
                    h_scrollView.fullScroll(View.FOCUS_RIGHT);
                }

            }
        },5);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
        }
    }
}
