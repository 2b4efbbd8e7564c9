/*
 * Loads the saved user profile from SharedPreferences, seeds a new one on first run from
 * AutopilotPrefs, GDPR and device values, and saves any provider handed back through onReady. init
 * must run first, because it sets the context that newEditor, isStored and onReady use. Each
 * editor gets the current profile, the field map from setEntries, and this manager as its
 * listener. The advertising id is requested on every init and written later through a new editor.
 */
package app.autopilot.userdata;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import app.autopilot.config.RemoteConfig;
import app.autopilot.config.JsonUtils;
import app.autopilot.config.TaskExecutor;
import app.topic.resource.AndroidUtils;
import app.topic.resource.AutopilotPrefs;
import app.etl.params.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import net.vallara.autopilot.AutopilotPublisherData;

public class UserPropertyManager implements AutopilotDataProvider.OnReadyListener
{
    /**
     * Its presence in the preferences file is what isStored tests.
     */
    private static final String PREFS_USER_PROPERTY = "prefs_key_user_property";

    public static class SingletonHolder
    {
        /**
         * Created on the first getInstance call through class initialization; the instance keeps
         * the application context set in init.
         */
        @SuppressLint("StaticFieldLeak")
        public static final UserPropertyManager INSTANCE = new UserPropertyManager();
    }

    public static SharedPreferences getPreferences(@NonNull Context context)
    {
        return context.getSharedPreferences("PREFS_AUTO_PILOT_USER_PROPERTY", Context.MODE_PRIVATE);
    }

    /**
     * Stays null until setEntries runs, and each editor receives whatever map is current when it
     * is made. setEntries builds a new map, so editors made earlier keep the old one.
     */
    public Map<String, PropertyField> entries = null;

    public Context context;
    public AutopilotDataProvider userProperties;

    public UserPropertyManager()
    {
        // empty
    }

    public static UserPropertyManager getInstance()
    {
        return SingletonHolder.INSTANCE;
    }

    public UserPropertyEditor newEditor()
    {
        return new UserPropertyEditor2(context, entries, userProperties, this);
    }

    public AdIdUtils.AdIdCallback callback = new AdIdUtils.AdIdCallback()
    {
        @Override
        public void onAdIdReceived(final String id)
        {
            // The edit runs as a task posted to TaskExecutor, with an editor made when the task
            // runs, so it starts from the userProperties current at that point.
            TaskExecutor.postConcurrent(new Runnable()
            {
                @Override
                public void run()
                {
                    UserPropertyEditor editor = newEditor();
                    editor.setAdvertisingId(id);
                    editor.apply();
                    if (AndroidUtils.isDebuggable(context))
                    {
                        Logger.debug("Autopilot-UserID", "Advertising_id = " + id);
                    }
                }
            });
        }
    };

