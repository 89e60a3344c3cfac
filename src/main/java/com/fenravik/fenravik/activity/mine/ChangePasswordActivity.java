/*
 * Lets the signed-in user change their password. Tapping confirm runs judgePassWord on the three
 * fields, and only if it passes does req() send the old, new and repeated values, each passed
 * through MD5ChangeUtile.Md5_32, to the reset endpoint. The String fields hold the last values
 * read, so req() depends on judgePassWord having run first. On a zero result code the app restarts
 * at LoginActivity on a cleared task.
 */
package com.fenravik.fenravik.activity.mine;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.activity.LoginActivity;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.callBackFunction.HttpResultCallBack;
import com.fenravik.fenravik.https.HttpRequest;
import com.fenravik.fenravik.util.AnimationUtil;
import com.fenravik.fenravik.util.MD5ChangeUtile;
import com.fenravik.fenravik.util.ToastUtil;
import com.fenravik.fenravik.util.Util;
import com.lidroid.xutils.http.RequestParams;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener{

	private Button bt_confirm;
	private EditText et_old_psw;
	private EditText et_new_psw1;
	private EditText et_new_psw2;
	/**
	 * Filled by judgePassWord and read by req(); nothing else refreshes them.
	 */
	private String old_psw,new_psw1, new_psw2;
	private Intent intent;
	@Override
	protected void initialize() {
		contentView(R.layout.ac_mine_change_password);
		setTitleName(getString(R.string.mine_change_password));
		
		et_old_psw=findEditTextById(R.id.et_old_psw);
		et_new_psw1 = findEditTextById(R.id.et_new_psw1);
		et_new_psw2 = findEditTextById(R.id.et_new_psw2);
		bt_confirm=findButtonById(R.id.bt_confirm);
		bt_confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.bt_confirm:
			// Validation returns false after showing a toast for the first rule that fails, so
			// nothing is sent in that case.
			if(judgePassWord()){
				req();
			}
			break;
		}
	}

	//请求
	private void req(){
		String url="/api/cas/resetPassword?";  
		RequestParams params=new RequestParams();//请求参数  
		
		params.addBodyParameter("oldPassword", MD5ChangeUtile.Md5_32(old_psw));  
		params.addBodyParameter("password", MD5ChangeUtile.Md5_32(new_psw1));  
		params.addBodyParameter("repassword", MD5ChangeUtile.Md5_32(new_psw2));  
		new HttpRequest(url, params, this, true, new HttpResultCallBack() {
			
			@Override
			public void onSuccessful(int resultCode, String msg, String datas) {
				if (resultCode==0) {
					intent=new Intent(ChangePasswordActivity.this, LoginActivity.class);
					// Clearing the task removes this screen and everything below it from the back
					// stack, so after the change the user can only continue from the login screen;
					// finish() below ends this activity as well.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					AnimationUtil.startActivityAnimation(ChangePasswordActivity.this, intent);
					finish();
				}
				
				// The server message is shown whether or not the change succeeded.
				ToastUtil.showShort(ChangePasswordActivity.this, msg);
			}
			
			@Override
			public void onFailed() {
				
			}
		});
	}
	
	//校验密码
	private boolean judgePassWord(){
		old_psw=et_old_psw.getText().toString();
		new_psw1=et_new_psw1.getText().toString();
		new_psw2=et_new_psw2.getText().toString();
		
			
			if (TextUtils.isEmpty(old_psw)) {
				ToastUtil.showShort(this, R.string.register_oldpass_hint);
				return false;
			}
			if (!Util.isPwd(old_psw)) {
				ToastUtil.showShort(this, R.string.register_pass_hint2);
				return false;
			}
			if (TextUtils.isEmpty(new_psw1)) {
				ToastUtil.showShort(this, R.string.register_pass_again_hint);
				return false;
			}
			if (!Util.isPwd(new_psw1)) {
				ToastUtil.showShort(this, R.string.register_pass_hint2);
				return false;
			}
			if (TextUtils.isEmpty(new_psw2)) {
				ToastUtil.showShort(this, R.string.register_pass_again_hint);
				return false;
			}
			if (!Util.isPwd(new_psw2)) {
				ToastUtil.showShort(this, R.string.register_pass_hint2);
				return false;
			}
			// Each field passes its emptiness and Util.isPwd checks before this comparison, so a
			// mismatch toast only appears once all three are individually acceptable.
			if(!new_psw1.equals(new_psw2)){
				ToastUtil.showShort(this, R.string.register_pass_hint3);
				return false;
			}
			
		
		return true;
	}
}
