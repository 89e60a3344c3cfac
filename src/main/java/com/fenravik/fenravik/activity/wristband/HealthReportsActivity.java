/*
 * Shows the health report for the date in tv_date, starting from today and changed by the date
 * dialog or by a day picked on the history screen. Two independent asynchronous loads feed it:
 * obtainHealthIndex fetches the index scores, and obtainTodayTotal fetches day totals for the skin
 * temperature on a worker thread that runs its own Looper. Each SDK callback stores its result in
 * a field (model, h_model or temperature) and posts a message code to handler. handler then
 * renders on the main thread through setContent, setTemperatureContent or a direct text update.
 */
package com.fenravik.fenravik.activity.wristband;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.callBackFunction.ClingCallBack.HealthIndexDataCallBack;
import com.fenravik.fenravik.callBackFunction.ClingCallBack.HealthIndexDetailDataCallBack;
import com.fenravik.fenravik.callBackFunction.ClingCallBack.ParamsTotalSumDataCallBack;
import com.fenravik.fenravik.functionModule.Cling.ClingRequestData.HealthIndex;
import com.fenravik.fenravik.functionModule.Cling.ClingRequestData.HealthIndexDetail;
import com.fenravik.fenravik.functionModule.Cling.ClingRequestData.ParamsTotalSum;
import com.fenravik.fenravik.util.AnimationUtil;
import com.fenravik.fenravik.util.TimeUtil;
import com.fenravik.fenravik.widget.dialog.WheelDayDialog;
import com.tortavia.clingsdk.model.DayTotalDataModel;
import com.tortavia.clingsdk.model.HealthIndexListModel;
import com.tortavia.clingsdk.model.HealthIndexModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.TreeSet;

