/*
 * Second registration step: takes a password twice, checks it, and signs up using the phone number
 * and code passed from RegisterActivity. The password is hashed with Md5_32 before sending. The
 * same hash goes out as both password and repassword and is stored in the user record, which is
 * the form LoginActivity later sends. On success the returned user record and token replace the
 * stored ones, and toIntent opens CompleteInfoActivity and returns RESULT_OK so the earlier
 * screens close too.
 */
package com.fenravik.fenravik.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.app.BMApplication;
import com.fenravik.fenravik.app.UserData;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.beans.UserInfo;
import com.fenravik.fenravik.callBackFunction.HttpRequestCallBack;
import com.fenravik.fenravik.callBackFunction.HttpResultCallBack;
import com.fenravik.fenravik.https.HttpRequest;
import com.fenravik.fenravik.https.HttpUtil;
import com.fenravik.fenravik.util.AnimationUtil;
import com.fenravik.fenravik.util.MD5ChangeUtile;
import com.fenravik.fenravik.util.ToastUtil;
import com.fenravik.fenravik.util.Util;
import com.fenravik.fenravik.widget.dialog.ProgressDialog;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterPasswordActivity extends BaseActivity implements View.OnClickListener{
	private EditText et_password,et_password_again;
	private Button bt_register;
	/**
	 * Shown by register and dismissed by the request callbacks. The null checks cover callbacks
	 * that may run when register has not created it.
	 */
	ProgressDialog pDialog;
	private Intent intent;
	@Override
	protected void initialize() {
		contentView(R.layout.ac_register_password);
		setTitleName(getString(R.string.register_password_title));
		bt_register = (Button) findButtonById(R.id.bt_register);
		et_password = (EditText) findEditTextById(R.id.et_password);
		et_password_again = (EditText) findEditTextById(R.id.et_password_again);
		
		bt_register.setOnClickListener(this);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.bt_register:
			// register runs only after judgePassWord has accepted both fields.
			if(judgePassWord()){
				register();
				
			}
			break;
		}
	}
	
		private void register() {
			pDialog = new ProgressDialog(this);
			pDialog.show();
			String pass = et_password.getText().toString();
			String pass_again = et_password_again.getText().toString();
			// The hash is both sent and stored, so the raw password is never kept.
			final String password = MD5ChangeUtile.Md5_32(pass);
			String url = "/api/cas/signup?";
			RequestParams params = new RequestParams();
			params.addBodyParameter("simple", "2");
			params.addBodyParameter("username", getIntent().getStringExtra("phone"));
			params.addBodyParameter("password", password);
			params.addBodyParameter("repassword", password);
			params.addBodyParameter("code", getIntent().getStringExtra("ver_code"));
			new HttpRequest(url, params, this, false, new HttpResultCallBack() {
				@Override
				public void onSuccessful(int status, String msg, String jsonString) {
					if(status==0){
						Gson gson = new Gson();
						UserData userData = BMApplication.getUserData();
						// The server's user record replaces the stored one, and the password is
						// set afterwards because the record is replaced with what the server
						// returns.
						userData.mUserInfo = gson.fromJson(jsonString, UserInfo.class);
						userData.mUserInfo.setPassword(password);
						BMApplication.writeUserData(userData);
						BMApplication.token = userData.mUserInfo.getTokenId();
						if(pDialog!=null){
							pDialog.dismiss();
						}
						toIntent();
					}else{
						if(pDialog!=null){
							pDialog.dismiss();
						}
					}
					// The server message is shown whether or not sign-up succeeded.
					ToastUtil.showShort(RegisterPasswordActivity.this,msg);
				}
				
				@Override
				public void onFailed() {
					if(pDialog!=null){
						pDialog.dismiss();
					}
				}
			});
		}
	
	/**
	 * 注册手环
	 * @param tel
	 */
	private void register_fid(String tel){	//无用

		// The base address comes from the system property fenravik.h5, with a fixed default when
		// it is not set.
		String url = System.getProperty("fenravik.h5", "http://backend.example") + "/fenravik/appRegister?";
		RequestParams params = new RequestParams();
		params.addBodyParameter("tel", tel);
		HttpUtil httpUtil = new HttpUtil();
		httpUtil.doPost(url, params, new HttpRequestCallBack() {
			
			@Override
			public void callBackSuccess(String info) {
				if(pDialog!=null){
					pDialog.dismiss();
				}
				try {
					JSONObject jsonObject = new JSONObject(info);
					if(jsonObject.optString("result").equals("success")){
						jsonObject.optString("fid");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Navigation happens even when the reply is not "success" or is not valid JSON.
				toIntent();
			}
			
			@Override
			public void callBackFail(String info) {
				if(pDialog!=null){
					pDialog.dismiss();
				}
			}
		}, this);
	}

	/**
	 * setResult comes before finish so that RegisterActivity's onActivityResult receives
	 * RESULT_OK.
	 */
	private void toIntent(){
		intent = new Intent(this,CompleteInfoActivity.class);
		AnimationUtil.startActivityAnimation(this,intent);
		
		RegisterPasswordActivity.this.setResult(RESULT_OK);
		RegisterPasswordActivity.this.finish();
	}
	
	/**
	 * The checks run in order: empty, format, confirmation empty, mismatch. The first failure
	 * shows its toast and returns false. For example, "abc" in the first field with "abd" in the
	 * second would stop at the format check if Util.isPwd rejects "abc"; otherwise it would stop
	 * at the mismatch.
	 */
	private boolean judgePassWord() {
		String pass = et_password.getText().toString();
		String pass_again = et_password_again.getText().toString();
		if(TextUtils.isEmpty(pass)){
			ToastUtil.showShort(this, R.string.register_pass_hint);
			return false;
		}else if(!Util.isPwd(pass)){
			ToastUtil.showShort(this, R.string.register_pass_hint2);
			return false;
		}
		else if(TextUtils.isEmpty(pass_again)){
			ToastUtil.showShort(this, R.string.register_pass_again_hint);
			return false;
		}else if(!pass_again.equals(pass)){
			ToastUtil.showShort(this, R.string.register_pass_hint3);
			return false;
		}
		return true;
	}
}
