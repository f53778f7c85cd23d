/*
 * Gathers a snapshot of the device into one JSON string shaped
 * {"ui":{"Build":{...,"VERSION":{...}},"System":{...},"Subscriber":{...}}}. The Build values come
 * from android.os.Build, the System values from Java system properties and the Subscriber values
 * from TelephonyManager. Each put sits in its own try with an empty catch, so a value that throws,
 * or an API missing on the running version, drops only that key. The nested objects are filled
 * first and attached to their parents at the end, and the result is "" only if the final toString
 * throws.
 */
package com.evdatix.latihansoalsma.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import org.json.JSONObject;

/**
 * Holds only the static collector, so no state is shared between calls.
 */
public class DeviceInfo {

    /**
     * NewApi is suppressed because the newer Build fields and TelephonyManager methods below are
     * each guarded by an explicit SDK_INT check.
     */
    @SuppressLint("NewApi")
	public static String collectDeviceInfo(Context context) {
        
        JSONObject jSON = new JSONObject();
        JSONObject jSON_UI = new JSONObject();
        JSONObject jSON_UI_Build = new JSONObject();
        JSONObject jSON_UI_Build_VERSION = new JSONObject();
        JSONObject jSON_UI_System = new JSONObject();
        JSONObject jSON_UI_Subscriber = new JSONObject();
        

        try {
            // In org.json, passing a null value to put leaves the key absent, so a missing string
            // disappears from the output instead of appearing as null.
            jSON_UI_Build_VERSION.put("CODENAME",android.os.Build.VERSION.CODENAME);
        } catch (Exception ex) {}
        
        try {
            jSON_UI_Build_VERSION.put("INCREMENTAL",android.os.Build.VERSION.INCREMENTAL);
        } catch (Exception ex) {}
        
        try {
            jSON_UI_Build_VERSION.put("RELEASE",android.os.Build.VERSION.RELEASE);
        } catch (Exception ex) {}
        
        try {
            // SDK_INT is stored as a number; the other VERSION entries are strings.
            jSON_UI_Build_VERSION.put("SDK_INT",android.os.Build.VERSION.SDK_INT);
        } catch (Exception ex) {}
        
        try {
            // VERSION becomes a nested object under Build, next to the flat Build fields.
            jSON_UI_Build.put("VERSION",jSON_UI_Build_VERSION);
        } catch (Exception ex) {}
        
        try {
            jSON_UI_Build.put("BOARD",android.os.Build.BOARD);
        } catch (Exception ex) {}
        
        try {
            // BOOTLOADER exists from API 8; on older versions the key is left out.
            if (Build.VERSION.SDK_INT >= 8)
            	jSON_UI_Build.put("BOOTLOADER",android.os.Build.BOOTLOADER);
        } catch (Exception ex) {}
                                                   
        try {
            jSON_UI_Build.put("BRAND",android.os.Build.BRAND);
        } catch (Exception ex) {}
        
        try {
            // CPU_ABI exists from API 4.
            if (Build.VERSION.SDK_INT >= 4)
            	jSON_UI_Build.put("CPU_ABI",android.os.Build.CPU_ABI);
        } catch (Exception ex) {}
                                                  
        try {
        	// CPU_ABI2 exists from API 8.
        	if (Build.VERSION.SDK_INT >= 8)
        		jSON_UI_Build.put("CPU_ABI2",android.os.Build.CPU_ABI2);
        } catch (Exception ex) {}
                                            
        try {
        	jSON_UI_Build.put("DEVICE",android.os.Build.DEVICE);
        } catch (Exception ex) {}
        
        try {
        	// DISPLAY exists from API 3.
        	if (Build.VERSION.SDK_INT >= 3)
        		jSON_UI_Build.put("DISPLAY",android.os.Build.DISPLAY);
        } catch (Exception ex) {}
                                             
        try {
            jSON_UI_Build.put("FINGERPRINT",android.os.Build.FINGERPRINT);
        } catch (Exception ex) {}
        
        try {
            if (Build.VERSION.SDK_INT >= 8)
    		jSON_UI_Build.put("HARDWARE",android.os.Build.HARDWARE);
        } catch (Exception ex) {}
                                               
        try {
            jSON_UI_Build.put("HOST",android.os.Build.HOST);
        } catch (Exception ex) {}
        
        try {
            jSON_UI_Build.put("ID",android.os.Build.ID);
        } catch (Exception ex) {}
        
        
        try {
            // MANUFACTURER exists from API 4; on older versions it is omitted.
            if (Build.VERSION.SDK_INT >= 4)
            	jSON_UI_Build.put("MANUFACTURER",android.os.Build.MANUFACTURER);
        } catch (Exception ex) {}
                                           
        try {
        jSON_UI_Build.put("MODEL",android.os.Build.MODEL);
        } catch (Exception ex) {}
                                               
        try {
        	
        	jSON_UI_Build.put("PRODUCT",android.os.Build.PRODUCT);
        } catch (Exception ex) {}
                                            
        try {
        	// From API 14 the radio version comes from getRadioVersion under that key name, and on
        	// API 8 to 13 the RADIO field is used instead. Which key appears therefore depends on
        	// the version, and below API 8 neither appears.
        	if (Build.VERSION.SDK_INT >= 14) {
        		
    		jSON_UI_Build.put("getRadioVersion",android.os.Build.getRadioVersion());
        	}else if (Build.VERSION.SDK_INT >= 8) {
            jSON_UI_Build.put("RADIO",android.os.Build.RADIO);
        }
           } catch (Exception ex) {}
        
        
        try {
            // SERIAL exists from API 9.
            if (Build.VERSION.SDK_INT >= 9)
            	jSON_UI_Build.put("SERIAL",android.os.Build.SERIAL);
        } catch (Exception ex) {}
                                            
        try {
            jSON_UI_Build.put("TAGS",android.os.Build.TAGS);
        } catch (Exception ex) {}
        
        try {
            // TIME is the build time as a long in milliseconds.
            jSON_UI_Build.put("TIME",android.os.Build.TIME);
        } catch (Exception ex) {}
        
        try {
            jSON_UI_Build.put("TYPE",android.os.Build.TYPE);
        } catch (Exception ex) {}
        
        try {
            jSON_UI_Build.put("USER",android.os.Build.USER);
        } catch (Exception ex) {}
         
        
        try {
            // System.getProperty returns null for an undefined property, so that key is then
            // omitted.
            jSON_UI_System.put("java.vendor",System.getProperty("java.vendor"));
        } catch (Exception ex) {}
        
        try {
            jSON_UI_System.put("java.vendor.url",System.getProperty("java.vendor.url"));
        } catch (Exception ex) {}
        
        try {
            jSON_UI_System.put("java.specification.version",System.getProperty("java.specification.version"));
        } catch (Exception ex) {}
        
        try {
            jSON_UI_System.put("java.specification.vendor",System.getProperty("java.specification.vendor"));
        } catch (Exception ex) {}

        try {
        	jSON_UI_System.put("java.specification.name",System.getProperty("java.specification.name"));
        } catch (Exception ex) {}
        
        try {
        	jSON_UI_System.put("java.vm.version",System.getProperty("java.vm.version"));
        } catch (Exception ex) {}
        
        try {
        	jSON_UI_System.put("java.vm.vendor",System.getProperty("java.vm.vendor"));
        } catch (Exception ex) {}
        
        try {
        	jSON_UI_System.put("java.vm.name",System.getProperty("java.vm.name"));
        } catch (Exception ex) {}
        
        try {
        	jSON_UI_System.put("java.vm.specification.version",System.getProperty("java.vm.specification.version"));
        } catch (Exception ex) {}
        
        try {
        	jSON_UI_System.put("java.vm.specification.vendor",System.getProperty("java.vm.specification.vendor"));
        } catch (Exception ex) {}
        
        try {
        	jSON_UI_System.put("java.vm.specification.name",System.getProperty("java.vm.specification.name"));
        } catch (Exception ex) {}
        
        try {
        	jSON_UI_System.put("os.arch",System.getProperty("os.arch"));
        } catch (Exception ex) {}
        
        try {
        	jSON_UI_System.put("os.name",System.getProperty("os.name"));
        } catch (Exception ex) {}
        
        try {
        	jSON_UI_System.put("os.version",System.getProperty("os.version"));
        } catch (Exception ex) {}
        

        // The outer try only logs a failure; the inner tries keep one missing value from skipping
        // the rest.
        try {
            TelephonyManager tm = null;
            try {
                // If the service lookup fails, tm stays null, and every call below throws
                // NullPointerException inside its own try, leaving Subscriber empty.
                tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                
            } catch (Exception ex) {}
            
            
            try {
                // Calls such as getDeviceId, getSubscriberId, getLine1Number and
                // getSimSerialNumber can throw SecurityException when the phone-state permission
                // is missing; the empty catch then just omits the key.
                jSON_UI_Subscriber.put("getDeviceId",tm.getDeviceId());
            } catch (Exception ex) {}
            
            
            try {
                jSON_UI_Subscriber.put("getSubscriberId",tm.getSubscriberId());
            } catch (Exception ex) {}
            
            
            try {
                jSON_UI_Subscriber.put("getLine1Number",tm.getLine1Number());
            } catch (Exception ex) {}
            
            
            try {
                // The call state, data activity, data state, network type, phone type and SIM
                // state are stored as the int codes that TelephonyManager returns.
                jSON_UI_Subscriber.put("getCallState",tm.getCallState());
            } catch (Exception ex) {}
            

            try {
                jSON_UI_Subscriber.put("getDataActivity",tm.getDataActivity());
            } catch (Exception ex) {}
                
            
            try {
                jSON_UI_Subscriber.put("getDataState",tm.getDataState());
            } catch (Exception ex) {}
                
            
            try {
                jSON_UI_Subscriber.put("getDeviceSoftwareVersion",tm.getDeviceSoftwareVersion());
            } catch (Exception ex) {}
                
            try {
                 // getGroupIdLevel1 exists from API 18.
                 if (Build.VERSION.SDK_INT >= 18)
                jSON_UI_Subscriber.put("getGroupIdLevel1",tm.getGroupIdLevel1());
            } catch (Exception ex) {}
                  
            
            try {
                // Both MMS values require API 19.
                if (Build.VERSION.SDK_INT >= 19)
                jSON_UI_Subscriber.put("getMmsUAProfUrl",tm.getMmsUAProfUrl());
            } catch (Exception ex) {}
            
            try {
                if (Build.VERSION.SDK_INT >= 19)
                jSON_UI_Subscriber.put("getMmsUserAgent",tm.getMmsUserAgent());
            } catch (Exception ex) {}
             
            
            try {
                jSON_UI_Subscriber.put("getNetworkCountryIso",tm.getNetworkCountryIso());
            } catch (Exception ex) {}
                 
            try {
                jSON_UI_Subscriber.put("getNetworkOperator",tm.getNetworkOperator());
            } catch (Exception ex) {}
            
            try {
                jSON_UI_Subscriber.put("getNetworkOperatorName",tm.getNetworkOperatorName());
            } catch (Exception ex) {}
            
            try {
                jSON_UI_Subscriber.put("getNetworkType",tm.getNetworkType());
            } catch (Exception ex) {}
            
            try {
                jSON_UI_Subscriber.put("getPhoneType",tm.getPhoneType());
            } catch (Exception ex) {}
            
            try {
                jSON_UI_Subscriber.put("getSimCountryIso",tm.getSimCountryIso());
            } catch (Exception ex) {}
            
            try {
                jSON_UI_Subscriber.put("getSimOperator",tm.getSimOperator());
            } catch (Exception ex) {}
            
            try {
                jSON_UI_Subscriber.put("getSimOperatorName",tm.getSimOperatorName());
            } catch (Exception ex) {}
            
            try {
                jSON_UI_Subscriber.put("getSimSerialNumber",tm.getSimSerialNumber());
            } catch (Exception ex) {}
            
            try {
                jSON_UI_Subscriber.put("getSimState",tm.getSimState());
            } catch (Exception ex) {}
            
            try {
                jSON_UI_Subscriber.put("getVoiceMailNumber",tm.getVoiceMailNumber());
            } catch (Exception ex) {}
            
            try {
                jSON_UI_Subscriber.put("getVoiceMailAlphaTag",tm.getVoiceMailAlphaTag());
            } catch (Exception ex) {}
            
            try {
                // hasIccCard exists from API 5.
                if (Build.VERSION.SDK_INT >= 5)
                jSON_UI_Subscriber.put("hasIccCard",tm.hasIccCard());
            } catch (Exception ex) {}
                
        } catch (Exception ex) {
            ex.printStackTrace();
        }
                
        try {
        // The three groups are attached under "ui" only after all of them have been filled.
        jSON_UI.put("Build", jSON_UI_Build);
        } catch (Exception ex) {}
        
        try {
        jSON_UI.put("System", jSON_UI_System);
        } catch (Exception ex) {}
        
        try {
        jSON_UI.put("Subscriber", jSON_UI_Subscriber);
        } catch (Exception ex) {}
        
        try {
        jSON.put("ui", jSON_UI);    
        }catch (Exception ex) {}
        
        String info = "";
        
        try {
            // Builds compact JSON; the "" fallback is returned only if this call throws.
            info = jSON.toString();    
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        return info;
    }
    
}