public class HealthReportsActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_date, tv_health_num, tv_rank, tv_step_number_num, tv_heat_consume_num, tv_sleep_index_num,
			tv_heart_rate_index_num, tv_temperature_index_num, tv_health_scores, tv_step_number_content,
			tv_heat_consume_content, tv_sleep_index_content, tv_heart_rate_index_content, tv_tem_index_content;
	/**
	 * Created on the first day-total request and reused afterwards; later requests call
	 * addCallBack on it instead of building a new callback.
	 */
	private ParamsTotalSum pt;
	private HealthIndexDetail hid;
	/**
	 * Detailed scores for today, replaced by each successful detail callback; setTextViewColor
	 * writes assessment text only once this is non-null.
	 */
	private HealthIndexModel model;
	/**
	 * The last entry of the list returned for a past day.
	 */
	private HealthIndexListModel h_model;
	/**
	 * Set by obtainHealthIndex; setContent writes tv_health_num only when it is true.
	 */
	private boolean isToday = false;
	/**
	 * Skin temperature taken from the last day total, and stays 0 until a callback supplies one.
	 */
	private float temperature = 0;
	/** The looper of the worker thread whose day-total request is pending; its callback quits it. */
	private volatile Looper totalLooper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initialize() {
		setTitleName(getResources().getString(R.string.examination_report));
		setIbRightImg(R.drawable.hr_history_report_icon);
		contentView(R.layout.ac_health_reports);

		tv_date = findTextViewById(R.id.tv_date);
		tv_health_num = findTextViewById(R.id.tv_health_num);
		tv_rank = findTextViewById(R.id.tv_rank);
		tv_step_number_num = findTextViewById(R.id.tv_step_number_num);
		tv_heat_consume_num = findTextViewById(R.id.tv_heat_consume_num);
		tv_sleep_index_num = findTextViewById(R.id.tv_sleep_index_num);
		tv_heart_rate_index_num = findTextViewById(R.id.tv_heart_rate_index_num);
		tv_temperature_index_num = findTextViewById(R.id.tv_temperature_index_num);
		tv_health_scores = findTextViewById(R.id.tv_health_scores);
		tv_step_number_content = findTextViewById(R.id.tv_step_number_content);
		tv_heat_consume_content = findTextViewById(R.id.tv_heat_consume_content);
		tv_sleep_index_content = findTextViewById(R.id.tv_sleep_index_content);
		tv_heart_rate_index_content = findTextViewById(R.id.tv_heart_rate_index_content);
		tv_tem_index_content = findTextViewById(R.id.tv_tem_index_content);

		findButtonById(R.id.btn_recent_report).setOnClickListener(this);

		tv_date.setOnClickListener(this);
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		Date tody = new Date();
		tv_date.setText(sf.format(tody));
		// Callbacks reach the UI only through handler messages, which the main thread handles
		// after initialize returns, so the "0/100" placeholders below never overwrite real scores.
		obtainHealthIndex();
		obtainTodayTotal();
		setTextViewColor(tv_step_number_num, "0/100", getResources().getColor(R.color.step_color));
		setTextViewColor(tv_heat_consume_num, "0/100", getResources().getColor(R.color.heat_color));
		setTextViewColor(tv_sleep_index_num, "0/100", getResources().getColor(R.color.sleep_color));
		setTextViewColor(tv_heart_rate_index_num, "0/100", getResources().getColor(R.color.heart_rate_color));
		setTextViewColor(tv_temperature_index_num, "0/100", getResources().getColor(R.color.temperature_color));
	}
	
	private void obtainTodayTotal(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The worker needs a Looper so that Looper.loop() can keep it alive until the
				// day-total callback calls quit on it.
				Looper.prepare();
				long endTime = 0;
				long startTime = 0;
				
				String time = tv_date.getText().toString();
				SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
				Date date = new Date();
				// If the text does not parse, date keeps the current time.
				try {
					date = sf.parse(time);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// endTime is the parsed day's start in epoch seconds.
				endTime = date.getTime()/1000;
				startTime = (date.getTime() / (1000 * 60 * 60 * 24)) * (1000 * 60 * 60 * 24)
						- TimeZone.getDefault().getRawOffset();
				startTime = startTime/ 1000;
				
				if (pt == null) {
					pt = new ParamsTotalSum();
					pt.setCallBack(new ParamsTotalSumDataCallBack(){
						@Override
						public void OnSuccess(TreeSet<DayTotalDataModel> dayTotals) {
							if(dayTotals!=null && !dayTotals.isEmpty()){
								
								// Null and empty sets are skipped, since TreeSet.last() throws on
								// an empty set. temperature is written here and read on the main
								// thread after message 1.
								temperature = dayTotals.last().mSkinTemperature;
								handler.sendEmptyMessage(1);
							}
							// The SDK calls back on its network thread, so the worker's own
							// looper is quit here, not Looper.myLooper().
							if (totalLooper != null) {
								totalLooper.quit();
							}
							
						}
						
					});
				} else {
					pt.addCallBack();
				}
				// Set once pt is registered, so the previous callback has already run.
				totalLooper = Looper.myLooper();
				pt.getDayData(startTime,endTime);
				Looper.loop(); 
			}
		}).start();
	}
	
	/**
	 * Message codes: 0 means detailed model ready, 1 means temperature ready, 3 means past-day
	 * entry ready, 99 means the detail request returned null, and 100 means the past-day list was
	 * empty, so any earlier model's index is shown instead.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				setContent();
				break;
			case 1:
				setTemperatureContent();
				break;
			case 3:
				tv_health_num.setText(""+h_model.mnHealthIndex);
				break;
			case 99:
				showToast(getString(R.string.net_no_data));
				break;
			case 100:
				if(model != null){
					tv_health_num.setText(""+model.mnHealthIndex);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Colours only the score before the slash: every caller passes "<score>/100", so for "73/100"
	 * the span covers indices 0 to 2. Assessment text follows the rule below 60 bad, above 80
	 * good, 60 to 80 normal, and the temperature row has no case here.
	 */
	private void setTextViewColor(TextView textView, String text, int color) {
		textView.setText(text);
		SpannableStringBuilder builder = new SpannableStringBuilder(textView.getText().toString());

		ForegroundColorSpan redSpan = new ForegroundColorSpan(color);
		int end = text.indexOf("/");

		builder.setSpan(redSpan, 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		textView.setText(builder);
		if(model!=null){
		switch (textView.getId()) {
		case R.id.tv_step_number_num:
			
			if (model.mnIndexStep < 60) {
				tv_step_number_content.setText(getString(R.string.Text_Assessment_Steps_bad));
			} else if (model.mnIndexStep > 80) {

				tv_step_number_content.setText(getString(R.string.Text_Assessment_Steps_good));
			} else {
				tv_step_number_content.setText(getString(R.string.Text_Assessment_Steps_normal));
			}
			break;
		case R.id.tv_heat_consume_num:
			if (model.mnIndexCalories < 60) {

				tv_heat_consume_content.setText(getString(R.string.Text_Assessment_Cal_bad));
			} else if (model.mnIndexCalories > 80) {
				tv_heat_consume_content.setText(getString(R.string.Text_Assessment_Cal_good));
			} else {
				tv_heat_consume_content.setText(getString(R.string.Text_Assessment_Cal_normal));
			}
			break;
		case R.id.tv_sleep_index_num:
			if (model.mnIndexSleep < 60) {

				tv_sleep_index_content.setText(getString(R.string.Text_Assessment_Sleep_bad));
			} else if (model.mnIndexSleep > 80) {
				tv_sleep_index_content.setText(getString(R.string.Text_Assessment_Sleep_good));
			} else {
				tv_sleep_index_content.setText(getString(R.string.Text_Assessment_Sleep_normal));
			}
			break;
		case R.id.tv_heart_rate_index_num:
			if (model.mnIndexHeartrate < 60) {

				tv_heart_rate_index_content.setText(getString(R.string.Text_Assessment_HeartRate_Resting_bad));
			} else if (model.mnIndexHeartrate > 80) {
				tv_heart_rate_index_content.setText(getString(R.string.Text_Assessment_HeartRate_Resting_good));
			} else {
				tv_heart_rate_index_content.setText(getString(R.string.Text_Assessment_HeartRate_Resting_normal));
			}
			break;

		default:
			break;
		}
		}
	}
	@Override
	public void ibClickRight() {
		super.ibClickRight();
		Intent intent = new Intent(HealthReportsActivity.this, HistoryReportsActivity.class);
		AnimationUtil.startActivityAnimationForReslut(this, intent, 0);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.tv_date:
			final WheelDayDialog dateDialog = new WheelDayDialog(HealthReportsActivity.this, "",
					new WheelDayDialog.DialogClick() {

						@Override
						public void rightBtn(String str) {
							// The picked string is expected in yyyy-MM-dd form, since both fetches
							// re-parse tv_date with that pattern.
							tv_date.setText(str);
							obtainHealthIndex();
							obtainTodayTotal();
						}
					});
			dateDialog.showDialog();
			break;
		case R.id.btn_recent_report:
			intent = new Intent(HealthReportsActivity.this, RecentReportsActivity.class);
			intent.putExtra("date", tv_date.getText().toString());
			AnimationUtil.startActivityAnimation(HealthReportsActivity.this, intent);
			break;
		default:
			break;
		}
	}
	
	private void obtainHealthIndex(){
		String time = tv_date.getText().toString();
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		try {
			date = sf.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Today uses the detailed request with the date in milliseconds; any other day uses
		// HealthIndex with day bounds in seconds and keeps only the list's last entry.
		if (TimeUtil.isToday(date.getTime())){
			isToday = true;
			if(hid == null){
				hid = new HealthIndexDetail();
				hid.setCallBack(new HealthIndexDetailDataCallBack(){

					@Override
					public void OnSuccess(HealthIndexModel Model) {
						if(Model != null){
							model = Model;
							handler.sendEmptyMessage(0);
						}else{
							handler.sendEmptyMessage(99);
						}
					}
					
				});
			}else{
				// Reuses the detail object created on the first today request rather than
				// registering a second callback.
				hid.addCallBack();
			}
			
			hid.getDayData(date.getTime());
		}else{
			isToday = false;
			HealthIndex hi = new HealthIndex();
			hi.setCallBack(new HealthIndexDataCallBack(){

				@Override
				public void OnSuccess(ArrayList<HealthIndexListModel> list) {
					if (list != null && list.size()>0) {
						h_model=list.get(list.size()-1);
						handler.sendEmptyMessage(3);
					} else{
						handler.sendEmptyMessage(100);
					}
					
				}
				
			});
			hi.getDayData(TimeUtil.getDayStart(date.getTime())/1000,TimeUtil.getDayEnd(date.getTime())/1000);
		}
	}

	private void setTemperatureContent(){
		// Below 30 counts as cool, above 35 as warm, and 30 to 35 inclusive as normal.
		if(temperature<30){
			tv_tem_index_content.setText(getString(R.string.Text_Assessment_Temp_cool));
		}else if(temperature>35){
			tv_tem_index_content.setText(getString(R.string.Text_Assessment_Temp_warm));
		}else{
			tv_tem_index_content.setText(getString(R.string.Text_Assessment_Temp_normal));
		}
	}
	/**
	 * Runs only for message 0, which is posted only after model has been assigned a non-null
	 * value.
	 */
	private void setContent(){
		if(isToday){
			tv_health_num.setText(""+model.mnHealthIndex);
		}
		if (model.mnHealthIndex < 60) {
			tv_health_scores.setText(getString(R.string.Text_Integrated_Health_Score_Comment_Bad));
		} else if (model.mnHealthIndex > 80) {
			tv_health_scores.setText(getString(R.string.Text_Integrated_Health_Score_Comment_Good));
		} else {
			tv_health_scores.setText(getString(R.string.Text_Integrated_Health_Score_Comment_Normal));
		}
		String level = getString(R.string.rank);
		
		// Levels 1 to 3 map to their own strings; any other value keeps the generic rank string.
		switch (model.mnLevel) {
		case 1:
			level = getString(R.string.rank1);
			break;
		case 2:
			level = getString(R.string.rank2);
			break;
		case 3:
			level = getString(R.string.rank3);
			break;
		default:
			break;
		}
		tv_rank.setText(level);
		setTextViewColor(tv_step_number_num, model.mnIndexStep+"/100", getResources().getColor(R.color.step_color));
		setTextViewColor(tv_heat_consume_num, model.mnIndexCalories+"/100", getResources().getColor(R.color.heat_color));
		setTextViewColor(tv_sleep_index_num, model.mnIndexSleep+"/100", getResources().getColor(R.color.sleep_color));
		setTextViewColor(tv_heart_rate_index_num, model.mnIndexHeartrate+"/100", getResources().getColor(R.color.heart_rate_color));
		setTextViewColor(tv_temperature_index_num, model.mnIndexTemp+"/100", getResources().getColor(R.color.temperature_color));
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// The history screen returns resultCode 1 with a timestamp in seconds, which is multiplied
		// by 1000 for Date; only the index is reloaded here, not the day totals.
		if (resultCode == 1) {
			if (data == null) {
				return;
			}
			long timestamp = data.getLongExtra("timestamp", System.currentTimeMillis()/1000);
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
			Date day = new Date(timestamp*1000);
			tv_date.setText(sf.format(day));
			obtainHealthIndex();
		}
	}
}
