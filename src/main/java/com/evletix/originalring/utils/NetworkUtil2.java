/*
 * Answers connectivity questions through Android system services: whether any network is up, a
 * coarse label for the active link, and whether the telephony network type counts as 3G or faster.
 * The availability check also stores its answer in the static connected flag so other code can
 * read it. The first two methods reach system services through the application instance rather
 * than a passed context.
 */
package com.evletix.originalring.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.evletix.originalring.application.MyApp;

public class NetworkUtil2 {

	private static Uri preferApnUri = Uri.parse("content://telephony/carriers/preferapn");
	public static boolean connected = false;
	
	/**
	 * The context parameter is not used; the application instance supplies the
	 * ConnectivityManager.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager)MyApp.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();

		// A null active network counts as unavailable, and connected is overwritten on every call.
		if (network != null && network.isAvailable()) {
			connected = true;
		}else{
			connected = false;
		}
		return connected;
	}
	
	
	public static String getNetworkType() {
		

	        String netType = "Unknown";

	        PackageManager pm = MyApp.getInstance().getPackageManager();
	        // Without ACCESS_NETWORK_STATE the connectivity calls would throw a SecurityException,
	        // so the method answers Unknown instead.
	        if (pm.checkPermission("android.permission.ACCESS_NETWORK_STATE", MyApp.getInstance().getPackageName()) != PackageManager.PERMISSION_GRANTED)
	        {
	        	netType = "Unknown";
	        }
	        else
	        {
	            ConnectivityManager cm = (ConnectivityManager)MyApp.getInstance().
	            		getSystemService(Context.CONNECTIVITY_SERVICE);
	            if (cm == null)
	            {
	            	netType = "Unknown";
	            }
	            else if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED)
	            {
	            	// Wi-Fi is checked first, so a device with both Wi-Fi and mobile data
	            	// connected reports WIFI.
	            	netType = "WIFI";
	            }
	            else
	            {
	                NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	                if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED)
	                {
	                    // The switch has only a default branch, so every connected mobile subtype,
	                    // including 3G and LTE ones, is reported as GPRS.
	                    switch (ni.getSubtype()) 
	                    {
							default:
								netType ="GPRS";
								break;
					
						}
	                }
	                else
	                {
	                	netType = "Unknown";
	                }
	            }
	        }
	        return netType;
	}
	

	
	@SuppressWarnings("deprecation")
	public static boolean is3gNetwork(Context context) {
	    boolean is3G=false;
	    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	    // LTE and the UMTS, HSPA, EVDO and EHRPD families return true. 1xRTT, CDMA, EDGE, GPRS,
	    // iDEN and any code not listed, including unknown, return false.
	    switch (telephonyManager.getNetworkType()){
	        case TelephonyManager.NETWORK_TYPE_1xRTT:
	            is3G=false;
	            break;
	        case TelephonyManager.NETWORK_TYPE_CDMA:
	            is3G=false;
	            break;
	        case TelephonyManager.NETWORK_TYPE_EDGE:
	            is3G=false;
	            break;
	        case TelephonyManager.NETWORK_TYPE_EVDO_0:
	            is3G=true;
	            break;
	        case TelephonyManager.NETWORK_TYPE_EVDO_A:
	            is3G=true;
	            break;
	        case TelephonyManager.NETWORK_TYPE_GPRS:
	            is3G=false;
	            break;
	        case TelephonyManager.NETWORK_TYPE_HSDPA:
	            is3G=true;
	            break;
	        case TelephonyManager.NETWORK_TYPE_HSPA:
	            is3G=true;
	            break;
	        case TelephonyManager.NETWORK_TYPE_HSUPA:
	            is3G=true;
	            break;
	        case TelephonyManager.NETWORK_TYPE_UMTS:
	            is3G=true;
	            break;
	        case TelephonyManager.NETWORK_TYPE_EHRPD:
	            is3G = true;
	            break;
	        case TelephonyManager.NETWORK_TYPE_EVDO_B:
	            is3G = true;
	            break;
	        case TelephonyManager.NETWORK_TYPE_HSPAP:
	            is3G = true;
	            break;
	        case TelephonyManager.NETWORK_TYPE_IDEN:
	            is3G = false;
	            break;
	        case TelephonyManager.NETWORK_TYPE_LTE:
	            is3G = true;
					break;
	        default:
	            is3G = false;
	    }
	    return is3G;
	}
	
	
}
