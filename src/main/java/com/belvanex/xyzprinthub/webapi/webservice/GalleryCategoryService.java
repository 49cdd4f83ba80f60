/*
 * Reads the gallery's category list (id, name and model count of each) for a language, as a
 * GalleryCategoryList, with an asynchronous Volley GET like the other gallery calls.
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
import com.belvanex.xyzprinthub.webapi.json.category.GalleryCategoryList;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fetches the gallery's category list for one region with an asynchronous Volley GET on the queue
 * from BaseWebApi. The listener gets either the parsed GalleryCategoryList or, when the request
 * fails, an empty GalleryCategoryList marked by resultException. The listener may be null, and
 * then the result is dropped.
 */
public class GalleryCategoryService extends BaseWebApi {

    public GalleryCategoryService(Context context) {
        super(context);
    }

    public void getCategories(String language, final ResultListener resultListener) {
        // The language is appended as given, so "en" gives <base url><api path>?region=en.
        String url = getWebServiceURL(R.string.api_get_gallery_category) + "?region=" + language;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Gson fills the list from the response's text, and fields absent from the
                        // JSON keep their defaults.
                        GalleryCategoryList categoryList = new Gson().fromJson(response.toString(), GalleryCategoryList.class);
                        if (resultListener != null)
                            resultListener.onResult(categoryList);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (resultListener != null)
                    resultListener.onResult(resultException(new GalleryCategoryList()));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The access key is read when Volley builds the request's headers, not when
                // getCategories is called.
                headers.put("key", LoginHelper.getAccessKey());
                return headers;
            }
        };
        // Up to two attempts: the first waits 60 s, and Volley then adds 60 s × 1.0, so the retry
        // waits 120 s.
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1.0f));
        mQueue.add(request);
    }
}
