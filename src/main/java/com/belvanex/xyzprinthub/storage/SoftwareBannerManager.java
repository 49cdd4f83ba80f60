/*
 * Stores two banner sets, cycle and cover, each a list of banner groups, as Gson JSON under
 * separate preference keys. load must run first: it reads both sets and falls back to empty lists,
 * so the getters have an object to read. setCycleBannerList and setCoverBannerList share
 * setBannerList, which keeps only groups whose first banner's end time is still in the future,
 * then either saves those groups or clears the stored key and the list in memory. After a set that
 * kept nothing the getters return null; after a load that found nothing stored they return an
 * empty list.
 */
package com.belvanex.xyzprinthub.storage;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.belvanex.xyzprinthub.webapi.json.banner.SoftwareBanner;
import com.belvanex.xyzprinthub.webapi.json.banner.SoftwareBannerList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class SoftwareBannerManager {
    private static final String SOFTWARE_BANNER_CYCLE ="xyz-cyclebanner";
    private static final String SOFTWARE_BANNER_COVER ="xyz-coverbanner";

    private static SoftwareBannerList mCycleBannerList;
    private static SoftwareBannerList mCoverBannerList;
    private static SharedPreferencesManager mSharedPreferencesManager;


    public SoftwareBannerManager() {
    }

    /**
     * Both keys are read through the same manager. Bad JSON for one set does not affect the other,
     * and the bad value stays stored until a set replaces it.
     */
    public static void load(Context context) {
        if (context == null) {
            return;
        }
        mSharedPreferencesManager = new SharedPreferencesManager(context);
        String jstr = mSharedPreferencesManager.get(SOFTWARE_BANNER_CYCLE);
        if (jstr != null) {
            try {
                Gson json = new Gson();
                mCycleBannerList = json.fromJson(jstr, SoftwareBannerList.class);
            }catch (Exception e)
            {
                mCycleBannerList = new SoftwareBannerList();
                mCycleBannerList.Banners =new ArrayList<>();
            }
        } else {
            mCycleBannerList = new SoftwareBannerList();
            mCycleBannerList.Banners =new ArrayList<>();
        }

        jstr = mSharedPreferencesManager.get(SOFTWARE_BANNER_COVER);
        if (jstr != null) {
            try {
                Gson json = new Gson();
                mCoverBannerList = json.fromJson(jstr, SoftwareBannerList.class);
            }catch (Exception e)
            {
                mCoverBannerList = new SoftwareBannerList();
                mCoverBannerList.Banners =new ArrayList<>();
            }
        } else {
            mCoverBannerList = new SoftwareBannerList();
            mCoverBannerList.Banners =new ArrayList<>();
        }
    }

    /**
     * Needs load, since it reads Banners from the object created there; returns the live list.
     */
    public static List<List<SoftwareBanner> > getCycleBannerList()
    {
        if(mCycleBannerList.Banners !=null)
        {
            return mCycleBannerList.Banners;
        }

        return null;
    }

    public static List<List<SoftwareBanner> > getCoverBannerList()
    {
        if(mCoverBannerList.Banners !=null)
        {
            return mCoverBannerList.Banners;
        }
        return null;
    }

    public static boolean setCycleBannerList(SoftwareBannerList bannerList )
    {
        return setBannerList(SOFTWARE_BANNER_CYCLE, bannerList);
    }

    public static boolean setCoverBannerList(SoftwareBannerList bannerList )
    {
        return setBannerList(SOFTWARE_BANNER_COVER, bannerList);
    }

    /**
     * Returns false only for a null input, and true even when every group was dropped. The groups
     * that are kept go into a new list by reference, so the input object itself is never stored.
     */
    private static boolean setBannerList(String key,SoftwareBannerList bannerList)
    {
        if(bannerList==null) return false;

        // End times are parsed as GMT with this pattern; text that does not match is logged and
        // that group is dropped.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date today = new Date();
        SoftwareBannerList _list = new SoftwareBannerList();
        _list.Banners = new ArrayList<>();
        for(int i=0;i < bannerList.Banners.size(); i++)
        {
            try {
                // Only the first banner of each group decides. An empty group throws in get(0) and
                // is dropped by the general catch. Example: an end time tomorrow keeps the group,
                // while one earlier today drops it.
                Date target = format.parse(bannerList.Banners.get(i).get(0).endDatetime);
                if (today.before(target) ) {
                    _list.Banners.add(bannerList.Banners.get(i));
                }
            } catch (ParseException e) // ignore banner at next time
            {
                Log.e("end time", "index" + i + "==> the endDate parse error!!!");
            } catch (Exception e) //ignore banner at next time
            {
                Log.e("banner", "index" + i + "==> error!!!");
            }
        }

        // Any key other than the cycle key is treated as cover.
        if(key.compareTo(SOFTWARE_BANNER_CYCLE) == 0)
        {
            if(_list.Banners.size() ==0)
            {
               // Sets Banners to null rather than an empty list, so the getter returns null until
               // the next load or set.
               mCycleBannerList.Banners =null;
                cleanBannerList(key);
            }else{
                mCycleBannerList = _list;
                Gson gson =  new Gson();
                String jsonString = gson.toJson(mCycleBannerList);
                saveBannerList(key, jsonString);
            }
        }else{
            if(_list.Banners.size() ==0)
            {
                mCoverBannerList.Banners=null;
                cleanBannerList(key);
            }else {
                mCoverBannerList = _list;
                Gson gson =  new Gson();
                String jsonString = gson.toJson(mCoverBannerList);
                saveBannerList(key, jsonString);
            }
        }
        return true;
    }

    private static void saveBannerList(String key,String jstr) {
        mSharedPreferencesManager.put(key, jstr);
    }

    private static void cleanBannerList(String key){
        saveBannerList(key,null);
    }
}
