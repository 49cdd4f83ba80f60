/*
 * The usage logs' own settings: when each log was last uploaded.
 */
package com.belvanex.service.upload_log;

import android.content.Context;
import android.preference.PreferenceManager;

public class XyzPreferences {

    /**
     * Keys in the default shared preferences; the slicing log and the machine log each keep their
     * own last-upload time.
     */
    private static final String UPLOAD_LOG_SLICING_LAST_TIME = "upload_log_slicing_last_time";
    private static final String UPLOAD_LOG_MACHINE_LAST_TIME = "upload_log_machine_last_time";

    public static long getUploadLogSlicingLastTime(Context context) {
        // 0 when never set, so the first check sees a very long time since the last upload.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(UPLOAD_LOG_SLICING_LAST_TIME, 0);
    }

    public static void setUpLogSlicingLastTime(Context context, long time) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(UPLOAD_LOG_SLICING_LAST_TIME, time).apply();
    }

    /**
     * Package-private: only the upload_log classes read or set the machine log time.
     */
    static long getUploadLogMachineLastTime(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(UPLOAD_LOG_MACHINE_LAST_TIME, 0);
    }

    static void setUpLogMachineLastTime(Context context, long time) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(UPLOAD_LOG_MACHINE_LAST_TIME, time).apply();
    }
}
