/*
 * Wraps the JSON "list" array of printer notification registrations. The list stays null if the
 * key is missing.
 */
package com.belvanex.xyzprinthub.webapi.json.notification;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NotificationRegistrationList {

    @SerializedName("list")
    public List<NotificationRegistration> list;

}
