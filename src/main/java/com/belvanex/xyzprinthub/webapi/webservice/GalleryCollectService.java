/*
 * The member's model collection ("likes") on the gallery web API, as asynchronous Volley calls
 * like GalleryService's: the member's collection folders (CollectFolderResult), adding and
 * removing a model (CollectCountResult, the model's new collection count) and one page of the
 * collected models (CollectModelList). Every call sends the key and memberID headers; a failed
 * request hands the listener an empty result of the same type passed through resultException.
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
import com.belvanex.xyzprinthub.webapi.json.BaseJsonResponse;
import com.belvanex.xyzprinthub.webapi.json.collection.CollectCountResult;
import com.belvanex.xyzprinthub.webapi.json.collection.CollectFolderResult;
import com.belvanex.xyzprinthub.webapi.json.collection.CollectModelList;
import com.belvanex.xyzprinthub.webapi.json.collection.MemberCollection;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each public call builds its URL from the base URL and an api_* path, with a JSON body where one
 * is needed, and passes them to send, which is the only place a request is queued. send parses a
 * successful reply with Gson into the class it is given, and on failure it returns the pre-made
 * empty result given with it, so each caller picks its result type in one place.
 * addCollectionModel and deleteCollectionModel use the same endpoint and differ only in method: a
 * POST with a body versus a DELETE with query parameters.
 */
public class GalleryCollectService extends BaseWebApi {

    public GalleryCollectService(Context context) {
        super(context);
    }

    /**
     * Sort order of a collection page; the value goes into the orderBy parameter.
     */
    public enum CollectOrderBy {
        ORDERBY_NEWEST(0),
        ORDERBY_OLDEST(1);

        private int value;

        CollectOrderBy(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public void getMemberCollectionID(String memberId, ResultListener resultListener) {
        String url = getWebServiceURL(R.string.api_get_member_collection_id) + "?memberID=" + memberId;
        // This is a GET with no body, and the memberID goes in the query as well as in the header
        // that send adds.
        send(Request.Method.GET, url, null, CollectFolderResult.class, new CollectFolderResult(), resultListener);
    }

    public void addCollectionModel(MemberCollection memberCollection, ResultListener resultListener) {
        JSONObject jsonObject;
        try {
            // If the collection cannot be turned into JSON, nothing is sent and the listener gets
            // the failure result at once, on the caller's thread rather than from Volley.
            jsonObject = memberCollection.toJSONObject();
        } catch (JSONException e) {
            if (resultListener != null)
                resultListener.onResult(resultException(new CollectCountResult()));
            return;
        }
        send(Request.Method.POST, getWebServiceURL(R.string.api_collection_model), jsonObject, CollectCountResult.class, new CollectCountResult(), resultListener);
    }

    public void deleteCollectionModel(String memberId, String modelId, ResultListener resultListener) {
        // Ids are appended as given, so member "m1" and model "42" give
        // ...?memberID=m1&modelID=42.
        String url = getWebServiceURL(R.string.api_collection_model) + "?memberID=" + memberId + "&modelID=" + modelId;
        send(Request.Method.DELETE, url, null, CollectCountResult.class, new CollectCountResult(), resultListener);
    }

    /**
     * A categoryId of 0 or less lists every category.
     */
    public void getMemberCollectionList(String memberId, String collectionId, int currentPage, int pageItems, int categoryId,
                                        CollectOrderBy orderBy, String region, ResultListener resultListener) {
        StringBuilder builder = new StringBuilder(getWebServiceURL(R.string.api_get_member_collection_list));
        builder.append("?memberID=").append(memberId)
                .append("&collectionID=").append(collectionId)
                .append("&currentPage=").append(currentPage)
                .append("&pageItems=").append(pageItems)
                .append(categoryId > 0 ? "&categoryID=" + categoryId : "")
                .append("&region=").append(region)
                .append("&orderBy=").append(orderBy.getValue());
        send(Request.Method.GET, builder.toString(), null, CollectModelList.class, new CollectModelList(), resultListener);
    }

    /**
     * The failed instance is changed in place by resultException, so each call passes a new one
     * instead of sharing one.
     */
    private <T extends BaseJsonResponse> void send(int method, String url, JSONObject body, final Class<T> resultType, final T failed,
                                                   final ResultListener resultListener) {
        JsonObjectRequest request = new JsonObjectRequest(method, url, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Volley delivers responses on the main thread, and Gson maps the JSON
                        // text onto resultType.
                        T result = new Gson().fromJson(response.toString(), resultType);
                        if (resultListener != null)
                            resultListener.onResult(result);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (resultListener != null) {
                    resultListener.onResult(resultException(failed));
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Both header values are read when the request is performed, so a login change
                // between the call and the send is picked up.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("key", LoginHelper.getAccessKey());
                headers.put("memberID", LoginHelper.getMemberID());
                return headers;
            }
        };
        // Only one retry is made: the first attempt waits 60 s, and the retry waits 120 s because
        // Volley adds the timeout × 1.0 before retrying.
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1.0f));
        mQueue.add(request);
    }
}
