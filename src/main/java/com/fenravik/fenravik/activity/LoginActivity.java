/*
 * Signs a user in with a phone number and password against the backend, then signs the same
 * account in to the band SDK before leaving the screen. isInputFull checks the input and calls
 * httpRequest. A status 0 reply replaces the stored user record, resets per-user band data when
 * the username changes, and lets saveClingData copy the server's band settings in. The band result
 * arrives through a callback set on ClingUtils before the band call is made, and picks the next
 * screen. A status 3 reply signs in to the band with the typed text and then repeats the backend
 * login as an old user.
 */
package com.fenravik.fenravik.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.activity.home.HomeActivity;
import com.fenravik.fenravik.app.BMApplication;
import com.fenravik.fenravik.app.UserData;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.beans.SmartRemind;
import com.fenravik.fenravik.beans.UserInfo;
import com.fenravik.fenravik.callBackFunction.HintCallBack;
import com.fenravik.fenravik.callBackFunction.HttpResultCallBack;
import com.fenravik.fenravik.callBackFunction.WristbandLoginCallBack;
import com.fenravik.fenravik.functionModule.Cling.ClingUtils;
import com.fenravik.fenravik.https.GsonUtil;
import com.fenravik.fenravik.https.HttpRequest;
import com.fenravik.fenravik.util.AnimationUtil;
import com.fenravik.fenravik.util.MD5ChangeUtile;
import com.fenravik.fenravik.util.ToastUtil;
import com.fenravik.fenravik.util.Util;
import com.fenravik.fenravik.widget.dialog.HintDialog;
import com.fenravik.fenravik.widget.dialog.ProgressDialog;
import com.tortavia.clingsdk.ClingSdk;
import com.tortavia.clingsdk.model.DeviceConfiguration;
import com.lidroid.xutils.http.RequestParams;

public class LoginActivity extends BaseActivity implements View.OnClickListener{	
	private Button btn_sign_in;
	private TextView tv_reg,tv_forget;
	private AutoCompleteTextView atv_number;
	private EditText et_password;
	private Intent intent;
	/**
	 * Created in isInputFull and dismissed by the reply handlers of httpRequest, including the
	 * nested band callbacks.
	 */
	private ProgressDialog pDialog;
	private LinearLayout llBg;
	 
