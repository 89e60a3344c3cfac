package com.fenravik.fenravik.fragment.wristband;

/**
 * 普通走路记录（类型 1）：步数 walkSteps、距离、卡路里
 */
public class WalkRecordFragment extends SportRecordFragment {

	@Override
	protected String stepsKey() {
		return "walkSteps";
	}
}
