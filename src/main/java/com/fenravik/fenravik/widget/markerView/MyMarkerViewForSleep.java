/*
 * Fills and positions a marker for a sleep chart, driven through BaseMarkerView with ChartData
 * items. refreshContent prints the item's minute timestamp as HH:mm and maps its value to a
 * sleep-stage string. getXOffset picks the visible icon side and the horizontal shift. getYOffset
 * returns 0, so the marker's top edge sits at the point.
 */
package com.fenravik.fenravik.widget.markerView;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.beans.ChartData;
import com.fenravik.fenravik.util.ScreenUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyMarkerViewForSleep extends BaseMarkerView {

	private TextView tv_time;
	private TextView tv_value;
	private ImageView iv_icon_left;
	private ImageView iv_icon_right;

	public MyMarkerViewForSleep(Context context, int layoutResource) {
		super(context, layoutResource);
		iv_icon_left = (ImageView) findViewById(R.id.iv_icon_left);
		iv_icon_right = (ImageView) findViewById(R.id.iv_icon_right);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_value = (TextView) findViewById(R.id.tv_value);

		iv_icon_left.setImageDrawable(getResources().getDrawable(R.drawable.sleep_chart_icon));
		iv_icon_right.setImageDrawable(getResources().getDrawable(R.drawable.sleep_chart_icon));
	}

	// 每次重绘时，refreshContent回调
	// 刷新界面
	@Override
	public void refreshContent(ChartData d) {

		// 显示时间
		tv_time.setText(getTime(d.getTimestamp()));
		// Only the values 100, 200 and 300 map to the sleep_no, sleep_light and sleep_deep
		// strings. Any other value, such as 150, leaves the "--" placeholder.
		String value = "--";
		if (d.getValue() == 100) {
			value = getResources().getString(R.string.sleep_no);
		}
		if (d.getValue() == 200) {
			value = getResources().getString(R.string.sleep_light);
		}
		if (d.getValue() == 300) {
			value = getResources().getString(R.string.sleep_deep);
		}

		tv_value.setText(value);
	}

	private String getTime(long time) {

		SimpleDateFormat df = new SimpleDateFormat("HH:mm"); // 日期格式类

		Date date = new Date();
		// The timestamp counts minutes, so 600 becomes 36000000 ms, which formats as 10:00 in a
		// UTC zone. Only hour and minute are shown, whatever the day.
		date.setTime(time * 60 * 1000);// 时间单位为分钟 故转换成毫秒
		return df.format(date);
	}

	@Override
	public int getXOffset(float xpos) {
		int offset = 0;
		// Right of screen centre, the right icon sits on the point and the marker extends left:
		// width 160 and icon 20 give -150. Otherwise the left icon is centred on the point, giving
		// -10.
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
		// Zero keeps the marker's top edge level with the highlighted point.
		return 0;
	}

}
