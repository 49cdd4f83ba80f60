/*
 * Sends a serial number to two registration endpoints as bodiless GETs, with all inputs carried in
 * headers. The access key goes under "access_key" here instead of the "key" header the other
 * services use. getRegistrationUrl also sends the member token that LoginHelper holds as
 * "member_token", while checkSerialNumber needs only the access key and serial. Replies are mapped
 * with Gson, and Volley errors become resultException results.
 */
package com.belvanex.xyzprinthub.webapi.webservice;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.belvanex.xyzprinthub.R;
import com.belvanex.xyzprinthub.storage.LoginHelper;
import com.belvanex.xyzprinthub.webapi.BaseWebApi;
import com.belvanex.xyzprinthub.webapi.json.registration.CheckRegistrationResult;
import com.belvanex.xyzprinthub.webapi.json.registration.RegistrationRedirectUrlResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegistrationService extends BaseWebApi {

    public RegistrationService(Context context) {
        super(context);
    }

    /**
     * The serial number is passed only in the serial_number header, not in the URL.
     */
    public void checkSerialNumber(final String serialNumber, final ResultListener resultListener) {

        String url = getWebServiceURL(R.string.api_registration_check_serial_number);

        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                // The whole reply is mapped onto CheckRegistrationResult, and Gson leaves fields
                // missing from the JSON at their defaults.
                CheckRegistrationResult checkRegistrationResult = new Gson().fromJson(jsonObject.toString(), CheckRegistrationResult.class);

                if (resultListener != null) {
                    resultListener.onResult(checkRegistrationResult);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                if (resultListener != null) {
                    resultListener.onResult(resultException(new CheckRegistrationResult()));
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<>();
                // The header name differs from the "key" used by LoginService and ProfileService,
                // though the value is the same stored access key.
                headers.put("access_key", LoginHelper.getAccessKey());
                headers.put("serial_number", serialNumber);
                return headers;

            }
        };

        objectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        mQueue.add(objectRequest);

    }

    /**
     * Unlike checkSerialNumber, this call ties the serial number to the signed-in member through
     * the stored token.
     */
    public void getRegistrationUrl(final String serialNumber, final ResultListener resultListener) {

        String url = getWebServiceURL(R.string.api_registration_redirect);

        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                RegistrationRedirectUrlResult registrationRedirectUrlResult = new Gson().fromJson(jsonObject.toString(), RegistrationRedirectUrlResult.class);

                if (resultListener != null) {
                    resultListener.onResult(registrationRedirectUrlResult);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                if (resultListener != null) {
                    resultListener.onResult(resultException(new RegistrationRedirectUrlResult()));
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<>();
                headers.put("access_key", LoginHelper.getAccessKey());
                headers.put("serial_number", serialNumber);
                // The token is read from LoginHelper when Volley sends the request, not passed in
                // by the caller, so it reflects whatever login stored last.
                headers.put("member_token", LoginHelper.getToken());
                return headers;

            }
        };

        objectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        // Queued with the same 60 s, one-retry policy as every other call in these services.
        mQueue.add(objectRequest);

    }

}
