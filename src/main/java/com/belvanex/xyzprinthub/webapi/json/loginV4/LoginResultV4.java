/*
 * Holds the V4 login reply, read by Gson from the listed JSON keys on top of the common response
 * fields: member id, nickname, token, email and profile image URL. It also maps its small response
 * codes to localized error text.
 */
package com.belvanex.xyzprinthub.webapi.json.loginV4;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.belvanex.xyzprinthub.R;
import com.belvanex.xyzprinthub.webapi.json.BaseJsonResponse;

public class LoginResultV4 extends BaseJsonResponse {
    @SerializedName("member_id")
    public String memberId;
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("token")
    public String token;
    @SerializedName("email")
    public String email;
    @SerializedName("profile_image_url")
    public String profileImage;


    public String getErrorMessage(Context context) {
        if (responseCode == 310) { //USER_NOT_EXISTS
            return context.getString(R.string.message_mail_can_not_find_member);
        } else if (responseCode == 311) { //PASSWORD_ERROR
            return context.getString(R.string.message_incorrect_email_or_password);
        }
        // Every code other than 310 and 311, success included, falls back to the generic
        // server-unavailable message.
        return context.getString(R.string.message_server_unavailable);
    }
}
