/*
 * Turns a raw config map into two display settings: how the policy reminder is shown and how the
 * ad corner is handled. Each setting is read as one string and looked up by case-insensitive name,
 * so a missing or unrecognized value falls back to NONE or POLICY.
 */
package ads.core;

import app.etl.params.AdConfigReader;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AdDisplayConfig {
    public PolicyMode policyMode = PolicyMode.NONE;
    public CornerMode cornerMode = CornerMode.POLICY;

    /**
     * Reads the "native_reminder" key for the policy mode and the "adcorner_mode" key for the
     * corner mode.
     */
    public AdDisplayConfig(Map<String, ?> config) {
        String policyModeName = AdConfigReader.getString(config, "", new String[]{"native_reminder"});
        policyMode = PolicyMode.fromName(policyModeName);

        String cornerName = AdConfigReader.getString(config, "", new String[]{"adcorner_mode"});
        cornerMode = CornerMode.fromName(cornerName);
    }

    /**
     * Returns null for a null map instead of building a config full of defaults.
     */
    public static AdDisplayConfig fromMap(Map<String, ?> config) {
        return config == null ? null : new AdDisplayConfig(config);
    }

    public CornerMode getCornerMode() {
        return cornerMode;
    }

    public PolicyMode getPolicyMode() {
        return policyMode;
    }

    @Override
    public String toString() {
        return super.toString() + ": { \n" +
                "\tpolicyMode=" + policyMode.toString() + '\n' +
                "\tadCornerShow=" + cornerMode.toString() + '\n' +
                '}';
    }

    public enum PolicyMode {
        TOAST, MIDDLEPAGE, NONE;

        /**
         * Keys are the upper-cased constant names, so lookups must upper-case too.
         */
        public static final HashMap<String, PolicyMode> BY_NAME = new HashMap<>();

        static {
            for (PolicyMode mode : values()) {
                BY_NAME.put(mode.toString().toUpperCase(Locale.ENGLISH), mode);
            }
        }

        /**
         * Case-insensitive lookup, e.g. "toast" becomes TOAST; null or an unknown name like
         * "banner" gives NONE.
         */
        public static PolicyMode fromName(String name) {
            if (name == null) {
                return NONE;
            }
            PolicyMode result = BY_NAME.get(name.toUpperCase(Locale.ENGLISH));
            return result == null ? NONE : result;
        }
    }

    public enum CornerMode {
        POLICY, ALLSHOW, ALLHIDE;

        public static final HashMap<String, CornerMode> BY_NAME = new HashMap<>();

        static {
            for (CornerMode mode : values()) {
                BY_NAME.put(mode.toString().toUpperCase(Locale.ENGLISH), mode);
            }
        }

        /**
         * Same lookup as PolicyMode.fromName, e.g. "allHide" becomes ALLHIDE; null or unknown
         * names give POLICY.
         */
        public static CornerMode fromName(String name) {
            if (name == null) {
                return POLICY;
            }
            CornerMode result = BY_NAME.get(name.toUpperCase(Locale.ENGLISH));
            return result == null ? POLICY : result;
        }
    }
}
