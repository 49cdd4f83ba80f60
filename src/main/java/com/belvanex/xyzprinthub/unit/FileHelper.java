/*
 * Static helpers for file names and for files on device storage. They test and split extensions,
 * copy bytes, recreate empty files, build cache paths for banner images, make folders under the
 * public Downloads directory, copy bundled assets there and extract zip archives. The Downloads
 * helpers all build paths as Downloads + appFolderName + "/" + folder, so
 * createGalleryDownloadFolder must run before files are written to a path from
 * getGalleryModelAbsolutePath. The extension checks lowercase the text after the last dot, so
 * matching ignores case.
 */
package com.belvanex.xyzprinthub.unit;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileHelper {
	
	/**
	 * Starts with a slash because it is appended directly to the Downloads path.
	 */
	static final String appFolderName = "/XYZ gallery";

	public static boolean IsPDFFile(String fileName)
	{
		// "Model.PDF" gives "pdf" and so true. With no dot, lastIndexOf returns -1 and the whole
		// lowercased name is compared, so a name that is just "pdf" also matches.
		String ext = fileName.substring(fileName.lastIndexOf(".")+1,fileName.length()).toLowerCase();
		return (ext.compareTo("pdf") == 0);
	}

	public static boolean IsSTLFile(String fileName) {
		String ext = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
		return (ext.compareTo("stl") == 0);
	}
	
	public static boolean Is3wFile(String fileName) {
		String ext = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
		return (ext.compareTo("3w") == 0);
	}

	public static boolean Is3cpFile(String fileName) {
		String ext = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
		return (ext.compareTo("3cp") == 0);
	}

	public static boolean IsSTL_Or_PDF_File(String fileName)
	{
		String ext = fileName.substring(fileName.lastIndexOf(".")+1,fileName.length()).toLowerCase();
		return (ext.compareTo("stl") == 0) || (ext.compareTo("pdf") == 0);
	}

	public static boolean IsSTL_Or_PDF_Or_3W_File(String fileName)
	{
		String ext = fileName.substring(fileName.lastIndexOf(".")+1,fileName.length()).toLowerCase();
		return (ext.compareTo("stl") == 0) || (ext.compareTo("pdf") == 0) || (ext.compareTo("3w") == 0);
	}

	public static boolean IsSTL_Or_PDF_Or_PNG_File(String fileName)
	{
		String ext = fileName.substring(fileName.lastIndexOf(".")+1,fileName.length()).toLowerCase();
		return (ext.compareTo("stl") == 0) || (ext.compareTo("pdf") == 0) || (ext.compareTo("png") == 0);
	}

    public static boolean IsSTL_Or_PDF_Or_PNG_Or_3W_File(String fileName)
    {
        String ext = fileName.substring(fileName.lastIndexOf(".")+1,fileName.length()).toLowerCase();
        return (ext.compareTo("stl") == 0) || (ext.compareTo("pdf") == 0) || (ext.compareTo("png") == 0) || (ext.compareTo("3w") == 0);
    }

	public static boolean IsSTL_Or_PDF_Or_3W_3CP_File(String fileName)
	{
		String ext = fileName.substring(fileName.lastIndexOf(".")+1,fileName.length()).toLowerCase();
		return (ext.compareTo("stl") == 0) || (ext.compareTo("pdf") == 0) || (ext.compareTo("3w") == 0) || (ext.compareTo("3cp") == 0);
	}

	public static boolean IsSTL_Or_PDF_Or_PNG_Or_3W_3CP_File(String fileName)
	{
		String ext = fileName.substring(fileName.lastIndexOf(".")+1,fileName.length()).toLowerCase();
		return (ext.compareTo("stl") == 0) || (ext.compareTo("pdf") == 0) || (ext.compareTo("png") == 0) || (ext.compareTo("3w") == 0) || (ext.compareTo("3cp") == 0);
	}

	public static String getName(String fileName)
	{
		// "Cube.STL" gives "cube". A name with no dot throws StringIndexOutOfBoundsException,
		// because substring(0, -1) is invalid.
		String name = fileName.substring(0, fileName.lastIndexOf(".")).toLowerCase();
		return name;
	}

	public static String getExtensionName(String fileName)
	{
		// "archive.tar.gz" gives "gz"; a name with no dot is returned whole, in lower case.
		String ext = fileName.substring(fileName.lastIndexOf(".")+1,fileName.length()).toLowerCase();
		return ext;
	}
	
	public static boolean fileCopy(String srcPath, String dstPath) throws IOException {		
		// Returns false without touching dstPath when the source is missing; I/O errors during the
		// copy propagate to the caller.
		if(fileExists(srcPath) == false) {
			return false;
		}
		
		FileInputStream fis = new FileInputStream(new File(srcPath));
		try {
		byte[] bytes=new byte[1024];
		int read=-1;
		FileOutputStream fos=new FileOutputStream(new File(dstPath));
		try {
		// Copies in 1 KB chunks until read reports the end of the file.
		while((read=fis.read(bytes))>0){
		fos.write(bytes,0,read);
		}
		} finally {
		fos.close();
		}
		} finally {
		fis.close();
		}
		
		return true;
	}
		
	public static boolean fileExists(String filePath) {
		File file = new File(filePath);
		return file.exists();				
	}

	public static File create3WTempFile(String filePath) throws IOException {
		File file = new File(filePath);
		// Deleting first and then creating means the caller always gets an empty file at filePath,
		// with none of an older file's contents.
		if (file.exists()) {
			file.delete();
		}

		file.createNewFile();
		return file;
	}

	public static File createTempFile(String prefix, String suffix, File directory) throws IOException {
		// File.createTempFile chooses a unique name from prefix and suffix inside directory.
		File file = File.createTempFile(prefix, suffix, directory);

		return file;
	}

	public static File createBannerImageFile(Context context, String bannerId, String urlStr) throws IOException {
		// The file name is the last URL path segment in lower case, e.g. ".../img/Top.PNG" gives
		// "top.png". getBannerImageFilePath derives the same path, so the two methods stay in
		// step.
		String fileName = urlStr.substring(urlStr.lastIndexOf("/") + 1, urlStr.length()).toLowerCase();
		String pathStr = context.getCacheDir().getAbsolutePath() + "/banner_" + bannerId;
		File path = new File(pathStr);
		if (!path.exists()) {
			// mkdir creates only the one banner folder inside the app cache directory.
			path.mkdir();
		}

		pathStr = context.getCacheDir().getAbsolutePath() + "/banner_" + bannerId + "/" + fileName;
		File file = new File(pathStr);
		if (file.exists()) {
			file.delete();
		}

		file.createNewFile();
		return file;
	}

	public static String getBannerImageFilePath(Context context, String bannerId, String urlStr) {
		String fileName = urlStr.substring(urlStr.lastIndexOf("/") + 1, urlStr.length()).toLowerCase();
		return context.getCacheDir().getAbsolutePath() + "/banner_" + bannerId + "/" + fileName;
	}

	/**
	 * Creates appFolderName first and then the subfolder, because each mkdir call makes only one
	 * level.
	 */
	public static void createGalleryDownloadFolder(String folderName) {
		File file = null;

		File defaultPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		file = new File(defaultPath.getAbsolutePath()+appFolderName);
		if(!file.exists())
		{
			file.mkdir();
		}
		file = new File(defaultPath.getAbsolutePath()+appFolderName+"/"+folderName);
		if(!file.exists())
		{
			file.mkdir();
		}
	}

	private static void createSampleFolder() {
		File file = null;
		File defaultPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		file = new File(defaultPath.getAbsolutePath()+appFolderName);
		if(!file.exists())
		{
			file.mkdir();
		}
		file = new File(defaultPath.getAbsolutePath()+appFolderName+"/Sample");
		if(!file.exists())
		{
			file.mkdir();
		}
	}

	public static void copySampleFile(Context context,String fileName) {
		// The Sample folder must exist before the output stream can open a file inside it.
		createSampleFolder();
		AssetManager assetManager = context.getAssets();
		File defaultPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		OutputStream outputStream = null;
		InputStream inputStream = null;
		try {
			// The asset is read under the same fileName that it is saved as.
			outputStream = new FileOutputStream(defaultPath.getAbsolutePath()+appFolderName+"/Sample/"+fileName);
			inputStream = assetManager.open(fileName);
			byte[] buffer = new byte[4096];
			int length;

			while ((length = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, length);
			}

			outputStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (outputStream != null) outputStream.close();
			} catch (Exception e) { }
			try {
				if (inputStream != null) inputStream.close();
			} catch (Exception e) { }
		}
	}

	public static String getGalleryModelAbsolutePath(String folderName,String fileName)
	{
		String fullPath = "";
		File defaultPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		// Only builds the path string; it does not check that the folder or file exists.
		fullPath = defaultPath.getAbsolutePath()+appFolderName+"/"+folderName+"/"+fileName;
		return fullPath;
	}

	public static String getGalleryModelAbsoluteFolderPath(String folderName)
	{
		String fullPath = "";
		File defaultPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		// The trailing slash lets callers append a file name directly, as unZip does with entry
		// names.
		fullPath = defaultPath.getAbsolutePath()+appFolderName+"/"+folderName+"/";
		return fullPath;
	}

	public static boolean unZip(String srcPath, String destPath) {
		Log.d("srcPath", srcPath);
		Log.d("destPath", destPath);

		ZipInputStream zis = null;
		try {
			FileInputStream fis = new FileInputStream(srcPath);
			zis = new ZipInputStream(new BufferedInputStream(fis));
			// The canonical form of the destination is the reference folder for isInsideFolder; an
			// empty destPath stands for the current directory.
			String basePath = new File(destPath.isEmpty() ? "." : destPath).getCanonicalPath();

			ZipEntry ze;
			while ((ze = zis.getNextEntry()) != null) {
				String fileName = ze.getName();
				// Entry names are appended to destPath with no separator added, so destPath needs
				// its own trailing separator.
				File file = new File(destPath + fileName);
				// Any entry whose canonical path resolves outside basePath, such as a name
				// containing "../", stops the extraction. The IOException thrown here is caught
				// below and reported as false.
				if (!isInsideFolder(basePath, file)) {
					zis.close();
					throw new IOException("Zip entry outside of target folder: " + fileName);
				}

				// Existing files and folders are left untouched, and their entry is skipped.
				if (file.exists()) {
					continue;
				} else if (ze.isDirectory()) {
					file.mkdirs();
				} else {
					byte []buf = new byte[4096];
					FileOutputStream fos = new FileOutputStream(file);
					BufferedOutputStream dest = new BufferedOutputStream(fos, 4096);
					try {
					int count;
					// zis.read returns -1 at the end of the current entry, not at the end of the
					// whole archive.
					while ((count = zis.read(buf, 0, 4096)) != -1) {
						dest.write(buf, 0, count);
					}
					dest.flush();
					} finally {
					dest.close();
					}
				}
			}

			zis.close();
		} catch (IOException ex) {
			if (zis != null) {
				try {
					zis.close();
				} catch (IOException e) { }
			}
			return false;
		}

		return true;
	}

	private static boolean isInsideFolder(String basePath, File file) throws IOException {
		String filePath = file.getCanonicalPath();
		// Adding the separator before the prefix test stops a sibling such as "/data/out2" from
		// matching the base "/data/out". The equals check accepts the base folder itself.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.equals(basePath) || filePath.startsWith(prefix);
	}
}
