/*
 * Wraps two token-authenticated profile calls on the older web service: a GET that returns the
 * member profile as MemberList, and a PUT that changes the password. Both send the LoginHelper
 * access key as "key" and the caller's member token as "token", read at send time when Volley
 * builds the headers. Replies are mapped with Gson, and Volley errors become resultException
 * results of the matching type.
 */
package com.belvanex.xyzprinthub.webapi.webservice;

import android.content.Context;
import android.util.Log;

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
import com.belvanex.xyzprinthub.webapi.json.profile.ChangePasswordResult;
import com.belvanex.xyzprinthub.webapi.json.profile.MemberList;
import com.belvanex.xyzprinthub.webapi.json.profile.Password;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileService extends BaseWebApi {

    public ProfileService(Context context) {
        super(context);
    }

    /**
     * The token goes in a header rather than the URL, and the GET has no body.
     */
    public void findProfileByToken(final String xyzToken, final ResultListener resultListener) {

        String url = getWebServiceURL(R.string.api_find_member_profile_by_token);

        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                Log.d("findProfileByToken", jsonObject.toString());

                // The whole reply is mapped onto MemberList, including the response code and
                // message fields the listener checks.
                MemberList memberList = new Gson().fromJson(jsonObject.toString(), MemberList.class);

                if (resultListener != null) {
                    resultListener.onResult(memberList);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                Log.e("requestLogin", volleyError.getMessage(), volleyError);

                if (resultListener != null) {
                    resultListener.onResult(resultException(new MemberList()));
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<>();
                headers.put("key", LoginHelper.getAccessKey());
                headers.put("token", xyzToken);
                return headers;

            }
        };

        objectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        mQueue.add(objectRequest);

    }

    /**
     * The only non-GET call in the older services. It sends a PUT with a JSON body built from the
     * new password.
     */
    public void changePassword(final String xyzToken, final String password, final ResultListener resultListener) {

        String url = getWebServiceURL(R.string.api_change_password_by_token);

        JSONObject jsonObject;

        try {
            // The new password is wrapped in Password and serialized as the body. If that throws,
            // the listener gets an error result synchronously and nothing is queued.
            jsonObject = new Password(password).toJSONObject();
        } catch (JSONException jsonException) {

            if (resultListener != null) {
                resultListener.onResult(resultException(new ChangePasswordResult()));
            }

            return;
        }

        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.PUT, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                Log.d("changePassword", jsonObject.toString());

                ChangePasswordResult changePasswordResult = new Gson().fromJson(jsonObject.toString(), ChangePasswordResult.class);

                if (resultListener != null) {
                    resultListener.onResult(changePasswordResult);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                Log.e("requestLogin", volleyError.getMessage(), volleyError);

                if (resultListener != null) {
                    resultListener.onResult(resultException(new ChangePasswordResult()));
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<>();
                // Authentication uses the same header pair as findProfileByToken. The body carries
                // only the new password.
                headers.put("key", LoginHelper.getAccessKey());
                headers.put("token", xyzToken);
                return headers;

            }
        };

        // One retry with the timeout growing to 120 s, so a lost reply means the PUT may reach the
        // server twice.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        mQueue.add(objectRequest);

    }

}
