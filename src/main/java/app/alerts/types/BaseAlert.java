/*
 * Named alert base: setConfig stores the config and its "Alert" sub-map, show opens AlertActivity
 * with the alert name, and getRegionalConditions reads the same config's "Conditions" section, so
 * setConfig should run before it; subclasses supply isEligible.
 */
package app.alerts.types;

import android.content.Intent;

import com.tormerio.app.alerts.impl.AlertActivity;
import com.tormerio.app.framework.HSApplication;

import app.etl.params.AdConfigReader;
import app.sdk.core.alerts.Alert;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class BaseAlert implements Alert {

    public boolean triggered = false;

    public Map<String, ?> config;
    public String name;
    public boolean active;
    public Map<String, ?> alertConfig;

    public BaseAlert(String name) {
        this.name = name;
    }

    public void setConfig(Map<String, ?> config) {
        this.config = config;
        // Recomputed on each call, so the "Alert" sub-map follows whatever config was set last.
        alertConfig = AdConfigReader.getMap(this.config, "Alert");
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public void show() {
        Intent intent = new Intent(HSApplication.getAppContext(), AlertActivity.class);
        // Needed because the activity is started from the application context rather than from an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // AlertActivity finds which alert to display through this "AlertName" extra.
        intent.putExtra("AlertName", name);
        HSApplication.getAppContext().startActivity(intent);
    }

    // Returns the regional condition set whose "Regions" list contains the device country,
    // falling back to the "Default" condition set.
    public Map<String, ?> getRegionalConditions() {
        // Region code from the default locale, such as "US"; contains uses exact equals, so "us"
        // in the config would not match.
        String countryISO = Locale.getDefault().getCountry();
        Map<String, ?> conditionsConfig = AdConfigReader.getMap(config, "Conditions");
        // A missing "Conditions" section yields null, not the default set.
        if (null == conditionsConfig) {
            return null;
        }

        List<?> regionalConfig = AdConfigReader.getList(conditionsConfig, "Regional");
        if (null != regionalConfig) {
            for (Object o : regionalConfig) {
                // Entries that are not maps are skipped.
                if (!(o instanceof Map)) {
                    continue;
                }

                Map<String, ?> regionConfig = (Map<String, ?>) o;
                List<?> regions = AdConfigReader.getList(regionConfig, "Regions");
                // The first entry in list order that lists the country wins.
                if (null != regions && regions.contains(countryISO)) {
                    return regionConfig;
                }
            }

        }
        return AdConfigReader.getMap(conditionsConfig, "Default");
    }

    public boolean isConfigEmpty() {
        // A null config and an empty map both count as empty.
        return null == config || config.isEmpty();
    }
}
