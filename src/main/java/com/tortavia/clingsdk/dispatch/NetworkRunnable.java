/*
 * Runs on a worker thread to send the request at the head of the dispatcher's queue and route the
 * reply to that request's callback. It peeks rather than polls, so the head stays queued while the
 * POST is in flight. Whichever path finishes the request polls it off and calls start() to launch
 * the next: this class on success or an empty reply, the dispatcher on HTTP or I/O failure. The
 * timeout fields it writes on the shared dispatcher are read by postRequest for the same request.
 */
package com.tortavia.clingsdk.dispatch;

import com.tortavia.clingsdk.session.AppConfig;
import com.tortavia.clingsdk.session.ClingLogger;
import com.tortavia.clingsdk.session.json.JsonFlattener;
import com.tortavia.clingsdk.network.NetworkCallback;
import com.tortavia.clingsdk.network.NetworkRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class NetworkRunnable implements Runnable {
    final RequestDispatcher dispatcher;

    NetworkRunnable(RequestDispatcher dispatcher){
        this.dispatcher = dispatcher;
    }

    @Override
    public void run() {
        // Peek, not poll: failCurrent and the dispatcher's failure paths poll this same head, so
        // removing it here would make them discard the next request instead.
        NetworkRequest request = dispatcher.requestQueue.peek();
        if (request == null || request.url == null) {
            ClingLogger.warning(this.dispatcher.logTag, "no request or url");
            return;
        }
        // Offline: the head is failed with a null Throwable, and the next queued request is
        // started.
        if (!AppConfig.isNetworkAvailable()) {
            ClingLogger.debugInfo(this.dispatcher.logTag, "Network is down!!!");
            dispatcher.failCurrent();
        } else {
            String url = request.url;
            // Only spaces are escaped, e.g. "a b" becomes "a%20b"; other characters are sent as
            // given.
            url = url.replace(" ", "%20");

            // Login calls get 180 * 1000 = 180000 ms (three minutes) for connect and read, while
            // other URLs get 30000 ms; postRequest copies these onto the connection, so they must
            // be set first.
            if( url.startsWith(dispatcher.baseUrl+"auth/email/login")) {
                dispatcher.connectTimeout = 180 * 1000;
                dispatcher.readTimeout = 180 * 1000;
            }
            else {
                dispatcher.connectTimeout = 30 * 1000;
                dispatcher.readTimeout = 30 * 1000;
            }
            // A null result means postRequest already completed the head request itself, so
            // neither branch below runs.
            byte[] bytes = dispatcher.postRequest(url, request.params);
            if((bytes != null && bytes.length > 0)  || (dispatcher.requestQueue == null)) {
                String content = null;
                try {
                    content = new String(bytes);
                    // A body that is not JSON, or has no status_code string, throws JSONException
                    // and fails the head request through failCurrent.
                    JSONObject json = new JSONObject(content);
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    JsonFlattener.flatten(json, map, (String[]) null);
                    String statusCode = json.getString("status_code");
                    ClingLogger.debugInfo(this.dispatcher.logTag, "Status: "+statusCode);
                    if( url.startsWith(dispatcher.baseUrl + "auth/logout")){

                    }
                    if(dispatcher.requestQueue == null) {
                        return;
                    }

                    // The finished request leaves the queue and the next is launched before this
                    // callback runs, so callbacks can overlap the next request's network work.
                    NetworkRequest processRequest = dispatcher.requestQueue.poll();
                    dispatcher.start();
                    if (processRequest != null) {
                        ClingLogger.debugInfo(this.dispatcher.logTag, "Network succeed for url: %s, result: %s", url, content);
                        if(processRequest.params != null){
                            ClingLogger.debugInfo(this.dispatcher.logTag, "Network succeed for request: %s", processRequest.params.toString());
                        }

                        NetworkCallback callback = processRequest.callback;
                        if (callback != null && url != null && url.length() > 0) {
                            try {
                                // A false return from handleParsed, which gets the flattened map,
                                // falls back to handleRaw with the full text; exceptions from
                                // either go to onFailure.
                                if (!callback.handleParsed(processRequest, map)) {
                                    callback.handleRaw(processRequest, content);
                                }
                            }
                            catch (Exception e){
                                if (processRequest != null && processRequest.callback != null){
                                    ClingLogger.error(this.dispatcher.logTag, "onresponse exception for request: " + processRequest.requestName +
                                            "\nexception: " + e.toString() );
                                    processRequest.callback.onFailure(processRequest, e);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dispatcher.failCurrent();
                }
            }
            else if (bytes != null) {
                dispatcher.requestQueue.poll();
                dispatcher.start();
                if (request != null) {
                    if (request.callback != null) {
                        request.callback.handleRaw(request, "got zero return.");
                    }
                }
            }
        }
    }
}
