/*
 * Receives the network replies for the requests the service sends with this callback.
 * onStringResult tells bind from unbind by URL prefix: a bind reply with status_code "200" stores
 * the device ID in the session and the user table, then passes the server's authorResult to
 * findDeviceByName to finish binding on the band. An unbind reply with "200" clears the bind state
 * and firmware info, deregisters and posts 1006, and any other status posts 1007. deliverResult
 * handles failed requests by name, retrying a bind with a growing delay and posting 1007 for an
 * unbind. JSON parse errors are printed and dropped.
 */
package com.tortavia.clingsdk.bleservice;

import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.NetworkCallback;
import com.tortavia.clingsdk.network.NetworkRequest;
import com.tortavia.clingsdk.session.AppConfig;
import com.tortavia.clingsdk.session.ClingLogger;
import com.tortavia.clingsdk.session.UserLoginDao;
import com.tortavia.clingsdk.session.UserSession;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles network replies for binding and unbinding (the reply to an SOS needs nothing).
 */
class ClingCommunicatorService$5
    implements NetworkCallback
{
    final ClingCommunicatorService service;

    @Override
    public boolean onHttpResponse(NetworkRequest request, HttpResponse response)
    {
        return false;
    }

    @Override
    public void onCancelled(NetworkRequest request, Object data)
    {
    }

    @Override
    public void onStringResult(NetworkRequest request, String result)
    {
        // The server base URL plus path is compared as a prefix, so a request URL with extra path
        // or query text still matches.
        if(request.url.startsWith((new StringBuilder()).append(ClingNetWorkService.mServerBaseUrl).append("user/device/bind").toString())) {
            try {
                JSONObject json = new JSONObject(result);
                if(json.getString("status_code").equals("200")) {
                    // The device ID comes from the static bindingData that was sent in the
                    // request, not from the reply.
                    UserSession.getInstance().getLoginInfo().mstrClingId = ClingCommunicatorService.bindingData.deviceID;
                    UserLoginDao.updateClingId(UserSession.getInstance().getLoginInfo().mstrUserName, ClingCommunicatorService.bindingData.deviceID);
                    // The "data" field holds a JSON string, so it is parsed a second time to reach
                    // authorResult.
                    String authorResult = (new JSONObject(json.getString("data"))).getString("authorResult");
                    service.findDeviceByName(authorResult);
                }
            }catch(JSONException e) {
                e.printStackTrace();
            }
        } else if(request.url.startsWith((new StringBuilder()).append(ClingNetWorkService.mServerBaseUrl).append("user/device/remove").toString())) {
            try {
                JSONObject json = new JSONObject(result);
                if(json.getString("status_code").equals("200")) {
                    ClingLogger.debugInfo(ClingCommunicatorService.TAG2, "unbind device successfully");
                    AppConfig.setBindState(0);
                    UserSession.getInstance().firmwareInfo = null;
                    service.deRegister();
                    service.sendUiMessage(1006);
                } else
                {
                    service.sendUiMessage(1007);
                }
            }catch(JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onMapResult(NetworkRequest request, HashMap<String, Object> result)
    {
        return false;
    }

    @Override
    public void deliverResult(NetworkRequest request, Object error)
    {
        if(request == null)
            return;
        if(request.requestName != null) {
            if(request.requestName.equals("bindDevice")) {
                if(!(error instanceof Exception) && (error instanceof String)) {
                    String strBindResult = (String) error;
                    if(strBindResult != null && strBindResult.length() > 0) {
                    }
                }
                // Example: bindRetryCount starts at 1 and the retry task raises it after each
                // send, so the delays run 1 s, 2 s, 3 s, 4 s, 5 s. After the fifth retry fails the
                // count is 6, and registration ends with onEndRegistration(false).
                if(service.bindRetryCount <= 5) {
                    ClingCommunicatorService.bindHandler.postDelayed(ClingCommunicatorService.bindRetryTask, service.bindRetryCount * 1000);
                } else if(ClingCommunicatorService.callback != null) {
                    ClingCommunicatorService.callback.onEndRegistration(false);
                }
            } else if(request.requestName.equals("unbindDevice"))
                service.sendUiMessage(1007);
        }
    }

    ClingCommunicatorService$5(ClingCommunicatorService service)
    {
        this.service = service;
    }
}
