/*
 * Shows the bound wristband's details from BMApplication.device_info and offers firmware upgrade
 * and removal. Each resume redraws the details and asks for the latest firmware version. The reply
 * is stored in firmwareVersion, which drives the update dot, the upgrade dialog text and the extra
 * passed to the upgrade screen. Removal first asks for confirmation and then deregisters the
 * device through ClingUtils. The deregister callbacks post message codes to handler, which hides
 * the progress indicator, shows the result and closes the screen on success.
 */
package com.fenravik.fenravik.activity.mine;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.app.BMApplication;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.callBackFunction.ClingCallBack.DeregisterDeviceCallBack;
import com.fenravik.fenravik.callBackFunction.ClingCallBack.FirmwareInfoCallBack;
import com.fenravik.fenravik.callBackFunction.HintCallBack;
import com.fenravik.fenravik.functionModule.Cling.ClingRequestData.FirmwareUpgrade;
import com.fenravik.fenravik.functionModule.Cling.ClingUtils;
import com.fenravik.fenravik.util.AnimationUtil;
import com.fenravik.fenravik.widget.dialog.HintDialog;

import java.text.SimpleDateFormat;

public class WristbandInfoActivity extends BaseActivity implements View.OnClickListener
{
    private TextView tv_updata_firmware, tv_remove, tv_device_id, tv_device_model_number, tv_device_serial_number, tv_device_touch_version,
            tv_device_version, tv_device_register_time;
    private ImageView iv_img_point;
    /**
     * Stays empty until the first version reply arrives, and judgeIsUpdata treats empty as no
     * update.
     */
    private String firmwareVersion = "";
    private Intent intent;

