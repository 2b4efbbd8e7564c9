package gartatia.config;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

/**
 * The validators of a placement's cached config (Last-Modified and ETag of the last full answer),
 * kept under the placement id so that the next fetch can ask for changes only.
 */
public class AdPool {
    private static final String KEY_MODIFY_INFO = "gartatia.remote_file_last_modify_info";

    public String lastModified;
    public String etag;

    /**
     * Never returns null: a missing, empty or JSON-null stored value gives a new AdPool whose
     * lastModified and etag are both null.
     */
    public static AdPool adPool(Context context, String placementId) {
        String json = DeviceInfo.readString(context, placementId, KEY_MODIFY_INFO, "");
        AdPool pool = TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, AdPool.class);
        return pool != null ? pool : new AdPool();
    }

    /**
     * Replaces the stored validators; apply() updates memory at once and writes to disk later.
     */
    public void save(Context context, String placementId) {
        DeviceInfo.writeString(context, placementId, KEY_MODIFY_INFO, new Gson().toJson(this));
    }
}
