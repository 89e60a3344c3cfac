/*
 * Lets the user pick an hour and a minute on two wheels and type a label, then hands the "HH:mm"
 * time and the label back to the caller with result code 1. The hour and minute lists are built
 * before the wheels get their adapters. When the user confirms, the wheels' selected positions
 * index straight into those lists.
 */
package com.fenravik.fenravik.activity.mine;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.functionModule.wheel.AbStringWheelAdapter;
import com.fenravik.fenravik.functionModule.wheel.CustomWheelView;
import com.fenravik.fenravik.functionModule.wheel.CustomWheelView.AbOnWheelChangedListener;
import com.fenravik.fenravik.util.ScreenUtils;

import java.util.ArrayList;

/**
 * @Description: (闹钟设置)
 */
public class ClockSetActivity extends BaseActivity {
    private EditText et_label;
    
    
    private CustomWheelView wvOne;
    private CustomWheelView wvTwo;
    private CustomWheelView wvThree;
    private AbStringWheelAdapter oneAdapter;
    private AbStringWheelAdapter twoAdapter;
    private ArrayList<String> oneList;
    private ArrayList<String> twoList;

    @Override
    protected void initialize() {
        contentView(R.layout.ac_clock_remind_add);
        setTitleName(getString(R.string.clock_remind_set));
        setRightName(getString(R.string.dialog_confirm));

        // Must run before the adapters are built at the end of initialize, since those adapters
        // wrap oneList and twoList.
        setData();

        final int colorChecked=Color.BLACK;
        final int colorNoChecked=Color.LTGRAY;
        
        et_label = (EditText) findViewById(R.id.et_label);
        String label = getIntent().getStringExtra("label");
        // Prefills the label the caller sent when an existing alarm is being edited; when none is
        // sent, the field starts empty.
        et_label.setText(label);

        wvOne = (CustomWheelView)findViewById(R.id.wv_one);
        wvOne.addChangingListener(new AbOnWheelChangedListener() {

            @Override
            public void onChanged(CustomWheelView wheel, int oldValue, int newValue) {

            }
        });

        wvTwo = (CustomWheelView)findViewById(R.id.wv_two);
        wvTwo.addChangingListener(new AbOnWheelChangedListener() {

            @Override
            public void onChanged(CustomWheelView wheel, int oldValue, int newValue) {

            }
        });

        wvThree=(CustomWheelView)findViewById(R.id.wv_three);
        // Only hours and minutes are picked, so the third wheel is hidden.
        wvThree.setVisibility(View.GONE);
        
        wvOne.setItemTextColor(colorNoChecked);
        wvOne.setValueTextColor(colorChecked);
        
        wvTwo.setItemTextColor(colorNoChecked);
        wvTwo.setValueTextColor(colorChecked);
        
        wvOne.setValueTextSize(ScreenUtils.dip2px(this, 16));
        wvOne.setLabelTextSize(ScreenUtils.dip2px(this, 16));
        
        wvTwo.setValueTextSize(ScreenUtils.dip2px(this, 16));
        wvTwo.setLabelTextSize(ScreenUtils.dip2px(this, 16));
        
        oneAdapter=new AbStringWheelAdapter(oneList);
        twoAdapter=new AbStringWheelAdapter(twoList);
        
        wvOne.setAdapter(oneAdapter);
        wvTwo.setAdapter(twoAdapter);
        
        // Both wheels start at "00", even when an existing alarm is being edited.
        wvOne.setCurrentItem(0);
        wvTwo.setCurrentItem(0);
    }

    private void setData(){
        oneList=new ArrayList<String>();
        twoList=new ArrayList<String>();
        // Zero-pads to two digits: 0..23 give "00".."23" and 0..59 give "00".."59", so a list
        // position equals its numeric value.
        for(int i=0;i<24;i++){
            if(i<10){
                oneList.add("0"+String.valueOf(i));
            }else{
                oneList.add(String.valueOf(i));
            }
        }
        for(int i=0;i<60;i++){
            if(i<10){
                twoList.add("0"+String.valueOf(i));
            }else{
                twoList.add(String.valueOf(i));
            }
        }
    }
    
    @Override
    public void clickRight() {

        int item_one=wvOne.getCurrentItem();
        int item_two=wvTwo.getCurrentItem();        
        String one=oneList.get(item_one);
        String two=twoList.get(item_two);   
        
        // Reuses the launching intent, so extras from the caller such as "index" return with the
        // result; e.g. wheel positions 7 and 5 give "07:05".
        Intent intent = getIntent();
        intent.putExtra("time", one + ":" + two);
        intent.putExtra("label", et_label.getText().toString());
        setResult(1, intent);
        finish();
    }

}
