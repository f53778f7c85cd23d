/*
 * Downloads a zip file over HTTP and unpacks it into app storage; downloadUpdate does this with
 * the test-file URL, a temporary download path and the storage root, all from StoragePaths.
 */
package com.evdatix.latihansoalsma.data;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class FileDownloader 
{
	public static boolean downloadUpdate(Context context)
	{
		return downloadAndExtract(context, StoragePaths.getTestFileUrl(context), StoragePaths.getTempDbPath(context), StoragePaths.getStorageRoot(context));
	}
	
	/**
	 * Returns false without touching the disk when offline or when the URL is malformed, and also
	 * false when the download stream fails. Otherwise the result is ZipExtractor's, and the
	 * downloaded zip is deleted afterwards whether extraction succeeded or not.
	 */
	public static boolean downloadAndExtract(Context context, String url, String downloadPath, String extractPath)
	{
		URL downloadUrl;
		boolean result = false;
		if (!HttpHelper.isOnline(context))
		{
			return result;
		}
		try {
			downloadUrl = new URL(url);
		} catch (MalformedURLException e) {
			return result;
		}
		
		File downloadFile = new File(downloadPath); 
		
	    FileOutputStream fos = null;
	    InputStream is = null;
	    try {
			is = downloadUrl.openStream();
	        fos = new FileOutputStream(downloadFile);
	        FileUtils.copyStream(is, fos);
	        fos.flush();
	    } 
	    catch (Exception e) 
	    {	 
	        return result;
	    }
	    finally 
	    {
	    	// Both streams are closed even after a failure, and errors while closing are ignored.
	    	try {
	    	    if (is != null) 
	    			is.close();
	    	} catch (Exception e2) {
	    	}
	    	try {
	    	    if (fos != null) 
	    	        fos.close();
			} catch (Exception e) {
			}
	    }
	    
		ZipExtractor extractor = new ZipExtractor();
		result = extractor.extractZip(downloadPath, extractPath);
		File tempFile = new File(downloadPath); 
		tempFile.delete();
		
		return result;
	}
}
