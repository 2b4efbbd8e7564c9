/*
 * Performs one country lookup on a worker thread. It builds a JSON description of the app and
 * device, signs its text with HMAC-SHA256, and sends text and signature as the content and
 * signature parameters of a GET request. On a response whose meta.code is 200 it saves
 * data.country_code through AutopilotPrefs. Whatever happens, the outcome is posted as a
 * CountryFetchCallback to the caller's handler, or to the main looper when none was given.
 */
package app.autopilot.config;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

import app.http.request.connection.HttpConnection;
import app.http.request2.HttpRequest;
import app.topic.resource.AutopilotPrefs;
import app.etl.params.Logger;

public class CountryFetchTask implements Runnable {

    public CountryFetchTask(CountryCodeFetcher fetcher, Handler handler, CountryCodeFetcher.OnCountryFetchedListener listener) {
        this.outer = fetcher;
        this.handler = handler;
        this.listener = listener;
    }

    public final CountryCodeFetcher outer;

    public final Handler handler;

    public final CountryCodeFetcher.OnCountryFetchedListener listener;

    @Override
    public void run() {
        // Stays false unless the country code was saved; any exception lands in the outer catch
        // and leaves it false.
        boolean success = false;
        try {
            String params, signature;
            HttpRequest request = new HttpRequest(CountryCodeFetcher.getCountryUrl(), HttpConnection.HttpMethod.GET);
            JSONObject contentObject = new JSONObject();
            contentObject.put("app", CountryCodeFetcher.getContext(outer).getPackageName());
            PackageInfo pinfo = CountryCodeFetcher.getContext(outer).getPackageManager().getPackageInfo(CountryCodeFetcher.getContext(outer).getPackageName(), 0);
            contentObject.put("version", pinfo.versionCode);
            contentObject.put("platform", "android");
            contentObject.put("os_version", Build.VERSION.SDK_INT);
            // The millisecond timestamp makes the signed payload differ from one call to the next.
            contentObject.put("timestamp", System.currentTimeMillis());

            HashMap<String, String> map = new HashMap<>();
            params = contentObject.toString();
            // If HmacSHA256 is unavailable, the signature stays empty and the request is still
            // sent.
            signature = "";

            // Sign the request content with HMAC-SHA256
            try {
                byte[] secretByte = null;
                byte[] dataBytes = null;
                Mac sha256_HMAC = Mac.getInstance("HmacSHA256");

                try {
                    // Both branches compute the same MAC; they differ only in how the UTF-8
                    // encoding is named.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        secretByte = "YOUR_HMAC_SECRET".getBytes(StandardCharsets.UTF_8);
                        sha256_HMAC.init(new SecretKeySpec(secretByte, "HmacSHA256"));
                        dataBytes = sha256_HMAC.doFinal(params.getBytes(StandardCharsets.UTF_8));
                    } else {
                        secretByte = "YOUR_HMAC_SECRET".getBytes("UTF-8");
                        sha256_HMAC.init(new SecretKeySpec(secretByte, "HmacSHA256"));
                        dataBytes = sha256_HMAC.doFinal(params.getBytes("UTF-8"));
                    }
                } catch (InvalidKeyException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                StringBuffer buff = new StringBuffer();
                // Each MAC byte becomes two lowercase hex digits, so the 32-byte HMAC-SHA256
                // output gives a 64-character signature; a byte of -1 becomes ff and 10 becomes
                // 0a.
                for (int i = 0; i < dataBytes.length; i++) {
                    buff.append(String.format("%02x", dataBytes[i]));
                }

                signature = buff.toString();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            map.put("content", params);
            map.put("signature", signature);
            request.setParams(map);
            request.setTimeout(30 * 1000);
            request.setBufferSize(30 * 1000);
            request.startSync();
            if (request.isSuccessful()) {
                String result = request.getResponseText();
                JSONObject jsonObject = new JSONObject(result);
                // The body must carry meta.code 200 and a data.country_code string; a missing key
                // throws a JSONException, which is caught below and treated as failure.
                if (jsonObject.getJSONObject("meta").getInt("code") == 200) {
                    String countryCode = jsonObject.getJSONObject("data").getString("country_code");
                    AutopilotPrefs.setIpLocale(CountryCodeFetcher.getContext(outer), countryCode);
                    success = true;
                } else {
                    Logger.debug(CountryCodeFetcher.getTag(), "failed. code: " + jsonObject.getJSONObject("meta").getInt("code"));
                }
            } else {
                Logger.debug(CountryCodeFetcher.getTag(), request.getError().toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Posting from finally means the listener hears back once per run, even after an
            // exception.
            if (handler == null) {
                new Handler(Looper.getMainLooper()).post(new CountryFetchCallback(this, success));
            } else {
                handler.post(new CountryFetchCallback(this, success));
            }
        }
    }

}
