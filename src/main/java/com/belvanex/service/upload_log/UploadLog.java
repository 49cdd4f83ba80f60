/*
 * Printing usage log: each print job sent adds an entry (the printer's query reply, the app, the
 * device id and the time, with the user and printer given by UploadLocationLog) to an encrypted
 * JSON file, which SendMachineLog uploads at most once a day and then deletes. Nothing is
 * uploaded while the user has not allowed it (setUplog, the privacy choice).
 */
package com.belvanex.service.upload_log;

import android.content.Context;
import android.util.Log;

import com.belvanex.xyzprinthub.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class UploadLog {
    private static final String TAG = "UploadLog";
    /**
     * Static, so setUplog affects every instance. It is false until set, so SendMachineLog uploads
     * nothing before the user chooses.
     */
    private static boolean sUplog;

    private final Context mContext;
    private final String mLogPath;
    private final Gson mGson = new Gson();
    /**
     * These four stay null until UploadLocationLog is called; entries written before then carry
     * null user fields, which Gson leaves out of the JSON.
     */
    private String mEmail;
    private String mSerialNumber;
    private String mAppName;
    private String mSoftware;

    static class MachineLog {
        List<MachineLogEntry> machineLogList = new ArrayList<>();
    }

    static class MachineLogEntry {
        String email;
        String serialNumber;
        String appName;
        String software;
        String query;
        String swName;
        String swType;
        String uuid;
        String time;
    }

    public UploadLog(Context context) {
        mContext = context;
        // App-specific external storage; mkdirs creates any missing directories and does nothing
        // if they exist.
        File dir = context.getExternalFilesDir("/belvanex/machine_log");
        dir.mkdirs();
        // Concatenating a File with a String uses its path.
        mLogPath = dir + "/MachineLog.json";
    }

    public static void setUplog(boolean uplog) {
        sUplog = uplog;
    }

    public void UploadLocationLog(String email, String serialNumber, String appName, String software) {
        mEmail = email;
        mSerialNumber = serialNumber;
        mAppName = appName;
        mSoftware = software;
    }

    public void WriteMachineLog(String queryText, String swName, String swType, String androidId, String time) {
        // Read-modify-write of the whole file: decrypt and parse, append one entry, then encrypt
        // and overwrite. A missing or unreadable file starts a fresh list, so its earlier contents
        // are replaced.
        MachineLog log = readLog();
        MachineLogEntry entry = new MachineLogEntry();
        entry.email = mEmail;
        entry.serialNumber = mSerialNumber;
        entry.appName = mAppName;
        entry.software = mSoftware;
        entry.query = queryText;
        entry.swName = swName;
        entry.swType = swType;
        entry.uuid = androidId;
        entry.time = time;
        log.machineLogList.add(entry);
        // false means overwrite; the file always holds one encrypted JSON document.
        try (FileWriter writer = new FileWriter(mLogPath, false)) {
            writer.write(WebServerAESCrypto.encrypt(mGson.toJson(log)));
        } catch (IOException e) {
            Log.e(TAG, "Writing machine log ===> Fail", e);
        }
    }

    public void SendMachineLog() {
        // Seconds since the last upload. With no stored time (0) this is very large, so the first
        // upload is not held back.
        long sinceLast = (System.currentTimeMillis() - XyzPreferences.getUploadLogMachineLastTime(mContext)) / 1000;
        final String log = readText();
        // 86400 s is 24 h. Any one of the three conditions stops the upload.
        if (!sUplog || sinceLast < 86400 || log == null) {
            return;
        }
        // Sends the stored encrypted text unchanged, with a null listener, so the server's reply
        // is not examined.
        new UploadSlicingLogService(mContext).uploadLog(R.string.api_upload_machine_log, log, null);
        // The timestamp is saved and the file deleted as soon as the request is queued, without
        // waiting for the reply.
        XyzPreferences.setUpLogMachineLastTime(mContext, System.currentTimeMillis());
        new File(mLogPath).delete();
    }

    private MachineLog readLog() {
        // decrypt passes null through, so a missing file or text that fails to decrypt falls
        // through to an empty log.
        String text = WebServerAESCrypto.decrypt(readText());
        if (text != null) {
            try {
                MachineLog log = mGson.fromJson(text, MachineLog.class);
                // Gson gives null for empty text, and the list can come back null from JSON, so
                // callers always get a log with a non-null list.
                if (log != null && log.machineLogList != null) {
                    return log;
                }
            } catch (JsonSyntaxException e) {
                Log.e(TAG, "Unexpected JSON Format : " + text);
            }
        }
        return new MachineLog();
    }

    private String readText() {
        try {
            // The whole file is read as UTF-8; a missing file throws IOException, and this returns
            // null.
            return new String(Files.readAllBytes(new File(mLogPath).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
