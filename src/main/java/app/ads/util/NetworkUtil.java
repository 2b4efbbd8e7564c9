/*
 * Static helpers for ad views: dp-to-pixel conversion, detaching a view from its parent, silencing
 * JavaScript dialogs in a WebView, loading HTML into a WebView as base64 data, and checking for an
 * active network through the AdCaffeManager context. The methods share no state.
 */
package app.ads.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ad.adcaffe.network.AdCaffeManager;

import java.io.UnsupportedEncodingException;

public class NetworkUtil {


    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 5 dp at density 1.5 gives 7.5 +
     * 0.5 = 8 px.
     */
    public static int dpToPx(int dp, View view){
        float density = view.getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
    /**
     * Does nothing for a null or detached view, or for one whose parent is not a ViewGroup.
     */
    public static void removeFromParent(@Nullable final View view) {
        if (view != null && view.getParent() != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup)view.getParent()).removeView(view);
        }
    }
    public static void disableJsDialogs(@NonNull final WebView webview) {
        // Each alert, confirm, prompt and before-unload dialog is confirmed at once and its
        // handler returns true. No dialog is shown to the user, and scripts continue as if OK had
        // been pressed.
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(@NonNull WebView view,
                                     @NonNull String url,
                                     @NonNull String message,
                                     @NonNull JsResult result) {
                result.confirm();

                return true;
            }

            @Override
            public boolean onJsBeforeUnload(@NonNull WebView view,
                                            @NonNull String url,
                                            @NonNull String message,
                                            @NonNull JsResult result) {
                result.confirm();

                return true;
            }

            @Override
            public boolean onJsConfirm(@NonNull WebView view,
                                       @NonNull String url,
                                       @NonNull String message,
                                       @NonNull JsResult result) {
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsPrompt(@NonNull WebView view,
                                      @NonNull String url,
                                      @NonNull String message,
                                      @NonNull String defaultValue,
                                      @NonNull JsPromptResult result) {
                result.confirm();

                return true;
            }
        });
    }

    /**
     * Base64 encoding stops loadData from reading characters such as # and % in the markup as URL
     * syntax. The page is declared UTF-8 to match the encoded bytes.
     */
    public static void loadBase64Html(WebView webView, String html){
        String encodedHtml = null;
        try {
            encodedHtml = Base64.encodeToString(html.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (encodedHtml == null) return;
        webView.loadData(encodedHtml, "text/html; charset=utf-8", "base64");
    }

    /**
     * Any entry from getActiveNetworkInfo counts as available. Any exception, such as a missing
     * service, yields false.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) AdCaffeManager
                    .getInstance(context.getApplicationContext()).getContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm.getActiveNetworkInfo() != null;
        } catch (Exception e) {
            return false;
        }
    }


}
