/*
 * Shows one event order fetched from the server and lets the user move on to paying it. initialize
 * binds the views, reads the "orderId" extra and requests the order details. The callback parses
 * the JSON into an EventOrderBean, and setContent fills the views, hides rows whose optional
 * fields are empty and styles the pay button by order status. Tapping the pay button hands the
 * same orderId to EventSubmitOrderActivity and closes this screen.
 */
package com.fenravik.fenravik.activity.find;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.beans.EventOrderBean;
import com.fenravik.fenravik.callBackFunction.HttpResultCallBack;
import com.fenravik.fenravik.https.HttpRequest;
import com.fenravik.fenravik.util.AnimationUtil;
import com.fenravik.fenravik.util.DateUtil;
import com.fenravik.fenravik.util.ImageUtil;
import com.fenravik.fenravik.util.ToastUtil;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 活动订单详情
 *
 */
public class EventOrderDetailsActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Rows wrapping optional fields; setContent hides a row with GONE when its value is empty, so
	 * the label disappears together with the value.
	 */
	private LinearLayout ll_contacttel, ll_email, ll_idcard, ll_size, ll_sex;
	private ImageView iv_top;
	private TextView tv_orderId, tv_ctime, tv_activeName, tv_activeFee, tv_name,
			tv_tel, tv_email, tv_contacttel, tv_id_type, tv_idcard,
			tv_clothes_size, tv_total_activeFee, tv_sex;
	private Button bt_pay;
	/**
	 * Taken from the launching Intent's "orderId" extra; used both for the details request and
	 * when forwarding to the payment screen.
	 */
	private String orderId;
	private Intent intent;

	@Override
	protected void initialize() {
		contentView(R.layout.ac_event_order_details);
		setTitleName(getString(R.string.event_order_details_title));

		bt_pay = findButtonById(R.id.bt_pay);

		iv_top = findImageViewById(R.id.iv_top);

		tv_orderId = findTextViewById(R.id.tv_orderId);
		tv_ctime = findTextViewById(R.id.tv_ctime);
		tv_activeName = findTextViewById(R.id.tv_activeName);
		tv_activeFee = findTextViewById(R.id.tv_activeFee);
		tv_name = findTextViewById(R.id.tv_name);
		tv_sex = findTextViewById(R.id.tv_sex);
		tv_tel = findTextViewById(R.id.tv_tel);
		tv_email = findTextViewById(R.id.tv_email);
		tv_contacttel = findTextViewById(R.id.tv_contacttel);
		tv_id_type = findTextViewById(R.id.tv_id_type);
		tv_idcard = findTextViewById(R.id.tv_idcard);
		tv_clothes_size = findTextViewById(R.id.tv_clothes_size);
		tv_total_activeFee = findTextViewById(R.id.tv_total_activeFee);

		ll_sex = findLinearLayoutById(R.id.ll_sex);
		ll_email = findLinearLayoutById(R.id.ll_email);
		ll_contacttel = findLinearLayoutById(R.id.ll_contacttel);
		ll_idcard = findLinearLayoutById(R.id.ll_idcard);
		ll_size = findLinearLayoutById(R.id.ll_size);

		bt_pay.setOnClickListener(this);
		// Read before reqOrderDetails, which puts this value in the request body; a missing extra
		// leaves it null.
		orderId = getIntent().getStringExtra("orderId");
		reqOrderDetails();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_pay:
			// setContent disables this button for order statuses 1 to 3, so only status 0 or an
			// unrecognized status lets the user reach payment.
			intent = new Intent(this, EventSubmitOrderActivity.class);
			intent.putExtra("orderId", orderId);
			AnimationUtil.startActivityAnimation(this, intent);
			// Finishing removes this screen from the back stack, so going back from the payment
			// screen does not return here.
			finish();
			break;
		default:
			break;
		}

	}

	// 活动订单详情请求
	private void reqOrderDetails() {
		String url = "/api/activeOrderapi/detail?";
		RequestParams params = new RequestParams();
		params.addBodyParameter("orderId", orderId);
		// Status 0 carries the order JSON; -1, 1 and 2 only toast the server message; any other
		// status, and onFailed, leave the screen unfilled.
		HttpResultCallBack callBack = new HttpResultCallBack() {

			@Override
			public void onSuccessful(final int status, final String msg,
					String jsonString) {
				if (status == 0) {
					Gson gson = new Gson();
					EventOrderBean bean = gson.fromJson(jsonString,
							EventOrderBean.class);
					setContent(bean);
				} else if (status == -1) {
					ToastUtil.showShort(EventOrderDetailsActivity.this, msg);
				} else if (status == 2) {
					ToastUtil.showShort(EventOrderDetailsActivity.this, msg);
				} else if (status == 1) {
					ToastUtil.showShort(EventOrderDetailsActivity.this, msg);
				}
			}

			@Override
			public void onFailed() {

			}

		};
		HttpRequest httpRequest = new HttpRequest(url, params,
				EventOrderDetailsActivity.this, true, callBack);
	}

	private void setContent(EventOrderBean bean) {
		ImageLoader.getInstance().displayImage(
				HttpRequest.imgServerUrl + bean.topimg, iv_top,
				ImageUtil.getImageOptions());
		tv_activeFee.setText("￥" + bean.activeFee);
		tv_activeName.setText(bean.activeName);
		// ctime must parse as a long, otherwise Long.parseLong throws NumberFormatException;
		// DateUtil then formats it with the dash pattern.
		tv_ctime.setText(DateUtil.getStringByFormat(Long.parseLong(bean.ctime),
				"yyyy-MM-dd HH:mm"));
		tv_orderId.setText(bean.orderNo);
		tv_name.setText(bean.name);
		tv_tel.setText(bean.tel);
		// Sex codes: "2" shows the women string, "1" the man string, and an empty value or "0"
		// hides the row; any other code leaves the row visible with the layout's own text.
		if (TextUtils.isEmpty(bean.sex))
			ll_sex.setVisibility(View.GONE);
		else if (bean.sex.equals("2"))
			tv_sex.setText(R.string.women);
		else if (bean.sex.equals("1"))
			tv_sex.setText(R.string.man);
		else if (bean.sex.equals("0"))
			ll_sex.setVisibility(View.GONE);

		if (TextUtils.isEmpty(bean.email))
			ll_email.setVisibility(View.GONE);
		else
			tv_email.setText(bean.email);

		if (TextUtils.isEmpty(bean.contacttel))
			ll_contacttel.setVisibility(View.GONE);
		else
			tv_contacttel.setText(bean.contacttel);

		if (TextUtils.isEmpty(bean.idcard))
			ll_idcard.setVisibility(View.GONE);
		else
			tv_idcard.setText(bean.idcard);

		if (TextUtils.isEmpty(bean.size))
			ll_size.setVisibility(View.GONE);
		else
			tv_clothes_size.setText(bean.size);

		// The total is the single activeFee, so it always matches the fee line above.
		tv_total_activeFee.setText("￥" + bean.activeFee);

		// orderStatus must be an integer string. 0 gets an enabled orange pay button; 1, 2 and 3
		// get a disabled gray button labelled with the matching order state string; any other
		// value leaves the button as the layout defines it.
		switch (Integer.parseInt(bean.orderStatus)) {
		case 0:
			bt_pay.setText(R.string.go_pay);
			bt_pay.setBackground(getResources().getDrawable(
					R.drawable.btn_orange_bg));
			bt_pay.setTextColor(getResources().getColor(R.color.white));
			break;
		case 1:
			bt_pay.setEnabled(false);
			bt_pay.setText(R.string.order_convert);
			bt_pay.setBackground(getResources().getDrawable(
					R.drawable.order_btn_gray_bg));
			bt_pay.setTextColor(getResources().getColor(R.color.gray_deep));
			break;
		case 2:
			bt_pay.setEnabled(false);
			bt_pay.setText(R.string.order_finsh);
			bt_pay.setBackground(getResources().getDrawable(
					R.drawable.order_btn_gray_bg));
			bt_pay.setTextColor(getResources().getColor(R.color.gray_deep));
			break;
		case 3:
			bt_pay.setEnabled(false);
			bt_pay.setText(R.string.order_close);
			bt_pay.setBackground(getResources().getDrawable(
					R.drawable.order_btn_gray_bg));
			bt_pay.setTextColor(getResources().getColor(R.color.gray_deep));
			break;
		default:
			break;
		}

	}

}
