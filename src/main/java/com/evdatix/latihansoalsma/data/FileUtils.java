/*
 * Copies and deletes files and folders on disk, and copies the app's bundled assets into the
 * storage root. The static helpers work on plain paths and recurse through folders, and copyStream
 * does every byte copy. The instance methods use the Context's AssetManager and the root from
 * StoragePaths, and they report failure as a boolean instead of throwing.
 */
package com.evdatix.latihansoalsma.data;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils 
{
	Context context;
	
	public FileUtils(Context context)
	{
		this.context = context;
	}
	
	/**
	 * Deletes children before their folder, since a non-empty folder cannot be deleted; failed
	 * deletes are ignored.
	 */
	public static void deleteRecursively(File fileOrDirectory)
	{
		if (fileOrDirectory.isDirectory())
		{
			for (File child: fileOrDirectory.listFiles())
			{
		        deleteRecursively(child);
			}
	
		}
        fileOrDirectory.delete();
	}
	
	/**
	 * Mirrors a file or folder tree into target, creating folders as needed and overwriting
	 * existing files. It throws IOException when a folder cannot be created or a copy fails.
	 */
	public static void copyRecursively(File source, File target) throws IOException 
	{
	    if (source.isDirectory()) 
	    {
	        if (!target.exists() && !target.mkdirs()) 
	        {
	            throw new IOException("Cannot create dir " + target.getAbsolutePath());
	        }
	        String[] children = source.list();
	        for (int i = 0; i < children.length; i++) 
	        {
	            copyRecursively(new File(source, children[i]),  new File(target, children[i]));
	        }
	    } 
	    else 
	    {
	        // make sure the parent directory of the target exists
	        File directory = target.getParentFile();
	        if (directory != null && !directory.exists() && !directory.mkdirs()) 
	        {
	            throw new IOException("Cannot create dir " + directory.getAbsolutePath());
	        }
	        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target))
	        {
	            copyStream(in, out);
	        }
	    }
	}
	
	/**
	 * Copies until read returns -1 at end of stream; the caller must flush and close both streams.
	 */
	public static void copyStream(InputStream in, OutputStream out) throws IOException 
	{
	    byte[] buffer = new byte[1024];
	    int read;
	    while ((read = in.read(buffer)) > 0) 
	    {
	        out.write(buffer, 0, read);
	    }
	}
	
	/**
	 * Empties the folder but keeps the folder itself; a path that is not a folder is left
	 * untouched.
	 */
	public static void clearDirectory(String path) 
	{
		deleteChildren(new File(path));
	}

	
	public static void copyPath(String sourcePath, String targetPath)
			throws IOException {
		copyRecursively(new File(sourcePath), new File(targetPath));
	}

	public static void deleteChildren(File fileOrDirectory) 
	{
		if (fileOrDirectory.isDirectory()) 
		{
			for (File child : fileOrDirectory.listFiles())
			{
				deleteRecursively(child);
			}
		}
	}
	
    /**
     * Copies each top-level asset file into the storage root. Returns false when listing fails or
     * when writing to an opened target fails; entries that cannot be opened are skipped without
     * changing the result.
     */
    public  boolean copyAssets() 
    {
        AssetManager assetManager = context.getAssets();
        String[] files = null;
        try 
        {
            files = assetManager.list("");
        } 
        catch (IOException e)
        {
            return false;
        }
        String rootStorage = StoragePaths.getStorageRoot(context);
        new File(rootStorage).mkdirs();
        boolean result = true;
        for(int i=0; i<files.length; i++) 
        {
            InputStream in = null;
            OutputStream out = null;
            try 
            {
              in = assetManager.open(files[i]);
              File outFile = new File(rootStorage, files[i]);
              // If storage already holds a folder of the same name, that entry is not copied and
              // the folder is left as it is.
              if (!outFile.isDirectory())
              {
	              out = new FileOutputStream(outFile);
	              FileUtils.copyStream(in, out);
	              in.close();
	              out.flush();
	              out.close();
              }
            } 
            catch(Exception e) 
            {
                // Entries of the framework's that cannot be opened or have no folder here are
                // skipped; a copy that fails once its target is open is reported.
                if (out != null)
                    result = false;
            }
            finally
            {
                try
                {
                    if (in != null) in.close();
                    if (out != null) out.close();
                }
                catch (IOException e)
                {
                }
            }
        }
        
        return result;
    }
    
	/**
	 * Copies every file in one asset folder into a folder of the same name under the storage root,
	 * creating that folder if it is missing and overwriting existing files. After the first
	 * failure, including a failed mkdir, the remaining files are skipped and false is returned.
	 */
	public boolean copyAssetFolder(String folder)
	{
		AssetManager assetManager = context.getAssets();
        String[] assets = null;
        try 
        {
        	assets = assetManager.list(folder);
        } 
        catch (IOException e)
        {
            return false;
        }		
        boolean result = true;
		if (folder != null && folder != "")
		{
			File dir = new File(StoragePaths.getStorageRoot(context) + File.separator + folder);
			if (!dir.exists())
				result = dir.mkdir();
		}
		for (String in_filename : assets)
		{
			if (result)
				{
				try (InputStream in = assetManager.open(folder + File.separator + in_filename);
				     OutputStream out = new FileOutputStream(StoragePaths.getStorageRoot(context) + File.separator + folder +  File.separator + in_filename))
				{
				    FileUtils.copyStream(in, out);
				    out.flush();
				}
				catch (IOException e)
				{
					result = false;
				}
				}
		}
		
		return result;
	}


}
