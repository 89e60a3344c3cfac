/*
 * Supplies the bubble drawn at a highlighted point on a body-temperature chart. refreshContent
 * sets a time label and a temperature value with one decimal place and the temperature unit.
 * getXOffset makes one side icon visible and shifts the bubble so that icon sits on the point.
 * getYOffset lifts the bubble above the point. The constructor's type argument fixes how getTime
 * prints the entry's minute timestamp.
 */
package com.fenravik.fenravik.widget.markerView;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Utils;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.util.ScreenUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/** 体温折线图 气泡显示框
 * 
 *
 */
public class MyMarkerViewForTemperature extends MarkerView {

	/**
	 * Chooses the pattern used by getTime: MM-dd for 1 or 2, yyyy-MM for 3, and HH:mm for anything
	 * else.
	 */
	private int type;

	private TextView tv_time;
	private TextView tv_value;
	private ImageView iv_icon_left;
	private ImageView iv_icon_right;

	public MyMarkerViewForTemperature(Context context, int type, int layoutResource) {
		super(context, layoutResource);
		this.type = type;
		iv_icon_left = (ImageView) findViewById(R.id.iv_icon_left);
		iv_icon_right = (ImageView) findViewById(R.id.iv_icon_right);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_value = (TextView) findViewById(R.id.tv_value);

		iv_icon_left.setImageDrawable(getResources().getDrawable(R.drawable.temperature_chart_icon));
		iv_icon_right.setImageDrawable(getResources().getDrawable(R.drawable.temperature_chart_icon));
	}

	// callbacks every time the MarkerView is redrawn, can be used to update the
	// content (user-interface)
	@Override
	public void refreshContent(Entry e, Highlight highlight) {

		// Candle entries are shown as their x index and high value with no decimals. Other entries
		// use one decimal, so 36.75 prints as 36.8 when formatNumber rounds half up.
		if (e instanceof CandleEntry) {
			CandleEntry ce = (CandleEntry) e;
			tv_time.setText("" + Utils.formatNumber(ce.getXIndex(), 0, true, ','));
			tv_value.setText("" + Utils.formatNumber(ce.getHigh(), 0, true, ','));
		} else {

			// 根据时间参数type加入时间 getdata为UTC日期long型
			tv_time.setText(getTime(e));
			// 数据格式化
			tv_value.setText(Utils.formatNumber(e.getVal(), 1, true, ',') + getResources().getString(R.string.temperature_unit));
		}
	}

	/** 根据type 获取时间 
	 * @param e
	 * @return String
	 */
	private String getTime(Entry e) {
		// The data has to be a Long counting minutes, and it is multiplied by 60000 to give
		// milliseconds. So 2880 lands two days after the epoch, formatted in the default time
		// zone.
		long time = (long) e.getData();

		SimpleDateFormat df = new SimpleDateFormat("HH:mm"); // 日期格式类
		switch (type) {
		case 1:
			df = new SimpleDateFormat("MM-dd");
			break;
		case 2:
			df = new SimpleDateFormat("MM-dd");
			break;
		case 3:
			df = new SimpleDateFormat("yyyy-MM");
			break;
		}

		Date date = new Date();
		date.setTime(time * 60 * 1000);// 时间单位为分钟 故转换成毫秒
		return df.format(date);
	}

	@Override
		public int getXOffset(float xpos) {
			int offset = 0;
			// To the right of mid-screen, the bubble extends leftwards with the right icon centred
			// on the point: width 190 and icon 26 give -177. On the left half, only half the left
			// icon is subtracted, giving -13.
			if (xpos > ScreenUtils.getScreenWidth() / 2) {
				iv_icon_left.setVisibility(View.INVISIBLE);
				iv_icon_right.setVisibility(View.VISIBLE);
				iv_icon_right.measure(0, 0);
				int icon_width = iv_icon_right.getWidth();
				offset = -getWidth() + icon_width / 2;
			} else {
				iv_icon_left.setVisibility(View.VISIBLE);
				iv_icon_right.setVisibility(View.INVISIBLE);
				iv_icon_left.measure(0, 0);
				int icon_width = iv_icon_left.getMeasuredWidth();
				offset = 0 - icon_width / 2;
			}
			return offset;
		}

		@Override
		public int getYOffset(float ypos) {
			// Returning minus the full height places the bubble's bottom edge on the point.
			return -getHeight();
		}
}
