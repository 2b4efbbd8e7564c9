/*
 * Static helpers for connectivity, carrier and device-address queries, plus small checks on
 * activities and ad lists. The no-argument network methods go through getActiveNetwork, which uses
 * the application context and returns null on any failure. The methods that take a Context use the
 * context they are given and catch nothing.
 */
package ads.config;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import ads.core.Ad2;

import app.etl.params.AppContext;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class NetworkUtils {

    /**
     * Any Throwable, including one from a null context or a missing service, is swallowed and
     * yields null. isConnected treats that null as offline.
     */
    public static NetworkInfo getActiveNetwork() {
        NetworkInfo activeNw = null;
        try {
            ConnectivityManager cm = (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            activeNw = cm.getActiveNetworkInfo();
        } catch (Throwable t) {
        }

        return activeNw;
    }

    /**
     * A null activity counts as not finished. isDestroyed exists from API 17, so older devices
     * check only isFinishing.
     */
    public static boolean isActivityFinished(Activity activity) {
        if (activity == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= 17) {
            return activity.isDestroyed() || activity.isFinishing();
        }
        return activity.isFinishing();
    }

    /**
     * A network that is still connecting already counts as connected.
     */
    public static boolean isConnected(NetworkInfo network) {
        return network != null && network.isConnectedOrConnecting();
    }

    public static boolean containsSource(List<? extends Ad2> adList,
                                          Ad2 ad) {
        // Returns false when the list or the ad is null. Sources match by equals, not identity.
        if (adList != null && ad != null) {
            for (Ad2 v : adList) {
                if (v.getVendor().equals(ad.getVendor())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isSupported() {
        return true;
    }

    public static boolean isNetworkConnected() {
        return isConnected(getActiveNetwork());
    }

    /**
     * The type name of the active network ("WIFI", "MOBILE"...), or "none" when offline.
     */
    public static String getNetworkType() {
        NetworkInfo network = getActiveNetwork();
        // Connection is checked first, so getTypeName is never called on a null network.
        return isConnected(network) ? network.getTypeName() : "none";
    }

    /**
     * 1 for Wi-Fi, 2, 3 and 4 for 2G, 3G and 4G mobile networks, 0 when offline or unknown.
     */
    public static int getNetworkType(Context context) {
        // Unlike getActiveNetwork, nothing here is caught.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        if (!isConnected(network)) {
            return 0;
        }
        if (network.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        // Connected networks that are neither Wi-Fi nor mobile, such as Ethernet, report 0.
        if (network.getType() != ConnectivityManager.TYPE_MOBILE) {
            return 0;
        }
        // Any subtype not listed here falls through to 0.
        switch (network.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 3;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 4;
            default:
                return 0;
        }
    }

    /**
     * From the SIM operator code: 1 China Mobile, 2 China Unicom, 3 China Telecom, 0 other or no
     * SIM.
     */
    public static int getOperatorType(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager is treated like a missing operator code.
        String operator = tm == null ? null : tm.getSimOperator();
        if (operator == null) {
            return 0;
        }
        switch (operator) {
            case "46000":
            case "46002":
            case "46004":
            case "46007":
            case "46008":
                return 1;
            case "46001":
            case "46006":
            case "46009":
                return 2;
            case "46003":
            case "46005":
            case "46011":
                return 3;
            default:
                return 0;
        }
    }

    /**
     * The first non-loopback address of the device's interfaces, IPv4 or IPv6 as asked; "" if
     * there is none.
     */
    public static String getIpAddress(boolean useIPv4) {
        try {
            // Interfaces and their addresses are scanned in enumeration order, and the first match
            // wins. With useIPv4 false, the first non-loopback address that is not IPv4 is
            // returned. Any exception, such as one from a null interface enumeration, ends the
            // scan with an empty result.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && (address instanceof Inet4Address) == useIPv4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

}
