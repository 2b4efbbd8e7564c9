/*
 * Reads remote configuration values by sending named method calls, with arguments packed in a
 * Bundle, to the content provider whose URI RemoteConfigProvider gives for the application
 * context. Each static method builds its own request. Value lookups put the key path as a string
 * array under EXTRA_KEY_PATH, and the opt variants also add a default under EXTRA_DEFAULT_VALUE.
 * The answer is then read from a result key such as EXTRA_VALUE_RESULT. No state is held between
 * calls, so the methods need no particular order. A null result from the provider call becomes a
 * fallback: the supplied default, false, 0, an empty string or an empty collection.
 */
package app.remoteconfig;

import android.os.Bundle;

import com.tormerio.app.framework.HSApplication;

import app.info.ContentProviderUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.vallara.common.config.RemoteConfigProvider;

/**
 * Accesses remote config data through RemoteConfigProvider calls
 */
public class RemoteConfigAccess {

    /**
     * The default goes into the request and is also the local fallback when the call returns null;
     * a returned Bundle's float is used as is, and Bundle.getFloat gives 0.0f if the key is
     * absent.
     */
    public static float optFloat(float defValue, String... keyPath) {
        final Bundle params = new Bundle();
        params.putStringArray("EXTRA_KEY_PATH", keyPath);
        params.putFloat("EXTRA_DEFAULT_VALUE", defValue);
        final Bundle result = ContentProviderUtils.callProvider(RemoteConfigProvider.getProviderUri(HSApplication.getAppContext()),
                "METHOD_OPT_FLOAT", null, params);

        return result != null ? result.getFloat("EXTRA_VALUE_RESULT") : defValue;
    }

    /**
     * Same request shape as optFloat, under METHOD_OPT_INTEGER; a returned Bundle without the key
     * gives 0 rather than defValue.
     */
    public static int optInt(int defValue, String... keyPath) {
        final Bundle params = new Bundle();
        params.putStringArray("EXTRA_KEY_PATH", keyPath);
        params.putInt("EXTRA_DEFAULT_VALUE", defValue);
        final Bundle result = ContentProviderUtils.callProvider(RemoteConfigProvider.getProviderUri(HSApplication.getAppContext()),
                "METHOD_OPT_INTEGER", null, params);

        return result != null ? result.getInt("EXTRA_VALUE_RESULT") : defValue;
    }

    /**
     * Sends no arguments and never returns null: a null result and a missing description string
     * both come back as an empty string.
     */
    public static String getRestrictUserDescription() {
        final Bundle result = ContentProviderUtils.callProvider(RemoteConfigProvider.getProviderUri(HSApplication.getAppContext()),
                "METHOD_GET_RESTRICT_USER_DESCRIPTION", null, null);
        if (result != null) {
            String description = result.getString("EXTRA_RESTRICT_USER_DESCRIPTION");
            return description == null ? "" : description;
        }

        return "";
    }

    /**
     * Unlike optBoolean there is no caller default; a null result or an absent key both give
     * false, since Bundle.getBoolean defaults to false.
     */
    public static boolean getBoolean(String... keyPath) {
        final Bundle params = new Bundle();
        params.putStringArray("EXTRA_KEY_PATH", keyPath);
        final Bundle result = ContentProviderUtils.callProvider(RemoteConfigProvider.getProviderUri(HSApplication.getAppContext()),
                "METHOD_GET_BOOLEAN", null, params);
        return result != null && result.getBoolean("EXTRA_VALUE_RESULT");
    }

    public static String optString(String defValue, String... keyPath) {
        final Bundle params = new Bundle();
        params.putStringArray("EXTRA_KEY_PATH", keyPath);
        params.putString("EXTRA_DEFAULT_VALUE", defValue);
        final Bundle result = ContentProviderUtils.callProvider(RemoteConfigProvider.getProviderUri(HSApplication.getAppContext()),
                "METHOD_OPT_STRING", null, params);

        // Two-level fallback: with defValue "x", a null result gives "x", a result whose string is
        // null gives "x", and a result holding "y" gives "y".
        return result != null ? (result.getString("EXTRA_VALUE_RESULT") == null ? defValue : result.getString("EXTRA_VALUE_RESULT")) : defValue;
    }

    /**
     * Only asks the provider to fetch; the returned Bundle is ignored, so callers get no sign of
     * success and read values later through the getters.
     */
    public static void fetchRemote(boolean forceFetch) {
        final Bundle params = new Bundle();
        params.putBoolean("EXTRA_FETCH_REMOTE_FORCE", forceFetch);
        ContentProviderUtils.callProvider(RemoteConfigProvider.getProviderUri(HSApplication.getAppContext()),
                "METHOD_FETCH_REMOTE", null, params);
    }

