/*
 * Shows the wristband settings screen, filled from the device configuration cached in the shared
 * user data, and lets the user change each value through a wheel picker or a check box.
 * `initialize` binds every view and then calls `updateConfig`, which copies the cached values into
 * the labels and only then attaches the check box listeners. A confirmed picker choice or a
 * toggled check box is turned back into a number, stored in the cached configuration, saved with
 * `writeUserData`, and then `commitServicer` pushes it to the wristband and posts it to the
 * server. Restoring defaults replaces the whole configuration and runs the same refresh-and-commit
 * path.
 */
package com.fenravik.fenravik.activity.mine;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.app.BMApplication;
import com.fenravik.fenravik.app.UserData;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.callBackFunction.HintCallBack;
import com.fenravik.fenravik.callBackFunction.HttpResultCallBack;
import com.fenravik.fenravik.functionModule.Cling.ClingUtils;
import com.fenravik.fenravik.https.HttpRequest;
import com.fenravik.fenravik.widget.dialog.HintDialog;
import com.fenravik.fenravik.widget.dialog.WheelDialog;
import com.tortavia.clingsdk.ClingSdk;
import com.tortavia.clingsdk.model.DeviceConfiguration;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;

public class WristbandSetActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Value labels, one per row; the picker callback uses each label's id to decide which
     * configuration field to update.
     */
    private TextView tv_set3, tv_set5, tv_set6, tv_set9, tv_set10, tv_set11, tv_set12, tv_set14, tv_set15, tv_set16, tv_set17,
    tv_language;
    /**
     * Row containers that act as click targets for opening pickers; `setIdleAlert` detaches and
     * reattaches the listeners of rows 14 to 16.
     */
    private RelativeLayout rl_press_screen, rl_set5, rl_set6, rl_set9, rl_set10, rl_set11, rl_set12, rl_set14, rl_set15, rl_set16, rl_set17;
    private Button btn_default;
    private Intent intent;
    /**
     * Option labels for the picker being opened; the list is rebuilt on every click, so no earlier
     * choices carry over.
     */
    private ArrayList<String> list;
    /**
     * Switches for flip-wrist, hold, idle alert and wristband language; their listeners are
     * attached only at the end of `updateConfig`.
     */
    private CheckBox cb_ActFlipWrist, cb_ActHold, cb_IdleAlert, cb_language;

    @Override
    protected void initialize() {
        // The layout must be set before any of the find calls below, or they would have no views
        // to find.
        contentView(R.layout.ac_wristband_set);
        setTitleName(getString(R.string.wristband_set_title));
        btn_default = findButtonById(R.id.btn_default);
        btn_default.setOnClickListener(this);
        rl_press_screen = findRelativeLayoutById(R.id.rl_press_screen);
        tv_set3 = findTextViewById(R.id.tv_set3);
        rl_press_screen.setOnClickListener(this);

        rl_set5 = findRelativeLayoutById(R.id.rl_set5);
        tv_set5 = findTextViewById(R.id.tv_set5);
        rl_set5.setOnClickListener(this);

        rl_set6 = findRelativeLayoutById(R.id.rl_set6);
        tv_set6 = findTextViewById(R.id.tv_set6);
        rl_set6.setOnClickListener(this);

        rl_set9 = findRelativeLayoutById(R.id.rl_set9);
        tv_set9 = findTextViewById(R.id.tv_set9);
        rl_set9.setOnClickListener(this);

        rl_set10 = findRelativeLayoutById(R.id.rl_set10);
        tv_set10 = findTextViewById(R.id.tv_set10);
        rl_set10.setOnClickListener(this);

        rl_set11 = findRelativeLayoutById(R.id.rl_set11);
        tv_set11 = findTextViewById(R.id.tv_set11);
        rl_set11.setOnClickListener(this);

        rl_set12 = findRelativeLayoutById(R.id.rl_set12);
        tv_set12 = findTextViewById(R.id.tv_set12);
        rl_set12.setOnClickListener(this);

        rl_set14 = findRelativeLayoutById(R.id.rl_set14);
        tv_set14 = findTextViewById(R.id.tv_set14);
        rl_set14.setOnClickListener(this);

        rl_set15 = findRelativeLayoutById(R.id.rl_set15);
        tv_set15 = findTextViewById(R.id.tv_set15);
        rl_set15.setOnClickListener(this);

        rl_set16 = findRelativeLayoutById(R.id.rl_set16);
        tv_set16 = findTextViewById(R.id.tv_set16);
        rl_set16.setOnClickListener(this);

        rl_set17 = findRelativeLayoutById(R.id.rl_set17);
        tv_set17 = findTextViewById(R.id.tv_set17);
        rl_set17.setOnClickListener(this);

        cb_ActFlipWrist = (CheckBox) findViewById(R.id.cb_ActFlipWrist);
        cb_ActHold = (CheckBox) findViewById(R.id.cb_ActHold);
        cb_IdleAlert = (CheckBox) findViewById(R.id.cb_IdleAlert);
        cb_language = (CheckBox) findViewById(R.id.cb_language);
        tv_language = findTextViewById(R.id.tv_language);
        // Runs last because it writes into every view bound above and attaches the check box
        // listeners.
        updateConfig();
    }

    @Override
    public void onClick(View v) {
        // Each row builds its option labels in the exact text format that the picker callback
        // later parses back into a number.
        switch (v.getId()) {
            case R.id.rl_press_screen:
                list = new ArrayList<String>();
                list.add("1s");
                list.add("3s");
                // Two fixed choices, 1 and 3 seconds.
                showTimeDig(list, tv_set3);
                break;
            case R.id.rl_set5:
                list = new ArrayList<String>();
                // 14 entries from "2s" to "15s".
                for (int i = 2; i <= 15; i++) {
                    list.add(i + "s");
                }
                showTimeDig(list, tv_set5);
                break;
            case R.id.rl_set6:
                list = new ArrayList<String>();
                // 46 entries from "15s" to "60s".
                for (int i = 15; i <= 60; i++) {
                    list.add(i + "s");
                }
                showTimeDig(list, tv_set6);
                break;
            case R.id.rl_set9:
                list = new ArrayList<String>();
                // 24 entries in steps of 5, from 5 to 120, each followed by the localized minute
                // suffix.
                for (int i = 1; i <= 24; i++) {
                    list.add((i * 5) + getString(R.string.minute));
                }
                showTimeDig(list, tv_set9);
                break;
            case R.id.rl_set10:
                list = new ArrayList<String>();
                for (int i = 1; i <= 24; i++) {
                    list.add((i * 5) + getString(R.string.minute));
                }
                showTimeDig(list, tv_set10);
                break;
            case R.id.rl_set11:
                list = new ArrayList<String>();
                for (int i = 1; i <= 24; i++) {
                    list.add((i * 5) + getString(R.string.minute));
                }
                showTimeDig(list, tv_set11);
                break;
            case R.id.rl_set12:
                list = new ArrayList<String>();
                for (int i = 1; i <= 24; i++) {
                    list.add((i * 5) + getString(R.string.minute));
                }
                showTimeDig(list, tv_set12);
                break;
            case R.id.rl_set14:
                list = new ArrayList<String>();
                // 30 entries in steps of 5, so the range is 5 to 150 minutes.
                for (int i = 1; i <= 30; i++) {
                    list.add((i * 5) + getString(R.string.minute));
                }
                showTimeDig(list, tv_set14);
                break;
            case R.id.rl_set15:
                list = new ArrayList<String>();
                // Whole hours "0:00" to "23:00"; the callback strips the trailing ":00" to get the
                // hour.
                for (int i = 0; i <= 23; i++) {
                    list.add(i + ":00");
                }
                showTimeDig(list, tv_set15);
                break;
            case R.id.rl_set16:
                list = new ArrayList<String>();
                for (int i = 0; i <= 23; i++) {
                    list.add(i + ":00");
                }
                showTimeDig(list, tv_set16);
                break;
            case R.id.rl_set17:
                list = new ArrayList<String>();
                // The order low, centre, high matches sensitivity values 0, 1 and 2 as displayed
                // by `updateConfig`.
                list.add(getString(R.string.low));
                list.add(getString(R.string.centre));
                list.add(getString(R.string.high));
                showTimeDig(list, tv_set17);
                break;
            case R.id.btn_default:
                // Defaults are applied only after the user confirms in the hint dialog.
                showDefaultDig();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        UserData userData = BMApplication.getUserData();
        // Without a cached configuration the toggle is ignored entirely, including the language
        // flag, and nothing is saved or sent.
        if (userData.deviceConfig != null) {
            switch (buttonView.getId()) {
                case R.id.cb_ActFlipWrist:
                    // Check state is stored as 1 for on and 0 for off, the same encoding
                    // `updateConfig` reads back.
                    if (isChecked) {
                        userData.deviceConfig.bActFlipWristEn = 1;
                    } else {
                        userData.deviceConfig.bActFlipWristEn = 0;
                    }
                    break;
                case R.id.cb_ActHold:
                    if (isChecked) {
                        userData.deviceConfig.bActHoldEn = 1;
                    } else {
                        userData.deviceConfig.bActHoldEn = 0;
                    }
                    break;
                case R.id.cb_IdleAlert:
                    if (isChecked) {
                        userData.deviceConfig.bIdleAlertEn = 1;
                    } else {
                        userData.deviceConfig.bIdleAlertEn = 0;
                    }
                    break;
                case R.id.cb_language:
                    if (isChecked) {
                        // Only the cached flag and label change here; `commitServicer` turns the
                        // flag into the wristband language code.
                        userData.isChinese = true;
                        tv_language.setText(getString(R.string.mine_language_zh));
                    } else {
                        userData.isChinese = false;
                        tv_language.setText(getString(R.string.mine_language));
                    }
                    break;
                default:
                    break;
            }
            BMApplication.writeUserData(userData);
            // Refreshes the idle alert rows, so turning the alert off greys rows 14 to 16 and
            // disables their pickers. The flag already matches the box here, so `setChecked`
            // changes nothing.
            setIdleAlert(userData.deviceConfig);
            commitServicer();
        }
    }

    /*****
     * 显示时间的dig
     *****/
    private void showTimeDig(ArrayList<String> list, final TextView tv) {
        // The confirm callback receives the chosen label text and maps it back to a field by the
        // target label's id.
        WheelDialog dialogHeight = new WheelDialog(WristbandSetActivity.this, list, "", new WheelDialog.DialogClick() {
            @Override
            public void rightBtn(String str) {
                // The label is updated even when no configuration is cached; in that case nothing
                // is stored or sent.
                tv.setText(str);
                UserData userData = BMApplication.getUserData();
                if (userData.deviceConfig != null) {
                    switch (tv.getId()) {
                        case R.id.tv_set3:
                            // Seconds are parsed by dropping the "s", so "3s" becomes 3.
                            userData.deviceConfig.nActHoldInterval = Integer.parseInt(str.replace("s", ""));
                            break;
                        case R.id.tv_set5:
                            userData.deviceConfig.nScreenOffNormal = Integer.parseInt(str.replace("s", ""));
                            break;
                        case R.id.tv_set6:
                            userData.deviceConfig.nScreenOffHR = Integer.parseInt(str.replace("s", ""));
                            break;
                        case R.id.tv_set9:
                            // Minutes are parsed by removing the localized minute suffix, so
                            // picking the seventh entry of 35 minutes stores 35.
                            userData.deviceConfig.hrDayInterval = Integer.parseInt(str.replace(getString(R.string.minute), ""));
                            break;
                        case R.id.tv_set10:
                            userData.deviceConfig.hrNightInterval = Integer.parseInt(str.replace(getString(R.string.minute), ""));
                            break;
                        case R.id.tv_set11:
                            userData.deviceConfig.tempDayInterval = Integer.parseInt(str.replace(getString(R.string.minute), ""));
                            break;
                        case R.id.tv_set12:
                            userData.deviceConfig.tempNightInterval = Integer.parseInt(str.replace(getString(R.string.minute), ""));
                            break;
                        case R.id.tv_set14:
                            userData.deviceConfig.idleAlertInterval = Integer.parseInt(str.replace(getString(R.string.minute), ""));
                            break;
                        case R.id.tv_set15:
                            // Drops the last three characters ":00", so "7:00" gives 7 and "23:00"
                            // gives 23.
                            userData.deviceConfig.idleAlertHourStart = Integer.parseInt(str.substring(0, str.length() - 3));
                            break;
                        case R.id.tv_set16:
                            userData.deviceConfig.idleAlertHourEnd = Integer.parseInt(str.substring(0, str.length() - 3));
                            break;
                        case R.id.tv_set17:
                            // Compares against the same localized strings used to build the list;
                            // anything that is not low or high falls through to 1.
                            if (getString(R.string.low).equals(str)) {
                                userData.deviceConfig.nSleepSensitivity = 0;
                            } else if (getString(R.string.high).equals(str)) {
                                userData.deviceConfig.nSleepSensitivity = 2;
                            } else {
                                userData.deviceConfig.nSleepSensitivity = 1;
                            }
                            break;
                        default:
                            break;
                    }
                    // The cache is saved before the commit, so the local value is kept even if the
                    // server request later fails.
                    BMApplication.writeUserData(userData);
                    commitServicer();
                }
            }
        });
        // The picker receives the label's current text, trimmed, when it opens.
        dialogHeight.showDialog(tv.getText().toString().trim());
    }

    /*****
     * 恢复默认的dig
     *****/
    private void showDefaultDig() {
        // The left button does nothing, so cancelling leaves every setting as it was.
        HintDialog dialog = new HintDialog(this, new HintCallBack() {
            @Override
            public void clickRightBtn() {
                restoreDefault();
            }

            @Override
            public void clickLeftBtn() {
            }
        });
        dialog.setLeftBtnText(R.string.cancel);
        dialog.setRightBtnText(R.string.confirm);
        dialog.showDialog(R.string.default_settings, R.string.dig_default_content, false);
    }

    /******
     * 恢复默认
     ******/

    private void restoreDefault() {
        // 不赋值，且只更新
        cb_ActFlipWrist.setOnCheckedChangeListener(null);
        // These three listeners are detached so the `setChecked` calls in `updateConfig` do not
        // re-enter `onCheckedChanged` and commit the switch states one by one; `updateConfig`
        // reattaches them at its end.
        cb_ActHold.setOnCheckedChangeListener(null);
        cb_IdleAlert.setOnCheckedChangeListener(null);
        // Sends the default configuration to the wristband through the helper before the cached
        // copy is replaced.
        ClingUtils.getInstance().setDeviceConfig(ClingUtils.getInstance().getConfigDefault());
        UserData userData = BMApplication.getUserData();
        userData.deviceConfig = ClingUtils.getInstance().getConfigDefault();
        // A reset also sets the wristband language back to the non-Chinese option.
        userData.isChinese = false;
        BMApplication.writeUserData(userData);
        updateConfig();
        // Runs after the cache is written, because `commitServicer` reads the configuration and
        // language flag from the saved user data.
        commitServicer();
    }

    /*****
     * 用缓存中的配置更新界面
     *****/

    public void updateConfig() {
        UserData userData = BMApplication.getUserData();
        // If no configuration is cached, the labels keep their layout text and the check box
        // listeners are never attached.
        if (userData.deviceConfig != null) {
            DeviceConfiguration deviceConfig = userData.deviceConfig;
            tv_set3.setText(deviceConfig.nActHoldInterval + "s");
            tv_set5.setText(deviceConfig.nScreenOffNormal + "s");
            tv_set6.setText(deviceConfig.nScreenOffHR + "s");
            tv_set9.setText(deviceConfig.hrDayInterval + getString(R.string.minute));
            tv_set10.setText(deviceConfig.hrNightInterval + getString(R.string.minute));
            tv_set11.setText(deviceConfig.tempDayInterval + getString(R.string.minute));
            tv_set12.setText(deviceConfig.tempNightInterval + getString(R.string.minute));
            // A sensitivity outside 0 to 2 leaves the previous label text in place.
            switch (deviceConfig.nSleepSensitivity) {
                case 0:
                    tv_set17.setText(getString(R.string.low));
                    break;
                case 1:
                    tv_set17.setText(getString(R.string.centre));
                    break;
                case 2:
                    tv_set17.setText(getString(R.string.high));
                    break;
                default:
                    break;
            }
            if (deviceConfig.bActFlipWristEn == 1) {
                cb_ActFlipWrist.setChecked(true);
            } else {
                cb_ActFlipWrist.setChecked(false);
            }
            if (deviceConfig.bActHoldEn == 1) {
                cb_ActHold.setChecked(true);
            } else {
                cb_ActHold.setChecked(false);
            }
            // Also sets the idle alert box and enables or disables rows 14 to 16 to match the
            // stored flag.
            setIdleAlert(deviceConfig);
            if (userData.isChinese) {
                tv_language.setText(getString(R.string.mine_language_zh));
            } else {
                tv_language.setText(getString(R.string.mine_language));
            }
            // Set before the listener below is attached, so loading the screen does not count as a
            // user toggle.
            cb_language.setChecked(userData.isChinese);
            // Attaching the listeners only after every `setChecked` call keeps the initial fill
            // from triggering saves and commits.
            cb_ActFlipWrist.setOnCheckedChangeListener(this);
            cb_ActHold.setOnCheckedChangeListener(this);
            cb_IdleAlert.setOnCheckedChangeListener(this);
            cb_language.setOnCheckedChangeListener(this);
        }
    }

    /*****
     * 空闲时间是否开启
     *****/
    private void setIdleAlert(DeviceConfiguration deviceConfig) {
        boolean isHint = false;
        // Only the value 1 counts as enabled; any other stored value is shown as off.
        if (deviceConfig.bIdleAlertEn == 1) {
            isHint = true;
        } else {
            isHint = false;
        }
        cb_IdleAlert.setChecked(isHint);
        // The three idle alert values are shown even when the alert is off; they are only greyed
        // out.
        tv_set14.setText(deviceConfig.idleAlertInterval + getString(R.string.minute));
        tv_set15.setText(deviceConfig.idleAlertHourStart + ":00");
        tv_set16.setText(deviceConfig.idleAlertHourEnd + ":00");
        // An enabled alert makes rows 14 to 16 black and clickable again, reattaching this
        // activity as their click listener.
        if (isHint) {
            tv_set14.setTextColor(getResources().getColor(R.color.black));
            rl_set14.setOnClickListener(this);
            tv_set15.setTextColor(getResources().getColor(R.color.black));
            rl_set15.setOnClickListener(this);
            tv_set16.setTextColor(getResources().getColor(R.color.black));
            rl_set16.setOnClickListener(this);
        } else {
            // A disabled alert greys the three rows and removes their click listeners, so their
            // pickers cannot be opened.
            tv_set14.setTextColor(getResources().getColor(R.color.gray));
            rl_set14.setOnClickListener(null);
            tv_set15.setTextColor(getResources().getColor(R.color.gray));
            rl_set15.setOnClickListener(null);
            tv_set16.setTextColor(getResources().getColor(R.color.gray));
            rl_set16.setOnClickListener(null);
        }
    }

    /*****
     * 提交设置
     *****/
    private void commitServicer() {
        UserData userData = BMApplication.getUserData();
        // Sends the whole cached configuration to the wristband, then sets its language code: 1
        // when the Chinese flag is set, 0 otherwise.
        ClingSdk.setPerpheralConfiguration(userData.deviceConfig);
        if (userData.isChinese) {
            ClingSdk.setPeripheralLanguage(1);
        } else {
            ClingSdk.setPeripheralLanguage(0);
        }
        // The relative path and the two body fields, type "config" and the configuration
        // serialized to JSON by Gson, form the server upload.
        String url = "/api/cas/cling?";
        RequestParams params = new RequestParams();
        params.addBodyParameter("type", "config");
        params.addBodyParameter("json", new Gson().toJson(userData.deviceConfig));
        // The wristband has already been updated before this request, so a failed request only
        // shows a toast and does not undo the device or cached values.
        new HttpRequest(url, params, this, true, new HttpResultCallBack() {
            @Override
            public void onSuccessful(int tag, String msg, String info) {
            }

            @Override
            public void onFailed() {
                showToast(getString(R.string.set_failed));
            }
        });
    }
}
