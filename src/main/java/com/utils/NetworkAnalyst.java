/*
 * Rates the current connection as 0, 1 or 2 by querying ConnectivityManager in a fixed order: a
 * connected Wi-Fi network gives 2, then a connected mobile network is graded by its telephony
 * subtype, then a connected MMS network gives 1. Everything else, including having no network at
 * all, ends at 0.
 */
package com.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.bradatra.secondscreen.Customlog;

public class NetworkAnalyst {

    // Returns 0 for no or unknown connection, 1 for a slow one and 2 for a fast one
    public static int NetworkType(Context ctx){

	    ConnectivityManager cm =
	            (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

	    // Wi-Fi is checked first, so a device connected to both Wi-Fi and mobile rates 2.
	    NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

	    if (wifiNetwork != null && wifiNetwork.isConnected()) {
	    	return 2;
	    }

	    NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

	    if (mobileNetwork != null && mobileNetwork.isConnected()) {
	    	TelephonyManager teleMan = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
	    	
	    	// Subtypes GPRS, EDGE, CDMA, EVDO rev. 0, 1xRTT and iDEN rate 1, and the other listed
	    	// ones rate 2; for example EVDO_0 returns 1 while EVDO_A returns 2.
	    	int conType = teleMan.getNetworkType();

	    	// Any type not listed falls out of the switch and returns 0.
	    	switch (conType) {
	    		case TelephonyManager.NETWORK_TYPE_GPRS:
			    	Customlog.d("Network Type", "GPRS speed : ~ 100 kbps");
			    	return 1;
		
				case TelephonyManager.NETWORK_TYPE_EDGE:
			    	Customlog.d("Network Type", "EDGE speed : ~ 50-100 kbps");
			    	return 1;
			
				case TelephonyManager.NETWORK_TYPE_UMTS:
			    	Customlog.d("Network Type", "UMTS speed : ~ 400-7000 kbps");
			    	return 2;
			
				case TelephonyManager.NETWORK_TYPE_CDMA:			    
			    	Customlog.d("Network Type", "CDMA speed : ~ 14-64 kbps ");
			    	return 1;
			
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
			    	Customlog.d("Network Type", "EVDO rev. 0 speed : ~ 400-1000 kbps");
			    	return 1;
			
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
			    	Customlog.d("Network Type", "EVDO rev. A speed : ~ 600-1400 kbps");
			    	return 2;
			
				case TelephonyManager.NETWORK_TYPE_1xRTT:
			    	Customlog.d("Network Type", "1xRTT speed : ~ 50-100 kbps");
			    	return 1;
			
				case TelephonyManager.NETWORK_TYPE_HSDPA:
			    	Customlog.d("Network Type", "HSDPA speed : ~ 2-14 Mbps");
			    	return 2;
			
				case TelephonyManager.NETWORK_TYPE_HSUPA:
			    	Customlog.d("Network Type", "HSUPA speed : ~ 1-23 Mbps");
			    	return 2;
			
				case TelephonyManager.NETWORK_TYPE_HSPA:
			    	Customlog.d("Network Type", "HSPA speed : ~ 700-1700 kbps");
			    	return 2;

				case TelephonyManager.NETWORK_TYPE_IDEN:
			    	Customlog.d("Network Type", "iDen speed : ~25 kbps ");
			    	return 1;
			
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
			    	Customlog.d("Network Type", "EVDO rev. B speed : ~ 5 Mbps");
			    	return 2;
			
				case TelephonyManager.NETWORK_TYPE_LTE:
			    	Customlog.d("Network Type", "LTE speed : ~ 10+ Mbps");
			    	return 2;
			    	
				case TelephonyManager.NETWORK_TYPE_EHRPD:
			    	Customlog.d("Network Type", "eHRPD speed :  ~ 1-2 Mbps");
			    	return 2;
			    	
				// Returns 2 without logging, unlike the other cases.
				case TelephonyManager.NETWORK_TYPE_HSPAP:
			    	return 2;
			    	
				case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			    	Customlog.d("Network Type", "Unknown");
			    	return 0;
			}
	    } else {
	    	// Only reached when the mobile network is not connected; an MMS-only connection still
	    	// counts as slow.
	    	NetworkInfo mmsNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_MMS);

		    if (mmsNetwork != null && mmsNetwork.isConnected()) {
		    	Customlog.d("Network Type", "Connected via EDGE");
		    	return 1;
		    } else {
		    	NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

		    	if(activeNetwork == null){
		    		Customlog.d("Network Type", "Not Connected any network");
		    		return 0;
		    	}
		    }
	    }

	    // Also reached when a network is active but is not Wi-Fi, mobile or MMS.
	    return 0;
	}

}
