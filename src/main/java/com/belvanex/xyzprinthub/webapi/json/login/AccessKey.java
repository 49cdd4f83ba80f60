/*
 * Reads a login response whose responseMessage field carries the access key, and returns it
 * through getAccessKey.
 */
package com.belvanex.xyzprinthub.webapi.json.login;

import com.belvanex.xyzprinthub.webapi.json.BaseJsonResponse;

public class AccessKey extends BaseJsonResponse {

    public String getAccessKey() {
        return this.responseMessage;
    }
}
