/*
 * Static helpers that read device and network facts for request parameters. Network type, IP
 * address and process name are delegated to other utility classes. Carrier name, device type, the
 * wlan0 MAC address and the connected access point's BSSID and SSID are read from Android system
 * services and Java's network interfaces. The MAC, BSSID and SSID helpers return an empty string
 * when the value cannot be read, while getWifiInfo returns null. convertAllChineseCharToUTF8
 * percent-encodes control and non-ASCII characters.
 */
package com.ad.adcaffe.adview.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import ads.config.NetworkUtils;
import app.etl.params.SystemUtils;

import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.util.Collections;

/**
 * Device and network info for the request parameters.
 */
public class AdUtils {

    /**
     * 0 no network or unknown, 1 WiFi, 2/3/4 for 2G/3G/4G
     */
    public static int getNetworkType(Context context) {
        return NetworkUtils.getNetworkType(context);
    }

    public static String getCarrierName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns an empty string when the system has no telephony service.
        return tm == null ? "" : tm.getNetworkOperatorName();
    }

    public static String getIPAddress(boolean useIPv4) {
        return NetworkUtils.getIpAddress(useIPv4);
    }

    /**
     * 1 phone, 2 tablet
     */
    public static int getDeviceType(Context context) {
        // Keeps only the size bits of screenLayout. LARGE and XLARGE give 2; SMALL, NORMAL or an
        // undefined size give 1.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? 2 : 1;
    }

    public static String getProcessName() {
        return SystemUtils.getProcessName();
    }

    /**
     * MAC address of the wlan0 interface, or an empty string when it cannot be read.
     */
    public static String getMacAddress(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = nif.getHardwareAddress();
                // Skips every interface except wlan0, and skips wlan0 too when it has no hardware
                // address.
                if (!"wlan0".equalsIgnoreCase(nif.getName()) || mac == null) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    // Each byte is written as two uppercase hex digits and a colon, and negative
                    // bytes print as their unsigned value. A 6-byte address therefore yields 17
                    // characters once the final colon is removed.
                    sb.append(String.format("%02X:", b));
                }
                // Handles a zero-length address, where there is no trailing colon to remove and
                // the result is empty.
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                return sb.toString();
            }
        } catch (Exception e) {
            // Any failure while enumerating the interfaces falls through to the empty result.
            e.printStackTrace();
        }
        return "";
    }

    /**
     * MAC (BSSID) of the connected WiFi access point.
     */
    public static String getWifiMac(Context context) {
        WifiInfo info = getWifiInfo(context);
        // Empty when WiFi info is unavailable or has no BSSID.
        return info == null || info.getBSSID() == null ? "" : info.getBSSID();
    }

    public static String getSsid(Context context) {
        WifiInfo info = getWifiInfo(context);
        return info == null || info.getSSID() == null ? "" : info.getSSID();
    }

    public static WifiInfo getWifiInfo(Context context) {
        try {
            // Gets the WiFi service from the application context. Any exception here yields null.
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wm == null ? null : wm.getConnectionInfo();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Percent-encodes non-ASCII characters (e.g. Chinese) as UTF-8 so the text can be an HTTP
     * header value.
     */
    public static String convertAllChineseCharToUTF8(String text) throws UnsupportedEncodingException {
        // Null input gives an empty string instead of throwing.
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Characters at or below 0x1F, and from 0x7F up, are encoded one char at a time. For
            // example, 'é' becomes %C3%A9 and a tab becomes %09. Printable ASCII, including the
            // space, is kept as is.
            if (c <= '\u001f' || c >= '\u007f') {
                sb.append(URLEncoder.encode(String.valueOf(c), "UTF-8"));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
