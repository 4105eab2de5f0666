/*
 * Answers two questions about the device's currently active connection through
 * ConnectivityManager. hasNetworkAccess reports whether such a connection exists and is connected
 * or connecting. getTypeOfNetworkSpeed turns its type and mobile subtype into a display label,
 * with a nominal speed range for older mobile technologies. Both treat a failed lookup the same as
 * having no active network.
 */
package com.example.quotes.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

public class NetworkHelper {
    /**
     * Returns false for no active network, a disconnected one, or any exception from the lookup.
     */
    public static boolean hasNetworkAccess(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnectedOrConnecting();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    public static String getTypeOfNetworkSpeed(Context context) {
        String TAG = "NetworkHelper";
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = null;
        try {
            // A failure here leaves netInfo null, which falls through to the No Check label.
            netInfo = cm.getActiveNetworkInfo();
        } catch (Exception e) {
           e.printStackTrace();
        }

        // Kept when there is no active network, or its type is neither Wi-Fi nor mobile, such as
        // Ethernet.
        String type = "No Check";

        if (netInfo != null) {
            // Wi-Fi gets a single label; its subtype is only logged.
            if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                Log.i(TAG, "getTypeOfNetworkSpeed: " + netInfo.getSubtype());
                type = "WIFI";
            } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                Log.i(TAG, netInfo.getSubtype() +" getTypeOfMobileNetworkSpeed: 1");
                // Each subtype constant is distinct, so the order of these checks does not change
                // the result. Example: a mobile connection with subtype NETWORK_TYPE_HSDPA returns
                // 2-14Mbps (HSDPA).
                if (netInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS) {
                    // These ranges are fixed text, not measured throughput.
                    type = "< 100kbps (GPRS)";
                } else if (netInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE) {
                    type = "50-100kbps (EDGE)";
                } else if (netInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_0) {
                    type = "400-1000kbps (EVDO_0)";
                } else if (netInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_A) {
                    type = "600-1400kbps (EVDO_A)";
                } else if (netInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_1xRTT) {
                    type = "50-100kbps (1xRTT)";
                } else if (netInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_CDMA) {
                    type = "14-64kbps (CDMA)";
                } else if (netInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_HSDPA) {
                    type = "2-14Mbps (HSDPA)";
                } else if (netInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_HSPA) {
                    type = "700-1700kbps (HSPA)";
                } else if (netInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_HSUPA) {
                    type = "1-23Mbps (HSUPA)";
                } else if (netInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_UMTS) {
                    type = "400-7000kbps (UMTS)";
                }
                else if (netInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_EHRPD) {
                    type = "EHRPD";
                } else if (netInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_B) {
                    type = "EVDO_B";
                }  else if (netInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_HSPAP) {
                    type = "HSPA_+";
                }  else if (netInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_IDEN) {
                    type = "IDEN";
                }  else if (netInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_IWLAN) {
                    type = "IWLAN";
                }  else if (netInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE) {
                    type = "LTE";
                }  else if (netInfo.getSubtype() ==  TelephonyManager.NETWORK_TYPE_TD_SCDMA) {
                    type = "TD_SCDMA";
                }  else {
                    // Any mobile subtype not listed above falls back to UNKNOWN.
                    type = "UNKNOWN";
                }

            }
        }

        return type;
    }
}
