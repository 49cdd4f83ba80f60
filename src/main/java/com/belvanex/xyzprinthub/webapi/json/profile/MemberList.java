/*
 * Carries a list of members together with the response code, and reports whether that code means
 * the session should be treated as no longer valid.
 */
package com.belvanex.xyzprinthub.webapi.json.profile;

import com.google.gson.annotations.SerializedName;
import com.belvanex.xyzprinthub.webapi.json.BaseJsonResponse;

import java.util.List;

public class MemberList extends BaseJsonResponse {

    @SerializedName("memberList")
    public List<Member> members;

    /**
     * Returns true for four codes, among them the access-denied, token-expired and user-not-exist
     * codes. Every other code, success included, gives false.
     */
    public boolean IsTokenExpired() {
        if (responseCode == 30802003 //ACCESS_DENIED
            || responseCode == 30802004 //TOKEN_EXPIRED
            || responseCode == 30802005
            || responseCode == 30803001) { //User Not Exist
            return true;
        }
        return false;
    }
}
