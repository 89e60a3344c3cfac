/*
 * Shows an event order and pays it through Alipay or WeChat Pay. initialize binds views, reads the
 * "orderId" extra, checks the Alipay box and requests the order; the response fills bean, which
 * the submit button needs before it does anything. Submitting with Alipay builds an
 * OrderInfoForAlipay from bean and calls pay, while WeChat first asks the server for a prepay
 * record and passes it to WechatPay. Success from either provider broadcasts "com.order.refresh"
 * and shows a dialog whose confirm button returns to HomeActivity.
 */
package com.fenravik.fenravik.activity.find;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.activity.home.HomeActivity;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.beans.EventOrderBean;
import com.fenravik.fenravik.callBackFunction.HintCallBack;
import com.fenravik.fenravik.callBackFunction.HttpRequestCallBack;
import com.fenravik.fenravik.callBackFunction.HttpResultCallBack;
import com.fenravik.fenravik.functionModule.Alipay.Alipay;
import com.fenravik.fenravik.functionModule.Alipay.OrderInfoForAlipay;
import com.fenravik.fenravik.functionModule.WXpay.WechatInfo;
import com.fenravik.fenravik.functionModule.WXpay.WechatPay;
import com.fenravik.fenravik.https.HttpRequest;
import com.fenravik.fenravik.util.AnimationUtil;
import com.fenravik.fenravik.util.DateUtil;
import com.fenravik.fenravik.util.ToastUtil;
import com.fenravik.fenravik.widget.dialog.HintDialog;
import com.lidroid.xutils.http.RequestParams;

/**
 * 活动提交订单
 *
 */
