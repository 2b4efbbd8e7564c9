/*
 * Exposes a shared ad pool, reached through AdQueue, to other processes through
 * ContentProvider.call. Callers name an operation by string, and an ad crosses the boundary as
 * Gson JSON stored under the "ad" key of a Bundle. A null Bundle means no ad, an exception, or an
 * operation with nothing to return. Every CRUD method throws.
 */
package com.ad.adcaffe.network;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.adtrack.AdQueue;

import com.ad.adcaffe.Model.Ad;
import com.google.gson.Gson;

public class AdCaffeProvider extends ContentProvider {

    public Gson gson = new Gson();

    public AdCaffeProvider() {
    }

    /**
     * No setup is done here; each operation gets AdQueue from getContext() when it runs.
     */
    @Override
    public boolean onCreate() {
        return false;
    }

    /**
     * Returns the next ad from pollImpressionAd, or null when there is none or an exception
     * occurred.
     */
    public final Bundle fetchInterstitialAd() {
        try {
            Bundle result = new Bundle();
            Ad ad = AdQueue.getInstance(getContext()).pollImpressionAd();
            if (ad != null) {
                result.putString("ad", gson.toJson(ad));
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public final void addInterstitialAdToPool(String adJson){
        try {
            // Malformed JSON makes Gson throw; the exception is caught and the ad is not added.
            Ad ad = gson.fromJson(adJson, Ad.class);
            AdQueue.getInstance(getContext()).addImpressionAd(ad);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as fetchInterstitialAd but draws from pollClickAd.
     */
    public final Bundle fetchNativeAd() {
        try {
            Bundle result = new Bundle();
            Ad ad = AdQueue.getInstance(getContext()).pollClickAd();
            if (ad != null) {
                result.putString("ad", gson.toJson(ad));
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public final Bundle getInterstitialPoolSize(){
        try {
            Bundle result = new Bundle();
            // The count travels under "interstitial_pool_size"; the result is null only if an
            // exception occurs.
            int count = AdQueue.getInstance(getContext()).impressionAdCount();
            result.putInt("interstitial_pool_size", count);
            return result;
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    @Nullable
    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        // The method name selects the operation. Unknown names and the add operation both return
        // null, and only the add operation uses arg, as the ad JSON.
        if (method.equals("METHOD_FETCH_NATIVE_AD")) {
            return fetchNativeAd();

        } else if (method.equals("METHOD_FETCH_INTERSTITIAL_AD")) {
            return fetchInterstitialAd();

        } else if (method.equals("METHOD_GET_INTERSTITIAL_POOL_SIZE")) {
            return getInterstitialPoolSize();

        } else if (method.equals("ADD_INTERSTITIAL_AD_TO_POOL")) {
            addInterstitialAdToPool(arg);
            return null;
        }
        return null;
    }

    @Override
    public int delete(Uri arg0, String arg1, String[] arg2) {
        // Table-style access is unsupported; every CRUD call below throws the same exception.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

}
