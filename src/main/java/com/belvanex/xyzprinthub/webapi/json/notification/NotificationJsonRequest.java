/*
 * Describes the JSON body for notification requests. Gson writes each field under the capitalized
 * key in its annotation, so the Java names (regID, printID, projID, pushMessage, pushData) differ
 * from the wire names, and renaming a field leaves the JSON unchanged.
 */
package com.belvanex.xyzprinthub.webapi.json.notification;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class NotificationJsonRequest {

    @SerializedName("RegistrationID")
    public String regID;

    @SerializedName("MemberID")
    public String memberId;

    /**
     * PrinterID, JobID and StatusString are sent as JSON arrays of strings.
     */
    @SerializedName("PrinterID")
    public ArrayList<String> printID;

    @SerializedName("ProjectID")
    public String projID;

    @SerializedName("JobID")
    public ArrayList<String> jobID;

    @SerializedName("UserName")
    public String userName;

    @SerializedName("JobName")
    public String jobName;

    @SerializedName("StatusString")
    public ArrayList<String> statusString;

    /**
     * Subscription and SubscriptionOn are primitive ints, so they are always written as numbers,
     * and as 0 when never set.
     */
    @SerializedName("Subscription")
    public int subscription;

    @SerializedName("SubscriptionOn")
    public int subscribe;

    @SerializedName("From")
    public String from;

    @SerializedName("PushBody")
    public String pushMessage;

    @SerializedName("PushPrivate")
    public String pushData;

    @SerializedName("PushTitle")
    public String pushTitle;

}
