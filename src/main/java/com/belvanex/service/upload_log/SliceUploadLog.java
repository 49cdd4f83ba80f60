/*
 * Keeps a local, encrypted JSON history of slicing sessions and uploads it at most once a day. The
 * first WriteMachineLog overload appends a new entry built from the shared rootLog, with host
 * details and a start time, and saves that start time in TimeKey. The second overload later stamps
 * the finish or send-job time, plus model details from a printer query reply, onto the last entry,
 * but only when that entry's start time matches TimeKey. Each write decrypts the whole file, edits
 * it with Gson and rewrites it encrypted. sendSliceLog uploads the file contents on a background
 * thread and then deletes the file.
 */
package com.belvanex.service.upload_log;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.belvanex.service.upload_log.json_import.XyzPrinterInfo;
import com.belvanex.service.upload_log.json_import.XyzPrinterQueryV3Result;
import com.belvanex.service.upload_log.slice_log.SliceLogBase;
import com.belvanex.service.upload_log.slice_log.SliceRootLog;
import com.belvanex.xyzprinthub.webapi.json.BaseJsonResponse;
import com.belvanex.xyzprinthub.webapi.BaseWebApi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SliceUploadLog {
    private final String TAG = "SliceUploadLog";
    /**
     * Full path of the log file inside the app's external files directory, fixed at construction.
     */
    private final String XYZ_SLICE_LOG_PATH;
    private Gson mGson;
    private Context mContext;
    /**
     * Start time of the entry this instance last appended; the second WriteMachineLog overload
     * updates the file only when the last entry's start time is contained in this value.
     */
    private String TimeKey = "";

    private UploadSlicingLogService mUploadLogService;

    /**
     * Shared by both overloads: the first fills and appends it, and the second writes layer values
     * on it in the t3 case.
     */
    public SliceRootLog rootLog = new SliceRootLog();


    /**
     * Creates the log directory if needed before building the file path.
     */
    public SliceUploadLog(Context context) {
        String dirPath = context.getExternalFilesDir("/belvanex/machine_log").toString();
        File file_dir = new File(dirPath);
        file_dir.mkdirs();
        XYZ_SLICE_LOG_PATH = dirPath + "/SlicedaVinci.json";

        mUploadLogService = new UploadSlicingLogService(context);

        mContext = context;
        mGson = new Gson();
    }

    public void WriteMachineLog(String model_name, String software_version, String sw_type, String Begin_time) {
        String oldLog;

        try {
            Log.i(TAG, "== Writing machine log ===> Start");

            //Step1. Read old log content
            oldLog = ReadTextFromFilePath(XYZ_SLICE_LOG_PATH);
            // The file is stored encrypted, so it is decrypted before Gson parses it.
            oldLog = WebServerAESCrypto.decrypt(oldLog);

            //Step2. Convert to object list
            SliceLogBase log = new SliceLogBase();
            // A missing or unreadable file gives null and a fresh empty SliceLogBase; unparsable
            // JSON is logged and also leaves the empty log, so the rewrite keeps only the new
            // entry.
            if (oldLog != null) {
                try {
                    log = mGson.fromJson(oldLog, SliceLogBase.class);
                }
                catch (JsonSyntaxException e) {
                    Log.e(TAG, "Unexpected JSON Format : " + oldLog);
                }
            }

            //Step3. Add new log
            rootLog.sliceHostLog.host = "A";
            rootLog.sliceHostLog.hostModel = Build.BRAND + " : " + Build.MODEL;
            rootLog.sliceHostLog.hostVersion = "Android " + Build.VERSION.RELEASE;
            rootLog.sliceHostLog.softwareVersion = software_version;
            rootLog.sliceHostLog.sw_type = sw_type;



            // The caller's start time becomes the key that later updates use to find this entry.
            rootLog.sliceTime.Slicing_start = Begin_time;
            TimeKey = rootLog.sliceTime.Slicing_start;
            rootLog.sliceTime.Slicing_finish = "";
            rootLog.sliceTime.slicing_cancel = "";
            rootLog.sliceTime.send_job_finish = "";

            log.rootLogList.add(rootLog);

            //Step4. Save slice log to json file
            try {
                Log.i(TAG, "Writing slice log " + mGson.toJson(rootLog));
                String jo_data = mGson.toJson(log);
                String outputFilePath = XYZ_SLICE_LOG_PATH;

                //Encrypt

                jo_data = WebServerAESCrypto.encrypt(jo_data);
                //Write to json file
                FileWriter writer = new FileWriter(outputFilePath, false);
                writer.write(jo_data);
                writer.close();

                Log.i(TAG, "Writing machine log ===> Success");
            }
            catch (IOException | NullPointerException e) {
                Log.e(TAG, "Writing machine log ===> Fail");
                e.printStackTrace();
            }
        }
        catch (Exception e) {
            Log.e(TAG, "Write printer log fail!!!");
            e.printStackTrace();
        }

    }

    /**
     * num selects the update: "t2" stamps Slicing_finish, and "t3" stamps send_job_finish and
     * fills model data from rest; any other value changes nothing but still rewrites the file when
     * the key matches.
     */
    public void WriteMachineLog(String num, String rest) {

        String oldLog;

        //Step1. Read old log content
        oldLog = ReadTextFromFilePath(XYZ_SLICE_LOG_PATH);
        // Backslashes are removed from the decrypted text before parsing.
        String decryptedLog = WebServerAESCrypto.decrypt(oldLog);
        if (decryptedLog == null) {
            return;
        }
        decryptedLog = decryptedLog.replace("\\", "");
        //Step2. Convert to object list
        SliceLogBase log = new SliceLogBase();
        if (oldLog != null) {
            try {
                log = mGson.fromJson(decryptedLog, SliceLogBase.class);
            }
            catch (JsonSyntaxException e) {
                Log.e(TAG, "Unexpected JSON Format : " + oldLog);
            }
        }

        int length = log.rootLogList.size();
        // The last entry is the one checked against TimeKey; with an empty list this get throws
        // IndexOutOfBoundsException, which is not caught here.
        String Strat_time = log.rootLogList.get(log.rootLogList.size() - 1).sliceTime.Slicing_start;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS+00:00", Locale.ENGLISH);
        // Timestamps are written in GMT with a literal +00:00 suffix.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        String time = sdf.format(new Date());

        Log.d("equal", "Strat_time" + Strat_time);
        Log.d("equal", "TimeKey" + TimeKey);

        // For example, if this instance appended an entry that started at time T, TimeKey is T and
        // the update goes ahead; a file whose last entry came from another session is left
        // unchanged.
        if (TimeKey.contains(Strat_time)) {

            if (num.equals("t2")) {
                log.rootLogList.get(log.rootLogList.size() - 1).sliceTime.Slicing_finish = time;


            }
            if (num.equals("t3")) {
                XyzPrinterQueryV3Result queryV3Result = new XyzPrinterQueryV3Result();
                // rest is parsed as a printer query reply; the Index of its first filament entry
                // and its PackageSize supply the model data.
                queryV3Result = queryV3Result.transformData(rest);
                XyzPrinterInfo info = queryV3Result.mPrinterInfo;
                log.rootLogList.get(log.rootLogList.size() - 1).sliceTime.send_job_finish = time;

                String mNozzleDiameter = info.filamentInfoList.get(0).Index;
                try {
                    // Index "3" sets the shared rootLog layer to 0.3 and any other value sets it
                    // to 0.4; a null Index throws inside the try and sets 0.0.
                    if (mNozzleDiameter.equalsIgnoreCase("3")) {
                        rootLog.slice_model.layer = 0.3f;
                    }
                    else
                        rootLog.slice_model.layer = 0.4f;
                }
                catch (Exception ignored) {
                    Log.e(TAG, "get nozzle diameter error!");
                    rootLog.slice_model.layer = 0.0f;
                }

                log.rootLogList.get(log.rootLogList.size() - 1).slice_model.gcode_size = Integer.valueOf(info.PackageSize);
                // The stored entry's layer copies the mapped value above, so "3" gives 0.3; a
                // non-numeric PackageSize throws NumberFormatException out of this method.
                log.rootLogList.get(log.rootLogList.size() - 1).slice_model.layer = rootLog.slice_model.layer;
            }

            //Step4. Save slice log to json file
            try {
                Log.d("logSlice", mGson.toJson(log));
                String jo_data = mGson.toJson(log);
                String outputFilePath = XYZ_SLICE_LOG_PATH;

                //Encrypt

                jo_data = WebServerAESCrypto.encrypt(jo_data);
                //Write to json file
                FileWriter writer = new FileWriter(outputFilePath, false);
                writer.write(jo_data);
                writer.close();
            }
            catch (IOException | NullPointerException e) {
                Log.e(TAG, "Writing machine log ===> Fail");
                e.printStackTrace();
            }
        }
    }

    /**
     * Joins lines with no separators, so lines "ab" and "cd" give "abcd"; returns null when the
     * file cannot be opened or read, as before the first write.
     */
    private String ReadTextFromFilePath(String filePath) {
        String readText;
        try {
            FileReader fileReader = new FileReader(filePath);
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            String line = bufferedReader.readLine();
            readText = "";
            while (line != null) {
                readText = readText + line;
                line = bufferedReader.readLine();
            }
            fileReader.close();
        }
        catch (IOException e) {
            Log.e(TAG, "Open old log file failed!");
            readText = null;
        }

        return readText;
    }

    /**
     * Uploads the stored file content, still encrypted, at most once every 86400 seconds.
     */
    public void sendSliceLog() {
        Log.i(TAG, "== Try to send upload log ===> start");


        long uploadLogDuration = 0;
        try {
            // If the stored time cannot be read, uploadLogDuration stays 0 and the upload is
            // skipped.
            long oldUpdateTime = XyzPreferences.getUploadLogSlicingLastTime(mContext);
            uploadLogDuration = (System.currentTimeMillis() - oldUpdateTime) / 1000;
        }
        catch (Exception ignored) {
        }

        // For example, a last upload 3600 seconds ago gives 3600 < 86400, so nothing is sent.
        if (uploadLogDuration < 86400) { //once a day
            Log.i(TAG, "=>(" + uploadLogDuration + " s) It's not upload time");
            return;
        }

        // Read on the calling thread, so the file text is captured before the worker thread
        // starts.
        final String log = ReadTextFromFilePath(XYZ_SLICE_LOG_PATH);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (log != null) {
                    try {
                        Log.i(TAG, "=> Send upload log request");
                        // The result listener ignores the response; right after uploadLog returns,
                        // the upload time is saved and the file is deleted, so the next
                        // WriteMachineLog starts a fresh log.
                        mUploadLogService.uploadLog(log, new BaseWebApi.ResultListener() {
                            @Override
                            public void onResult(BaseJsonResponse baseJsonResponse) {
                                //Do nothing
                            }
                        });

                        //Update upload time
                        XyzPreferences.setUpLogSlicingLastTime(mContext, System.currentTimeMillis());

                        //Delete slice log file
                        File mFile = new File(XYZ_SLICE_LOG_PATH);
                        if (mFile.delete())
                            Log.i(TAG, "=> Delete log file");
                    }
                    catch (Exception e) {
                        Log.e(TAG, "Send log fail!");
                    }
                }
                else {
                    Log.e(TAG, "=> No log can be sent");
                }
            }
        });
        thread.start();
    }

}
