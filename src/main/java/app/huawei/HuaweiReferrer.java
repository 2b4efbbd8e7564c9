/*
 * Reads install-referrer data for this app from an app-market content provider, stores a usable
 * referrer in preferences and reports it to the backend with its click and install times. The
 * provider is queried synchronously on the calling thread, with the package name as the only
 * selection argument. Columns 0, 1 and 2 of the first row are read as referrer, click time and
 * install time. The finally block records that the query was attempted, whatever the outcome.
 */
package app.huawei;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import app.net.callable.Callback;
import app.util.AppPreferences;

import com.tormerio.app.framework.HSApplication;
import com.cyvovia.normetec.common.http.api.bean.HwcBean;

import app.game.api.ApiManager;

public class HuaweiReferrer {
    public static void queryReferrer() {
        Uri uri = Uri.parse("content://com.huawei.appmarket.commondata/item/5");
        String packageName = HSApplication.getAppContext().getPackageName();
        ContentResolver contentResolver = HSApplication.getAppContext().getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, null, null, new String[]{packageName}, null);
            if (cursor != null) {
                cursor.moveToFirst();

                String referrer = cursor.getString(0);
                String installTime = cursor.getString(2);
                String clickTime = cursor.getString(1);
                Log.e("HuaweiUtils", "referrer=" + referrer);
                Log.e("HuaweiUtils", "clickTime=" + clickTime);
                Log.e("HuaweiUtils", "installTime=" + installTime);
                // An empty referrer or the string "0" is neither stored nor reported.
                if (!TextUtils.isEmpty(referrer) && !referrer.equals("0")) {
                    AppPreferences prefs = AppPreferences.createDefault();
                    prefs.putString2("pref_huawei_referrer", referrer);
                    ApiManager.getInstance().reportHwcInstall(referrer, clickTime, installTime, new Callback<HwcBean>() {
                        @Override
                        public void onSuccess(HwcBean hwcBean) {
                            Log.e("HuaweiUtils", "hwAttributionInfoUpload onSuccess errorMsg: " + hwcBean.ret + ", " + hwcBean.msg);
                        }

                        @Override
                        public void onFailure(String errorMsg) {
                            Log.e("HuaweiUtils", "hwAttributionInfoUpload onFailure errorMsg: " + errorMsg);
                        }
                    });
                }
            } else {
                Log.e("HuaweiUtils", "referrer is null");
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Written in finally, so the flag is set even when the query throws or returns no
            // cursor; any exception still propagates to the caller.
            AppPreferences prefs = AppPreferences.createDefault();
            prefs.putBoolean2("pref_report_huawei_referrer", true);
        }
    }
}
