/*
 * Turns a forgot-password response into text for the user. Two known response codes map to
 * localized string resources, and any other code falls back to the server's own responseMessage.
 */
package com.belvanex.xyzprinthub.webapi.json.login;

import android.content.Context;

import com.belvanex.xyzprinthub.R;
import com.belvanex.xyzprinthub.webapi.json.BaseJsonResponse;

public class ForgotPasswordResult extends BaseJsonResponse {

    public String getErrorMessage(Context context) {
        if (this.responseCode == 30803001) {
            return context.getString(R.string.message_mail_can_not_find_member);
        }else if (this.responseCode == 30812004) {
            return context.getString(R.string.message_mail_not_active);
        }
        return this.responseMessage;
    }
}
