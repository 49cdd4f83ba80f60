/*
 * Caches the push-notification registration list as Gson JSON in the shared preferences and
 * records the GMT day of the last registration. load creates the manager and the list in memory;
 * until then updateList returns false, getList returns null and the date check returns true.
 * updateList replaces the whole list and saves it in one step. getRegistrationDateAfter7Days and
 * setRegistrationDate work as a pair: the check reports a new registration as due once seven whole
 * days have passed since the stored day.
 */
package com.belvanex.xyzprinthub.storage;

import android.content.Context;

import com.google.gson.Gson;
import com.belvanex.xyzprinthub.webapi.json.notification.NotificationRegistration;
import com.belvanex.xyzprinthub.webapi.json.notification.NotificationRegistrationList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class PushNotificationRegistrationManager {
    private static final String PUSH_NOTIFIATION_REGISTRATION ="xyz-push-notification-registration";
    private static final String PUSH_NOTIFIATION_REGISTRATION_DATE = "xyz-push-registration-date";

    private static NotificationRegistrationList mPushRegistrationList;
    private static SharedPreferencesManager mSharedPreferencesManager;

    public PushNotificationRegistrationManager() {
    }

    /**
     * JSON that fails to parse falls back to an empty list, but unlike the history store the bad
     * value stays stored until the next updateList.
     */
    public static void load(Context context) {
        if (context != null) {
            mSharedPreferencesManager = new SharedPreferencesManager(context);
            String jstr = mSharedPreferencesManager.get(PUSH_NOTIFIATION_REGISTRATION);
            if (jstr != null) {
                try
                {
                    Gson json = new Gson();
                    mPushRegistrationList =  json.fromJson(jstr, NotificationRegistrationList.class) ;
                }catch (Exception e)
                {
                    mPushRegistrationList = new NotificationRegistrationList();
                    mPushRegistrationList.list = new ArrayList<>();
                }

            } else {
                mPushRegistrationList = new NotificationRegistrationList();
                mPushRegistrationList.list = new ArrayList<>();
            }
        }
    }

    /**
     * Keeps the caller's list object itself, so later changes by the caller show in memory but
     * reach storage only on the next updateList.
     */
    public static boolean updateList(List<NotificationRegistration> list)
    {
        if(mPushRegistrationList != null)
        {
            mPushRegistrationList.list =list;
            Gson gson =  new Gson();
            String jsonString = gson.toJson(mPushRegistrationList);
            save(jsonString);
            return true;
        }

        return false;
    }

    /**
     * Returns the live list held in memory, or null before load.
     */
    public static List<NotificationRegistration> getList()
    {
        if(mPushRegistrationList !=null)
        {
            return mPushRegistrationList.list;

        }
        return null;
    }

    /**
     * Needs load to have created the manager.
     */
    private static void save(String jstr) {
        mSharedPreferencesManager.put(PUSH_NOTIFIATION_REGISTRATION, jstr);
    }

    /**
     * Unlike the login-skip check, a missing or bad date does not store today, so this keeps
     * returning true until setRegistrationDate runs. Example: stored day N, now any time on day
     * N+7 GMT gives at least 7 whole days, so true; any time on day N+6 gives 6, so false.
     */
    public static  boolean getRegistrationDateAfter7Days()
    {
        if(mSharedPreferencesManager ==null) return true;
        String date = mSharedPreferencesManager.get(PUSH_NOTIFIATION_REGISTRATION_DATE);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date today = new Date();
        long daysInbetween =0;
        try {
            Date target = format.parse(date);
            long diffInMs = today.getTime() - target.getTime();
            daysInbetween= TimeUnit.DAYS.convert(diffInMs, TimeUnit.MILLISECONDS);
        } catch (Exception e) // no valid date stored yet
        {
            return true;
        }
        if(daysInbetween>=7)
        {
            return true;
        }else {
            return false;
        }
    }

    /**
     * Stores only the day, so calls on the same GMT day write the same value.
     */
    public static  void setRegistrationDate()
    {
        if(mSharedPreferencesManager ==null) return;
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String today = format.format(date);
        mSharedPreferencesManager.put(PUSH_NOTIFIATION_REGISTRATION_DATE, today);
    }

}
