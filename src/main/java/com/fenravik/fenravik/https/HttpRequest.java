/*
 * Sends a POST request to the app's data server as soon as an instance is built, and turns the
 * JSON reply into calls on the caller's HttpResultCallBack. The constructor builds the final URL,
 * then request() checks the network, may show a progress dialog, logs the parameters and hands off
 * to HttpUtil with this object as the HttpRequestCallBack. HttpUtil then reports back through
 * callBackSuccess or callBackFail, which close the dialog and either parse the reply or report
 * failure.
 */
package com.fenravik.fenravik.https;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.activity.LoginActivity;
import com.fenravik.fenravik.app.BMApplication;
import com.fenravik.fenravik.callBackFunction.HttpRequestCallBack;
import com.fenravik.fenravik.callBackFunction.HttpResultCallBack;
import com.fenravik.fenravik.util.AnimationUtil;
import com.fenravik.fenravik.util.LogUtil;
import com.fenravik.fenravik.util.NetworkUtil;
import com.fenravik.fenravik.util.ToastUtil;
import com.fenravik.fenravik.widget.dialog.ProgressDialog;
import com.lidroid.xutils.http.RequestParams;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class HttpRequest implements HttpRequestCallBack {

    /**
     * Both base URLs read the same system property with the same fallback; the image URL only adds
     * "/img" to the data path.
     */
    public static String dataServerUrl = System.getProperty("fenravik.server", "http://www.server.example:18080") + "/kjs";
    public static String imgServerUrl = System.getProperty("fenravik.server", "http://www.server.example:18080") + "/kjs/img";
    //是否打印请求参数
    private boolean isPrintParams = true;
    private boolean isDialog;
    private Context context;
    private HttpUtil httpUtils;
    private RequestParams params;
    private HttpResultCallBack callBack;
    private String url;
    private ProgressDialog progressDialog;

    /**
     * 网络请求
     *
     * @param url      请求地址
     * @param params   请求参数
     * @param context
     * @param isDialog 是否带加载框
     * @param callBack 回调函数
     */
    public HttpRequest(String url, RequestParams params,
                       Context context, boolean isDialog, HttpResultCallBack callBack) {
        this.isDialog = isDialog;
        this.context = context;
        this.params = params;
        this.callBack = callBack;
        // A relative path is joined directly to the base and the token, so with token T, "/a?"
        // becomes dataServerUrl + "/a?tokenId=T&", and the separator has to come from the path
        // itself.
        if (!url.startsWith("http")) {
            if (BMApplication.token!= null && !BMApplication.token.isEmpty()) {
                this.url = dataServerUrl + url + "tokenId=" + BMApplication.token+"&";
            } else {
                this.url = dataServerUrl + url;
            }
        } else {
            this.url = url;
        }
        // Building an instance sends the request, so callers never call a separate send method.
        request();
    }

    /**
     * 发起网络请求
     */

    private synchronized void request() {
        // With no connection the caller gets onFailed at once, no dialog is created and HttpUtil
        // is never used.
        if (!NetworkUtil.CheckConnection(context)) {
            callBack.onFailed();
            ToastUtil.showShort(context, R.string.please_check_network);
        } else {
            if (isDialog) {
                progressDialog = new ProgressDialog(context);
                progressDialog.show();
            }
            httpUtils = new HttpUtil();
            if (isPrintParams) {
                HttpEntity httpEntity = params.getEntity();
                String s = "";
                try {
                    // If the entity cannot be read, s stays empty and only the URL is logged.
                    s = EntityUtils.toString(httpEntity, "UTF-8");

                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // keep the token out of the log
                String logUrl = url;
                if (BMApplication.token != null && !BMApplication.token.isEmpty()) {
                    logUrl = url.replace(BMApplication.token, "***");
                }
                LogUtil.i("requestParams", logUrl + s.toString());
            }
            // Passing this routes the response back into callBackSuccess or callBackFail.
            httpUtils.doPost(url, params, this, context);
        }
    }

    @Override
    public void callBackSuccess(String info) {
        if (isDialog) {
            // progressDialog is set only when isDialog was true and the network check passed, and
            // that is the only path that reaches doPost.
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
            }
        }
        LogUtil.i("result", info);
        DataBean dataBean = new DataBean();
        try {
            JSONObject jsonObject = new JSONObject(info);
            // getInt throws when "status" is missing or not numeric, which sends control to the
            // parse-failure branch.
            dataBean.setStatus(jsonObject.getInt("status"));
            dataBean.setMsg(jsonObject.optString("msg"));
            if (dataBean.getStatus() == 0) {
                // Only status 0 fills data; any status other than 0 or 2 reaches onSuccessful
                // without data being set.
                dataBean.setData(jsonObject.optString("data"));
            } else if (dataBean.getStatus() == 2) {
                // Status 2 shows the server message and opens LoginActivity in a cleared task,
                // then returns without calling the caller's callback at all.
                ToastUtil.showShort(context, dataBean.getMsg());
                Intent intent = new Intent(context, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                AnimationUtil.startActivityAnimation(context,intent);
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callBack.onFailed();
            ToastUtil.showShort(context, R.string.parse_exception);
            return;
        }
        callBack.onSuccessful(dataBean.getStatus(), dataBean.getMsg(),
                dataBean.getData());
    }

    @Override
    public void callBackFail(String info) {
        if (isDialog) {
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
            }
        }
        ToastUtil.showShort(context, R.string.connect_server_failed);
        callBack.onFailed();
    }
}
