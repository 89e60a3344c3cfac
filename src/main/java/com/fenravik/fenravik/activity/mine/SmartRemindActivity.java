/*
 * Toggles three reminder switches stored in the shared user data. updataUI copies the stored
 * flags, where 1 means on, into the check boxes before it attaches the listeners. Each later
 * toggle updates the matching flag, saves the user data, hands the settings to ClingUtils and
 * posts them to the server as JSON, ignoring the response.
 */
package com.fenravik.fenravik.activity.mine;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.google.gson.Gson;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.app.BMApplication;
import com.fenravik.fenravik.app.UserData;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.callBackFunction.HttpResultCallBack;
import com.fenravik.fenravik.functionModule.Cling.ClingUtils;
import com.fenravik.fenravik.https.HttpRequest;
import com.lidroid.xutils.http.RequestParams;

/**
 * 智能提醒
 */
public class SmartRemindActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener {

	private CheckBox cb_incoming_call;
	private CheckBox cb_missed_call;
	private CheckBox cb_message;

	@Override
	protected void initialize() {
		contentView(R.layout.ac_smart_remind);
		setTitleName(getString(R.string.smart_remind_title));

		cb_incoming_call = (CheckBox) findViewById(R.id.cb_incoming_call);
		cb_missed_call = (CheckBox) findViewById(R.id.cb_missed_call);
		cb_message = (CheckBox) findViewById(R.id.cb_message);

		updataUI();
	}

	private void updataUI() {

		UserData userData = BMApplication.getUserData();

		// With no stored remind settings the boxes keep their layout defaults, and
		// onCheckedChanged saves nothing when they are toggled.
		if (userData.remind != null) {
			if (userData.remind.getIncomingcall() == 1) {
				cb_incoming_call.setChecked(true);
			} else {
				cb_incoming_call.setChecked(false);
			}
			if (userData.remind.getMissedcall() == 1) {
				cb_missed_call.setChecked(true);
			} else {
				cb_missed_call.setChecked(false);
			}
			if (userData.remind.getSocial() == 1) {
				cb_message.setChecked(true);
			} else {
				cb_message.setChecked(false);
			}
		}

		// The listeners are attached last because attaching them first would make the restore
		// above save and upload each flag.
		cb_incoming_call.setOnCheckedChangeListener(this);
		cb_missed_call.setOnCheckedChangeListener(this);
		cb_message.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		UserData userData = BMApplication.getUserData();
		int checked = 0;
		if (userData.remind != null) {
			if (isChecked) {
				checked = 1;
			} else {
				checked = 0;
			}
			switch (buttonView.getId()) {
			case R.id.cb_incoming_call:
				userData.remind.setIncomingcall(checked);
				break;
			case R.id.cb_missed_call:
				userData.remind.setMissedcall(checked);
				break;
			case R.id.cb_message:
				userData.remind.setSocial(checked);
				break;
			}
			BMApplication.writeUserData(userData);
			commitServicer();
		}
	}

	/**
	 * Pushes the whole settings object, not only the changed flag, both to ClingUtils and to the
	 * server under type "remind".
	 */
	private void commitServicer() {
		UserData userData = BMApplication.getUserData();
		
		ClingUtils.getInstance().setSmartRemind(userData.remind);
		
		String action = "/api/cas/cling?";
		RequestParams params = new RequestParams();
		params.addBodyParameter("type", "remind");
		params.addBodyParameter("json", new Gson().toJson(userData.remind));

		new HttpRequest(action, params, this, true, new HttpResultCallBack() {
			@Override
			public void onSuccessful(int flag, String msg, String json) {
			}

			@Override
			public void onFailed() {

			}

		});
	}

}
