/*
 * Maps a login response code to a localized error string for display.
 */
package com.belvanex.xyzprinthub.webapi.json.login;

import android.content.Context;

import com.belvanex.xyzprinthub.R;
import com.belvanex.xyzprinthub.webapi.json.BaseJsonResponse;

public class LoginResult extends BaseJsonResponse {

    public String getErrorMessage(Context context) {
        if (this.responseCode == 30803001) {
            return context.getString(R.string.message_mail_can_not_find_member);
        } else if (this.responseCode == 30812002) {
            return context.getString(R.string.message_incorrect_email_or_password);
        } else if (this.responseCode == 30802003) {
            return context.getString(R.string.message_access_denied);
        }
        // Any code not matched above gets the generic server-unavailable text instead of the
        // server's responseMessage, so this method never returns raw server text.
        return context.getString(R.string.message_server_unavailable);
    }
}
