/*
 * Shows an AdCaffe native ad as a full-screen interstitial. The constructor routes the ad's
 * listener callbacks into the InterstitialAd notifications for click, display and display failure.
 * doShow builds a vertical column of views, shows it in a dialog and only then lets the native ad
 * fill those views. Dismissing the dialog reports the ad as closed.
 */
package lib.ads.sdk.adapter.nativead;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ad.adcaffe.adview.native_ad.AdCaffeNativeAd;
import com.ad.adcaffe.adview.native_ad.NativeAdManager;
import com.yqs.cn.jsb.R;

import ads.core.AdConfig;
import ads.core.InterstitialAd;
import app.etl.params.AdError;

/**
 * An AdCaffe native ad shown as an interstitial: title, image, icon, text and call-to-action in a
 * full-screen dialog over the given activity, closed by its close button.
 */
public class NativeInterstitialAd extends InterstitialAd {

    public AdCaffeNativeAd nativeAd;

    public NativeInterstitialAd(AdConfig config, AdCaffeNativeAd nativeAd) {
        super(config);
        this.nativeAd = nativeAd;
        // The listener is set once, so click, show and failure events of the wrapped ad reach this
        // interstitial's notify methods for as long as it lives; the loaded and no-ad callbacks
        // are left empty.
        this.nativeAd.setListener(new NativeAdManager.NativeAdListener() {
            @Override
            public void onAdLoaded(AdCaffeNativeAd ad) {
            }

            @Override
            public void onAdClick() {
                notifyAdClicked();
            }

            @Override
            public void onShow() {
                notifyAdDisplayed();
            }

            @Override
            public void onNoAdAvailable() {
            }

            @Override
            public void onFail(Exception exception) {
                // A failure is reported as a display failure with error code 9 and the exception's
                // message.
                notifyAdDisplayFailed(AdError.create(9, exception.getMessage()));
            }
        });
    }

    @Override
    public void doShow(Activity activity) {
        // The fullscreen no-title theme makes the dialog cover the whole activity.
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        Button close = new Button(activity);
        close.setText(R.string.dialog_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView title = new TextView(activity);
        ImageView image = new ImageView(activity);
        image.setAdjustViewBounds(true);
        ImageView icon = new ImageView(activity);
        TextView desc = new TextView(activity);
        Button action = new Button(activity);
        // The order of addView sets the order from top to bottom: close button, title, the image
        // stretched to full width, icon, text and call-to-action.
        layout.addView(close, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(title);
        layout.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(icon);
        layout.addView(desc);
        layout.addView(action);
        dialog.setContentView(layout);
        // Every dismissal, by the close button or by the back key, goes through this listener, so
        // notifyAdClosed runs once for each dismissal.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                notifyAdClosed();
            }
        });
        dialog.show();
        // This runs after show(), when the views are attached to the dialog's window; showAd takes
        // them in the order title, description, image, icon, action.
        nativeAd.showAd(title, desc, image, icon, action);
    }
}
