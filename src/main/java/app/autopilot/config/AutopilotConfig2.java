package app.autopilot.config;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import net.vallara.autopilot.core.AutopilotProvider;
import app.info.ContentProviderUtils;
import autopilot.Preferences;

/**
 * Forwards user and audience settings to {@link AutopilotProvider}.
 */
public final class AutopilotConfig2 implements Preferences {
    /**
     * This context is used only by edit(). open uses the context passed to it.
     */
    public final Context context;
    public AutopilotConfig2(Context context) {
        this.context = context;
    }

    @Override
    public Preferences reset() {
        AutopilotProvider.markUpgradeWithoutAutopilot();
        return this;
    }

    @Override
    public Preferences open(@NonNull Context context, @NonNull String userId) {
        Bundle params = new Bundle();
        params.putString("EXTRA_KEY_CUSTOMER_USERID_VALUE", userId);
        ContentProviderUtils.callAsync(context, AutopilotProvider.getProviderUri(context), "CALL_SET_CUSTOMER_USERID", null, params);
        return this;
    }

    @Override
    public Preferences.Editor edit() {
        return CustomAudienceEditor.create(context);
    }
}
