/*
 * Shows a registration form for one event and submits it as an order. The event arrives as a
 * serialized EventBean extra, and its "is…" flags decide which optional fields are greyed out.
 * They also decide which fields must be filled before submitting. A tap on the apply text runs
 * verifyInfo, which copies each input into the String fields and stops at the first missing or
 * invalid one. When every check passes, reqApply posts those fields. A server result of 0 opens
 * EventSubmitOrderActivity with the new orderId and closes this form. The send-code button
 * requests a verification code for the entered phone number.
 */
package com.fenravik.fenravik.activity.find;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.activity.CommonWebActivity;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.beans.EventBean;
import com.fenravik.fenravik.beans.EventOrderBean;
import com.fenravik.fenravik.callBackFunction.HttpResultCallBack;
import com.fenravik.fenravik.https.HttpRequest;
import com.fenravik.fenravik.util.AnimationUtil;
import com.fenravik.fenravik.util.Timer;
import com.fenravik.fenravik.util.ToastUtil;
import com.fenravik.fenravik.util.Util;
import com.fenravik.fenravik.widget.dialog.SelectSexDialog;
import com.fenravik.fenravik.widget.dialog.WheelDialog;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;

public class EventApplyActivity extends BaseActivity implements View.OnClickListener{
	/** 报名信息提交*/
	private TextView tv_apply;
	private TextView tv_agreement,tv_choose_id,tv_clothes_size,tv_sex;
	private TextView tv_actvitefee;
	private Button bt_send_code;
	private LinearLayout ll_id;
	private EditText et_name,et_age,et_tel,et_email,et_verify;
	private EditText et_contact_name,et_contact_tel;
	private EditText et_id;
	private CheckBox cb_agree;
	private Intent intent;
	private WebView wv_activeProtocol;
	private EventBean eventBean;
	/**
	 * These fields are written by verifyInfo on each submit attempt and read by reqApply, so they
	 * always hold the values from the most recent successful validation pass.
	 */
	private String activeId;
	private String activeFee;
	private String name;
	private String sex;
	private String age;
	private String tel;
	private String verify;
	private String email;
	private String contact;
	private String contacttel;
	private String idcard;
	private String size;
	@Override
	protected void initialize() {
		// Every view must be bound before needInfo runs at the end, because it disables views by
		// reference.
		contentView(R.layout.ac_event_apply);
		setTitleName(getString(R.string.event_apply_info));
		ll_id = findLinearLayoutById(R.id.ll_id);
		tv_apply = findTextViewById(R.id.tv_apply);
		tv_agreement = findTextViewById(R.id.tv_agreement);
		tv_choose_id = findTextViewById(R.id.tv_choose_id);
		tv_clothes_size = findTextViewById(R.id.tv_clothes_size);
		tv_actvitefee = findTextViewById(R.id.tv_actvitefee);
		bt_send_code = findButtonById(R.id.bt_send_code);
		
		et_name = findEditTextById(R.id.et_name);
		tv_sex = findTextViewById(R.id.tv_sex);
		et_age = findEditTextById(R.id.et_age);
		et_tel = findEditTextById(R.id.et_tel);
		et_verify = findEditTextById(R.id.et_verify);
		et_email = findEditTextById(R.id.et_email);
		et_contact_name = findEditTextById(R.id.et_contact_name);
		et_contact_tel = findEditTextById(R.id.et_contact_tel);
		et_id = findEditTextById(R.id.et_id);
		
		wv_activeProtocol = (WebView) findViewById(R.id.wv_activeProtocol);
		cb_agree = (CheckBox) findViewById(R.id.cb_agree);
		
		bt_send_code.setOnClickListener(this);
		tv_apply.setOnClickListener(this);
		tv_agreement.setOnClickListener(this);
		tv_choose_id.setOnClickListener(this);
		tv_clothes_size.setOnClickListener(this);
		tv_sex.setOnClickListener(this);
		
		
		// The fee, the protocol HTML and every required-field flag come from this bean, which
		// EventDetailsActivity passes under the key "eventBean".
		eventBean = (EventBean) getIntent().getSerializableExtra("eventBean");
		
		tv_agreement.setText("《"+getString(R.string.agrees)+"》");
		tv_actvitefee.setText("￥"+eventBean.activeFee);
		// The protocol is raw HTML from the bean, loaded with a null base URL as UTF-8 text.
		wv_activeProtocol.loadDataWithBaseURL(null, eventBean.activeProtocol, "text/html", "UTF-8", null);
		
		needInfo();
	}
	/** 哪些信息是必填的  */
	private void needInfo(){
		//年龄
		if(eventBean.isAge.equals("0")){
			// Only a flag of exactly "0" disables a field; any other value leaves it editable.
			// verifyInfo requires a field only when its flag is "1", so a field with another value
			// is editable but optional.
			et_age.setEnabled(false);
			et_age.setBackgroundResource(R.drawable.mine_password_bg_gray);
		}
		//紧急联系人
		if(eventBean.isContact.equals("0")){
			et_contact_name.setEnabled(false);
			et_contact_name.setBackgroundResource(R.drawable.mine_password_bg_gray);
		}
		//紧急联系人电话
		if(eventBean.isContacttel.equals("0")){
			et_contact_tel.setEnabled(false);
			et_contact_tel.setBackgroundResource(R.drawable.mine_password_bg_gray);
		}
		//邮箱
		if(eventBean.isEmail.equals("0")){
			et_email.setEnabled(false);
			et_email.setBackgroundResource(R.drawable.mine_password_bg_gray);
		}
		//身份证
		if(eventBean.isIdcard.equals("0")){
			// The ID row disables both its wrapper layout and the EditText, but only the wrapper
			// gets the grey background.
			ll_id.setEnabled(false);
			et_id.setEnabled(false);
			ll_id.setBackgroundResource(R.drawable.mine_password_bg_gray);
		}
		//性别
		if(eventBean.isSex.equals("0")){
			tv_sex.setEnabled(false);
			tv_sex.setBackgroundResource(R.drawable.mine_password_bg_gray);
		}
		//尺寸
		if(eventBean.isSize.equals("0")){
			tv_clothes_size.setEnabled(false);
			tv_clothes_size.setBackgroundResource(R.drawable.mine_password_bg_gray);
		}
	}

