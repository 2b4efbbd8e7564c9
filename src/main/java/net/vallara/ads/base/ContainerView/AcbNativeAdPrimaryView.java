/*
 * Holds a native ad's main material in a frame. loadImage adds a center-cropped ImageView that
 * Glide fills using imageOptions. loadHtml adds a JavaScript-enabled WebView and a centered 48dp
 * loading animation, which is hidden once the page finishes. The getters return null for any view
 * the chosen load method did not create.
 */
package net.vallara.ads.base.ContainerView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.ads.util.NetworkUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import net.vallara.ads.R;

/**
 * The native ad's main material: an image (loadImage), or an HTML creative in a WebView with a loading
 * spinner until the page has loaded (loadHtml).
 */
public class AcbNativeAdPrimaryView extends FrameLayout {

    public ImageView normalImageView;
    public WebView webView;
    public ImageView progressBar;
    /**
     * The pixel format and size the image is decoded to; by default Glide's.
     */
    public RequestOptions imageOptions = new RequestOptions();

    public AcbNativeAdPrimaryView(Context context) {
        super(context);
    }

    public AcbNativeAdPrimaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadImage(Context context, String imageUrl) {
        normalImageView = new ImageView(context);
        // CENTER_CROP fills the frame and crops what overflows, keeping the image's aspect ratio.
        normalImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(normalImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // imageOptions is read at load time, so any change to it must be made before loadImage.
        Glide.with(context).load(imageUrl).apply(imageOptions).into(normalImageView);
    }

    public void loadHtml(Context context, String html) {
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        // The client hides the spinner when the page finishes. progressBar is assigned below,
        // before loading starts, so it is set by the time this callback runs.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The spinner is added after the WebView, so it draws on top of it.
        progressBar = new ImageView(context);
        addView(progressBar, new LayoutParams(NetworkUtil.dpToPx(48, this), NetworkUtil.dpToPx(48, this), Gravity.CENTER));
        Glide.with(context).load(R.drawable.loading).into(progressBar);
        // Loading starts last, once the client and the spinner are in place.
        NetworkUtil.loadBase64Html(webView, html);
    }

    public ImageView getNormalImageView() {
        return normalImageView;
    }

    public WebView getWebView() {
        return webView;
    }

    public ImageView getProgressBar() {
        return progressBar;
    }
}
