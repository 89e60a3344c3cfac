/*
 * Walks the user through a three-step phone number change, with the current step held in the tag
 * field. Step 1 sends and checks a code for the current number, step 2 sends a code to a new
 * number and submits it, and step 3 shows the result. The single submit button acts on whichever
 * step tag names, while changeTag switches the visible panel, step highlights and button label.
 * tag also picks the action string for code requests and which get-code button the countdown runs
 * on. A step advances only when the server returns result code 0.
 */
package com.fenravik.fenravik.activity.mine;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.app.BMApplication;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.beans.UserInfo;
import com.fenravik.fenravik.callBackFunction.HttpResultCallBack;
import com.fenravik.fenravik.https.HttpRequest;
import com.fenravik.fenravik.util.Timer;
import com.fenravik.fenravik.util.ToastUtil;
import com.fenravik.fenravik.util.Util;
import com.lidroid.xutils.http.RequestParams;

public class ChangePhoneActivity extends BaseActivity implements View.OnClickListener{
	private TextView tv_change_phone_num1;
	private TextView tv_change_phone_num2;
	private TextView tv_change_phone_num3;
	
	private TextView tv_change_phone_yanzheng;
	private TextView tv_change_phone_shouji;
	private TextView tv_change_phone_wancheng;
	private LinearLayout ll_change_phone1;
	private LinearLayout ll_change_phone2;
	private LinearLayout ll_change_phone3;

	private Button btn_summit;
	
	/**
	 * Taken from the application's user data; its username is displayed and used as the current
	 * phone number.
	 */
	private UserInfo userInfo;
	
	private TextView tv_oldPhoneNum;
	private EditText et_old_phone_code1;
	private Button btn_old_phone_get_code1;
	
	private EditText et_new_phone;
	private EditText et_new_phone_code2;
	private Button btn_new_phone_get_code2;
	
	private TextView tv_new_phone;
	
	/**
	 * Current step, 1 to 3; it starts at 1 and is only ever raised, set by the success callbacks.
	 */
	private int tag=1;
	
	/**
	 * Kept as a field so the update callback can show the submitted number after the request
	 * completes.
	 */
	String new_phone;
	
	@Override
	protected void initialize() {
		contentView(R.layout.ac_change_phone);
		
		setTitleName(getString(R.string.change_phone_title1));
		tv_change_phone_num1 = (TextView) findViewById(R.id.tv_change_phone_num1);
		tv_change_phone_num2 = (TextView) findViewById(R.id.tv_change_phone_num2);
		tv_change_phone_num3 = (TextView) findViewById(R.id.tv_change_phone_num3);
		tv_change_phone_yanzheng = (TextView) findViewById(R.id.tv_change_phone_yanzheng);
		tv_change_phone_shouji = (TextView) findViewById(R.id.tv_change_phone_shouji);
		tv_change_phone_wancheng = (TextView) findViewById(R.id.tv_change_phone_wancheng);
		ll_change_phone1 = (LinearLayout) findViewById(R.id.ll_change_phone1);
		ll_change_phone2 = (LinearLayout) findViewById(R.id.ll_change_phone2);
		ll_change_phone3 = (LinearLayout) findViewById(R.id.ll_change_phone3);
		btn_summit = (Button) findViewById(R.id.btn_summit);
		btn_summit.setOnClickListener(this);
		
		
		tv_oldPhoneNum= (TextView) findViewById(R.id.tv_oldPhoneNum); 
		et_old_phone_code1= (EditText) findViewById(R.id.et_old_phone_code1);
		btn_old_phone_get_code1= (Button) findViewById(R.id.btn_old_phone_get_code1);
		btn_old_phone_get_code1.setOnClickListener(this);
		
		et_new_phone= (EditText) findViewById(R.id.et_new_phone);
		et_new_phone_code2= (EditText) findViewById(R.id.et_new_phone_code2);
		btn_new_phone_get_code2= (Button) findViewById(R.id.btn_new_phone_get_code2);
		btn_new_phone_get_code2.setOnClickListener(this);
		
		tv_new_phone= (TextView) findViewById(R.id.tv_new_phone);
		
		
		userInfo= BMApplication.getUserData().mUserInfo;
		
		// The field already holds 1 here; changeTag only redraws the screen and does not change
		// the field.
		changeTag(1);
		
		tv_oldPhoneNum.setText(userInfo.getUsername());
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.btn_old_phone_get_code1:
			// The old number comes from the text view filled from userInfo, so it is not checked
			// the way the new number is.
			obtainVer_code(tv_oldPhoneNum.getText().toString().trim());
			break;
		case R.id.btn_new_phone_get_code2:
			String phone=et_new_phone.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				ToastUtil.showShort(this, R.string.login_username_empty);
				break;
			}
			if (!Util.isMobileNO(phone)) {
				ToastUtil.showShort(this, R.string.login_username_err);
				break;
			}
			
			obtainVer_code(phone);
			break;
		
		case R.id.btn_summit:
			