    /**
     * As in optFloat, defValue is sent with the request and returned only when the call yields
     * null; a returned Bundle missing the key gives false.
     */
    public static boolean optBoolean(boolean defValue, String... keyPath) {
        final Bundle params = new Bundle();
        params.putStringArray("EXTRA_KEY_PATH", keyPath);
        params.putBoolean("EXTRA_DEFAULT_VALUE", defValue);
        final Bundle result = ContentProviderUtils.callProvider(RemoteConfigProvider.getProviderUri(HSApplication.getAppContext()),
                "METHOD_OPT_BOOLEAN", null, params);

        return result != null ? result.getBoolean("EXTRA_VALUE_RESULT") : defValue;
    }

    /**
     * Presence comes back under its own key EXTRA_EXIST rather than EXTRA_VALUE_RESULT; a null
     * result counts as absent.
     */
    public static boolean exists(String... keyPath) {
        final Bundle params = new Bundle();
        params.putStringArray("EXTRA_KEY_PATH", keyPath);
        final Bundle result = ContentProviderUtils.callProvider(RemoteConfigProvider.getProviderUri(HSApplication.getAppContext()),
                "METHOD_EXISTS", null, params);

        return result != null && result.getBoolean("EXTRA_EXIST");
    }

    public static int getTestUserToken() {
        Bundle result = ContentProviderUtils.callProvider(RemoteConfigProvider.getProviderUri(HSApplication.getAppContext()),
                "METHOD_GET_TEST_USER_TOKEN", null, null);
        // A failed provider call returns 0, the same value Bundle.getInt gives for a missing key.
        return result != null ? result.getInt("EXTRA_USER_TOKEN") : 0;
    }

    /**
     * Never returns null: a missing result or value gives a fresh ArrayList. The cast checks only
     * that the value is a List, so another Serializable throws ClassCastException, and element
     * types go unchecked.
     */
    public static List<?> getList(String... keyPath) {
        final Bundle params = new Bundle();
        params.putStringArray("EXTRA_KEY_PATH", keyPath);
        final Bundle result = ContentProviderUtils.callProvider(RemoteConfigProvider.getProviderUri(HSApplication.getAppContext()),
                "METHOD_GET_LIST", null, params);

        if (result == null) {
            return new ArrayList<>();
        } else {
            Serializable serializable = result.getSerializable("EXTRA_VALUE_RESULT");
            if (serializable == null) {
                return new ArrayList<>();
            }
            return (List<?>) serializable;
        }
    }

    /**
     * False when the call returns null or the flag key is missing.
     */
    public static boolean isRestrictUser() {
        final Bundle result = ContentProviderUtils.callProvider(RemoteConfigProvider.getProviderUri(HSApplication.getAppContext()),
                "METHOD_IS_RESTRICT_USER", null, null);

        return result != null && result.getBoolean("EXTRA_IS_RESTRICT_USER");
    }

    /**
     * Mirrors getList with a HashMap fallback; at runtime the cast verifies only the Map type, so
     * String keys are assumed rather than checked, hence the suppressed warning.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, ?> getMap(String... keyPath) {
        final Bundle params = new Bundle();
        params.putStringArray("EXTRA_KEY_PATH", keyPath);
        final Bundle result = ContentProviderUtils.callProvider(RemoteConfigProvider.getProviderUri(HSApplication.getAppContext()),
                "METHOD_GET_MAP", null, params);

        if (result == null) {
            return new HashMap<>();
        } else {
            Serializable serializable = result.getSerializable("EXTRA_VALUE_RESULT");
            if (serializable == null) {
                return new HashMap<>();
            }
            return (Map<String, ?>) serializable;
        }
    }

    /**
     * Any null along the way becomes an empty string, so callers cannot tell an empty value from a
     * missing one.
     */
    public static String getString(String... keyPath) {
        final Bundle params = new Bundle();
        params.putStringArray("EXTRA_KEY_PATH", keyPath);
        final Bundle result = ContentProviderUtils.callProvider(RemoteConfigProvider.getProviderUri(HSApplication.getAppContext()),
                "METHOD_GET_STRING", null, params);

        if (result != null) {
            String stringResult = result.getString("EXTRA_VALUE_RESULT");
            return stringResult != null ? stringResult : "";
        }

        return "";

    }

}
