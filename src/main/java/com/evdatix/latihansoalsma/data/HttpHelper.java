/*
 * Sends form-encoded POST requests with the Apache HTTP client and returns the response body as
 * text; it also checks whether the device has a data connection. postWithUid first adds a uid
 * field holding the device id, encrypted with the user's encoded email and a fresh IV.
 */
package com.evdatix.latihansoalsma.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class HttpHelper 
{
	public static String postWithUid(AppSettings appSettings, String url, List<NameValuePair> nameValuePairs, List<NameValuePair> headers) throws IOException
 	{
 		// The caller's list is copied, so adding uid leaves it unchanged.
 		List<NameValuePair> newNameValuePairs = new ArrayList<NameValuePair>(nameValuePairs);
 		String uid = appSettings.getUid();
 		String newUid = TextCodec.encryptWithPrefix(appSettings.getEncodedEmail(), AesCipher.generateIv(), uid);
 		BasicNameValuePair newBasicNameValuePair = new BasicNameValuePair("uid", newUid);
 		newNameValuePairs.add(newBasicNameValuePair);
 		return HttpHelper.post(url, newNameValuePairs, headers);
 	}
	
 	/**
 	 * Joins the lines without their line breaks, so "a\nb" becomes "ab". A read error is printed
 	 * and whatever was read so far is returned, and the stream is always closed.
 	 */
 	private static String readStream(InputStream is) 
 	{
 	    BufferedReader rd = new BufferedReader(new InputStreamReader(is));
 	    String result = "", buffer = "";
 	    try 
 	    {
 	        while ((buffer = rd.readLine()) != null)
 	            result += buffer;
 	    } 
 	    catch (Exception e) 
 	    {
 	        e.printStackTrace();
 	    }
 	    finally
 	    {
			try {
				is.close();
			} catch (Exception e2) {
			}
 	    }
 	    return result;
 	}
 	
 	/**
 	 * Returns the body as one string, or null when the response has no content stream. Headers are
 	 * set with setHeader, so a repeated header name keeps only its last value. Network and
 	 * protocol errors are thrown as IOException.
 	 */
 	public static String post(String url, List<NameValuePair> nameValuePairs, List<NameValuePair> headers) throws IOException
 	{
 	  HttpClient httpclient = new DefaultHttpClient();
 	  HttpPost httppost = new HttpPost(url);
 
 	  httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
 	  if (headers != null)
 	  	for (NameValuePair nvp : headers)
 	  		httppost.setHeader(nvp.getName(), nvp.getValue());
   
 	  HttpResponse response = httpclient.execute(httppost);
 	  HttpEntity entity = response.getEntity();
 	  InputStream is = entity.getContent();
 	  if (is != null)
 	  {
 	  	return readStream(is);
 	  }
 	  return null;
 	}
 	
	/**
	 * The device counts as online when the active network reports connected or, failing that, when
	 * the telephony data state is DATA_CONNECTED.
	 */
	public static boolean isOnline(Context context) 
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null && ni.isConnected())
		{
			return true;
		}
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int data = tm.getDataState();
		if (data == TelephonyManager.DATA_CONNECTED)
		{
			return true;
		}
		else
			return false;	
	}
}
