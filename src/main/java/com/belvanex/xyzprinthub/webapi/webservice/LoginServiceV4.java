/*
 * Talks to one JSON endpoint, BELVANEX_V4_URL, with POST requests whose body picks the operation
 * through "method" and "request_method" fields, covering logout, login and profile lookup by
 * token. Replies are read by hand with org.json rather than Gson. A reply with all five profile
 * keys counts as success with responseCode 0. Otherwise the body's code and message are used, and
 * if those are absent too the result gets -1 and a server-unavailable string. All three calls send
 * the same fixed headers and the same 60 s, one-retry policy, and none of them sends the
 * LoginHelper access key used by the older services.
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
import com.belvanex.xyzprinthub.R;
import com.belvanex.xyzprinthub.webapi.BaseWebApi;
import com.belvanex.xyzprinthub.webapi.json.BaseJsonResponse;
import com.belvanex.xyzprinthub.webapi.json.loginV4.LoginRequestV4;
import com.belvanex.xyzprinthub.webapi.json.loginV4.LoginResultV4;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginServiceV4 extends BaseWebApi {

    public static final String BELVANEX_V4_REFERER_URL = "https://www.vendor.example/";
    public static final String WEB_SERVICE_API_REFERER = "Referer";
    public static final String WEB_SERVICE_API_PLATFORM = "platform";
    /**
     * An instance field initialized from mContext during construction. That works only because
     * field initializers run after super(context) returns, so BaseWebApi must have set mContext by
     * then.
     */
    public final String BELVANEX_V4_URL = mContext.getString(R.string.belvanex_v4_url);

    public LoginServiceV4(Context context) {
        super(context);
    }

    /**
     * The body holds only the two operation fields. No token or member identity is sent in the
     * body or headers.
     */
    public void logout(final ResultListener resultListener) {

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("request_method", "logout");
            jsonObject.put("method", "accountManager");
        } catch (JSONException jsonException) {

            // If building the body fails, the listener is called synchronously with an error
            // result and no request is queued.
            if (resultListener != null) {
                resultListener.onResult(resultException(new BaseJsonResponse()));
            }

            return;
        }

        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, BELVANEX_V4_URL, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                Log.d("TAG", jsonObject.toString());

                BaseJsonResponse baseJsonResponse = new BaseJsonResponse();

                try {
                    // get throws JSONException when a key is missing, so both code and message
                    // must be present to avoid the -1 fallback below.
                    String code = jsonObject.get("code").toString();
                    String message = jsonObject.get("message").toString();

                    baseJsonResponse.responseCode = Integer.parseInt(code);
                    baseJsonResponse.responseMessage = message;

                } catch (JSONException jsonException) {

                    // -1 is the code this class uses for a reply that lacks code or message.
                    baseJsonResponse.responseCode = -1;
                    baseJsonResponse.responseMessage = mContext.getString(R.string.message_server_unavailable);
                }

                if (resultListener != null) {
                    resultListener.onResult(baseJsonResponse);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                if (resultListener != null) {
                    resultListener.onResult(resultException(new BaseJsonResponse()));
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<>();
                // Header names come from the class constants, and the same three headers are sent
                // by every call in this class.
                headers.put(WEB_SERVICE_API_REFERER, BELVANEX_V4_REFERER_URL);
                headers.put(WEB_SERVICE_API_PLATFORM, BELVANEX_V4_REFERER_URL);
                headers.put("Content-Type", "application/json");
                return headers;

            }
        };

        objectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        mQueue.add(objectRequest);

    }

    public void login(final String email, final String password, final ResultListener resultListener) {

        // The caller's fields are copied into LoginRequestV4, whose toJSONObject produces the POST
        // body. No hashing happens here, unlike LoginService.
        LoginRequestV4 loginRequestV4 = new LoginRequestV4();
        loginRequestV4.email = email;
        loginRequestV4.password = password;
        loginRequestV4.method = "accountManager";
        loginRequestV4.keep_time = 999999;

        JSONObject jsonObject;

        try {
            jsonObject = loginRequestV4.toJSONObject();
        } catch (JSONException jsonException) {

            if (resultListener != null) {
                resultListener.onResult(resultException(new LoginResultV4()));
            }

            return;
        }

        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, BELVANEX_V4_URL, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                LoginResultV4 loginResultV4 = new LoginResultV4();

                try {

                    // If any of these five keys is missing, control jumps to the catch, but fields
                    // already filled stay set. For example, a reply with email and nickname but no
                    // member_id keeps those two values yet is still treated as an error.
                    loginResultV4.email = jsonObject.get("email").toString();
                    loginResultV4.nickname = jsonObject.get("nickname").toString();
                    loginResultV4.memberId = jsonObject.get("member_id").toString();
                    loginResultV4.token = jsonObject.get("token").toString();
                    loginResultV4.profileImage = jsonObject.get("profile_image_url").toString();

                    // Code 0 with an empty message is what this class assigns for a complete
                    // profile reply.
                    loginResultV4.responseCode = 0;
                    loginResultV4.responseMessage = "";

                } catch (JSONException jsonException) {

                    // Replies without profile fields are expected to carry code and message
                    // instead, as in logout.
                    try {
                        String code = jsonObject.get("code").toString();
                        String message = jsonObject.get("message").toString();

                        loginResultV4.responseCode = Integer.parseInt(code);
                        loginResultV4.responseMessage = message;

                    } catch (JSONException jsonException2) {

                        loginResultV4.responseCode = -1;
                        loginResultV4.responseMessage = mContext.getString(R.string.message_server_unavailable);
                    }

                }

                if (resultListener != null) {
                    resultListener.onResult(loginResultV4);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                if (resultListener != null) {
                    resultListener.onResult(resultException(new LoginResultV4()));
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<>();
                headers.put(WEB_SERVICE_API_REFERER, BELVANEX_V4_REFERER_URL);
                headers.put(WEB_SERVICE_API_PLATFORM, BELVANEX_V4_REFERER_URL);
                headers.put("Content-Type", "application/json");
                return headers;

            }
        };

        objectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        mQueue.add(objectRequest);

    }

    /**
     * Builds the same body as logout plus the token, and parses the reply exactly as login does,
     * so a successful lookup yields a LoginResultV4 filled the same way, with token read from the
     * reply.
     */
    public void findProfileByToken(final String xyzToken, final ResultListener resultListener) {

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("request_method", "profile");
            jsonObject.put("method", "accountManager");
            jsonObject.put("token", xyzToken);
        } catch (JSONException jsonException) {

            if (resultListener != null) {
                resultListener.onResult(resultException(new BaseJsonResponse()));
            }

            return;
        }

        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, BELVANEX_V4_URL, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                LoginResultV4 loginResultV4 = new LoginResultV4();

                try {

                    loginResultV4.email = jsonObject.get("email").toString();
                    loginResultV4.nickname = jsonObject.get("nickname").toString();
                    loginResultV4.memberId = jsonObject.get("member_id").toString();
                    loginResultV4.token = jsonObject.get("token").toString();
                    loginResultV4.profileImage = jsonObject.get("profile_image_url").toString();

                    loginResultV4.responseCode = 0;
                    loginResultV4.responseMessage = "";

                } catch (JSONException jsonException) {

                    try {
                        String code = jsonObject.get("code").toString();
                        String message = jsonObject.get("message").toString();

                        loginResultV4.responseCode = Integer.parseInt(code);
                        loginResultV4.responseMessage = message;

                    } catch (JSONException jsonException2) {

                        loginResultV4.responseCode = -1;
                        loginResultV4.responseMessage = mContext.getString(R.string.message_server_unavailable);
                    }

                }

                if (resultListener != null) {
                    resultListener.onResult(loginResultV4);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                Log.e("requestLogin", volleyError.getMessage(), volleyError);

                if (resultListener != null) {
                    resultListener.onResult(resultException(new LoginResultV4()));
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<>();
                headers.put(WEB_SERVICE_API_REFERER, BELVANEX_V4_REFERER_URL);
                headers.put(WEB_SERVICE_API_PLATFORM, BELVANEX_V4_REFERER_URL);
                headers.put("Content-Type", "application/json");
                return headers;

            }
        };

        // Same 60 s timeout with one retry as the other calls. The retry waits 120 s.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        mQueue.add(objectRequest);

    }

}
