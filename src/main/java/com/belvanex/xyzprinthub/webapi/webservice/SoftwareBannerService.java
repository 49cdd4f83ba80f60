/*
 * Fetches banner data from a web service and reports banner views and displays, always handing
 * results back later through a ResultListener. findBanners first makes sure a shared access key is
 * held. When the key is missing it requests one via getSoftwareBannerAccesskey, then runs
 * _findBanners, which sends that key as a header. viewBanner and displayBanner instead take their
 * key from LoginHelper when the request is sent, and store it into the same static field. Every
 * request is a Volley GET with a 60-second timeout, and Gson parses each reply into the type the
 * caller expects.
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
import com.belvanex.xyzprinthub.webapi.json.banner.SoftwareBannerList;
import com.belvanex.xyzprinthub.webapi.json.login.AccessKey;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * BaseWebApi supplies the network plumbing used below: mQueue, resultException and
 * getSoftwareBannerWebServiceURL.
 */
public class SoftwareBannerService extends BaseWebApi {

    /**
     * Value for the targetPage argument of findBanners, viewBanner and displayBanner.
     */
    public static final String TARGET_PAGE_SOFTWARE = "software";

    /**
     * Values for the bannerType argument of findBanners, sent unchanged as the bannerType query
     * parameter.
     */
    public static final String BANNER_TYPE_CYCLEBANNER = "CycleBanner",
            BANNER_TYPE_COVERBANNER = "CoverBanner";

    /**
     * The field is static, so every instance shares one key. findBanners treats null as "no key
     * yet" and fetches one; once a key is stored, later calls skip the fetch.
     */
    private static String mXyzSoftwareBannerAccessKey = null;

    public SoftwareBannerService(Context context) {
        super(context);
    }

    public void findBanners(final String targetLang, final String targetPage, final String region,
                            final int appType,final String bannerType, final ResultListener resultListener) {

        // Both paths end in _findBanners. With no key, it is chained inside the fetch callback, so
        // the header is read only after the key has been stored.
        if (mXyzSoftwareBannerAccessKey == null) {
            getSoftwareBannerAccesskey(new ResultListener() {
                @Override
                public void onResult(BaseJsonResponse result) {
                    if (result.succeed()) {
                        // The wrapping listener only forwards the result, and it guards against a
                        // null caller listener.
                        _findBanners(targetLang, targetPage,region,appType,bannerType,new ResultListener() {
                            @Override
                            public void onResult(BaseJsonResponse result) {

                                if (resultListener != null) {
                                    resultListener.onResult(result);
                                }
                            }
                        });
                    } else {
                        // The key reply is an AccessKey, so its code and message are copied into
                        // an empty SoftwareBannerList. This keeps the result type the same as a
                        // successful search.
                        if (resultListener != null) {
                            SoftwareBannerList response = new SoftwareBannerList();
                            response.responseCode = result.responseCode;
                            response.responseMessage = result.responseMessage;

                            resultListener.onResult(response);
                        }
                    }

                }
            });
        } else {
            _findBanners(targetLang, targetPage,region,appType,bannerType,new ResultListener() {
                @Override
                public void onResult(BaseJsonResponse result) {
                    if (resultListener != null) {
                        resultListener.onResult(result);
                    }
                }
            });
        }

    }

    /**
     * Values for the appType argument of findBanners, sent as the appType query number.
     */
    public static final int APP_TYPE_DESKTOP = 1;
    public static final int APP_TYPE_MOBILE = 2;
    public static final int APP_TYPE_PAD = 3;

    /**
     * Assumes the access key is already stored: the header carries whatever the static field holds
     * when Volley asks for headers.
     */
    private void _findBanners(final String targetLang,
                              final String targetPage, final String region,final int appType,final String bannerType,
                              final ResultListener resultListener) {

        // Parameters are concatenated as given, so they must already be valid query-string text.
        // For example, targetLang "en", targetPage "software", region "US", appType 2 and
        // bannerType "CycleBanner" give
        // ?targetlang=en&targetpage=software&region=US&appType=2&bannerType=CycleBanner.
        String uri = getSoftwareBannerWebServiceURL(R.string.api_get_software_banner) +
                "?targetlang=" + targetLang + "&targetpage=" + targetPage + "&region=" + region+
                "&appType="+ appType + "&bannerType="+ bannerType;

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, uri, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject json) {

                        Gson gson = new Gson();
                        // The JSON object is turned back into text and parsed by Gson, so the
                        // field names in SoftwareBannerList decide which keys are read.
                        SoftwareBannerList jResponse = gson.fromJson(json.toString(), SoftwareBannerList.class);

                        if (resultListener != null) {
                            resultListener.onResult(jResponse);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                if (resultListener != null) {
                    // Network or HTTP failures give no parsed body. Instead, the listener gets a
                    // fresh SoftwareBannerList passed through resultException.
                    resultListener.onResult(resultException(new SoftwareBannerList()));
                }

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // getHeaders runs when Volley sends the request, so the key used is the one held
                // at send time, not at creation time.
                headers.put("key", mXyzSoftwareBannerAccessKey);
                return headers;
            }
        };

