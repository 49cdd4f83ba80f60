/*
 * Carries the URL the server returns under the JSON key returnURL, read into registrationUrl
 * alongside the common response fields.
 */
package com.belvanex.xyzprinthub.webapi.json.registration;

import com.google.gson.annotations.SerializedName;
import com.belvanex.xyzprinthub.webapi.json.BaseJsonResponse;

public class RegistrationRedirectUrlResult extends BaseJsonResponse {

    @SerializedName("returnURL")
    public String registrationUrl;

}
