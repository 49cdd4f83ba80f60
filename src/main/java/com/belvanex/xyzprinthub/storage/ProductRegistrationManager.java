/*
 * Tracks product registration keys in a list in memory and keeps a registration reminder flag in
 * the shared preferences. load(memberID, context) reads a per-member flag under memberID +
 * "_registration_reminder" and resets the key list only when the member changes. load(context)
 * reads the flag under the bare key and keeps the list. setRemiderRegist writes the per-member
 * flag and setRemider writes the bare one, so each needs the matching load to have set up the
 * manager first. addRecord and getRecord never touch storage, so keys last only as long as the
 * process.
 */
package com.belvanex.xyzprinthub.storage;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ProductRegistrationManager {
    private static List<String> mList;
    private static SharedPreferencesManager mSharedPreferencesManager;
    private static String mUserMemberID;
    private static boolean bReminder=true;
    private static String ReminderProductRegistration ="registration_reminder";

    public ProductRegistrationManager() {
    }

    public static void load(String memberID, Context context) {
        if (context != null && memberID != null) {
            // Loading again for the same member keeps both the list and the flag; a different
            // member gets an empty list and its own flag, and a missing flag is saved as "true".
            if(mUserMemberID == null || (memberID.compareTo(mUserMemberID) != 0)) { // new user
                mUserMemberID = memberID;
                mList = new ArrayList<>();
                mSharedPreferencesManager = new SharedPreferencesManager(context);
                // Joining the char '_' to a String gives text, so member "42" gives the key
                // "42_registration_reminder".
                String key_name = mUserMemberID+'_'+ReminderProductRegistration;
                String reminder = mSharedPreferencesManager.get(key_name);
                if(reminder == null)
                {
                    mSharedPreferencesManager.put(key_name, "true");
                    bReminder=true;
                }else{
                    bReminder=Boolean.valueOf(reminder);
                }
            }
        }
    }

    public static void load(Context context) {  //only keep reminder value
        if (context != null) {

            if( mList == null)
            {
                mList = new ArrayList<>();
            }
            // Always replaces the manager, even if the member overload already created one.
            mSharedPreferencesManager = new SharedPreferencesManager(context);
            String reminder = mSharedPreferencesManager.get(ReminderProductRegistration);
            if(reminder == null)
            {
                mSharedPreferencesManager.put(ReminderProductRegistration, "true");
                bReminder = true;
            }else{
                bReminder =Boolean.valueOf(reminder);
            }
        }
    }

    public static boolean getRemider() {
        return bReminder;
    }

    public static void setRemider(boolean _remider) {
            bReminder = _remider;
            mSharedPreferencesManager.put( ReminderProductRegistration, Boolean.toString(bReminder));
    }

    /**
     * Uses mUserMemberID from load(memberID, context); if that never ran, Java string joining
     * makes the key start with "null_".
     */
    public static void setRemiderRegist(boolean _remider) {
        bReminder = _remider;
        String key_name = mUserMemberID+'_'+ReminderProductRegistration;
        mSharedPreferencesManager.put(key_name, Boolean.toString(bReminder));
    }

    /**
     * Always returns true. When no list exists it creates one and adds the key only if it is
     * non-empty; otherwise it adds the key unless an exact, case-sensitive match is already
     * present.
     */
    public static boolean addRecord(String registKEY) {
        if(mList == null)
        {
            mList = new ArrayList<>();
            if(registKEY!=null) {
                if (registKEY.length() > 0)
                    mList.add(registKEY);
            }
            return true;
        }else{
            for ( String _registKEY : mList) {
                if (_registKEY.compareTo(registKEY ) == 0)
                {
                    return true;// key already in list
                }
            }
            mList.add(registKEY);
            return true;
        }
    }

    /**
     * True only for an exact match; a null key or a missing list gives false.
     */
    public static boolean getRecord(String String) {
        if (mList != null && String!=null) {
            for ( String _registKEY : mList) {
                if (_registKEY.compareTo(String) == 0)
                {
                    return true;
                }
            }
            return false;
        }
        return false;
    }


}
