/*
 * Uploads a usage log file's (encrypted) text to the cloud service's log endpoint.
 */
package com.belvanex.service.upload_log;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.belvanex.xyzprinthub.R;
import com.belvanex.xyzprinthub.webapi.BaseWebApi;
import com.belvanex.xyzprinthub.webapi.json.BaseJsonResponse;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadSlicingLogService extends BaseWebApi {

    public UploadSlicingLogService(Context context) {
        super(context);
    }

    /**
     * Public form for the slicing log endpoint; UploadLog uses the package-private overload with
     * the machine log path.
     */
    public void uploadLog(String body, final ResultListener resultListener) {
        uploadLog(R.string.api_upload_slicing_log, body, resultListener);
    }

    /**
     * pathId is a string resource id naming the endpoint, given to getWebServiceURL.
     */
    void uploadLog(int pathId, String body, final ResultListener resultListener) {
        JSONObject json = new JSONObject();
        try {
            // The key is fixed and non-null, so put does not throw here. On Android, a null body
            // removes the key and leaves "{}".
            json.put("log", body);
        } catch (JSONException ignored) {
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, getWebServiceURL(pathId), json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (resultListener != null) {
                            // The reply is parsed into BaseJsonResponse; the listener is optional
                            // and is skipped when null.
                            resultListener.onResult(new Gson().fromJson(response.toString(), BaseJsonResponse.class));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (resultListener != null) {
                            // On a network or HTTP error, the listener gets resultException
                            // applied to an empty BaseJsonResponse.
                            resultListener.onResult(resultException(new BaseJsonResponse()));
                        }
                    }
                });
        // One retry with multiplier 1.0: Volley adds timeout times multiplier, so the first try
        // has 60 s and the retry 120 s.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        // mQueue sends the request asynchronously, and Volley calls the listeners on the main
        // thread.
        mQueue.add(request);
    }
}
