/*
 * Callback that receives a ready Bitmap or, on error, an AdError.
 */
package app.image.listener;

import android.graphics.Bitmap;

import app.etl.params.AdError;

public interface ImageListener {
    void onBitmapReady(Bitmap bitmap);

    void onError(AdError error);
}