    public void init(Context context, boolean isUpgradeFromAppVersionWithoutAutopilot)
    {
        // Keeps the application context rather than the caller's context, since the singleton
        // outlives any single component.
        this.context = context.getApplicationContext();
        // An absent key reads as an empty string; fromJson still returns a profile, which is empty
        // if parsing yields null.
        String jsonData = getPreferences(context).getString(PREFS_USER_PROPERTY, "");
        userProperties = UserProperties2.fromJson(jsonData);

        // Seeding runs only when nothing was saved; an existing profile is kept, and only the
        // advertising id request below runs.
        if (!isStored())
        {
            UserPropertyEditor editor = newEditor();
            Boolean sampleUser = AutopilotPrefs.getUpgradeFromAppVersionWithoutAutopilot(context);
            if (sampleUser == null)
            {
                // A stored AutopilotPrefs answer wins. Otherwise the user counts as upgraded only
                // if the caller says so and the config version is 0.
                sampleUser = isUpgradeFromAppVersionWithoutAutopilot && AutopilotPrefs.getAutoPilotConfigVersion(context) == 0;
            }
            editor.setUpgradeWithoutAutopilot(sampleUser);
            Boolean gatherAppActivationDay = AutopilotPrefs.getSupportTotalAppActivationDay(context);
            if (gatherAppActivationDay == null)
            {
                // With no stored choice, day counting starts at 0 only for config version 0 and a
                // user not marked as upgraded. A stored true copies the old count and update time;
                // a stored false turns counting off.
                if (AutopilotPrefs.getAutoPilotConfigVersion(context) == 0 && !sampleUser)
                {
                    editor.setSupportActiveDay(true);
                    editor.setActiveDayCount(0);
                }
                else
                {
                    editor.setSupportActiveDay(false);
                }
            }
            else if (gatherAppActivationDay)
            {
                editor.setActiveDayCount(AutopilotPrefs.getTotalAppActivationDay(context));
                editor.setSupportActiveDay(true);
                editor.setActiveDayUpdateTime(AutopilotPrefs.getTotalAppActivationDayUpdateTime(context));
            }
            else
            {
                editor.setSupportActiveDay(false);
            }

            editor.setDeviceId(AutopilotPrefs.getOrCreateInstallationUuid(context));
            editor.setBundleId(context.getPackageName());
            editor.setPlatform("android");
            editor.setDeviceType("Phone");
            editor.setApSegment(AutopilotPrefs.getApSegment(context));
            editor.setSdkVersion(JsonUtils.normalizeValue(RemoteConfig.getInstance().getSdkVersion()));
            editor.setLanguage(AndroidUtils.getLocaleLanguage());
            // Converts the raw offset from milliseconds to seconds, without daylight saving; for
            // example, UTC+05:30 gives 19800000 / 1000 = 19800.
            editor.setTimezone(TimeZone.getDefault().getRawOffset() / 1000);
            int value = 0;
            Boolean consent = GdprUtils.getGdprConsent(context);
            if (consent != null)
            {
                value = consent ? 1 : 2;
            }
            editor.setGdprState(value);
            editor.setGdprOnceDeclined(GdprUtils.isGdprOnceDeclined(context));

            String customerUserId = AutopilotPrefs.getCustomerUserId(context);
            if (!TextUtils.isEmpty(customerUserId))
            {
                editor.setCustomerUserId(customerUserId);
            }
            editor.setCustomUserProperty(UserProperties.fromDevice(context));

            // Records the install day for users not marked new initial; only new initial users get
            // the editor reset, after the fields above are set.
            if (!AutopilotPrefs.isNewInitialUser(context))
            {
                AutopilotPrefs.recordInstallDay(context);
            }
            else
            {
                editor.reset();
            }

            // Stores a synchronous identifier first; requestGoogleAdId below may later replace it
            // through callback.
            editor.setAdvertisingId(AdIdUtils.getDeviceIdentifier(context));
            AutopilotPublisherData publisherData = AutopilotPrefs.getPublisherData(context);
            if (publisherData != null)
            {
                editor.setPublisherData(publisherData);
            }

            editor.apply();
        }
        AdIdUtils.requestGoogleAdId(context, callback);
    }

    @Override
    public void onReady(AutopilotDataProvider provider)
    {
        this.userProperties = provider;
        SharedPreferences preferences = getPreferences(context);
        // Saves the provider's toString JSON under PREFS_USER_PROPERTY so the next init loads it;
        // SharedPreferences.apply writes to disk asynchronously.
        preferences.edit().putString(PREFS_USER_PROPERTY, provider.toString()).apply();
    }

    public void setEntries(@NonNull List<PropertyField> entries)
    {
        // Keys the map by getField, so a later entry with the same field replaces an earlier one.
        this.entries = new HashMap<>();
        for (PropertyField entry : entries)
        {
            this.entries.put(entry.getField(), entry);
        }
    }

    public AutopilotDataProvider getUserProperties()
    {
        return userProperties;
    }

    public final boolean isStored()
    {
        // Depends on the context set by init.
        SharedPreferences preferences = getPreferences(context);
        return preferences.contains(PREFS_USER_PROPERTY);
    }

}
