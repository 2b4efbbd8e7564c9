/*
 * Collects user-property changes in three typed maps, plus optional consent and user id, and sends
 * them all in one CALL_EDIT_CUSTOM_AUDIENCE provider call when apply runs. Putting a key again
 * replaces its earlier value, and each map keeps its own keys. apply does not clear the maps, so a
 * later apply resends everything still held.
 */
package app.autopilot.config;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import net.vallara.autopilot.core.AutopilotProvider;
import app.info.ContentProviderUtils;
import autopilot.Preferences;

public class CustomAudienceEditor implements Preferences.Editor {
    public Map<String, String> stringProperties = new HashMap<>();
    public Map<String, Double> doubleProperties = new HashMap<>();
    public Map<String, Boolean> booleanProperties = new HashMap<>();
    public Boolean gdprState;

    public Context context;
    public String userId;
    /**
     * Always sent by apply; applyWithRefresh sets it to true, and it stays true for later applies
     * on the same editor.
     */
    public Boolean needsConfigRefresh = false;

    public static CustomAudienceEditor create(Context context) {
        return new CustomAudienceEditor(context);
    }

    public CustomAudienceEditor(Context context) {
        this.context = context;
    }

    @Override
    public Preferences.Editor putDouble(@NonNull String key, double value) {
        doubleProperties.put(key, value);
        return this;
    }

    @Override
    public Preferences.Editor putString(@NonNull String key, @Nullable String value) {
        // A null value is kept in the map and passed on as a null string entry.
        stringProperties.put(key, value);
        return this;
    }

    @Override
    public Preferences.Editor putBoolean(@NonNull String key, boolean value) {
        booleanProperties.put(key, value);
        return this;
    }

    @Override
    public Preferences.Editor setEnabled(boolean value) {
        gdprState = value;
        return this;
    }

    public void applyWithRefresh() {
        needsConfigRefresh = true;
        apply();
    }

    @Override
    public void discard() {
        stringProperties.clear();
        doubleProperties.clear();
        booleanProperties.clear();
        // Clears only the pending properties and consent; userId and needsConfigRefresh keep their
        // values.
        gdprState = null;
    }

    @Override
    public void apply() {
        Bundle params = new Bundle();
        // The user id and consent keys are added only when set, so an unset value is not sent as
        // empty or false.
        if (!TextUtils.isEmpty(userId)) {
            params.putString("EXTRA_KEY_CUSTOMER_USERID_VALUE", userId);
        }

        if (gdprState != null) {
            params.putBoolean("EXTRA_KEY_GDPR_STATE_VALUE", gdprState);
        }
        params.putBoolean("EXTRA_KEY_IS_NEED_TO_REFRESH_CONFIG", needsConfigRefresh);

        // A typed sub-bundle is attached only when its map has entries; example: two string puts
        // and nothing else yield only EXTRA_KEY_STRING_PROPERTIES, holding two keys.
        if (stringProperties.size() > 0) {
            Bundle bundle = new Bundle();
            for (Map.Entry<String, String> stringEntry : stringProperties.entrySet()) {
                bundle.putString(stringEntry.getKey(), stringEntry.getValue());
            }
            params.putBundle("EXTRA_KEY_STRING_PROPERTIES", bundle);
        }

        if (doubleProperties.size() > 0) {
            Bundle bundle = new Bundle();
            for (Map.Entry<String, Double> doubleEntry : doubleProperties.entrySet()) {
                bundle.putDouble(doubleEntry.getKey(), doubleEntry.getValue());
            }
            params.putBundle("EXTRA_KEY_DOUBLE_PROPERTIES", bundle);
        }

        if (booleanProperties.size() > 0) {
            Bundle bundle = new Bundle();
            for (Map.Entry<String, Boolean> booleanEntry : booleanProperties.entrySet()) {
                bundle.putBoolean(booleanEntry.getKey(), booleanEntry.getValue());
            }
            params.putBundle("EXTRA_KEY_BOOLEAN_PROPERTIES", bundle);
        }

        ContentProviderUtils.callAsync(context, AutopilotProvider.getProviderUri(context), "CALL_EDIT_CUSTOM_AUDIENCE", null, params);
    }
}
