/*
 * Keeps a per-member list of recently viewed gallery models in static fields, stored as Gson JSON
 * in the shared preferences with the member ID as the key. load must run first: it sets up the
 * preference store, the key and the list, and until then addRecord returns false and getRecords
 * returns null. addRecord puts a model at the front, removes an older entry for the same model and
 * member, trims the list to MAX_RECORDS and writes the whole list back. cleanRecords clears only
 * the stored value for the current member, not the list in memory.
 */
package com.belvanex.xyzprinthub.storage;

import android.content.Context;

import com.google.gson.Gson;
import com.belvanex.xyzprinthub.webapi.json.gallery.GalleryModel;
import com.belvanex.xyzprinthub.webapi.json.gallery.GalleryModelList;

import java.util.ArrayList;
import java.util.List;

public class HistoryRecordsManager {
    /**
     * Upper bound on the list; addRecord adds one entry and trims one, so the list never grows
     * past 15.
     */
    private static final int MAX_RECORDS = 15;
    private static SharedPreferencesManager mSharedPreferencesManager;
    private static GalleryModelList modelList;
    private static String mUserMemberID;

    public HistoryRecordsManager() {
    }

    /**
     * With a null context nothing changes, so the previous member's state stays loaded. Stored
     * JSON that fails to parse is deleted and replaced by an empty list.
     */
    public static void load(String memberID, Context context) {
        if (context != null) {
            mUserMemberID  = memberID;
            mSharedPreferencesManager = new SharedPreferencesManager(context);
            String jstr = mSharedPreferencesManager.get(mUserMemberID);
            if(jstr !=null)
            {
                // stored records containing model_name are discarded
                if(jstr.contains("model_name"))
                {
                    cleanRecords();
                    jstr = null;
                }
            }

            if(jstr != null) {
                try {
                    Gson json = new Gson();
                    modelList = json.fromJson(jstr, GalleryModelList.class);
                }catch (Exception e)
                {
                    cleanRecords();
                    modelList = new GalleryModelList();
                    modelList.models = new ArrayList<>();
                }
            }else{
                modelList = new GalleryModelList();
                modelList.models = new ArrayList<>();
            }
        }
    }

    /**
     * Builds a new GalleryModel from the arguments and returns true once the list is saved; it
     * returns false only when load has not yet created a list.
     */
    public static boolean addRecord(String modelID, String modelName , String memberID,String imageFilename, Float averageRating,int viewedTimes,int collectionCount,String authorName,int collectionstatus) {
        if (modelList != null) {
            GalleryModel model = new GalleryModel();
            model.modelId = modelID;
            model.memberId = memberID;
            model.modelName = modelName;
            model.thumbnailFileName = imageFilename;
            model.averageRating = averageRating;
            model.viewedTimes= viewedTimes;
            model.collectionCount= collectionCount;
            model.authorName=authorName;
            model.collectionstatus=collectionstatus;
            try {
                // A match needs both modelId and memberId to be equal; the loop breaks right after
                // remove because a for-each loop cannot go on over a list it has just changed. If
                // an entry or argument is null, compareTo throws, and the catch wipes the saved
                // history and starts an empty list.
                for (GalleryModel _model : modelList.models) {
                    if (_model.modelId.compareTo(modelID) == 0 && _model.memberId.compareTo(memberID ) == 0)
                    {
                        modelList.models.remove(_model);
                        break;
                    }
                }
            }catch (Exception e)
            {
                cleanRecords();
                modelList = new GalleryModelList();
                modelList.models = new ArrayList<>();
            }
            // Index 0 is always the newest view, so removing the last element drops the oldest.
            // Example: with 15 entries, adding a new model makes 16 and the oldest one is removed,
            // leaving 15.
            modelList.models.add(0, model);
            if (modelList.models.size() > MAX_RECORDS) {
                modelList.models.remove(modelList.models.size() - 1);
            }
            // save to sharedPreferences
            Gson gson =  new Gson();
            String jsonString = gson.toJson(modelList);
            save(jsonString);
            return true;
        }
        return false;
    }

    /**
     * Returns the live list rather than a copy, so a caller's changes are written on the next
     * save.
     */
    public static List<GalleryModel> getRecords() {
        if (modelList != null) {
            return modelList.models;
        }
        return null;
    }

    public static void cleanRecords(){
        save(null);
    }

    /**
     * Needs load to have run, since it uses the manager and member ID that load set.
     */
    private static void save(String jstr) {
        mSharedPreferencesManager.put(mUserMemberID, jstr);
    }
}
