/*
 * Builds MD5-based identifiers and impression tracking URLs. buildImpressionUrls hashes
 * AdCaffeManager.mGaid, the ad id, a literal 1 and the current time into an uppercase hex impid.
 * It then fills the {impid}, {imptime} and {placementid} placeholders of each impression tracer
 * and records the latest impid per ad id in a shared Hashtable. md5Signature hashes publisherID,
 * time, placement, impid and mAdid into hex the same way.
 */
package app.adtrack;

import android.content.Context;

import com.ad.adcaffe.Model.Ad;
import com.ad.adcaffe.network.AdCaffeManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Hashtable;

public class TrackUtils {

    public static final char[] HEX_DIGITS = "0123456789ABCDEF"
            .toCharArray();

    /**
     * Hashtable synchronizes each call. Each build overwrites the ad's entry, so only the impid of
     * the last tracer processed is kept.
     */
    public static Hashtable<String, String> impIdsByAdId = new Hashtable<>();

    public static String md5Signature(String impid, String imptime, String placementid) {
        // The fields are joined with no separator in a fixed order, so changing the order changes
        // every signature.
        String source = AdCaffeManager.publisherID + imptime + placementid + impid + AdCaffeManager.mAdid;
        byte[] data = new byte[0];
        try {
            data = source.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        byte[] result = md.digest(data);
        return result != null ? toHex(result) : "";

    }

    /**
     * Turns each byte into two uppercase hex digits, high nibble first. Example: byte 0xA7 gives
     * value 167; 167 >>> 4 = 10 gives 'A' and 167 & 0x0F = 7 gives '7', so the output is A7. A
     * 16-byte MD5 digest yields 32 characters.
     */
    public static String toHex(byte[] digest) {
        char[] chars = new char[digest.length * 2];
        for (int i = 0; i < digest.length; i++) {
            int value = digest[i] & 0xFF;
            chars[i * 2] = HEX_DIGITS[value >>> 4];
            chars[i * 2 + 1] = HEX_DIGITS[value & 0x0F];
        }
        return new String(chars);
    }

    public static ArrayList<String> getClickTracks(Ad ad) {
        // Returns a new list copied from the ad's click tracers, so callers can change it without
        // touching the ad.
        ArrayList<String> streamurls = new ArrayList<>(ad.clicktracers);

        return streamurls;
    }

    public static ArrayList<String> buildImpressionUrls(Ad ad, Context context, final String placementId) {
        ArrayList<String> imptracers = ad.imptracers;
        ArrayList<String> streamurls = new ArrayList<>();

        for (String url : imptracers) {
            // Time and impid are computed per tracer, so tracers of one ad can get different
            // imptime and impid values if the clock moves between iterations.
            String imptime = System.currentTimeMillis() + "";
            String impid;
            byte[] data = new byte[0];
            try {
                data = (AdCaffeManager.mGaid + ad.adid + "1" + imptime).getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            MessageDigest md = null;
            try {
                md = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

            byte[] result = md.digest(data);
            impid = result != null ? toHex(result) : "";
            // String.replace swaps every occurrence of each placeholder.
            String postBackURL = url.replace("{impid}", impid).replace("{imptime}", imptime).replace("{placementid}",
                    placementId);
            impIdsByAdId.put(ad.adid, impid);
            streamurls.add(postBackURL);
        }
        return streamurls;
    }
}
