/*
 * Gives the error text for a registration check. Every branch, the fallback included, returns the
 * server's responseMessage, so the result is the same whatever the response code.
 */
package com.belvanex.xyzprinthub.webapi.json.registration;

import android.content.Context;

import com.belvanex.xyzprinthub.webapi.json.BaseJsonResponse;

public class CheckRegistrationResult extends BaseJsonResponse {

    public String getErrorMessage(Context context) {
        if (responseCode == 30102003) {
            return responseMessage;
        }else if(responseCode == 30103003){
            return responseMessage;
        }else if(responseCode == 30103001){
            return responseMessage;
        }
        return responseMessage;
    }

}