    @Override
    protected void initialize()
    {
        contentView(R.layout.ac_wristband_info);
        setTitleName(getString(R.string.wristband_info_title));

        tv_updata_firmware = (TextView) findViewById(R.id.tv_updata_firmware);
        tv_remove = (TextView) findViewById(R.id.tv_remove);
        tv_device_id = (TextView) findViewById(R.id.tv_device_id);
        tv_device_version = (TextView) findViewById(R.id.tv_device_version);
        tv_device_model_number = (TextView) findViewById(R.id.tv_device_model_number);
        tv_device_serial_number = (TextView) findViewById(R.id.tv_device_serial_number);
        tv_device_touch_version = (TextView) findViewById(R.id.tv_device_touch_version);
        tv_device_register_time = (TextView) findViewById(R.id.tv_device_register_time);
        iv_img_point = (ImageView) findViewById(R.id.iv_img_point);

        tv_updata_firmware.setOnClickListener(this);
        tv_remove.setOnClickListener(this);

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on every resume, so coming back from the upgrade screen refreshes both the details
        // and the update check.
        updataDeviceInfo();
        ObtainFirmwareVersion();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_updata_firmware:
                // Three outcomes: an unknown current version gives a toast, a pending update opens
                // the confirm dialog, and otherwise the toast depends on isUpdata_cling.
                if (BMApplication.device_info.softwareVersion.equals(getString(R.string.Unknown)))
                {
                    showToast(getString(R.string.wristband_title2));
                }
                else
                {
                    if (judgeIsUpdata())
                    {
                        showDigUpgrade();
                    }
                    else
                    {
                        if (BMApplication.isUpdata_cling)
                        {
                            showToast(getString(R.string.wristband_firmware_update_hint3));
                        }
                        else
                        {
                            showToast(getString(R.string.wristband_firmware_update_hint4));
                        }
                    }

                }

                break;
            case R.id.tv_remove:
                showDigRemove();
                break;

        }
    }

    /**
     * Returns true only when the current version is known, a latest version has arrived, the two
     * differ as floats and isUpdata_cling is false.
     */
    private boolean judgeIsUpdata()
    {
        boolean isUpdata = false;
        if (BMApplication.device_info.softwareVersion.equals(getString(R.string.Unknown)))
        {
            isUpdata = false;
        }
        else if (firmwareVersion == null || firmwareVersion.length() == 0)
        {
            // 最新版本尚未获取
            isUpdata = false;
        }
        else
        {
            // Versions are compared as floats and only for inequality, not order. "1.5" against
            // "1.6" gives true, and so would "1.6" against "1.5". "1.10" and "1.1" parse to the
            // same value and give false. A version that is not a number makes parseFloat throw
            // NumberFormatException.
            float current_ver = Float.parseFloat(BMApplication.device_info.softwareVersion);
            float new_ver = Float.parseFloat(firmwareVersion);
            if ((current_ver != new_ver) && (!BMApplication.isUpdata_cling))
            {
                isUpdata = true;
            }
        }

        return isUpdata;
    }

    /**
     * 获取固件最新版本
     */
    public void ObtainFirmwareVersion()
    {
        // A new request object is made on each call. The callback stores the version before
        // calling judgeIsUpdata, so the dot reflects the new value. On failure firmwareVersion
        // keeps its previous value.
        FirmwareUpgrade fu = new FirmwareUpgrade();
        fu.setInfoCallBack(new FirmwareInfoCallBack()
        {

            @Override
            public void onFirmwareInfoReceived(String version)
            {
                firmwareVersion = version;
                Log.d("最新版本", version);
                if (judgeIsUpdata())
                {
                    // 判断当前版本和最新版本是否一样
                    iv_img_point.setVisibility(View.VISIBLE);
                }
                else
                {
                    iv_img_point.setVisibility(View.GONE);
                }

            }

            @Override
            public void onFirmwareInfoFailed(String message)
            {

            }
        });
        fu.obtainDeviceInfo();
    }

    /**
     * 更新设备信息
     */
    public void updataDeviceInfo()
    {
        String id = BMApplication.device_info.clingId;
        // Ids of five or more characters get a backslash before the last four, e.g. ABCDEF12 shows
        // as ABCD\EF12. The Java literal "\\" is a single backslash, and shorter ids are shown
        // unchanged.
        if (id.length() < 5)
        {
            tv_device_id.setText(id);
        }
        else
        {
            id = id.substring(0, id.length() - 4) + "\\" + id.substring(id.length() - 4, id.length());
            tv_device_id.setText(id);
        }

        tv_device_version.setText(BMApplication.device_info.softwareVersion);
        tv_device_model_number.setText(BMApplication.device_info.modelNumber);
        // The serial number field shows the raw clingId, without the inserted backslash.
        tv_device_serial_number.setText(BMApplication.device_info.clingId);
        tv_device_touch_version.setText(BMApplication.device_info.touchVersion);

        // bondEpoch is in seconds, and zero or negative shows Unknown. Otherwise it is multiplied
        // by 1000 to the milliseconds SimpleDateFormat expects, e.g. 1500 becomes 1500000, and
        // formatted in the device's default time zone.
        if (BMApplication.device_info.bondEpoch <= 0)
        {
            tv_device_register_time.setText(getString(R.string.Unknown));
        }
        else
        {
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            tv_device_register_time.setText(sf.format(BMApplication.device_info.bondEpoch * 1000L));
        }
    }

    /**
     * 显示固件升级确认框
     */
    private void showDigUpgrade()
    {
        HintDialog dialog = new HintDialog(WristbandInfoActivity.this, new HintCallBack()
        {

            @Override
            public void clickRightBtn()
            {
                // The latest version goes under the key "version", which
                // WristbandFirmwareUpdataActivity reads as its upgrade target.
                intent = new Intent(WristbandInfoActivity.this, WristbandFirmwareUpdataActivity.class);
                intent.putExtra("version", firmwareVersion);
                AnimationUtil.startActivityAnimation(WristbandInfoActivity.this, intent);

            }

            @Override
            public void clickLeftBtn()
            {

            }
        });
        dialog.setLeftBtnText(R.string.cancel);
        dialog.setRightBtnText(R.string.upgrade);
        // The question is the dig_upgrade_content string, then the version, then a question mark.
        dialog.showDialog(getString(R.string.wristband_firmware_update_title), getString(R.string.dig_upgrade_content) + firmwareVersion + "?", false);
    }

    /**
     * 显示移除手环确认框
     */
    private void showDigRemove()
    {
        HintDialog dialog = new HintDialog(WristbandInfoActivity.this, new HintCallBack()
        {

            @Override
            public void clickRightBtn()
            {
                // The progress indicator stays up until a deregister result reaches handler, which
                // dismisses it for either outcome.
                showProgress();
                ClingUtils.getInstance().deregisterDevice(new DeregisterDeviceCallBack()
                {
                    @Override
                    public void onDeregisterDeviceSuccess()
                    {
                        // The callbacks only post codes, 1 for success and 0 for failure, so the
                        // toast and finish run on the UI thread.
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onDeregisterDeviceFailed(String message)
                    {
                        handler.sendEmptyMessage(0);
                    }
                });
            }

            @Override
            public void clickLeftBtn()
            {

            }
        });
        dialog.setLeftBtnText(R.string.cancel);
        dialog.setRightBtnText(R.string.remove);
        dialog.showDialog(R.string.wristband_equipment_remove, R.string.dig_remove_content, false);
    }

    /**
     * Bound to the main looper when the activity is constructed. dismissProgress runs before the
     * switch, so the indicator closes even for a code the switch does not handle.
     */
    Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            dismissProgress();
            switch (msg.what)
            {
                case 0:
                    showToast(getString(R.string.wr_deregister_failed));
                    break;

                case 1:
                    showToast(getString(R.string.wr_deregister_success));
                    // On success the screen closes; on failure it stays open and the remove button
                    // can be used again.
                    finish();
                    break;
            }
        }
    };
}