	@Override
	public void onClick(View v) {
		// Each clickable view was registered in initialize; ids not listed fall to the default and
		// do nothing.
		switch (v.getId()) {
		case R.id.bt_send_code:
			obtainVer_code();
			break;
		//性别
		case R.id.tv_sex:
			SelectSexDialog dialogSex = new SelectSexDialog(this,tv_sex);
			dialogSex.showDialog();
			break;
		//尺寸
		case R.id.tv_clothes_size:
			// The size wheel offers only these five labels, so tv_clothes_size can only hold one
			// of them, or its initial text.
			ArrayList<String> listClothes = new ArrayList<String>();
			listClothes.add("S");
			listClothes.add("M");
			listClothes.add("L");
			listClothes.add("XL");
			listClothes.add("XXL");
			new WheelDialog(this, listClothes, "",
					new WheelDialog.DialogClick() {
						@Override
						public void rightBtn(String str) {
							// The chosen label is stored only as view text; verifyInfo later reads
							// it back as the size.
							tv_clothes_size.setText(str);
						}
					}).showDialog(null);
			break;
		//协议
		case R.id.tv_agreement:
			intent = new Intent(this, CommonWebActivity.class);
			// TYPE 2 tells CommonWebActivity which page to show for the agreement link.
			intent.putExtra("TYPE", 2);
			AnimationUtil.startActivityAnimation(this, intent);
			break;
		//提交
		case R.id.tv_apply:
			verifyInfo();
			break;
		default:
			break;
		}
	}
	/**
	 * Checks run in a fixed order: name, age, phone, code, email, contact, contact phone, ID card,
	 * size and agreement. The first failure shows its toast and ends the method, so reqApply is
	 * reached only when all checks pass.
	 */
	private void verifyInfo(){
		activeId = eventBean.contentId;
		activeFee = eventBean.activeFee;
		name = et_name.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			ToastUtil.showShort(this, getString(R.string.input_name));
		}else{
			String sex_type = tv_sex.getText().toString().trim();
			// When sex is required it defaults to "0", then maps the displayed text: the
			// R.string.man label gives "1" and the R.string.women label gives "2". When sex is not
			// required, sex keeps whatever value it had before, which is null on the first
			// attempt.
			if(eventBean.isSex.equals("1")){
				sex ="0"; 
				if(sex_type.equals(getResources().getString(R.string.man))){
					sex = "1";
				}else if(sex_type.equals(getResources().getString(R.string.women))){
					sex = "2";
				}
			}
			age = et_age.getText().toString().trim();
			// Age, contact, contact phone and size are rejected only when their flag is "1" and
			// the trimmed text is empty.
			if (eventBean.isAge.equals("1")&& TextUtils.isEmpty(age)) {
				ToastUtil.showShort(this, getString(R.string.input_age));
			}else{
				// Only emptiness is checked for the phone here; its mobile-number format is
				// checked only in obtainVer_code.
				tel = et_tel.getText().toString().trim();
				if (TextUtils.isEmpty(tel)) {
					ToastUtil.showShort(this, getString(R.string.input_phone));
				}else{
					verify = et_verify.getText().toString().trim();
					if (TextUtils.isEmpty(verify)) {
						ToastUtil.showShort(this, getString(R.string.input_verify));
					}else{
						email = et_email.getText().toString().trim();
						// Email and ID card use early returns instead of nesting, because each has
						// two failure cases: empty, and a bad format per the Util check.
						if(eventBean.isEmail.equals("1")){
							if(TextUtils.isEmpty(email)){
								ToastUtil.showShort(this, getString(R.string.input_email));
								return;
							}else if(!Util.isEmail(email)){
								ToastUtil.showShort(this, getString(R.string.input_email_err));
								return;
							}
						}
						contact = et_contact_name.getText().toString().trim();
						if(eventBean.isContact.equals("1")&& TextUtils.isEmpty(contact)){
							ToastUtil.showShort(this, getString(R.string.input_contact));
						}else{
							contacttel = et_contact_tel.getText().toString().trim();
							if(eventBean.isContacttel.equals("1")&& TextUtils.isEmpty(contacttel)){
								ToastUtil.showShort(this, getString(R.string.input_contact_tel));
							}else{
								idcard = et_id.getText().toString().trim();
								if(eventBean.isIdcard.equals("1")){
									if(TextUtils.isEmpty(idcard)){
										ToastUtil.showShort(this, getString(R.string.input_idcard));
										return;
									}else if(!Util.isIdCard(idcard)){
										ToastUtil.showShort(this, getString(R.string.input_idcard_err));
										return;
									}
								}
								size = tv_clothes_size.getText().toString().trim();
								if(eventBean.isSize.equals("1")&& TextUtils.isEmpty(size)){
									ToastUtil.showShort(this, getString(R.string.input_size));
								}else{
									// The agreement checkbox is tested last, so the user sees
									// field errors before the agreement prompt.
									if (!cb_agree.isChecked()) {
										ToastUtil.showShort(this, getString(R.string.agree));
									}else{
										reqApply();
									}
								}
							}
						}
					}
				}
			}
		}
	}
	/**
	 * reqApply sends the fields as verifyInfo left them, so it must only run right after a full
	 * validation pass.
	 */
	private void reqApply(){
		String url = "/api/activeOrderapi/add?";
		RequestParams params = new RequestParams();
		params.addBodyParameter("activeId", activeId);
		params.addBodyParameter("activeFee", activeFee);
		params.addBodyParameter("name", name);
		params.addBodyParameter("tel", tel);
		params.addBodyParameter("sex", sex);
		params.addBodyParameter("age", age);
		params.addBodyParameter("idcard", idcard);
		params.addBodyParameter("contact", contact);
		params.addBodyParameter("contacttel", contacttel);
		params.addBodyParameter("size", size);
		params.addBodyParameter("email", email);
		params.addBodyParameter("code", verify);
		// The remark is always sent as an empty string.
		params.addBodyParameter("remark", "");//备注
		
		new HttpRequest(url, params, this, true, new HttpResultCallBack() {
			@Override
			public void onSuccessful(int returnCode, String returnMsg,String response) {
				// On code 0 the response is parsed into EventOrderBean, and its orderId is passed
				// to the order screen.
				if(returnCode==0){
					Gson gson = new Gson();
					EventOrderBean bean = gson.fromJson(response,EventOrderBean.class);
					ToastUtil.showShort(EventApplyActivity.this, returnMsg);
					intent = new Intent(EventApplyActivity.this, EventSubmitOrderActivity.class);
					intent.putExtra("orderId", bean.orderId);
					AnimationUtil.startActivityAnimation(EventApplyActivity.this, intent);
					// The form is finished after a successful order, so going back from the order
					// screen does not return to it.
					finish();
				}else if(returnCode==-1){
					ToastUtil.showShort(EventApplyActivity.this, returnMsg);
				}else if(returnCode==2){
					ToastUtil.showShort(EventApplyActivity.this, returnMsg);
				}else if(returnCode==1){
					ToastUtil.showShort(EventApplyActivity.this, returnMsg);
				}
			}
			@Override
			public void onFailed() {
			}
		});
	}
	/** 获取验证码 */
	private void obtainVer_code(){
		// Unlike verifyInfo, this does not trim the phone text before the empty and format checks.
		String phone = et_tel.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.showShort(this, R.string.login_username_empty);
		} else if (!Util.isMobileNO(phone)) {
			ToastUtil.showShort(this, R.string.login_username_err);
		}else{
			String url = "/api/cas/sendcode?";
			RequestParams params = new RequestParams();
			params.addBodyParameter("sendto", phone);
			// The code is requested with the action value "activity".
			params.addBodyParameter("action", "activity");
			new HttpRequest(url, params, this,true,new HttpResultCallBack(){
				@Override
				public void onSuccessful(int returnCode, String returnMsg,String response) {
					if(returnCode == 0){
						// The Timer gets 60000, 1000 and the send-code button, and it is created
						// only when the server returns 0.
						Timer timer = new Timer(60000,1000,EventApplyActivity.this,bt_send_code);
						timer.start();
					}
					// The server message is shown whatever the return code.
					ToastUtil.showShort(EventApplyActivity.this, returnMsg);
				}
				@Override
				public void onFailed() {
				}
			});
		}
	}
}
