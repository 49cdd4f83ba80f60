/*
 * Holds the login session, meaning the access token, member ID, email and Gson-serialized Member
 * profile, in static fields that mirror the shared preferences. It also keeps flags for
 * privacy-policy consent, first launch and a login-skip date. The constructor must run before any
 * write, because it creates the static preferences manager that every method uses;
 * loadTokenIfExists then copies the stored values into memory. The static getters read only
 * memory, so isLogin stays false until a token is loaded or set. Setters take a flag: true stores
 * the value, while false either leaves storage alone (token, member ID) or deletes the stored copy
 * (email, member).
 */
package com.belvanex.xyzprinthub.storage;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.belvanex.xyzprinthub.webapi.json.profile.Member;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class LoginHelper {
    private static final String PREFERENCES_LOGIN = "xyz-access-token";
    private static final String PREFERENCES_MEMBERID = "xyz-member-id";
    private static final String PREFERENCES_EMAIL = "xyz-email";
    private static final String PREFERENCES_MEMBER = "xyz-member";
    private static final String PREFERENCES_KEY_2_0 = "xyz-access-key-2.0";
    private static final String PREFERENCES_XYZPRINT_HIB_FIRST_OPEN = "xyzprint-hub-first-open";
    private static final String PREFERENCES_XYZ_PRIVACY_POLICY = "xyz-privacy-policy";
    private static final String PREFERENCES_LOGINSKIPDATE ="xyz-loing-skip-date";

    private static SharedPreferencesManager mSharedPreferencesManager;
    private static String mXyzAccessToken;
    private static boolean bAllowed_XYZ_Privacy_Policy=false;
    private static String mEmail;
    private static Member mMember;
    private static String mMemberID;

    private static final String XYZ_ACCESS_KEY_1 ="YOUR_ACCESS_KEY_1";

    private static final String XYZ_ACCESS_KEY_2 ="YOUR_ACCESS_KEY_2";

    /**
     * Each new instance replaces the shared static manager, so all instances and the static
     * methods use the newest one.
     */
    public LoginHelper(Context context) {
        mSharedPreferencesManager = new SharedPreferencesManager(context);
    }

    /**
     * Returns false when there is no manager. A missing key is saved as "false" so later reads
     * find it; Boolean.valueOf reads any text other than "true" (in any case) as false.
     */
    public boolean getPrivacyPolicy() //boolean extract from xyz_preferences
    {
        if(mSharedPreferencesManager==null)
        {
            return false;
        }
        String XYZ_Privacy_Policy =mSharedPreferencesManager.get(PREFERENCES_XYZ_PRIVACY_POLICY);
        if(XYZ_Privacy_Policy==null)
        {
            mSharedPreferencesManager.put(PREFERENCES_XYZ_PRIVACY_POLICY, "false");
            bAllowed_XYZ_Privacy_Policy =false;
        }else {
            bAllowed_XYZ_Privacy_Policy =Boolean.valueOf(XYZ_Privacy_Policy);
        }
        return bAllowed_XYZ_Privacy_Policy;
    }

    /**
     * Needs a constructed instance, because the manager must already exist.
     */
    public void setPrivacyPolicy(boolean bAllowed) // boolean write into xyz_preferences
    {

        mSharedPreferencesManager.put(PREFERENCES_XYZ_PRIVACY_POLICY,Boolean.toString(bAllowed));
        bAllowed_XYZ_Privacy_Policy = bAllowed;
    }

    /**
     * Only whether the key exists matters, not its value; it stays true until setFirstOpen writes
     * the key, and is also true when there is no manager.
     */
    public boolean isFirstOpen() //boolean
    {
        if(mSharedPreferencesManager != null) {
            String firstOpen = mSharedPreferencesManager.get(PREFERENCES_XYZPRINT_HIB_FIRST_OPEN);
            if (firstOpen == null) return true;
            return false;
        }
        return true;
    }

    public void setFirstOpen() //boolean write into xyz_preferences
    {
        mSharedPreferencesManager.put(PREFERENCES_XYZPRINT_HIB_FIRST_OPEN, "false");
    }

    /**
     * Reads only the token in memory, so after a restart this is false until loadTokenIfExists or
     * setToken runs.
     */
    public static boolean isLogin() {
        return getToken() != null;
    }

    /**
     * Keys missing from storage load as null. A stored member that fails to parse leaves mMember
     * null, while a missing member key keeps whatever mMember already held.
     */
    public void loadTokenIfExists() {
        mXyzAccessToken = mSharedPreferencesManager.get(PREFERENCES_LOGIN);
        mMemberID = mSharedPreferencesManager.get(PREFERENCES_MEMBERID);
        mEmail = mSharedPreferencesManager.get(PREFERENCES_EMAIL);
        String jstr = mSharedPreferencesManager.get(PREFERENCES_MEMBER);
        if(jstr != null){
            try {
                Gson json = new Gson();
                mMember = json.fromJson(jstr, Member.class);
            }catch (Exception e)
            {
                mMember =null;
            }
        }
    }

    public static String getToken() {
        return mXyzAccessToken;
    }

    /**
     * With save false the token lives only in memory, and any stored token is left unchanged.
     */
    public static void setToken(String xyzAccessToken, boolean save) {
        mXyzAccessToken = xyzAccessToken;
        if (save) {
            mSharedPreferencesManager.put(PREFERENCES_LOGIN, mXyzAccessToken);
        }
    }

    public static void setAccessKey(String AccessKey) {
    }

    public static String getAccessKey() { //get key 初始 key
        return XYZ_ACCESS_KEY_2;
    }

    /**
     * Memory is cleared before the manager check, so the session ends even without storage. The
     * email stays in memory and in storage, unlike the token, member ID and member.
     */
    public static void removeToken() {
        mXyzAccessToken = null;
        mMemberID = null;
        mMember = null;
        if(mSharedPreferencesManager == null)
        {
            Log.e("LoginHelper", "removeToken exception, SharedPreferencesManager is null");
            return;
        }
        mSharedPreferencesManager.remove(PREFERENCES_LOGIN);
        mSharedPreferencesManager.remove(PREFERENCES_MEMBERID);
        mSharedPreferencesManager.remove(PREFERENCES_MEMBER);
    }

    public static void removeAccessKey() {
    }


    /**
     * Unlike setToken, save false deletes the stored email but still keeps the email in memory.
     */
    public void setEmail(String email, boolean save) {
        mEmail = email;
        if (save) {
            mSharedPreferencesManager.put(PREFERENCES_EMAIL, email);
        } else {
            mSharedPreferencesManager.remove(PREFERENCES_EMAIL);
        }
    }

    /**
     * Never returns null: an unknown email comes back as an empty string.
     */
    public static String getEmail() {
        if (mEmail != null) {
            return mEmail;
        }
        return "";
    }


    /**
     * The member is always serialized; the flag only decides whether that JSON is stored or the
     * stored copy is removed.
     */
    public static void setMember(Member member, boolean getmember) {
        mMember = member;
        Gson json = new Gson();
        String jstr = json.toJson(member);
        if(getmember)
        {
            mSharedPreferencesManager.put(PREFERENCES_MEMBER,jstr);
        }else{
            mSharedPreferencesManager.remove(PREFERENCES_MEMBER);
        }
    }

    public static Member getMember() {
        return mMember;
    }

    /**
     * Stores only the day as "yyyy-MM-dd" in GMT, so the day changes at GMT midnight, not local
     * midnight.
     */
    public void setLoginSkipDate() // set date info into xyz_preferences
    {
        if(mSharedPreferencesManager ==null) return;
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String today = format.format(date);
        mSharedPreferencesManager.put(PREFERENCES_LOGINSKIPDATE, today);
    }

    /**
     * Returns true when there is no manager, or when no date is stored or it cannot be parsed
     * (parsing null throws into the second catch); in that case it stores today first, so the next
     * call counts from now. Otherwise it counts whole days from GMT midnight of the stored day,
     * rounded down. Example: stored day 0, now day 7 at 01:00 GMT gives 7 days 1 hour, which is 7,
     * so true; day 6 at 23:00 gives 6, so false.
     */
    public boolean getLoginSkipDateAfter7Days()
    {
        if(mSharedPreferencesManager ==null) return true;
        String date = mSharedPreferencesManager.get(PREFERENCES_LOGINSKIPDATE);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date today = new Date();
        long daysInbetween =0;
        try {
            Date target = format.parse(date);
            long diffInMs = today.getTime() - target.getTime();
            daysInbetween= TimeUnit.DAYS.convert(diffInMs, TimeUnit.MILLISECONDS);
        } catch (ParseException e) // first time save the date, then skip the time
        {
            setLoginSkipDate();
            return true;
        }catch (Exception e)
        {
            setLoginSkipDate();
            return true;
        }
        if(daysInbetween>=7)
        {
            return true;
        }else {
            return false;
        }
    }

    public static String getMemberID() {
        return mMemberID;
    }

    /**
     * With save false only the value in memory changes.
     */
    public void saveMemberID(String memberID, boolean save) {
        mMemberID = memberID;
        if (save) {
            mSharedPreferencesManager.put(PREFERENCES_MEMBERID, memberID);
        }
    }
}
