/*
 * Shows store web pages in a WebView and turns pay buttons on those pages into native Alipay or
 * WeChat Pay flows. initialize reads the logged-in user, and judgeFid either registers for a
 * missing fid or goes straight to buildUrl, which loads the portal URL with credentials, fid and
 * page type. After each page finishes loading, injected scripts route the page's pay buttons to
 * JavascriptInterface. Its methods copy the order number, price and address into fields and open
 * the pay-way dialog, and alipay and wechatPay later read those fields. A Handler carries
 * progress-dialog, order-list and progress-bar messages back to the main thread.
 */
package com.fenravik.fenravik.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.app.BMApplication;
import com.fenravik.fenravik.app.UserData;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.beans.UserInfo;
import com.fenravik.fenravik.callBackFunction.HintCallBack;
import com.fenravik.fenravik.callBackFunction.HttpRequestCallBack;
import com.fenravik.fenravik.callBackFunction.PayMethodCallBack;
import com.fenravik.fenravik.functionModule.Alipay.Alipay;
import com.fenravik.fenravik.functionModule.Alipay.OrderInfoForAlipay;
import com.fenravik.fenravik.functionModule.WXpay.WechatInfo;
import com.fenravik.fenravik.functionModule.WXpay.WechatPay;
import com.fenravik.fenravik.https.GsonUtil;
import com.fenravik.fenravik.https.HttpUtil;
import com.fenravik.fenravik.util.MyMath;
import com.fenravik.fenravik.widget.dialog.HintDialog;
import com.fenravik.fenravik.widget.dialog.ProgressDialog;
import com.fenravik.fenravik.widget.dialog.SelectPayWayDialog;
import com.lidroid.xutils.http.RequestParams;