public class EventSubmitOrderActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tv_orderId, tv_ctime, tv_activeName, tv_actvitefee,
			tv_name, tv_tel, tv_idcard;
	private Button bt_submit_order;
	/**
	 * Null until the details response arrives with status 0; onClick ignores submits while it is
	 * null, and both payment paths read their order number, fee or id from it.
	 */
	private EventOrderBean bean;
	private String orderId;
	private Intent intent;
	/**
	 * Filled from the prepay response in reqWXOrder and handed to WechatPay.
	 */
	private WechatInfo wechatInfo;
	private CheckBox cb_zfb, cb_wx;
	private LinearLayout ll_idcard;

	@Override
	protected void initialize() {
		contentView(R.layout.ac_event_order_pay);
		setTitleName(getString(R.string.event_submit_order_title));

		bt_submit_order = findButtonById(R.id.bt_submit_order);

		tv_orderId = findTextViewById(R.id.tv_orderId);
		tv_ctime = findTextViewById(R.id.tv_ctime);
		tv_activeName = findTextViewById(R.id.tv_activeName);
		tv_name = findTextViewById(R.id.tv_name);
		tv_tel = findTextViewById(R.id.tv_tel);
		tv_idcard = findTextViewById(R.id.tv_idcard);
		tv_actvitefee = findTextViewById(R.id.tv_actvitefee);
		ll_idcard = findLinearLayoutById(R.id.ll_idcard);

		cb_zfb = (CheckBox) findViewById(R.id.cb_zfb);
		cb_wx = (CheckBox) findViewById(R.id.cb_wx);

		bt_submit_order.setOnClickListener(this);
		orderId = getIntent().getStringExtra("orderId");
		// Alipay is preselected; these calls run before the listeners below are attached, so they
		// trigger no cross-unchecking.
		cb_zfb.setChecked(true);
		cb_wx.setChecked(false);
		reqOrderDetails();

		// Checking one box unchecks the other, keeping at most one selected; unchecking does not
		// check the other, so both can end up clear, and then submit does nothing.
		cb_zfb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							cb_wx.setChecked(false);
						}
					}
				});

		cb_wx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							cb_zfb.setChecked(false);
						}
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_submit_order:
			// Guards against tapping before reqOrderDetails has filled bean, which the payment
			// code below dereferences.
			if (bean == null) {
				break;
			}
			if (cb_zfb.isChecked()) {
				// 支付宝支付
				Alipay alipay = new Alipay(EventSubmitOrderActivity.this,
						new HttpRequestCallBack() {
							@Override
							public void callBackSuccess(String info) {
								showDigSuccess();
								Intent intent = new Intent();
								intent.setAction("com.order.refresh");
								sendBroadcast(intent);
							}

							@Override
							public void callBackFail(String info) {
								ToastUtil.showShort(EventSubmitOrderActivity.this, info);
							}
						});
				OrderInfoForAlipay order = new OrderInfoForAlipay();
				order.body = "快健身参加活动";
				order.order_no = bean.orderNo;
				order.subject = "快健身商品";
				// activeFee must be a numeric string, or Float.valueOf throws
				// NumberFormatException; for example "99.5" becomes 99.5f.
				order.price = Float.valueOf(bean.activeFee);
				alipay.setOrder(order);
				alipay.pay();
			} else if (cb_wx.isChecked()) {
				// WeChat needs a server-side prepay step first, so payment starts only inside the
				// reqWXOrder callback.
				reqWXOrder();
			}
			break;
		default:
			break;
		}

	}

	// 获取微信支付预支付
	private void reqWXOrder() {
		String url = "/api/activeOrderapi/getWeixinPrePay?";
		RequestParams params = new RequestParams();
		// Sends bean.orderId from the details response rather than the orderId intent extra, so
		// bean must already be loaded, which the onClick guard ensures.
		params.addBodyParameter("orderId", bean.orderId);
		HttpResultCallBack callBack = new HttpResultCallBack() {

			@Override
			public void onSuccessful(final int status, final String msg,
					String jsonString) {
				// Only status 0 proceeds to WechatPay; -1, 1 and 2 toast the server message, and
				// other statuses or onFailed do nothing visible.
				if (status == 0) {
					Gson gson = new Gson();
					wechatInfo = gson.fromJson(jsonString, WechatInfo.class);

					// 微信支付
					WechatPay wechantPay = new WechatPay(
							EventSubmitOrderActivity.this,
							new HttpRequestCallBack() {
								@Override
								public void callBackSuccess(String info) {
									showDigSuccess();
									// Same refresh broadcast as the Alipay path, so listeners
									// registered for that action are notified the same way after
									// either provider succeeds.
									Intent intent = new Intent();
									intent.setAction("com.order.refresh");
									sendBroadcast(intent);
								}

								@Override
								public void callBackFail(String info) {
									ToastUtil.showShort(EventSubmitOrderActivity.this, info);
								}
							});
					wechantPay.setInfo(wechatInfo);

				} else if (status == -1) {
					ToastUtil.showShort(EventSubmitOrderActivity.this, msg);
				} else if (status == 2) {
					ToastUtil.showShort(EventSubmitOrderActivity.this, msg);
				} else if (status == 1) {
					ToastUtil.showShort(EventSubmitOrderActivity.this, msg);
				}
			}

			@Override
			public void onFailed() {

			}

		};
		HttpRequest httpRequest = new HttpRequest(url, params,
				EventSubmitOrderActivity.this, true, callBack);
	}

	// 弹出成功提示
	private void showDigSuccess() {
		HintDialog dialog = new HintDialog(this, new HintCallBack() {
			@Override
			public void clickLeftBtn() {

			}

			@Override
			public void clickRightBtn() {
				// CLEAR_TOP drops the activities above an existing HomeActivity in the task, and
				// finish closes this screen too, so the order screens are not left on the back
				// stack.
				Intent intent = new Intent(EventSubmitOrderActivity.this,
						HomeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				AnimationUtil.startActivityAnimation(
						EventSubmitOrderActivity.this, intent);
				finish();
			}

		});
		dialog.setRightBtnText(R.string.confirm);
		// The dialog has no title; only the right button is labelled and acts, and the left
		// callback is empty.
		dialog.showDialog(null, getString(R.string.dig_success), true);
	}

	// 活动订单详情请求
	private void reqOrderDetails() {
		String url = "/api/activeOrderapi/detail?";
		RequestParams params = new RequestParams();
		params.addBodyParameter("orderId", orderId);
		HttpResultCallBack callBack = new HttpResultCallBack() {

			@Override
			public void onSuccessful(final int status, final String msg,
					String jsonString) {
				if (status == 0) {
					Gson gson = new Gson();
					bean = gson.fromJson(jsonString, EventOrderBean.class);
					setContent(bean);
				} else if (status == -1) {
					ToastUtil.showShort(EventSubmitOrderActivity.this, msg);
				} else if (status == 2) {
					ToastUtil.showShort(EventSubmitOrderActivity.this, msg);
				} else if (status == 1) {
					ToastUtil.showShort(EventSubmitOrderActivity.this, msg);
				}
			}

			@Override
			public void onFailed() {

			}

		};
		HttpRequest httpRequest = new HttpRequest(url, params,
				EventSubmitOrderActivity.this, true, callBack);
	}

	private void setContent(EventOrderBean bean) {
		tv_actvitefee.setText("￥" + bean.activeFee);
		tv_activeName.setText(bean.activeName);
		tv_ctime.setText(DateUtil.getStringByFormat(Long.parseLong(bean.ctime),
				"yyyy.MM.dd HH:mm"));
		tv_orderId.setText(bean.orderNo);
		tv_name.setText(bean.name);
		tv_tel.setText(bean.tel);
		// An empty idcard hides its row, but the text is still set, so the hidden view holds the
		// empty value.
		if (TextUtils.isEmpty(bean.idcard))
			ll_idcard.setVisibility(View.GONE);
		tv_idcard.setText(bean.idcard);

	}

}
