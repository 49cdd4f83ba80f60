/*
 * Reorders a caller's array of files in place, ascending by lowercased name, by modification time
 * or by size, using Arrays.sort with an anonymous comparator. Nothing is returned; the caller sees
 * the new order in fileList. Each method also lists downloadFolder through a filter that accepts
 * names ending in extension, comparing them in lower case.
 */
package com.belvanex.xyzprinthub.unit;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;

public class MyDownloadFileHelper
{
    public static void sortByName(File downloadFolder,File[] fileList,final String extension)
    {
        // sort
        Arrays.sort(fileList, new Comparator<File>() {
            public int compare(File f1, File f2) {
                // Compares lowercased names, so "A.stl" and "a.stl" are equal here and "b.stl"
                // sorts after both.
                return f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());
            }
        });
        // filter
        downloadFolder.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.toLowerCase().endsWith(extension);
            }
        });
    }

    public static void sortByTime(File downloadFolder,File[] fileList,final String extension)
    {
        // sort
        Arrays.sort(fileList, new Comparator<File>() {
            public int compare(File f1, File f2) {
                // Oldest first, since smaller lastModified values sort earlier.
                return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
            }
        });
        // filter
        downloadFolder.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.toLowerCase().endsWith(extension);
            }
        });
    }

    public static void sortBySize(File downloadFolder,File[] fileList,final String extension)
    {
        // sort
        Arrays.sort(fileList, new Comparator<File>() {
            public int compare(File f1, File f2) {
                // Smaller files come first, by the difference in byte length.
                return (int) (f1.length() - f2.length());
            }
        });

        // filter
        downloadFolder.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.toLowerCase().endsWith(extension);
            }
        });
    }

    public static void sortByFileType(File downloadFolder,File[] fileList,final String extension)
    {
        // sort
        Arrays.sort(fileList, new Comparator<File>() {
            public int compare(File f1, File f2) {
                // Orders by the whole lowercased name, the same key that sortByName uses.
                return f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());
            }
        });
        // filter
        downloadFolder.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.toLowerCase().endsWith(extension);
            }
        });
    }

    public static String getExtensionName(String fileName)
    {
        // Returns upper case, unlike FileHelper.getExtensionName; "part.stl" gives "STL".
        String ext = fileName.substring(fileName.lastIndexOf(".")+1,fileName.length()).toUpperCase();
        return ext;
    }
}
