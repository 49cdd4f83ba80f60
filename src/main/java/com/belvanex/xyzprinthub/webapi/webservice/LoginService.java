/*
 * Wraps the older account web service's login, password-reset and access-key calls as Volley GET
 * requests whose JSON replies are mapped by Gson onto result objects and handed to a
 * ResultListener. Logging in takes two round trips: requestLogin sends the email and receives a
 * key in responseMessage, then the private login overload sends the email plus a SHA-1 hex digest
 * of the password followed by that key. Every request carries whatever access key LoginHelper
 * holds as a "key" header, and getAccesskey stores a fresh one on success. Volley errors reach the
 * listener as resultException applied to an empty result of the matching type.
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
import com.belvanex.xyzprinthub.webapi.json.BaseJsonResponse;
import com.belvanex.xyzprinthub.webapi.json.login.AccessKey;
import com.belvanex.xyzprinthub.webapi.json.login.ForgotPasswordResult;
import com.belvanex.xyzprinthub.webapi.json.login.LoginResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginService extends BaseWebApi {

    public LoginService(Context context) {
        super(context);
    }

    /**
     * Chains the two login steps. The second request is sent only when the first reply reports
     * success. Otherwise that first reply is passed to the caller unchanged, so the caller sees
     * exactly one result either way. A null resultListener is allowed: both requests still run and
     * their results are dropped.
     */
    public void login(final String email, final String password, final ResultListener resultListener) {
        requestLogin(email, new ResultListener() {
            @Override
            public void onResult(BaseJsonResponse message) {

                if (message.succeed()) {
                    // The server hands back the per-attempt key in responseMessage rather than in
                    // a dedicated field. It becomes the suffix hashed with the password in
                    // generatePasswordHash.
                    String key = message.responseMessage;

                    // Calls the four-argument private overload, not this method again, so there is
                    // no recursion.
                    login(key, email, password, new ResultListener() {
                        @Override
                        public void onResult(BaseJsonResponse message) {

                            if (resultListener != null) {
                                resultListener.onResult(message);
                            }

                        }
                    });
                } else {
                    if (resultListener != null) {
                        resultListener.onResult(message);
                    }

                }

            }
        });
    }

    /**
     * First login step. It is a bodiless GET, and the email travels in the EMAIL header rather
     * than in the URL, next to the stored access key.
     */
    private void requestLogin(final String mail, final ResultListener resultListener) {

        String url = getWebServiceURL(R.string.api_send_login_request);

        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                Log.d("requestLogin", jsonObject.toString());

                // The reply is re-serialized to a string so Gson can fill LoginResult. The
                // succeed() and responseMessage values read in login come from this object.
                LoginResult loginResult = new Gson().fromJson(jsonObject.toString(), LoginResult.class);

                if (resultListener != null) {
                    resultListener.onResult(loginResult);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("requestLogin", volleyError.getMessage(), volleyError);

                if (resultListener != null) {
                    // The VolleyError is only logged. The listener gets an empty LoginResult
                    // passed through resultException instead of the error itself.
                    resultListener.onResult(resultException(new LoginResult()));
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<>();
                // Volley calls getHeaders when it actually sends the request, so the access key is
                // read at send time, not when the request is queued.
                headers.put("key", LoginHelper.getAccessKey());
                headers.put("EMAIL", mail);
                return headers;

            }
        };

        // 60000 ms timeout, one retry, multiplier 1.0. Volley adds timeout × multiplier on each
        // retry, so the retry waits 120 s and an unreachable server can take about three minutes
        // to reach the error listener.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        mQueue.add(objectRequest);

    }

    /**
     * Second login step. Only the hash of password plus key leaves the device here, never the
     * password string itself.
     */
    private void login(final String key, final String email, final String password, final ResultListener resultListener) {

        String url = getWebServiceURL(R.string.api_login);

        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                LoginResult loginResult = new Gson().fromJson(jsonObject.toString(), LoginResult.class);

                if (resultListener != null) {
                    resultListener.onResult(loginResult);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                if (resultListener != null) {
                    resultListener.onResult(resultException(new LoginResult()));
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<>();
                headers.put("key", LoginHelper.getAccessKey());
                headers.put("EMAIL", email);
                // The digest depends on the key from requestLogin, so this request must use the
                // key returned by the same login attempt.
                headers.put("PASS", generatePasswordHash(password, key));
                return headers;

            }
        };

        objectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        mQueue.add(objectRequest);

    }

    /**
     * Unlike the other calls here, the email goes in the query string, which is why it is
     * URL-encoded first.
     */
    public void forgotPassword(final String mail, final ResultListener resultListener) {

        String encodedMail;

        try {
            encodedMail = URLEncoder.encode(String.valueOf(mail), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this fallback to the raw
            // email is practically unreachable.
            encodedMail = mail;
        }

        // The parameter is appended with a literal "?", so the configured endpoint string must not
        // already carry a query.
        String url = getWebServiceURL(R.string.api_forgot_password) + "?EMAIL=" + encodedMail;

        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                Log.d("forgotPassword", jsonObject.toString());

                ForgotPasswordResult forgotPasswordResult = new Gson().fromJson(jsonObject.toString(), ForgotPasswordResult.class);

                if (resultListener != null) {
                    resultListener.onResult(forgotPasswordResult);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                Log.e("forgotPassword", volleyError.getMessage(), volleyError);

                if (resultListener != null) {
                    resultListener.onResult(resultException(new ForgotPasswordResult()));
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<>();
                headers.put("key", LoginHelper.getAccessKey());
                return headers;

            }
        };

        objectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        mQueue.add(objectRequest);

    }

    /**
     * Asks the web service for an access key and hands it to LoginHelper on success; the reply
     * (an AccessKey) goes to the listener either way, so callers can chain their next request.
     */
    public void getAccesskey(final ResultListener resultListener) {

        String url = getWebServiceURL(R.string.api_get_access_key);

        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                AccessKey accessKey = new Gson().fromJson(jsonObject.toString(), AccessKey.class);

                // Only a successful reply overwrites the stored key. A failed one leaves the
                // previous key in LoginHelper for later requests.
                if (accessKey.succeed()) {
                    LoginHelper.setAccessKey(accessKey.getAccessKey());
                }

                if (resultListener != null) {
                    resultListener.onResult(accessKey);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                Log.e("getAccesskey", volleyError.getMessage(), volleyError);

                if (resultListener != null) {
                    resultListener.onResult(resultException(new AccessKey()));
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<>();
                // Asking for a new key still sends whatever key is currently stored.
                headers.put("key", LoginHelper.getAccessKey());
                return headers;

            }
        };

        objectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        mQueue.add(objectRequest);

    }

    /**
     * Returns the SHA-1 of the UTF-8 bytes of password immediately followed by key, as lowercase
     * hex: 20 digest bytes give a 40-character string.
     */
    private String generatePasswordHash(String password, String key) {

        MessageDigest digest = null;

        try {
            digest = MessageDigest.getInstance("SHA1");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // If encoding throws, this empty array survives and the method returns an empty string.
        byte[] result = new byte[0];

        try {
            result = digest.digest((password + key).getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < result.length; i++) {
            // Masking with 0xff turns a signed byte into 0–255, and adding 0x100 forces three hex
            // digits so substring(1) keeps a zero-padded pair. For example 0x0a gives 266, which
            // is "10a", which becomes "0a"; -1 gives 255+256=511, which is "1ff", which becomes
            // "ff".
            sb.append(Integer.toString((result[i] & 0xff) + 0x100, 16).substring(1));
        }

        return sb.toString();

    }

}