	@Override
	protected void initialize() {
		contentView(R.layout.ac_login);
		hideTopBar();
		// Binds the band SDK's services, so that it is ready for the band login below (HomeActivity binds them again).
		ClingSdk.onResume(getApplicationContext());
		atv_number = (AutoCompleteTextView)findViewById(R.id.atv_number);
		et_password = (EditText)findViewById(R.id.et_password);
		btn_sign_in = (Button)findViewById(R.id.btn_sign_in);
		tv_reg =(TextView)findViewById(R.id.tv_reg);
		tv_forget = (TextView)findViewById(R.id.tv_forget);
		llBg = (LinearLayout)findViewById(R.id.ll_bg);
		btn_sign_in.setOnClickListener(this);
		tv_reg.setOnClickListener(this);
		tv_forget.setOnClickListener(this);
		
		//已登录过的用户data
		if(BMApplication.getUserData()!=null){
			UserInfo userInfo=BMApplication.getUserData().mUserInfo;
			if(userInfo!=null){
				if(!TextUtils.isEmpty(userInfo.getUsername())&&!TextUtils.isEmpty(userInfo.getPassword())){
					atv_number.setText(userInfo.getUsername());
					et_password.setText("(!@#$%^)");
				}	
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_reg:	
			intent = new Intent(this,RegisterActivity.class);
			AnimationUtil.startActivityAnimationForReslut(this,intent,0);
			break;
		case R.id.tv_forget:
			intent = new Intent(this,ForgetPawActivity.class);
			AnimationUtil.startActivityAnimation(this,intent);
			break;
		case R.id.btn_sign_in:
			isInputFull();
			break;
		}
		
	}
	/**
	 * 判断输入是否合法
	 */
	private void isInputFull() {
		String username = atv_number.getText().toString();
		if(TextUtils.isEmpty(username)){
			ToastUtil.showShort(this, R.string.login_username_empty);
			return;
		}
		// The e-mail test comes before the mobile-number test, so an e-mail address gets the hint
		// dialog rather than the format-error toast.
		if(Util.isEmail(username)){
			showHintDialog();
			return;
		}
		if(!Util.isMobileNO(username)){
			ToastUtil.showShort(this, R.string.login_username_err);
			return;
		}
		String password = et_password.getText().toString();
		if(TextUtils.isEmpty(password)){
			ToastUtil.showShort(this, R.string.login_password_empty);
			return;
		}
		if(!Util.isPwd(password)){
			ToastUtil.showShort(this, R.string.login_password_err);
			return;
		}
		// If the field still holds the prefilled marker, the stored hash is sent as it is. Any
		// other text is hashed with Md5_32, so the server always receives the hashed form on this
		// path.
		if(password.equals("(!@#$%^)")){
			password = BMApplication.getUserData().mUserInfo.getPassword();
		}else {
			password = MD5ChangeUtile.Md5_32(password);
		}
		pDialog = new ProgressDialog(this);
		pDialog.show();
		httpRequest(username,password,false);
	}
	
	private void showHintDialog() {
		HintDialog hint =new HintDialog(this, new HintCallBack() {
			
			@Override
			public void clickRightBtn() {
				
			}
			
			@Override
			public void clickLeftBtn() {
				
				
			}
		});
		hint.showDialog(getString(R.string.dg_hint),getString(R.string.username_hint),true);
	}
	

	/**
	 * When isOldUser is false, password is already the Md5_32 hash. When it is true, password is
	 * the raw typed text, and the request adds oldUser=3.
	 */
	private void httpRequest(final String username, final String password,boolean isOldUser) {
		String url = "/api/cas/login?";
		RequestParams params = new RequestParams();
		params.addBodyParameter("username", username);
		params.addBodyParameter("password", password);
		if(isOldUser){
			params.addBodyParameter("oldUser", "3");
		}
		new HttpRequest(url, params, this, false, new HttpResultCallBack() {

			@Override
			public void onSuccessful(int status, String msg, String jsonString) {
				if(status==0){
					Gson gson = new Gson();
					UserData userData = BMApplication.getUserData();
					UserInfo userInfo = gson.fromJson(jsonString, UserInfo.class);
					//若为新的登录用户，清空旧用户的数据
					if(userData.mUserInfo!=null){
						if(!userInfo.getUsername().equals(userData.mUserInfo.getUsername())){
							userData.level = 0;
							userData.assessment_scores = 0;
							userData.assessment_times = 0;
							
							// the band settings start from the defaults again (the band connection pushes them)
							userData.deviceConfig = ClingUtils.getInstance().getConfigDefault();
							userData.remind = ClingUtils.getInstance().getSmartRemindDefault();
							userData.lastSyncTime=0;
						}
					}
					userData.mUserInfo = userInfo;
					// Either way the stored password ends up hashed: the old-user path hashes the
					// raw text here, while the normal path already holds the hash.
					if(isOldUser){
					    userData.mUserInfo.setPassword(MD5ChangeUtile.Md5_32(password));
					}else{
					    userData.mUserInfo.setPassword(password);
					}
					BMApplication.writeUserData(userData);
					BMApplication.token = userData.mUserInfo.getTokenId();
					//登录成功后初始化cling配置		
					saveClingData();
					ToastUtil.showShort(LoginActivity.this,msg);
					// The callback is set before the band call below so that it can receive the
					// result. Flag 0 opens WristbandChooseActivity, and any other flag opens home.
					// A failure shows a toast and still goes home.
					ClingUtils.getInstance().setLoginCallBack(new WristbandLoginCallBack() {					
						@Override
						public void OnSuccess(int flag) {
							
							pDialog.dismiss();
							if(flag==0){
								Intent intent = new Intent(LoginActivity.this,WristbandChooseActivity.class);
								AnimationUtil.startActivityAnimation(LoginActivity.this,intent);
							}else{
								Intent intent = new Intent(LoginActivity.this,HomeActivity.class);
								AnimationUtil.startActivityAnimation(LoginActivity.this,intent);
							}
							LoginActivity.this.finish();
						}
						
						@Override
						public void OnFailed() {
							pDialog.dismiss();
							ToastUtil.showLong(BMApplication.getInstance(), R.string.Cling_username_error);
							Intent intent = new Intent(LoginActivity.this,HomeActivity.class);
							AnimationUtil.startActivityAnimation(LoginActivity.this,intent);
							LoginActivity.this.finish();
						}
					});
					
					try{
						// A verified-email value of "0" creates the band account from the stored
						// band credentials, and any other value logs in with them. Any exception,
						// such as a null verified-email value, takes the same path as OnFailed.
						if(userInfo.getVerifiedEmail().equals("0")){
							ClingSdk.signUp(userData.mUserInfo.getClingemail(), userData.mUserInfo.getClingpwd());
						}else{
							ClingUtils.getInstance().login(userData.mUserInfo.getClingemail(), userData.mUserInfo.getClingpwd());
						}					
					}catch(Exception e){
						pDialog.dismiss();
						ToastUtil.showLong(BMApplication.getInstance(), R.string.Cling_username_error);
						Intent intent = new Intent(LoginActivity.this,HomeActivity.class);
						AnimationUtil.startActivityAnimation(LoginActivity.this,intent);
						LoginActivity.this.finish();
					}
					
				}else if(status==3){
					// These locals shadow the parameters, so the band sign-in and the repeated
					// backend login get the typed text, not the hash. Only a successful band
					// sign-in leads to the second request, with isOldUser set to true.
					final String username = atv_number.getText().toString();
					final String password = et_password.getText().toString();
					ClingUtils.getInstance().setLoginCallBack(new WristbandLoginCallBack() {					
						@Override
						public void OnSuccess(int flag) {
							httpRequest(username,password,true);					
						}
						
						@Override
						public void OnFailed() {
							pDialog.dismiss();
							ToastUtil.showShort(LoginActivity.this,getResources().getString(R.string.username_error));
							
						}
					});
					try{
						ClingSdk.signIn(username, password);
					}catch(Exception e){
						ToastUtil.showLong(BMApplication.getInstance(), R.string.Cling_username_error);
					}
				}
				else{
					pDialog.dismiss();
					ToastUtil.showShort(LoginActivity.this,msg);
				}
			}

			@Override
			public void onFailed() {
				pDialog.dismiss();
			}
		});
	}

	/**
	 * 把后台返回的Cling数据转化成类
	 */
	private void saveClingData(){
		UserData userData = BMApplication.getUserData();
		UserInfo mUserInfo=userData.mUserInfo;
		if(mUserInfo!=null){
			if(!TextUtils.isEmpty(mUserInfo.getCling_config())){
				DeviceConfiguration config = GsonUtil.getBean(mUserInfo.getCling_config(), DeviceConfiguration.class);
				if(config!=null){
					userData.deviceConfig = config;
				}
			}
			if(!TextUtils.isEmpty(mUserInfo.getCling_remind())){
				SmartRemind remind = GsonUtil.getBean(mUserInfo.getCling_remind(), SmartRemind.class);
				if(remind!=null){
					userData.remind = remind;
				}
			}
		BMApplication.writeUserData(userData);	
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
		System.exit(0);  
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(llBg!=null){
			llBg.destroyDrawingCache();
			llBg.removeAllViews();
			llBg = null;
		}
		if(contentView!=null){
			contentView = null;
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==0&&resultCode==RESULT_OK){
			LoginActivity.this.finish();
		}
	}

	
}
