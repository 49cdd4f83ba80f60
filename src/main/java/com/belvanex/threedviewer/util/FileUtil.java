/*
 * Static helpers for file work on Android: finding external storage, resolving a content Uri to a
 * path through MediaStore, creating, emptying and deleting folders, and copying, reading and
 * writing files. It also saves a Bitmap as PNG on a background thread. The methods share no state.
 * Most of them catch IOException themselves, so callers learn of failure only through a null or
 * false return, or not at all.
 */
package com.belvanex.threedviewer.util;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class FileUtil {
    /**
     * Returns null when external storage is not mounted, so callers must check the result before
     * building paths on it.
     */
    public static File getSDCardDir() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory();
        }
        return null;
    }

    /**
     * translate uri to real file path
     *
     * @return <b>absolute path</b>
     */
    public static String uriToPath(Activity activity, Uri uri) {
        String filePath;
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        // managedQuery ties the cursor to the activity's lifecycle, so it is not closed here. A
        // null cursor, a missing column or an empty result all land in the catch and yield null.
        Cursor cursor = activity.managedQuery(uri, filePathColumn, null, null, null);
        try {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            filePath = cursor.getString(columnIndex);
            return filePath;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean createFolder(String path) {
        File folder = new File(path);
        // isDirectory is checked first so that an existing folder counts as success, because
        // mkdirs returns false when it creates nothing.
        return folder.isDirectory() || folder.mkdirs();
    }

    /**
     * Works depth first, removing the contents before the folder itself, because File.delete fails
     * on a non-empty directory; delete results are ignored.
     */
    public static void deleteFolder(String path) {
        File folder = new File(path);
        if (folder.exists()) {
            File[] files = folder.listFiles();
            if (files != null) {
                for (File item : files) {
                    if (item.isDirectory())
                        deleteFolder(item.getAbsolutePath());
                    else
                        item.delete();
                }
            }
            folder.delete();
        }
    }

    /**
     * Unlike the String overload, this one also deletes the folder itself at the end; a null
     * folder is ignored.
     */
    public static void clearFolder(File folder) {
        if (folder == null)
            return;

        if (folder.isDirectory()) {
            Log.w("", "clear folders(FILE) => " + folder.getAbsolutePath());
            String[] children = folder.list();
            // deletes only the direct children, not recursively
            for (int i = 0; i < children.length; i++) {
                new File(folder, children[i]).delete();
            }
        }
        folder.delete();
    }

    /**
     * Empties the folder recursively but keeps it, deleting files directly and handing subfolders
     * to deleteFolder.
     */
    public static void clearFolder(String path) {
        File folder = new File(path);
        if (folder.exists()) {
            Log.w("", "clear folders(STRING) => " + path);
            File[] files = folder.listFiles();
            if (files != null) {
                for (File item : files) {
                    if (item.isDirectory())
                        deleteFolder(item.getAbsolutePath());
                    else
                        item.delete();
                }
            }
        }
    }

    public static void deleteFile(String filePath) {
        File file = new File(filePath);
        // If the file exists then delete it
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Copies in 1024-byte chunks and overwrites dst because append is false. It returns true only
     * after both streams close at the end of the loop, and an IOException while opening or copying
     * returns false.
     */
    public static boolean copyFile(File src, File dst) {
        BufferedInputStream ois = null;
        BufferedOutputStream oos = null;
        try {
            ois = new BufferedInputStream(new FileInputStream(src));
            oos = new BufferedOutputStream(new FileOutputStream(dst, false));

            byte[] buf = new byte[1024];
            int i = 0;
            while ((i = ois.read(buf, 0, buf.length)) != -1) {
                oos.write(buf, 0, i);
            }
            ois.close();
            oos.close();
            return true;
        } catch (IOException e) {
        } finally {
            // Runs on every path, so streams opened before a failure are still closed; a failure
            // to close here returns false.
            try {
                if (ois != null)
                    ois.close();
                if (oos != null)
                    oos.close();
            } catch (IOException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * @return filename without extension
     */
    public static String removeFileExtension(String name) {
        // Example: "model.v1.stl" gives "model.v1". A name with no dot comes back whole.
        return name.lastIndexOf('.') < 0 ? name : name.substring(0, name.lastIndexOf('.'));
    }

    public static String getFileExtension(String name) {
        String extension = "";
        // split takes a regex, so the dot is escaped. "model.v1.stl" yields "stl", and a name
        // without a dot comes back whole.
        String[] tmp = name.split("\\.");
        extension = tmp[tmp.length - 1];
        return extension;
    }

    public static byte[] readFileToBytes(String sourcePath)
            throws IOException {
        File sourceFile = new File(sourcePath);
        // This overload goes through readFile, which uses readFully, rather than the single
        // buffered read in the File overload.
        return readFile(sourceFile);
    }

    public static byte[] readFileToBytes(File srcFile)
            throws IOException {
        byte[] buffer = new byte[(int) srcFile.length()];
        InputStream ins = new FileInputStream(srcFile);
        BufferedInputStream bufIn = new BufferedInputStream(ins);
        bufIn.read(buffer, 0, buffer.length);
        bufIn.close();
        return buffer;
    }

    public static byte[] readFileToBytes(File srcFile, int length)
            throws IOException {
        // Reads at most length bytes from the start of the file. If the file is shorter, the rest
        // of the new array stays zero.
        byte[] buffer = new byte[length];
        InputStream ins = new FileInputStream(srcFile);
        BufferedInputStream bufIn = new BufferedInputStream(ins);
        bufIn.read(buffer, 0, buffer.length);
        bufIn.close();
        return buffer;
    }

    public static byte[] readFile(File file) throws IOException {
        RandomAccessFile f = new RandomAccessFile(file, "r");
        try {
            // Get and check file length
            long longlength = f.length();
            // The int cast changes values of 2^31 or more, so comparing it with the long length
            // catches files too large for a Java array.
            int length = (int) longlength;
            if (length != longlength)
                throw new IOException("File size >= 2 GB");
            // Read file and return data
            byte[] data = new byte[length];
            f.readFully(data);
            return data;
        } finally {
            f.close();
        }
    }

    /**
     * Replaces any existing file and writes each string followed by "\n", flushing after every
     * line.
     */
    public static void writeToFile(String filePath, ArrayList<String> content) {
        try {
            FileWriter fW = new FileWriter(filePath);
            for (String line : content) {
                fW.write(line + "\n");
                fW.flush();

            }
            fW.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    public static void writeToFile(String filePath, String content) {
        try {
            FileWriter file = new FileWriter(filePath);
            file.write(content + "\n");
            file.flush();
            file.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void saveBitmap(final Bitmap src, final String path) {
        // Returns at once, with no completion signal, so the file may not exist yet when the
        // caller continues.
        final Bitmap newBmp = Bitmap.createBitmap(src);
        Thread tThread = new Thread(new Runnable() {
            @Override
            public void run() {
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(path);
                    // PNG is lossless, so the quality argument of 100 does not change the output.
                    newBmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    if (null != newBmp && newBmp != src && !newBmp.isRecycled()) {
                        newBmp.recycle();
                        System.gc();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (out != null)
                            out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        tThread.start();
    }
}