			// Step 1 only checks that a code was typed, because the number itself comes from the
			// account.
			if(tag==1){
				String phone1=tv_oldPhoneNum.getText().toString().trim();
				String ver_code=et_old_phone_code1.getText().toString().trim();
				if (TextUtils.isEmpty(ver_code)) {
					ToastUtil.showShort(this, R.string.register_ver_hint);
					break;
				}
				
				
				//验证原手机号验证码接口
				verify_code_old(phone1,ver_code);
				
			}else if(tag==2){
				new_phone=et_new_phone.getText().toString().trim();
				String ver_code2=et_new_phone_code2.getText().toString().trim();
				
				if (TextUtils.isEmpty(new_phone)) {
					ToastUtil.showShort(this, R.string.login_username_empty);
					break;
				}
				if (!Util.isMobileNO(new_phone)) {
					ToastUtil.showShort(this, R.string.login_username_err);
					break;
				}
				if (TextUtils.isEmpty(ver_code2)) {
					ToastUtil.showShort(this, R.string.register_ver_hint);
					break;
				}
				
				//提交更改请求
				verify_code_updata(new_phone,ver_code2);
			}else if(tag==3){
				// At step 3 the button carries the back-home label and simply closes this screen.
				finish();
			}
			
			break;
		}
	}
	
	//获取验证码接口
	private void obtainVer_code(String phone) {
		String url="/api/cas/sendcode?";  
		RequestParams params=new RequestParams();//请求参数  
		
		params.addBodyParameter("sendto", phone);
		// Step 1 sends action changephone and step 2 sends changephone2, the first matching the
		// action later checked for the old number; at tag 3 no action parameter is added.
		if(tag==1){
			params.addBodyParameter("action", "changephone");
		}else if(tag==2){
			params.addBodyParameter("action", "changephone2");
		}
		 
		
		new HttpRequest(url, params, this, true, new HttpResultCallBack() {
			
			@Override
			public void onSuccessful(int resultCode, String msg, String datas) {
				if (resultCode==0) {
					// The countdown receives 60000, 1000 and the get-code button of the current
					// step, so a step 2 request never locks the step 1 button; it starts only when
					// the send succeeded.
					Timer timer = new Timer(60000, 1000, ChangePhoneActivity.this,
							tag==2 ? btn_new_phone_get_code2 : btn_old_phone_get_code1);
					timer.start();
				}
				ToastUtil.showShort(ChangePhoneActivity.this, msg);
			}
			
			@Override
			public void onFailed() {
				
			}
		});
	}
	
	
	//验证验证码接口,一致才能进入修改新手机号界面
	private void verify_code_old(String phone,String code) {
		String url="/api/cas/checkCode?";  
		RequestParams params=new RequestParams();//请求参数  
		
		params.addBodyParameter("sendto", phone);
		params.addBodyParameter("code", code);
		// Uses the same action as the step 1 code request.
		params.addBodyParameter("action", "changephone");
		
		new HttpRequest(url, params, this, true, new HttpResultCallBack() {
			
			@Override
			public void onSuccessful(int resultCode, String msg, String datas) {
				if (resultCode==0) {
					// The field is set before changeTag because changeTag reads only its
					// parameter, while onClick reads the field to decide what the next submit
					// does.
					tag=2;
					changeTag(tag);
				}
				ToastUtil.showShort(ChangePhoneActivity.this, msg);
			}
			
			@Override
			public void onFailed() {
				
			}
		});
	}
	
	//完成修改
	private void verify_code_updata(String phone,String code) {
		String url="/api/cas/updatePhone?";  
		RequestParams params=new RequestParams();//请求参数  
		
		// No action parameter is sent here, unlike the send and check requests.
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("code", code);
		
		new HttpRequest(url, params, this, true, new HttpResultCallBack() {
			
			@Override
			public void onSuccessful(int resultCode, String msg, String datas) {
				if (resultCode==0) {
					tag=3;
					changeTag(tag);
					// new_phone holds the number validated at the last step 2 submit.
					tv_new_phone.setText(new_phone);
				}
				ToastUtil.showShort(ChangePhoneActivity.this, msg);
			}
			
			@Override
			public void onFailed() {
				
			}
		});
	}
	
	
	//改变最上面的状态切换
	private void changeTag( int tag){
		// Everything is reset first so only the step passed in ends up visible and highlighted; a
		// value outside 1 to 3 leaves all three panels hidden.
		tv_change_phone_num1.setSelected(false);
		tv_change_phone_num2.setSelected(false);
		tv_change_phone_num3.setSelected(false);
		tv_change_phone_yanzheng.setSelected(false);
		tv_change_phone_shouji.setSelected(false);
		tv_change_phone_wancheng.setSelected(false);
		ll_change_phone1.setVisibility(View.GONE);
		ll_change_phone2.setVisibility(View.GONE);
		ll_change_phone3.setVisibility(View.GONE);
		if(tag==1){
			ll_change_phone1.setVisibility(View.VISIBLE);
			tv_change_phone_num1.setSelected(true);
			tv_change_phone_yanzheng.setSelected(true);
			btn_summit.setText(R.string.verify);
		}else if(tag==2){
			ll_change_phone2.setVisibility(View.VISIBLE);
			tv_change_phone_num2.setSelected(true);
			tv_change_phone_shouji.setSelected(true);
			btn_summit.setText(R.string.submit);
		}else if(tag==3){
			ll_change_phone3.setVisibility(View.VISIBLE);
			tv_change_phone_num3.setSelected(true);
			tv_change_phone_wancheng.setSelected(true);
			btn_summit.setText(R.string.back_home);
		}
		
		
	}
	
	

}