        // time out
        req.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        mQueue.add(req);
    }

    /**
     * Requests an access key and stores it in the static field only when the reply reports
     * success. The reply is passed on either way, so findBanners can decide whether to continue.
     */
    private void getSoftwareBannerAccesskey(final ResultListener resultListener) {

        String uri = getSoftwareBannerWebServiceURL(R.string.api_get_access_key);

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, uri, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject json) {

                        Log.d("getAccesskey", json.toString());
                        Gson gson = new Gson();
                        AccessKey jResponse = gson.fromJson(json.toString(), AccessKey.class);
                        if (jResponse.succeed()) {
                            mXyzSoftwareBannerAccessKey = jResponse.getAccessKey();
                        }

                        if (resultListener != null) {
                            resultListener.onResult(jResponse);
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("getAccesskey", error.getMessage(), error);

                if (resultListener != null) {
                    // On failure an empty AccessKey goes through resultException, and the static
                    // key is not changed on this path.
                    resultListener.onResult(resultException(new AccessKey()));
                }

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();

                // The key request sends fixed groupid and sourcename headers instead of a key
                // header, since this is the call that obtains the key.
                headers.put("groupid", "YOUR_GROUP_ID");
                headers.put("sourcename", "XYZgallery");

                return headers;
            }

        };

        // time out
        req.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        mQueue.add(req);

    }

    /**
     * Reports a banner view for one imageGroup. The reply is parsed only as a BaseJsonResponse, so
     * just the base status fields reach the listener.
     */
    public void viewBanner(final String targetPage,final String region, final int imageGroup,
                           final ResultListener resultListener){

        // The app parameter is a fixed name, not an argument. The other parameters are
        // concatenated without encoding, as in _findBanners.
        String uri = getSoftwareBannerWebServiceURL(R.string.api_get_view_software_banner) +
                "?targetpage=" + targetPage + "&region="+ region +
                "&imageGroup=" + imageGroup + "&app=" + "XYZprintHub";

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, uri, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject json) {

                        Gson gson = new Gson();
                        BaseJsonResponse jResponse = gson.fromJson(json.toString(), BaseJsonResponse.class);
                        if (resultListener != null) {
                            resultListener.onResult(jResponse);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (resultListener != null) {
                    resultListener.onResult(resultException(new BaseJsonResponse()));
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The key here comes from LoginHelper, not from getSoftwareBannerAccesskey.
                // Writing it into the shared field means a later findBanners sends this key and
                // skips its own key fetch.
                mXyzSoftwareBannerAccessKey = LoginHelper.getAccessKey();
                headers.put("key", mXyzSoftwareBannerAccessKey);
                return headers;
            }
        };

        // time out
        req.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        mQueue.add(req);
    }

    /**
     * Same request shape and reply handling as viewBanner; only the endpoint resource used to
     * build the URL differs.
     */
    public void displayBanner(final String targetPage,final String region, final int imageGroup,
                           final ResultListener resultListener){

        String uri = getSoftwareBannerWebServiceURL(R.string.api_display_software_banner) +
                "?targetpage=" + targetPage + "&region="+ region +
                "&imageGroup=" + imageGroup + "&app=" + "XYZprintHub";

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, uri, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject json) {
                        Gson gson = new Gson();
                        BaseJsonResponse jResponse = gson.fromJson(json.toString(), BaseJsonResponse.class);
                        if (resultListener != null) {
                            resultListener.onResult(jResponse);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (resultListener != null) {
                    resultListener.onResult(resultException(new BaseJsonResponse()));
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // As in viewBanner, the login key replaces the shared cached key each time the
                // headers are built.
                mXyzSoftwareBannerAccessKey = LoginHelper.getAccessKey();
                headers.put("key", mXyzSoftwareBannerAccessKey);
                return headers;
            }
        };

        // time out
        req.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The request is only enqueued here. The caller's listener fires later, once a response
        // arrives or the 60-second timeout with the default retries ends the request.
        mQueue.add(req);
    }

}
