/*
 * Wraps the gallery web API in asynchronous Volley calls. Each public method builds a URL from a
 * resource-string endpoint through getWebServiceURL plus query parameters, attaches auth headers,
 * and queues a JsonObjectRequest on the inherited mQueue. Successful JSON is parsed with Gson into
 * a result type specific to the call and handed to the caller's ResultListener. Any Volley error
 * instead hands over a freshly constructed result of the same type after passing it through
 * resultException, so the listener receives one object per call either way. The list queries share
 * _findModels and GalleryModelList, and the nested enums turn sort orders and file-format bit
 * flags into the numbers and strings placed in those URLs.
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
import com.belvanex.xyzprinthub.webapi.json.gallery.GalleryModelDetailResult;
import com.belvanex.xyzprinthub.webapi.json.gallery.GalleryModelList;
import com.belvanex.xyzprinthub.webapi.json.gallery.ModelComment;
import com.belvanex.xyzprinthub.webapi.json.gallery.ModelCommentList;
import com.belvanex.xyzprinthub.webapi.json.gallery.Rating;
import com.belvanex.xyzprinthub.webapi.json.gallery.RatingResult;
import com.belvanex.xyzprinthub.webapi.json.search.PopularSearchKeywordResponse;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GalleryService extends BaseWebApi {
    /**
     * The context goes only to BaseWebApi; the queue, getWebServiceURL and resultException used
     * below are inherited rather than set up here.
     */
    public GalleryService(Context context) {
        super(context);
    }

    /**
     * Sort orders for gallery listings; getValue is what goes into the orderID query parameter,
     * and it runs one above the ordinal, so ORDERBY_RATING has ordinal 4 but sends 5.
     */
    public enum GalleryOrderBy {
        ORDERBY_CREATE_DATE(1),
        ORDERBY_WATCHED(2),
        ORDERBY_COLLECTION_TIMES(3),
        ORDERBY_DOWNLOAD(4),
        ORDERBY_RATING(5);

        /**
         * Cached once because values() returns a new array copy on every call; fromOrdinal indexes
         * into this array.
         */
        private static GalleryOrderBy[] allValues = values();
        private int value;

        GalleryOrderBy(int value) {
            this.value = value;
        }

        /**
         * Looks up by declaration position, not by getValue: fromOrdinal(0) gives
         * ORDERBY_CREATE_DATE (value 1) and fromOrdinal(4) gives ORDERBY_RATING; anything outside
         * 0..4, such as -1 or 5, falls back to ORDERBY_CREATE_DATE instead of throwing.
         */
        public static GalleryOrderBy fromOrdinal(int n) {
            if (n >= 0 && n <= allValues.length - 1) {
                return allValues[n];
            }
            return ORDERBY_CREATE_DATE;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * File formats as single-bit flags (1, 2, 4, 8) so several can be combined into one int mask;
     * EXTENSION_NONE is 0 and so sets no bit.
     */
    public enum GalleryFileFormat {
        EXTENSION_NONE(0),
        EXTENSION_STL(1),
        EXTENSION_OBJ(2),
        EXTENSION_3W(4),
        EXTENSION_3CP(8);

        private static GalleryFileFormat[] allValues = values();
        private int value;

        GalleryFileFormat(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Indexes by declaration position, so fromOrdinal(3) is EXTENSION_3W whose value is 4, not
         * a constant with value 3; out-of-range positions return EXTENSION_NONE.
         */
        public static GalleryFileFormat fromOrdinal(int n) {
            if (n >= 0 && n <= allValues.length - 1) {
                return allValues[n];
            }
            return EXTENSION_NONE;
        }

        /**
         * Turns a mask into the comma-separated list used for the extension query parameter,
         * testing bits in the fixed order STL, OBJ, 3W, 3CP, so output order never depends on how
         * the mask was built. Only the first name appended goes without a leading comma, decided
         * by the builder's length. For example n = 5 has bits 1 and 4 and yields "stl,dot3w",
         * while 15 yields "stl,obj,dot3w,dot3cp".
         */
        public static String getFilterString(int n) {
            StringBuilder filterString = new StringBuilder();
            if((n & EXTENSION_STL.getValue()) == EXTENSION_STL.getValue()) {
                filterString.append("stl");
            }
            if((n & EXTENSION_OBJ.getValue()) == EXTENSION_OBJ.getValue()) {
                if(filterString.length() == 0) {
                    filterString.append("obj");
                }
                else {
                    filterString.append(",obj");
                }
            }
            if((n & EXTENSION_3W.getValue()) == EXTENSION_3W.getValue()) {
                if(filterString.length() == 0) {
                    filterString.append("dot3w");
                }
                else {
                    filterString.append(",dot3w");
                }
            }

            if((n & EXTENSION_3CP.getValue()) == EXTENSION_3CP.getValue()) {
                if(filterString.length() == 0) {
                    filterString.append("dot3cp");
                }
                else {
                    filterString.append(",dot3cp");
                }
            }

            // Masks outside 1..15 return an empty string even when low bits matched: 17 sets the
            // STL bit yet returns "", and 0 or any negative value also returns "". 15 is the sum
            // of all four flags.
            if(n > 0 && n <= 15) {
                return filterString.toString();
            }
            else {
                return "";
            }
        }

        /**
         * Builds a mask by summing flag values; null or no arguments give 0. The sum matches the
         * combined bits only while each constant appears once: STL and OBJ give 3, which
         * getFilterString maps to "stl,obj", but STL passed twice gives 2, the same mask as OBJ
         * alone.
         */
        public static int getValue(GalleryFileFormat... values) {
            int value = 0;
            if(values != null && values.length != 0) {
                for(int i = 0; i < values.length; i++) {
                    value += values[i].getValue();
                }
            }
            return value;
        }
    }

    /**
     * Shared sender for every call that returns a model list (both findModels overloads,
     * getMyUploadModels and getModelByTag): the caller supplies a finished URL, and this issues
     * the GET and delivers a GalleryModelList.
     */
    private void _findModels(String url, final String memberId, final ResultListener resultListener) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Gson gson = new Gson();
                        // Gson maps the whole response object onto GalleryModelList; fields absent
                        // from the JSON keep their default values.
                        GalleryModelList findModelResult = gson.fromJson(response.toString(), GalleryModelList.class);
                        if(resultListener != null)
                            resultListener.onResult(findModelResult);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(resultListener != null) {
                    // On any failure the listener still gets a GalleryModelList, a new one passed
                    // through resultException, so callers tell failure from success by inspecting
                    // the result instead of through a separate callback.
                    GalleryModelList findModelResult = new GalleryModelList();
                    resultListener.onResult(resultException(findModelResult));
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("key", LoginHelper.getAccessKey());
                headers.put("memberID", LoginHelper.getMemberID());
                return headers;
            }
        };

        // 60-second timeout with one retry; with backoff multiplier 1.0 Volley doubles the timeout
        // for the retry, so an unresponsive server can hold the call about 180 seconds before the
        // error listener runs. Every request below uses the same policy.
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1.0f));

        // Queueing returns at once; the listener is called later from Volley's response delivery.
        mQueue.add(request);
    }

    /**
     * Lists gallery models across every file format: the extension value is exactly what
     * getFilterString(15) would produce. A categoryId of 0 or less drops the category parameter.
     * Example: page 1, 20 items, category 0, ORDERBY_RATING, region "us" gives
     * ?currentPage=1&pageItems=20&region=us&orderID=5&extension=stl,obj,dot3w,dot3cp&priceID=0.
     * orderBy must be non-null since getValue is called on it.
     */
    public void findModels(int currentPage, int pageItems, int categoryId, GalleryOrderBy orderBy, String region, ResultListener resultListener) {
        String wsUrl = getWebServiceURL(R.string.api_get_gallery_home_v2);
        StringBuilder builder = new StringBuilder(wsUrl);
        builder.append("?currentPage=")
                .append(String.valueOf(currentPage))
                .append("&pageItems=")
                .append(String.valueOf(pageItems))
                .append((categoryId > 0 ? "&category=" + String.valueOf(categoryId) : ""))
                .append("&region=")
                .append(region)
                .append("&orderID=")
                .append(String.valueOf(orderBy.getValue()))
                .append("&extension=")
                .append("stl,obj,dot3w,dot3cp")
                .append("&priceID=")
                .append("0");
        this._findModels(builder.toString(), null, resultListener);
    }

    /**
     * Same query as the overload above, except the extension list comes from the caller, normally
     * from GalleryFileFormat.getFilterString; an empty string leaves the extension parameter out.
     * fileFormat must not be null, since its length is read.
     */
    public void findModels(int currentPage, int pageItems, int categoryId, GalleryOrderBy orderBy, String region, String fileFormat, ResultListener resultListener) {
        String wsUrl = getWebServiceURL(R.string.api_get_gallery_home_v2);
        StringBuilder builder = new StringBuilder(wsUrl);
        builder.append("?currentPage=")
                .append(String.valueOf(currentPage))
                .append("&pageItems=")
                .append(String.valueOf(pageItems))
                .append((categoryId > 0 ? "&category=" + String.valueOf(categoryId) : ""))
                .append("&region=")
                .append(region)
                .append("&orderID=")
                .append(String.valueOf(orderBy.getValue()))
                .append((fileFormat.length() > 0 ? "&extension=" + fileFormat : ""))
                .append("&priceID=")
                .append("0");
        this._findModels(builder.toString(), null, resultListener);
    }


    /**
     * Sort order for the member's own uploads; here the value equals the ordinal and is sent as
     * the orderBy parameter.
     */
    public enum MyUploadOrderBy {
        ORDERBY_NEWEST(0),
        ORDERBY_OLDEST(1);

        private static MyUploadOrderBy[] allValues = values();
        private int value;
        MyUploadOrderBy(int value) {
            this.value = value;
        }

        /**
         * Out-of-range positions fall back to ORDERBY_NEWEST.
         */
        public static MyUploadOrderBy fromOrdinal(int n) {
            if (n >= 0 && n <= allValues.length - 1) {
                return allValues[n];
            }
            return ORDERBY_NEWEST;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Lists models uploaded by the signed-in member: artistID takes LoginHelper.getMemberID() at
     * call time, while the headers read it again at send time. Parameter names differ from
     * findModels, with categoryID instead of category and orderBy instead of orderID, and no
     * extension or priceID is sent.
     */
    public void getMyUploadModels(int currentPage, int pageItems, int categoryId, MyUploadOrderBy orderBy, String region, ResultListener resultListener) {
        String wsUrl = getWebServiceURL(R.string.api_get_gallery_Artist_v2);
        StringBuilder builder = new StringBuilder(wsUrl);
        builder.append("?currentPage=")
                .append(String.valueOf(currentPage))
                .append("&pageItems=")
                .append(String.valueOf(pageItems))
                .append((categoryId > 0 ? "&categoryID=" + String.valueOf(categoryId) : ""))
                .append("&region=")
                .append(region)
                .append("&orderBy=")
                .append(String.valueOf(orderBy.getValue()))
                .append("&artistID=")
                .append(LoginHelper.getMemberID());
        this._findModels(builder.toString(), null, resultListener);
    }

    /**
     * Fetches one model's details into a GalleryModelDetailResult. Unlike the other calls, the
     * memberID header is the memberId argument, captured as final for the anonymous request,
     * rather than LoginHelper.getMemberID().
     */
    public void findModelById(final String memberId, final String modelId, String region, final ResultListener resultListener) {
        String wsUrl = getWebServiceURL(R.string.api_get_gallery_detail_v2);
        // modelId and region are concatenated as given, so they must already be safe to place in a
        // query string.
        String url = wsUrl + "?modelID=" + modelId + "&region=" + region;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Gson gson = new Gson();
                        GalleryModelDetailResult findModelResult = gson.fromJson(response.toString(), GalleryModelDetailResult.class);
                        if (resultListener != null)
                            resultListener.onResult(findModelResult);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (resultListener != null) {
                    GalleryModelDetailResult findModelResult = new GalleryModelDetailResult();
                    resultListener.onResult(resultException(findModelResult));
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("key", LoginHelper.getAccessKey());
                headers.put("memberID", memberId);
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1.0f));
        mQueue.add(request);
    }

    /**
     * Reads a model's rating into a Rating; the memberID header comes from LoginHelper.
     */
    public void getModelRating(final String memberId, final String modelId, final ResultListener resultListener) {
        String wsUrl = getWebServiceURL(R.string.api_get_rating_v2);
        String url = wsUrl + "?modelID=" + modelId;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Gson gson = new Gson();
                        Rating rating = gson.fromJson(response.toString(), Rating.class);
                        if (resultListener != null)
                            resultListener.onResult(rating);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (resultListener != null) {
                    Rating rating = new Rating();
                    resultListener.onResult(resultException(rating));
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("key", LoginHelper.getAccessKey());
                headers.put("memberID", LoginHelper.getMemberID());
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1.0f));
        mQueue.add(request);
    }

    /**
     * Submits a score with PUT; model ID and score both travel in the query string and the body is
     * null, e.g. ?modelID=abc&score=4. The reply is parsed as RatingResult.
     */
    public void ratingModel(final String memberId, final String modelId, int rating, final ResultListener resultListener) {
        String wsUrl = getWebServiceURL(R.string.api_rating_v2);
        StringBuilder builder = new StringBuilder(wsUrl);
        builder.append("?modelID=")
                .append(modelId)
                .append("&score=")
                .append(String.valueOf(rating));
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.PUT, builder.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Gson gson = new Gson();
                        RatingResult ratingResult = gson.fromJson(response.toString(), RatingResult.class);
                        if (resultListener != null)
                            resultListener.onResult(ratingResult);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (resultListener != null) {
                    RatingResult ratingResult = new RatingResult();
                    resultListener.onResult(resultException(ratingResult));
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("key", LoginHelper.getAccessKey());
                headers.put("memberID", LoginHelper.getMemberID());
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1.0f));
        mQueue.add(request);
    }

    /**
     * Fetches a model's comments as a ModelCommentList; only the key header is sent, with no
     * memberID.
     */
    public void getModelComment(String modelId, final ResultListener resultListener) {
        String wsUrl = getWebServiceURL(R.string.api_model_comment_v2);
        String url = wsUrl + "?modelID=" + modelId;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Gson gson = new Gson();
                        ModelCommentList response_list = gson.fromJson(response.toString(), ModelCommentList.class);
                        if (resultListener != null)
                            resultListener.onResult(response_list);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (resultListener != null) {
                    ModelCommentList response_list = new ModelCommentList();
                    resultListener.onResult(resultException(response_list));
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("key", LoginHelper.getAccessKey());
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1.0f));
        mQueue.add(request);
    }

    /**
     * Posts a new comment as a JSON body to the same endpoint that getModelComment reads and
     * deleteModelComment uses; the three differ only in HTTP method, parameters and body.
     */
    public void addModelComment(ModelComment modelComment, final ResultListener resultListener) {
        String wsUrl = getWebServiceURL(R.string.api_model_comment_v2);
        JSONObject jsonObject = null;
        // If the comment cannot be serialized, the listener is called synchronously, before this
        // method returns, with a new BaseJsonResponse passed through resultException, and nothing
        // is queued; on every other path the callback comes later from Volley.
        try {
            jsonObject = modelComment.toJSONObject();
        }
        catch (JSONException e) {
            if(resultListener != null) {
                BaseJsonResponse baseJsonResponse = new BaseJsonResponse();
                resultListener.onResult(resultException(baseJsonResponse));
            }
            return;
        }

        // Volley sends jsonObject as the request body with a JSON content type.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, wsUrl, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Gson gson = new Gson();
                        BaseJsonResponse response_list = gson.fromJson(response.toString(), BaseJsonResponse.class);
                        if (resultListener != null)
                            resultListener.onResult(response_list);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (resultListener != null) {
                    BaseJsonResponse response_list = new BaseJsonResponse();
                    resultListener.onResult(resultException(response_list));
                }
            }
        }) {
            // As with getModelComment, only the access key header is sent.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("key", LoginHelper.getAccessKey());
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1.0f));
        mQueue.add(request);
    }

    /**
     * Deletes one comment, identified by both modelID and commentID in the query string, and
     * reports a BaseJsonResponse; headers carry key and memberID.
     */
    public void deleteModelComment(final String modelId, final String commentId, final ResultListener resultListener) {
        String wsUrl = getWebServiceURL(R.string.api_model_comment_v2);
        String url = wsUrl + "?modelID=" + modelId + "&commentID=" + commentId;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.DELETE, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Gson gson = new Gson();
                        BaseJsonResponse response_list = gson.fromJson(response.toString(), BaseJsonResponse.class);
                        if (resultListener != null)
                            resultListener.onResult(response_list);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (resultListener != null) {
                    BaseJsonResponse response_list = new BaseJsonResponse();
                    resultListener.onResult(resultException(response_list));
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("key", LoginHelper.getAccessKey());
                headers.put("memberID", LoginHelper.getMemberID());
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1.0f));
        mQueue.add(request);
    }

    /**
     * Tag search that returns a GalleryModelList through _findModels. Parameter names mix the
     * other endpoints' styles: categoryID as in getMyUploadModels, but orderID and extension as in
     * findModels. fileFormat must be non-null, and an empty string omits extension.
     */
    public void getModelByTag(int currentPage, int pageItems, int categoryId, GalleryOrderBy orderBy, String region,
                              String tagName, String fileFormat, ResultListener resultListener) {
        String wsUrl = getWebServiceURL(R.string.api_gallery_search_model_by_tag);
        // URL-encodes the tag so spaces and reserved characters survive in the query, e.g. "red
        // car" becomes "red+car". UTF-8 is always supported, so the catch mainly sees a null tag,
        // which throws inside encode and is then appended as the text "null".
        try {
            tagName = URLEncoder.encode(tagName,"utf-8");
        }
        catch (Exception e)
        {
            // keep the unencoded tag name
        }
        StringBuilder builder = new StringBuilder(wsUrl);
        builder.append("?currentPage=")
                .append(String.valueOf(currentPage))
                .append("&pageItems=")
                .append(String.valueOf(pageItems))
                .append("&tagName=")
                .append(tagName);

        builder.append((categoryId > 0 ? "&categoryID=" + String.valueOf(categoryId) : ""))
                .append("&region=")
                .append(region)
                .append("&orderID=")
                .append(String.valueOf(orderBy.getValue()))
                .append((fileFormat.length() > 0 ? "&extension=" + fileFormat : ""))
                .append("&priceID=")
                .append("0");
        this._findModels(builder.toString(), null, resultListener);
    }

    /**
     * Queries the keyword endpoint and parses the reply as PopularSearchKeywordResponse, with key
     * and memberID headers.
     */
    public void getModelSearchKeyword(String searchKeyword, final ResultListener resultListener) {
        String wsUrl = getWebServiceURL(R.string.api_gallery_search_keyword);
        try {
            searchKeyword = URLEncoder.encode(searchKeyword, "utf-8");
        }
        catch (Exception e)
        {
            // keep the unencoded keyword
        }
        String url = wsUrl + "?keyword=" + searchKeyword;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Gson gson = new Gson();
                        PopularSearchKeywordResponse response_list = gson.fromJson(response.toString(), PopularSearchKeywordResponse.class);
                        if (resultListener != null)
                            resultListener.onResult(response_list);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (resultListener != null) {
                    PopularSearchKeywordResponse response_list = new PopularSearchKeywordResponse();
                    resultListener.onResult(resultException(response_list));
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("key", LoginHelper.getAccessKey());
                headers.put("memberID", LoginHelper.getMemberID());
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1.0f));
        mQueue.add(request);
    }
    /**
     * Records a search keyword with a POST whose only data is the URL-encoded keyword in the query
     * string, with a null body; the reply is a BaseJsonResponse. If encoding throws, as for a null
     * keyword, the keyword is used as it was.
     */
    public void addmodelSearchKeyword(String searchKeyword, final ResultListener resultListener) {
        String wsUrl = getWebServiceURL(R.string.api_gallery_add_search_keyword);
        try {
            searchKeyword= URLEncoder.encode(searchKeyword,"utf-8");
        }
        catch (Exception e)
        {
            // keep the unencoded keyword
        }
        String url = wsUrl + "?keyword=" + searchKeyword;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Gson gson = new Gson();
                        BaseJsonResponse response_list = gson.fromJson(response.toString(), BaseJsonResponse.class);
                        if (resultListener != null)
                            resultListener.onResult(response_list);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (resultListener != null) {
                    BaseJsonResponse response_list = new BaseJsonResponse();
                    resultListener.onResult(resultException(response_list));
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("key", LoginHelper.getAccessKey());
                headers.put("memberID", LoginHelper.getMemberID());
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1.0f));
        mQueue.add(request);
    }

}
