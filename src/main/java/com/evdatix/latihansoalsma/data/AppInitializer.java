/*
 * Runs the app's one-time setup on the first launch and records how far it got, so a setup that
 * stopped part way resumes on the next launch. initialize reads the first-run flag and the saved
 * step from AppSettings, then walks the steps in order: reset settings, clear registration flags,
 * generate a device id, choose the storage location, copy bundled assets, and log collected device
 * info. Each step's outcome feeds one shared result flag. The step reached and the outcome are
 * then written back to AppSettings and logged through UserActivityManager.
 */
package com.evdatix.latihansoalsma.data;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class AppInitializer
{
    Context context;
    AppSettings preferences;
    FileUtils fileUtils;
    
    public AppInitializer(Context context)
    {
        this.context = context;
        preferences = new AppSettings(context);
        fileUtils = new FileUtils(context);
    }
    
    /**
     * Picks where app data is stored, but only when no choice is saved yet; an existing choice is
     * left alone and counts as success. External storage is picked when the medium is mounted and
     * the app's external files directory resolves to a non-empty path. A null from setAppStorage
     * counts as a failed write.
     */
    private boolean checkAndSetAppStorage()
    {
        boolean result = true;
        if (preferences.getAppStorage() == null)
        {
            //storage is not set. Need to find out.
            File extDir = context.getExternalFilesDir(null);
            String extPath = extDir != null ? extDir.getAbsolutePath() : null;
            String extState = Environment.getExternalStorageState();
            Object storedStorage;
            // 2 selects external storage, 1 internal storage
            if (extState.equals(Environment.MEDIA_MOUNTED) && (extPath != null && !extPath.equals("")))
            {
                storedStorage = preferences.setAppStorage(2, true);
            }
            else
            {
                storedStorage = preferences.setAppStorage(1, true);
            }
            if (storedStorage == null)
                result = false;
        }
        return result;    
    }
    
    /**
     * Copies the top-level assets, then the qa and temp asset folders, and stops at the first copy
     * that reports failure, so a false result may leave later folders uncopied.
     */
    private boolean copyAssets()
    {
        boolean result = fileUtils.copyAssets();
        if (result)
        {
        	result = fileUtils.copyAssetFolder("qa");
	        
	        if (result)
	            result = fileUtils.copyAssetFolder("temp");
        }
        return result;
    }
    
    /**
     * Returns whether this launch was a first run, not whether setup succeeded. A step runs only
     * when the saved step is not beyond it, and after that lastFirstRunStep is advanced only while
     * result stays true. Example: with a saved step of 4, steps 0 to 3 are skipped and the counter
     * climbs to 4 because result stays true. copyAssets then runs, and on success step 5 logs
     * device info and 5 is saved.
     */
    public boolean initialize()
    {
        boolean result  =true;
        boolean firstRun = preferences.isFirstRun();
        int firstRunStep = preferences.getFirstRunStep();
        int lastFirstRunStep = 0;
        StringBuilder sb = new StringBuilder();
        if (firstRun)
        {
            // a step runs only if an earlier run did not get past it
            if (firstRunStep <= lastFirstRunStep)
                result = preferences.resetToDefaults() != null; 
            lastFirstRunStep++;
            if (firstRunStep <= lastFirstRunStep)
                result = preferences.clearRegistrationFlags() != null; 
            if (result)
                lastFirstRunStep++;
            if (firstRunStep <= lastFirstRunStep)
            {
                result = generateId();
                sb.append("|generateId()=" + result);
            }

            if (result)
                lastFirstRunStep++;
            if (firstRunStep <= lastFirstRunStep)
            {
                result = checkAndSetAppStorage();
                sb.append("checkAndSetAppStorage()=" + result);
            }
            if (result)
                lastFirstRunStep++;
            
            if (firstRunStep <= lastFirstRunStep)
            {
                result = copyAssets();
                sb.append("|copyAssets()=" + result);
            }
            if (result)
            {
                lastFirstRunStep++;
            
                if (firstRunStep <= lastFirstRunStep)
                {
                	try
                    {
    	            	// Device info is encrypted with the encoded email and a fresh IV before it
    	            	// is logged. Any exception here fails setup, and because the counter
    	            	// already reads 5, the next launch retries only this step.
    	            	String userInfo = DeviceInfo.collectDeviceInfo(context);
    	            	String secureInfo = TextCodec.encryptWithPrefix(new AppSettings(context).getEncodedEmail(), AesCipher.generateIv(), userInfo);
    	            	UserActivityManager.logActivity(context, 20, 1, 0, "InitData", secureInfo, "", "");
                    }
                    catch (Exception e)
                    {
    	            	result = false;
                    }
                    sb.append("|InitData()=" + result);
                }
            }
            // Only a fully successful run clears the first-run flag; in either case the step
            // reached is saved below, so a failed run resumes there next time.
            if (result)
            {
                preferences.setFirstRun(false, true);
                UserActivityManager.logActivity(context, 20, 1, 1, sb.toString(), "", "", "");
            }
            else
                UserActivityManager.logActivity(context, 20, 3, 2, sb.toString(), "", "", "");
            preferences.setFirstRunStep(lastFirstRunStep, true);
        }
        return firstRun;
    }

    
    /**
     * Always returns true, and each call replaces any stored id with a new one.
     */
    public boolean generateId()
    {
        AppSettings sp = new AppSettings(context);
        String newId = AppSettings.generateDeviceUuid();
        sp.setUid(newId, true);            
        return true;
    }
}
