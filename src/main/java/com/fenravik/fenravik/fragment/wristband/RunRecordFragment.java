package com.fenravik.fenravik.fragment.wristband;

/**
 * 普通跑步记录（类型 5）：步数 runSteps、距离、卡路里
 */
public class RunRecordFragment extends SportRecordFragment {

	@Override
	protected String stepsKey() {
		return "runSteps";
	}
}
