/*
 * Base of the cloud web services: one Volley queue per service, the endpoint URLs built from the
 * base URL settings (string resources) and the api_* path strings, and the failed-request result
 * (retCode -1 with the "server unavailable" message) that the callers branch on.
 */
package com.belvanex.xyzprinthub.webapi;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.belvanex.xyzprinthub.R;
import com.belvanex.xyzprinthub.webapi.json.BaseJsonResponse;

public abstract class BaseWebApi {

    public interface ResultListener {
        void onResult(BaseJsonResponse result);
    }

    protected Context mContext;
    protected RequestQueue mQueue;

    public BaseWebApi(Context context) {
        mContext = context.getApplicationContext();
        mQueue = Volley.newRequestQueue(mContext);
    }

    protected String getWebServiceURL(int stringResId) {
        return mContext.getString(R.string.web_service_base_url) + mContext.getString(stringResId);
    }

    protected String getSoftwareBannerWebServiceURL(int stringResId) {
        return mContext.getString(R.string.software_banner_base_url) + mContext.getString(stringResId);
    }

    protected <T extends BaseJsonResponse> T resultException(T result) {
        result.responseCode = -1;
        result.responseMessage = mContext.getString(R.string.message_server_unavailable);
        return result;
    }
}
