package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;

/**
 * Stand-in for the phone's Huawei app market, as far as the app sees it: its referrer provider
 * (content://com.huawei.appmarket.commondata/item/5). A query with a package name as the
 * selection argument answers that package's install attribution kept here (referrer, click time,
 * install time, in this column order), or no row for a package the market did not install.
 */
public class StoreReferrer extends ContentProvider {
    static final String AUTHORITY = "com.huawei.appmarket.commondata";

    /** Install attribution by package name: {referrer, click time, install time}. */
    private static final Map<String, String[]> installs = new ConcurrentHashMap<>();

    /**
     * Makes this run's phone a Huawei phone whose market installed the package from the given
     * referrer (a click a minute before the install).
     */
    public static void installedFrom(String packageName, String referrer) {
        ShadowBuild.setManufacturer("HUAWEI");
        long installTime = System.currentTimeMillis();
        installs.put(packageName, new String[]{referrer, String.valueOf(installTime - 60_000), String.valueOf(installTime)});
        Robolectric.setupContentProvider(StoreReferrer.class, AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"referrer", "click_time", "install_time"});
        String[] install = selectionArgs == null || selectionArgs.length == 0 ? null : installs.get(selectionArgs[0]);
        if ("/item/5".equals(uri.getPath()) && install != null) {
            cursor.addRow(install);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
