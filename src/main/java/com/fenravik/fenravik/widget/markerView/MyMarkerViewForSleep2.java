/*
 * Marker bubble for a sleep-duration chart that reuses the heat icon. refreshContent turns a
 * candle entry into its x index and high value. Any other entry becomes a formatted time plus a
 * duration split into hours and minutes. getXOffset picks which icon shows and shifts the bubble
 * sideways. getYOffset places it above the point, and type chooses the date pattern used by
 * getTime.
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

public class MyMarkerViewForSleep2 extends MarkerView {

	@SuppressWarnings("unused")
	private Context context;
	/**
	 * type 1 or 2 formats as MM-dd, 3 as yyyy-MM, and any other value as HH:mm.
	 */
	private int type;

	private TextView tv_time;
	private TextView tv_value;
	private ImageView iv_icon_left;
	private ImageView iv_icon_right;

	public MyMarkerViewForSleep2(Context context, int type, int layoutResource) {
		super(context, layoutResource);
		this.context = context;
		this.type = type;
		iv_icon_left = (ImageView) findViewById(R.id.iv_icon_left);
		iv_icon_right = (ImageView) findViewById(R.id.iv_icon_right);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_value = (TextView) findViewById(R.id.tv_value);

		iv_icon_left.setImageDrawable(getResources().getDrawable(R.drawable.heat_chart_icon));
		iv_icon_right.setImageDrawable(getResources().getDrawable(R.drawable.heat_chart_icon));
	}

	// 每次重绘时，refreshContent回调
	@Override
	public void refreshContent(Entry e, Highlight highlight) {

		// Candle values are rounded to whole numbers with ',' thousands grouping, with no unit
		// attached.
		if (e instanceof CandleEntry) {
			CandleEntry ce = (CandleEntry) e;
			tv_time.setText("" + Utils.formatNumber(ce.getXIndex(), 0, true, ','));
			tv_value.setText("" + Utils.formatNumber(ce.getHigh(), 0, true, ','));
		} else {

			// 根据时间参数type加入时间 getdata为UTC日期long型
			tv_time.setText(getTime(e));
			
			// The value is treated as seconds and truncated to an int before splitting. For
			// example, 27125 gives 7 hours and 32 minutes, and the 5 remaining seconds are
			// dropped. Hours are not capped, so 90000 shows 25 hours.
			int value = (int) e.getVal();
			int hours = value / 60 / 60;
			int mins = (value / 60) % 60;
			tv_value.setText(" " + hours + getResources().getString(R.string.sleep_unit_hour) + mins + getResources().getString(R.string.sleep_unit_min));
		}
	}

	private String getTime(Entry e) {
		// The entry data must be a Long of minutes. Multiplying by 60000 converts it to
		// milliseconds, and the result is formatted in the default time zone.
		long time = (long) e.getData();// 取出utc时间 非毫秒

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
		// In the right half of the screen, the bubble moves left by its width minus half the right
		// icon: 200 and 30 give -185. In the left half, only half the left icon is subtracted,
		// giving -15.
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
		// Shifting up by the full height puts the bubble's bottom edge on the point.
		return -getHeight();
	}

}
