package com.fenravik.fenravik.fragment.wristband;

/**
 * 设定的有氧运动记录（类型 8 脚踏车、11 健身操、12 划船机、13 皮拉提斯）：卡路里、平均心率，没有步数和距离
 */
public class SetAerobicRecordFragment extends SportRecordFragment {

	@Override
	protected String stepsKey() {
		return null;
	}
}
