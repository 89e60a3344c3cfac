package com.fenravik.fenravik.fragment.wristband;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.base.BaseFragment;
import com.fenravik.fenravik.util.AnimationUtil;
import com.fenravik.fenravik.util.MyMath;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 一条运动记录的详情（WristbandLogRecordActivity 按运动类型创建子类）：运动名称、时间段、时长，
 * 以及参数里带来的步数、距离、卡路里、平均心率；参数里没有的项不显示。
 * 参数：start_time / end_time（秒）、type，以及 stepsKey()、distance、totalCalories、heartRate。
 */
public abstract class SportRecordFragment extends BaseFragment {

	/** 步数的参数名，没有步数返回 null */
	protected abstract String stepsKey();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fg_sport_record, null);
		initialise(view);
		return view;
	}

	private void initialise(View v) {
		Bundle b = getArguments();
		long s_time = b.getLong("start_time");
		long e_time = b.getLong("end_time");
		((TextView) v.findViewById(R.id.tv_title)).setText(getSportName(b.getInt("type")));
		((TextView) v.findViewById(R.id.tv_times)).setText(getTimes(s_time, e_time));
		// 与日志列表一致：结束分钟也算在内
		long times = e_time - s_time + 60;
		((TextView) v.findViewById(R.id.tv_duration)).setText(times / 3600 + getString(R.string.sleep_unit_hour)
				+ times / 60 % 60 + getString(R.string.sleep_unit_min));
		((TextView) v.findViewById(R.id.tv_calories)).setText(Math.round(b.getFloat("totalCalories")) + getString(R.string.heat_unit));

		if (stepsKey() != null) {
			((TextView) v.findViewById(R.id.tv_steps)).setText(b.getInt(stepsKey()) + getString(R.string.step_unit));
		} else {
			v.findViewById(R.id.ll_steps).setVisibility(View.GONE);
		}
		if (b.containsKey("distance")) {
			// 距离单位是米
			((TextView) v.findViewById(R.id.tv_distance)).setText(MyMath.keep2point(b.getFloat("distance") / 1000d) + getString(R.string.mine_km));
		} else {
			v.findViewById(R.id.ll_distance).setVisibility(View.GONE);
		}
		if (b.containsKey("heartRate")) {
			((TextView) v.findViewById(R.id.tv_heart_rate)).setText(b.getInt("heartRate") + getString(R.string.heart_rate_unit));
		} else {
			v.findViewById(R.id.ll_heart_rate).setVisibility(View.GONE);
		}

		v.findViewById(R.id.ib_left1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnimationUtil.finishActivityAnimation(mContext);
			}
		});
	}

	/** 与睡眠记录相同："yyyy-MM-dd HH:mm-HH:mm"，跨过零点时结束也带日期 */
	private String getTimes(long s_time, long e_time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(s_time * 1000L);
		calendar.add(Calendar.DATE, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		SimpleDateFormat sf2 = new SimpleDateFormat(calendar.getTimeInMillis() / 1000L <= e_time ? "yyyy-MM-dd HH:mm" : "HH:mm");
		return sf.format(new Date(s_time * 1000L)) + "-" + sf2.format(new Date(e_time * 1000L));
	}

	private String getSportName(int type) {
		int res_id;
		switch (type) {
		case 5:
			res_id = R.string.record_run;
			break;
		case 6:
			res_id = R.string.record_indoor_walk;
			break;
		case 7:
			res_id = R.string.record_treadmill;
			break;
		case 8:
			res_id = R.string.record_cycling;
			break;
		case 9:
			res_id = R.string.record_elliptical;
			break;
		case 10:
			res_id = R.string.record_stairs;
			break;
		case 11:
			res_id = R.string.record_aerobics;
			break;
		case 12:
			res_id = R.string.record_rowing;
			break;
		case 13:
			res_id = R.string.record_piloxing;
			break;
		default:
			res_id = R.string.record_walk;
			break;
		}
		return getString(res_id);
	}
}
