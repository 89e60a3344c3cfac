/*
 * Builds a dialog anchored to the bottom of the screen with one wheel that lists each year from
 * 2010 through the current year as strings, and reports the confirmed year through DialogClick.
 * The constructor inflates the layout, lets initWheelView fill in the title, the wheel and both
 * buttons, then installs the view in the Dialog. showDialog, closeDialog, setCancel and
 * recycleClearDialog all act on that one Dialog field. now_year is read once, during construction,
 * and feeds both the wheel's list and the lookup made on confirm, so the two always see the same
 * years.
 */
package com.fenravik.fenravik.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.functionModule.wheel.AbStringWheelAdapter;
import com.fenravik.fenravik.functionModule.wheel.CustomWheelView;
import com.fenravik.fenravik.util.DensityUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WheelYearDialog {

	// 上下文
		private Context mContext;

		// 清空对话框
		private Dialog clearBuilder;

		// 数据类
		private CustomWheelView wvOne;
		private AbStringWheelAdapter oneAdapter;
		
		// 接口
		private DialogClick click;
		private TextView tv_title;
		/**
		 * now_year is fixed when the dialog is built. now_year_index is the last list position,
		 * which holds that year.
		 */
		private int now_year,now_year_index;

		/**
		 * 对话框点击事件接口
		 * 
		 */
		public interface DialogClick {
			/**
			 * 点击了右侧按钮，返回选中的年份
			 */
			public void rightBtn(String string);

		}
		
		/**
		 * 年份滚轮对话框 构造方法
		 * 
		 * @param context
		 *            上下文
		 * @param v_title
		 *            标题
		 * @param click
		 *            点击回调
		 */
		public WheelYearDialog(Context context, String v_title,
				final DialogClick click) {
			this.mContext = context;
			this.click = click;

			// 获取自定义的头部View
			LayoutInflater factory = LayoutInflater.from(mContext);
			//R.layout.dg_wheel_year 滚轮竖向布局
			final View clearView = factory.inflate(R.layout.dg_wheel_year, null);

			clearBuilder = new Dialog(mContext, R.style.common_dialog_bg);
			// 初始化
			initWheelView(clearView, context, v_title);
			// Gravity is set on the dialog's window, so the dialog opens at the bottom of the
			// screen.
			clearBuilder.getWindow().setGravity(Gravity.BOTTOM);
			clearBuilder.setContentView(clearView);
		}

		/**
		 * 初始化滚动选取列表
		 * 
		 * @param clearView
		 * @param context
		 */
		@SuppressWarnings("deprecation")
		private void initWheelView(View clearView, Context context, String v_title) {

			// 获取当前年份
			Calendar calendar = Calendar.getInstance();
			now_year = calendar.get(Calendar.YEAR);
			
			tv_title = (TextView) clearView.findViewById(R.id.tv_title);
			tv_title.setText(v_title);
			
			int colorChecked = mContext.getResources().getColor(
					R.color.orange);
			int colorNoChecked = mContext.getResources().getColor(
					R.color.gray_deep);
			// 获取滚轮 WheelView
			wvOne = (CustomWheelView) clearView.findViewById(R.id.wv_one);

			// 添加更改监听
			wvOne.addChangingListener(new CustomWheelView.AbOnWheelChangedListener() {

				@Override
				public void onChanged(CustomWheelView wheel, int oldValue,
						int newValue) {
				}
			});
			wvOne.setItemTextColor(colorNoChecked);
			wvOne.setValueTextColor(colorChecked);

				// Text size defaults to 20sp and becomes 28sp only when the title string is
				// exactly "landscape". The same size is used for both value and label text.
				// v_title must be non-null, because equals is called on it.
				int text_size = DensityUtils.sp2px(20.0F);
				
				if (v_title.equals("landscape")) {// 横屏
					text_size = DensityUtils.sp2px(28.0F);
				}
				
				// 设置滚轮字体大小
				wvOne.setValueTextSize(text_size);
				wvOne.setLabelTextSize(text_size);
				List<String> years = getYear();
			oneAdapter = new AbStringWheelAdapter(years);
			
			// The list runs from 2010 up to now_year in ascending order, so its last index holds
			// the current year. A current year five past 2010 gives six entries and index 5. A
			// year before 2010 would give an empty list and an index of -1.
			now_year_index = years.size() - 1;

			// 来到当前年
			wvOne.setCurrentItem(now_year_index);
			// The current item is set before the adapter is attached. showDialog sets it again on
			// every show.
			wvOne.setAdapter(oneAdapter);
			

			// 设置“确定”，“取消” 按钮
			TextView clearButton = (TextView) clearView
					.findViewById(R.id.tv_cancel);
			clearButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Cancel only dismisses the dialog and never calls the callback.
					closeDialog();
				}
			});
			TextView confirmButton = (TextView) clearView
					.findViewById(R.id.tv_confirm);
			confirmButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// The dialog is dismissed first, then the wheel position is mapped through a
					// fresh getYear() list. That list matches the adapter's list because now_year
					// has not changed since construction. click must be non-null here.
					closeDialog();

					// 滚轮确定按钮后的返回值
					int item_one = wvOne.getCurrentItem();

					String one = getYear().get(item_one);
					click.rightBtn("" + one);

				}
			});
		}
		
		/**
		 * 关闭对话框
		 */
		public void closeDialog() {
			if (clearBuilder != null) {
				clearBuilder.dismiss();
			}
		}

		/**
		 * 显示对话框
		 */
		public void showDialog() {
			if (clearBuilder != null && !clearBuilder.isShowing()) {
				clearBuilder.show();
				
				// Each show resets the wheel to the current year, so a scroll left over from an
				// earlier showing is not kept.
				wvOne.setCurrentItem(now_year_index);
			}
		}
		
		/**
		 * 判断清空文件对话框是否显示
		 * 
		 * @return 如果显示返回true，反之亦然
		 */
		public boolean isShowingDialogs() {
			return clearBuilder.isShowing();
		}
		
		/**
		 * 回收资源
		 */
		public void recycleClearDialog() {
			if (clearBuilder != null) {
				if (clearBuilder.isShowing()) {
					clearBuilder.dismiss();
				}
				// Once the field is null, showDialog, closeDialog and setCancel do nothing.
				clearBuilder = null;
			}
		}
		
		/**
		 * 设置是否可以按返回键取消
		 * 
		 * @param isCancel
		 */
		public void setCancel(boolean isCancel) {
			if (clearBuilder != null) {
				clearBuilder.setCancelable(isCancel);
			}
		}

		
		// 获取数据
		private List<String> getYear() {
			List<String> array = new ArrayList<String>();
			array.clear();

			// Both bounds are inclusive, and each year is turned into text by concatenating it
			// with an empty string.
			for (int i = 2010; i <= now_year; i++) {
				array.add(i + "");
			}
			
			return array;
			
		}
}
