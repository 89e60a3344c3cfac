package com.fenravik.fenravik.fragment.wristband;

/**
 * 设定的计步运动记录（类型 6 室内走步、7 跑步机、9 椭圆机、10 爬楼）：步数 steps、距离、卡路里、平均心率
 */
public class SetStepRecordFragment extends SportRecordFragment {

	@Override
	protected String stepsKey() {
		return "steps";
	}
}