import java.nio.charset.UnsupportedCharsetException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreWebActivity extends BaseActivity implements View.OnClickListener, PayMethodCallBack, HttpRequestCallBack {

	private WebView webView;
	private UserInfo userInfo;
	/**
	 * Shared by showPro, the Handler and both HTTP callbacks; it is created lazily, so each cancel
	 * is guarded by a null check.
	 */
	private ProgressDialog pDialog;
	private ProgressBar progress;
	private ImageButton ib_del;

	/**
	 * Order fields are written by the JavascriptInterface methods just before the pay-way dialog
	 * opens, and alipay and requestWechatPrePay read them afterwards, so they always hold the most
	 * recently clicked order.
	 */
	private String orderNum;
	private String price;
	private String address_name;
	private String address_phone;
	private String address;
	/**
	 * Set first by buildUrl and then replaced in onPageStarted by each page the WebView starts, so
	 * getCookie and addButtonClickListner always see the current page address.
	 */
	private String content_url;

	@Override
	protected void initialize() {
		contentView(R.layout.ac_common_web);

		progress = (ProgressBar) findViewById(R.id.progress);
		ib_del = (ImageButton) findViewById(R.id.ib_left2);
		ib_del.setOnClickListener(this);
		ib_del.setVisibility(View.VISIBLE);

		// TYPE defaults to 1 when the intent has no extra; only types 0, 1 and 4 get a title here,
		// and buildUrl sets titles again for types 0 to 4.
		int type_tag = getIntent().getIntExtra("TYPE", 1);
		switch (type_tag) {

		case 0:
			setTitleName(getString(R.string.ge_store));
			break;
		case 1:
			setTitleName(getString(R.string.about_class));
			break;
		case 4:
			setTitleName(getString(R.string.pw_door));
			break;
		default:
			break;
		}

		webView = (WebView) findViewById(R.id.webView);

		UserData userData = BMApplication.getUserData();
		// Starts as an empty UserInfo so later getters have an object to call even when no user
		// data is stored; it is replaced by the stored user when one exists.
		userInfo = new UserInfo();// 用户基本信息
		if (userData != null) {
			userInfo = userData.mUserInfo;
		}
		// Must run after userInfo is set, because fid lookup and URL building both read it.
		judgeFid();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_left2:
			this.finish();
			break;
		}
	}

	@Override
	public void ibClickRight() {
		// Reloads whatever page is current, not necessarily the URL built at start-up.
		webView.reload();
	}

	/**
	 * 判断fid
	 */
	private void judgeFid() {
		String fid = userInfo.getFid();

		// Without a fid nothing is loaded until register_fid succeeds, which then calls buildUrl
		// itself.
		if (TextUtils.isEmpty(fid)) {
			register_fid(userInfo.getUsername());
		} else {
			buildUrl(fid);
		}
	}

	private void buildUrl(String fid) {
		// 拼接url
		if (userInfo != null && userInfo.getH5_appportalStore() != null)
			content_url = userInfo.getH5_appportalStore() + "?";
		else
			content_url = "";
		int type_tag = getIntent().getIntExtra("TYPE", 1);
		String username = userInfo.getUsername();
		String password = userInfo.getPassword();
		String type = "0";
		switch (type_tag) {
		case 0:
			setTitleName(getString(R.string.ge_store));
			type = "0";
			break;
		case 1:
			setTitleName(getString(R.string.about_class));
			type = "1";
			break;
		case 2:
			setTitleName("个人中心");
			type = "2";
			break;
		case 3:
			setTitleName(getString(R.string.fast_integral));
			type = "3";
			break;
		case 4:
			setTitleName(getString(R.string.pw_door));
			type = "4";
			break;
		default:
			break;
		}

		// Example: base B, fid 7, TYPE 1 gives B?username=…&password=…&fid=7&type=1; an unknown
		// TYPE keeps type 0 but sets no title.
		content_url = content_url + "username=" + username + "&password="
				+ password + "&fid=" + fid + "&type=" + type;
		showUrl(content_url);
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	public void showUrl(final String content_url) {

		// 加载需要显示的网页
		webView.loadUrl(content_url);
		// 覆盖WebView默认通过第三方或者是系统浏览器打开网页的行为，使得网页可以在WebView中打开
		webView.setWebViewClient(new MyAndroidWebViewClient());

		// The second setWebChromeClient call replaces this one, so MyAndroidWebViewClient1 is the
		// client in effect.
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebChromeClient(new MyAndroidWebViewClient1());

		// 设置背景色透明
		webView.setBackgroundColor(0);

		// 获取 webView 的设置
		WebSettings settings = webView.getSettings();

		// 设置 WebView 是否支持 JavaScript
		settings.setJavaScriptEnabled(true);
		// 不显示缩放控件
		settings.setBuiltInZoomControls(false);
		// 布局算法
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setUseWideViewPort(true);
		// 网页适配移动设备屏幕
		settings.setLoadWithOverviewMode(true);
		settings.setSavePassword(true);
		settings.setSaveFormData(true);
		settings.setGeolocationEnabled(true);
		settings.setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");

		// 开启 DOM 存储功能
		settings.setDomStorageEnabled(true);

		// 取得焦点
		webView.requestFocus();

		// 滚动条显示在内容外侧并覆盖
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		// Exposes the interface to page scripts as window.listener, the name used by every
		// injected script below.
		webView.addJavascriptInterface(
				new JavascriptInterface(StoreWebActivity.this), "listener");// javaScript与android交互
	}

	// 网页加载进度显示
	class MyAndroidWebViewClient1 extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// At 100 the bar is filled and hidden 500 ms later through Handler message 5, so the
			// user briefly sees it complete; any lower value shows the bar again if it was hidden.
			if (newProgress == 100) {
				progress.setProgress(newProgress);
				handler.sendEmptyMessageDelayed(5, 500);
			} else {
				if (android.view.View.GONE == progress.getVisibility()) {
					progress.setVisibility(android.view.View.VISIBLE);
				}
				progress.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}
	}

	/**
	 * Each method is called from page JavaScript through window.listener, not by Java code in this
	 * class.
	 */
	public class JavascriptInterface {
		private Context context;

		public JavascriptInterface(Context context) {
			this.context = context;
		}

		// 与js交互时用到的方法，在js里直接调用的
		@android.webkit.JavascriptInterface
		public void showSource(String orderNo) {
			showToast(orderNo);
		}

		@android.webkit.JavascriptInterface
		public void clickButton(String orderNo, String p, String add_name,
				String add_phone, String add) {
			//快捷支付
			if (isOverdue(orderNo)) {
				String content = getResources()
						.getString(R.string.order_overdue);
				showHintDialog2(content);
			} else {
				orderNum = orderNo;
				price = p;
				address_name = add_name;
				address_phone = add_phone;
				address = add;
				showDialog();
			}

		}

		@android.webkit.JavascriptInterface
		public void clickButton2(String orderNo, String p, String add_name,
				String add_phone, String add) {
			//续费支付
			if (isOverdue(orderNo)) {
				String content = getResources()
						.getString(R.string.order_overdue);
				showHintDialog2(content);
			} else {
				orderNum = orderNo;
				// Price from the page is multiplied by 100 because alipay multiplies it back by
				// 0.01; for example "12.5" becomes "1250.0" here and 12.5 at payment time.
				float f = Float.parseFloat(p);
				price = f * 100 + "";
				address_name = add_name;
				address_phone = add_phone;
				address = add;
				showDialog();
			}

		}

		// 与js交互时用到的方法，在js里直接调用的
		@android.webkit.JavascriptInterface
		public void refresh() {
			webView.reload();
		}

		// 与js交互时用到的方法，在js里直接调用的
		@android.webkit.JavascriptInterface
		public void showWindow(String orderNo, String p, String add_name,
				String add_phone, String add) {

			// Reached when some form field was empty. The order is checked for age first, then for
			// a missing number or price; otherwise the order is kept and a confirmation dialog is
			// shown whose right button opens the pay-way dialog.
			if (!TextUtils.isEmpty(orderNo) && isOverdue(orderNo)) {
				String content = getResources()
						.getString(R.string.order_overdue);
				showHintDialog2(content);
			} else if (TextUtils.isEmpty(orderNo) || TextUtils.isEmpty(p)) {
				String content = getResources().getString(R.string.order_error);
				showHintDialog2(content);
			} else {
				orderNum = orderNo;
				price = p;
				address_name = add_name;
				address_phone = add_phone;
				address = add;
				String content = getResources().getString(R.string.dg_content2);
				showHintDialog3(content);
			}
		}

		// 与js交互时用到的方法，在js里直接调用的
		@android.webkit.JavascriptInterface
		public void showTitle(String title) {

			setTitleName(title);
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so its messages run there. The
	 * codes are 0 to show the progress dialog, 1 to cancel it, 3 to load the order list, and 5 to
	 * hide the progress bar.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 0) {

				if (pDialog == null) {
					pDialog = new ProgressDialog(StoreWebActivity.this);
				}
				pDialog.show();
			} else if (msg.what == 1) {
				if (pDialog != null) {
					pDialog.cancel();
				}
			} else if (msg.what == 3) {
				// Reached after a successful payment through callBackSuccess and toOrderList; it
				// reuses showUrl, which also re-applies the WebView settings.
				showUrl(userInfo.getH5_orderList());
			} else if (msg.what == 5) {
				progress.setVisibility(View.GONE);
			}
		}
	};

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// At an exit page back closes the activity; otherwise it steps back in WebView history
			// and consumes the key. When there is no history the key falls through to the default
			// handling.
			if (isFinish) {
				finish();
			} else if (webView.canGoBack()) {
				webView.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void clickLeft() {
		// Same rule as the back key, but with nowhere to go back to and not at an exit page, this
		// does nothing.
		if (isFinish) {
			finish();
		} else if (webView.canGoBack()) {
			webView.goBack();
		}
	}

	/**
	 * Starts true so back closes the activity before any page has started loading; onPageStarted
	 * updates it for every page.
	 */
	boolean isFinish = true;

	// 在页面开始加载时判断返回键是否直接关闭页面，加载完成后注入js
	class MyAndroidWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Keeps every link inside this WebView instead of handing it to another browser.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			content_url = url;
			String url1 = "http://www.storeportal.example/fenravik/storelist.html";
			String url2 = "http://www.storeportal.example/fenravik/chooseClass.html";
			// Addresses from the user profile take priority over the built-in defaults when
			// deciding which pages end the back navigation.
			if (userInfo.getH5_storelist() != null)
				url1 = userInfo.getH5_storelist();
			if (userInfo.getH5_chooseClass() != null)
				url2 = userInfo.getH5_chooseClass();

			if (url.equals(url1) || url.equals(url2)) {// 以二级页面为终点
				isFinish = true;
			} else {
				isFinish = false;
			}

		}

		@Override
		public void onPageFinished(WebView view, String url) {

			view.getSettings().setJavaScriptEnabled(true);
			// Removes earlier click handlers from the pay buttons before addButtonClickListner
			// binds new ones. Without this, each page finish would stack another .trok handler and
			// send duplicate order requests. It also sends the page title to showTitle.
			webView.loadUrl(
					"javascript:(function(){"
							+ "$('#pay_ok').unbind(\"click\");"
							+ "$('.trok').unbind(\"click\");"
							+ "var title = document.title;"
							+ "window.listener.showTitle(title);"
							+ "})()");

			addButtonClickListner();
		}
	}

	// 给js的支付按钮设置监听
	private void addButtonClickListner() {

		// The pay_ok button calls showWindow when any of name, phone, address, order number or
		// price is empty, and clickButton only when all are filled.
		webView.loadUrl("javascript:(function(){"
				+ "document.getElementById('pay_ok').onclick=function(){var "
				+ "name = document.getElementById('address_name').value;"
				+ "var phone = document.getElementById('address_phone').value;"
				+ "var address = document.getElementById('address').value;"
				+ "var number = document.getElementById('apporderno').value;"
				+ "var price = document.getElementById('apporderprice').value;"
				+ "if(name == '' || address == '' || phone == '' || number == '' ||price == '' ){"
				+ "window.listener.showWindow(number,price,name,phone,address);"
				+ "}else{"
				+ "+window.listener.clickButton(number,price,name,phone,address);"
				+ "}}})()");

		// Renewal pages post a locker order built from storeIds. Other pages post a quick order
		// built from getstoreId. Both then send the returned tradeId and the Totalpay text to
		// clickButton2 with empty name and address and a placeholder phone.
		if (content_url
				.contains("http://www.fitportal.example/fenravik/continuedLocker.html")) {
			// 续费
			webView.loadUrl("javascript:(function(){"
					+ "$('.trok').click(function(){"
					+ "var totalpay = parseFloat($('.Totalpay').text());"
					+ "var num = parseInt($('.number').text());"
					+ "var cart = {};" + "cart.storeId = storeIds;"
					+ "cart.totalPay = totalpay;" + "cart.num = num;"
					+ "$.ajax({"
					+ "    url:'../fenravik/trade/lockerOrder',"
					+ "    contentType: 'application/json; charset=utf-8',"
					+ "    async:false," + "    type:'POST',"
					+ "    data:JSON.stringify(cart),"
					+ "}).done(function(data){"
					+ "    if(data){"
					+ "       if(data.result == 'success'){"
					+ "       tradeId = data.tradeId;"
					+ "var name = '';" + "var phone = '00000000000';"
					+ "var address = '';" + "var number = tradeId;"
					+ "var price = $('.Totalpay').text();"
					+ "window.listener.clickButton2(number,price,name,phone,address);"
					+ "    }" + "     else{"
					+ "        layer.open({" + "            content: data.message,"
					+ "            shadeClose: false,"
					+ "            btn: ['OK']" + "    });"
					+ "    }} else{"
					+ "layer.open({" + "        content: '续费失败',"
					+ "        shadeClose: false,"
					+ "        btn: ['OK']" + "});" + "}" + "});" + "})})()");
		} else {
			webView.loadUrl("javascript:(function(){$('.trok').click(function(){var cart = {};cart.list = [];sendcart.num = $('.number').text();sendcart.storeId = getstoreId;cart.totalPay = parseFloat($('.Totalpay').text());cart.list.push(sendcart);$.ajax({    url:'../fenravik/trade/quickOrder',    contentType: 'application/json; charset=utf-8',    async:false,    type:'POST',    data:JSON.stringify(cart),}).done(function(data){    if(data){       if(data.result == 'success'){       tradeId = data.tradeId;var name = '';var phone = '00000000000';var address = '';var number = tradeId;var price = $('.Totalpay').text();window.listener.clickButton2(number,price,name,phone,address);    }     else{        layer.open({            content: data.message,            shadeClose: false,            btn: ['OK']    });    }} else{layer.open({        content: '续费失败',        shadeClose: false,        btn: ['OK']});}});})})()");
		}

	}

	private boolean isOverdue(String orderNo) {

		// Example: an order stamped exactly 30 minutes before now gives timer 30 and counts as
		// overdue; 29 minutes 59 seconds truncates to 29 and does not.
		String time = orderNo.substring(0, 12);
		Log.i("order_time", time);
		// The result is discarded, but a non-numeric prefix throws NumberFormatException here,
		// before parsing.
		Long.parseLong(time);
		Date date = new Date();
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmm");
		try {
			// If parsing fails, date keeps the current time, so the age is 0 and the order is
			// treated as not overdue.
			date = sf.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		long order_time = date.getTime();
		long cur_time = System.currentTimeMillis();

		int timer = (int) ((cur_time - order_time) / 1000 / 60);

		if (timer >= 30) {
			return true;
		} else
			return false;
	}

	@Override
	public void alipay() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("addressphone", address_phone);
			jsonObject.put("outTradeNo", orderNum);
			jsonObject.put("address", address);
			jsonObject.put("addressname", address_name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String jsonString = jsonObject.toString();
		Log.d("json====", jsonString);

		// The activity serves as both callbacks; its callBackSuccess switches to the order list
		// and its callBackFail shows a toast.
		Alipay alipay = new Alipay(this, this);// 支付宝支付
		alipay.setCallbackURL(userInfo.getH5_alipayNotify());
		OrderInfoForAlipay order = new OrderInfoForAlipay();
		order.body = jsonString;
		order.order_no = orderNum;
		order.subject = "快健身商品";
		// The stored price is scaled by 0.01 before it reaches Alipay, so a stored "1250.0" is
		// paid as 12.5.
		order.price = (float) MyMath.mul(Float.parseFloat(price), 0.01);

		alipay.setOrder(order);
		alipay.pay();
	}

	@Override
	public void wechatPay() {
		requestWechatPrePay();
	}

	// 请求微信预支付订单
	private void requestWechatPrePay() {
		// Called on the thread that runs the pay-way dialog callback; showPro moves dialog work to
		// the Handler when that is not the main thread.
		showPro();
		String url = userInfo.getH5_unifiedOrder() + "?";

		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json");
		// Sends the WebView's cookies for the current page, so the server sees the same session as
		// the store page.
		params.addHeader("Cookie", getCookie());// cookie

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("addressphone", address_phone);
			jsonObject.put("outTradeNo", orderNum);
			jsonObject.put("address", address);
			jsonObject.put("addressname", address_name);
			jsonObject.put("type", "APP");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String jsonString = jsonObject.toString();
		Log.d("json====", jsonString);
		try {
			params.setBodyEntity(new StringEntity(jsonString, "utf-8"));
		} catch (UnsupportedCharsetException e) {
			e.printStackTrace();
		}

		new HttpUtil().doPost(url, params, new HttpRequestCallBack() {

			@Override
			public void callBackSuccess(String info) {

				if (pDialog != null)
					pDialog.cancel();
				try {
					JSONObject jsonObject = new JSONObject(info);
					// Any result other than "success" is reported with an empty reason. A missing
					// data object or a JSON error reports a data error instead.
					if (jsonObject.optString("result").equals("success")) {
						String data = jsonObject.optString("data");
						WechatInfo wechantInfo = GsonUtil.getBean(data,
								WechatInfo.class);

						if (wechantInfo != null) {
							// The server's prepay id may carry a "prepay_id=" prefix; it is
							// stripped before the info is handed to WechatPay.
							wechantInfo.setPrepay_id(wechantInfo.getPrepay_id()
									.replace("prepay_id=", ""));
							WechatPay wechantPay = new WechatPay(
									StoreWebActivity.this, StoreWebActivity.this);
							wechantPay.setInfo(wechantInfo);
						} else {
							callBackFail("数据异常");
						}
					} else {
						callBackFail("");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					callBackFail("数据异常");
				}
			}

			@Override
			public void callBackFail(String info) {
				if (pDialog != null)
					pDialog.cancel();
				showToast("预支付订单生成失败！" + info);
			}
		}, this);
	}

	@Override
	public void callBackSuccess(String info) {
		toOrderList();
	}

	private void toOrderList() {

		// Posted through the Handler rather than calling showUrl directly, so the WebView is
		// touched only on the main thread.
		Message msg = Message.obtain();
		msg.what = 3;
		handler.sendMessage(msg);
	}

	@Override
	public void callBackFail(String info) {
		showToast(info);
	}

	// 选择支付方式
	public void showDialog() {
		SelectPayWayDialog dialog = new SelectPayWayDialog(this, this);
		dialog.showDialog();
	}

	/**
	 * Registers the username as tel to obtain a fid. On success it builds the URL and saves the
	 * fid in the stored user data, so later launches skip registration.
	 */
	private void register_fid(final String phone) {
		showPro();

		String path = userInfo.getH5_appRegister() + "?";
		RequestParams params = new RequestParams();
		params.addBodyParameter("tel", phone);
		new HttpUtil().doPost(path, params, new HttpRequestCallBack() {

			@Override
			public void callBackSuccess(String info) {
				Log.d("===fid===", info);
				if (pDialog != null)
					pDialog.cancel();
				try {
					JSONObject jsonObj = new JSONObject(info);
					String fid = jsonObj.optString("fid");
					if (TextUtils.isEmpty(fid)) {
						callBackFail("fid为null");
					} else {
						buildUrl(fid);
						userInfo.setFid(fid);
						UserData userData = BMApplication.getUserData();
						userData.mUserInfo = userInfo;
						BMApplication.writeUserData(userData);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					callBackFail("解析异常");
				}
			}

			@Override
			public void callBackFail(String info) {
				showToast(info);
				if (pDialog != null)
					pDialog.cancel();
				// Any failure, including an empty fid or bad JSON, ends in a dialog whose right
				// button retries registration and whose left button closes the activity.
				showHintDialog();
			}

		}, this);
	}

	// 提示dialog
	private void showHintDialog() {
		// 创建 提示dialog
		HintDialog hint = new HintDialog(this, new HintCallBack() {

			@Override
			public void clickRightBtn() {
				register_fid(userInfo.getUsername());
			}

			@Override
			public void clickLeftBtn() {
				finish();
			}
		});
		String title = getResources().getString(R.string.dg_hint);
		String content = getResources().getString(R.string.dg_content1);
		hint.showDialog(title, content, false);
	}

	private void showHintDialog2(String content) {
		// 创建 提示dialog
		HintDialog hint = new HintDialog(this, new HintCallBack() {

			@Override
			public void clickRightBtn() {
			}

			@Override
			public void clickLeftBtn() {
			}
		});
		String title = getResources().getString(R.string.dg_hint);
		hint.showDialog(title, content, true);
	}

	private void showHintDialog3(String content) {
		// 创建 提示dialog
		HintDialog hint = new HintDialog(this, new HintCallBack() {

			@Override
			public void clickRightBtn() {
				showDialog();
			}

			@Override
			public void clickLeftBtn() {
			}
		});
		hint.setRightBtnText(R.string.dg_right);
		hint.setLeftBtnText(R.string.dg_left);
		String title = getResources().getString(R.string.dg_hint);
		hint.showDialog(title, content, false);
	}

	public void showPro() {
		Thread current = Thread.currentThread();
		Log.d("currentThead", current.getName());
		// Uses the thread name to tell the UI thread apart. From any other thread, such as a
		// JavaScript bridge call, it posts message 0 so the dialog is shown on the main thread.
		if (current.getName().equals("main")) {
			if (pDialog == null) {
				pDialog = new ProgressDialog(this);
			}
			pDialog.show();
		} else {
			Message m = Message.obtain();
			m.what = 0;
			handler.sendMessage(m);
		}
	}

	private String getCookie() {
		CookieManager cookieManager = CookieManager.getInstance();
		// content_url follows the page the WebView last started, so the cookies belong to that
		// page rather than to the start URL.
		String cookie = cookieManager.getCookie(content_url);
		return cookie;
	}
}
