/*
 * Turns ad, strategy and adapter lifecycle events into event name, key and value strings and hands
 * them to the analytics listener held in AppContext.Settings2. reportAdEvent picks a name and key
 * for each event type and builds the value with buildShowParams, buildImpressionKey or
 * joinParamValues, which join fields with "$&" and cut the result to 100 characters.
 * logFirebaseEvent checks each triple with isValidEvent and chooses by the configured analytics
 * level whether to send it; an invalid triple is replaced by one error event. Sending goes through
 * logEvent, which posts to the AppExecutors worker handler, so the listener is called when that
 * task runs.
 */
package ads.analytics;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import app.etl.params.AppContext;
import app.etl.params.AppExecutors;
import app.pet.config.Hashes;
import app.etl.params.Logger;
import app.sdk.core.config.values.AppFacade;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FirebaseEventLogger {

    /**
     * Compiled lazily by isValidEvent on its first call and reused afterwards; it matches any
     * character that is not an ASCII letter, digit or underscore, so one find() is enough to
     * reject a name.
     */
    public static Pattern invalidCharPattern;
    /**
     * Matches when the first character is not an ASCII letter, so a key starting with a digit or
     * underscore is rejected, while an empty key never matches.
     */
    public static Pattern leadingDigitPattern;
    // Event names that are reserved and may not be logged by the app.
    public static final String[] reservedEventNames = new String[]{
            "ad_activeview",
            "ad_click",
            "ad_exposure",
            "ad_impression",
            "ad_query",
            "adunit_exposure",
            "app_clear_data",
            "app_uninstall",
            "app_update",
            "error",
            "first_open",
            "first_visit",
            "in_app_purchase",
            "notification_dismiss",
            "notification_foreground",
            "notification_open",
            "notification_receive",
            "os_update",
            "screen_view",
            "session_start",
            "user_engagement"
    };

    /**
     * Sends one event with a single string parameter, and does nothing if no listener is
     * registered. A valid triple is handled by the firebaseAnalyticsLevel string: "none" only logs
     * it locally, "debug" logs and sends every event, and any other value sends only names
     * starting with AcbAds_Info_. An invalid triple is sent instead as AcbAds_ErrorEvent, whatever
     * the level.
     */
    @SuppressLint("MissingPermission")
    public static void logFirebaseEvent(final String eventName, final String keyName, final String value) {
        final Bundle bundle = new Bundle();
        bundle.putString(keyName, value);
        if (AppContext.Settings2 == null) {
            return;
        }

        if (isValidEvent(eventName, keyName, value)) {

            String firebaseMode = AppFacade.resolveString("info", new String[]{"app", "firebaseAnalyticsLevel"});
            // Example: with an unknown level, reportAdEvent("ad_click", ...) yields
            // AcbAds_AppShowAd, which lacks the AcbAds_Info_ prefix and is silently dropped, while
            // ad_show_success yields AcbAds_Info_Impression and reaches the listener.
            switch (firebaseMode) {
                case "none":
                    Logger.debug("flurryModify_firebase", "eventName ====>" + eventName + "; keyName====>" + keyName + "; value====>" + value);
                    break;
                case "debug":
                    Logger.debug("flurryModify_firebase", "eventName ====>" + eventName + "; keyName====>" + keyName + "; value====>" + value);
                    logEvent(eventName, bundle);
                    break;
                default:
                    if (eventName.startsWith("AcbAds_Info_")) {
                        Logger.debug("flurryModify_firebase", "eventName ====>" + eventName + "; keyName====>" + keyName + "; value====>" + value);
                        logEvent(eventName, bundle);
                    }
                    break;
            }
        } else {
            // Example: a 60-character name, a 10-character key and a 50-character value join to
            // 120 characters, of which the first 100 are kept. The error bundle is passed straight
            // to logEvent without validation.
            String error = eventName + keyName + value;
            if (error.length() > 100) {
                error = error.substring(0, 100);
            }
            Bundle bundle1 = new Bundle();
            bundle1.putString("error_event", error);
            logEvent("AcbAds_ErrorEvent", bundle1);
            Logger.debug("flurryModify_firebase", "this data is exceed firebase limit");

        }


    }

    /**
     * Maps an event type to an event name and key, builds the value from eventParams and sends it
     * through logFirebaseEvent; any unknown type returns without sending anything. Several types
     * share one name and differ only by key, and the same key can appear under different names,
     * e.g. "failed" is used by both ad_load_failed and adapter_failed.
     */
    public static void reportAdEvent(String eventType, @NonNull Map<String, String> eventParams) {
        String eventName = null, key = null, value = null;
        switch (eventType) {
            case "ad_preload":
                eventName = "AcbAds_AppLoadAd";
                key = "preload";
                value = buildShowParams(eventParams);
                break;
            case "ad_fetch":
                eventName = "AcbAds_AppLoadAd";
                key = "fetch";
                value = buildShowParams(eventParams);
                break;
            case "ad_fetch_success":
                eventName = "AcbAds_AppLoadAd";
                key = "fetch_success";
                value = buildShowParams(eventParams);
                break;
            case "ad_fetch_failed":
                eventName = "AcbAds_AppLoadAd";
                key = "fetch_failed";
                value = buildShowParams(eventParams);
                break;
            case "ad_load":
                eventName = "AcbAds_AppLoadAd";
                key = "load";
                value = buildShowParams(eventParams);
                break;
            case "ad_load_success":
                eventName = "AcbAds_AppLoadAdFinished";
                key = "load_success";
                value = buildShowParams(eventParams);
                break;
            case "ad_load_failed":
                eventName = "AcbAds_AppLoadAdFinished";
                key = "failed";
                value = buildShowParams(eventParams);
                break;
            case "ad_load_cancel":
                eventName = "AcbAds_AppLoadAd";
                key = "cancel";
                value = buildShowParams(eventParams);
                break;
            // Sends two events under the same name: the show record right here, then an ad_chance
            // record whose value comes from buildImpressionKey and is sent by the shared call
            // after the switch.
            case "ad_show_success":
                eventName = "AcbAds_Info_Impression";
                key = "show";
                value = buildShowParams(eventParams);
                logFirebaseEvent(eventName, key, value);
                key = "ad_chance";
                value = buildImpressionKey(eventParams);
                break;
            case "ad_show_failed":
                eventName = "AcbAds_AppShowAd";
                key = "show_failed";
                value = buildShowParams(eventParams);
                break;
            case "ad_show_impression":
                eventName = "AcbAds_Info_Impression";
                key = "thirdparty";
                value = buildShowParams(eventParams);
                break;
            case "ad_click":
                eventName = "AcbAds_AppShowAd";
                key = "click";
                value = buildShowParams(eventParams);
                break;
            case "ad_close":
                eventName = "AcbAds_AppShowAd";
                key = "close";
                value = buildShowParams(eventParams);
                break;
            case "ad_reward":
                eventName = "AcbAds_AppShowAd";
                key = "reward";
                value = buildShowParams(eventParams);
                break;
            // Only placement and strategy type are joined, without vendor, id hash or reason; e.g.
            // placement_name=home and strategy_type=wf give "home$&wf".
            case "strategy_start":
                eventName = "AcbAds_StrategyRequest";
                key = "strategy_start";
                value = joinParamValues(eventParams, Arrays.asList(new String[]{"placement_name", "strategy_type"}));
                break;
            case "strategy_success":
                eventName = "AcbAds_StrategyRequest";
                key = "strategy_success";
                value = buildShowParams(eventParams);
                break;
            case "strategy_failed":
                eventName = "AcbAds_StrategyRequest";
                key = "strategy_failed";
                value = buildShowParams(eventParams);
                break;
            case "strategy_cancel":
                eventName = "AcbAds_StrategyRequest";
                key = "strategy_cancel";
                value = buildShowParams(eventParams);
                break;
            case "strategy_ad_loaded":
                eventName = "AcbAds_StrategyRequest";
                key = "strategy_ad_loaded";
                value = buildShowParams(eventParams);
                break;
            case "ad_discard":
                eventName = "AcbAds_StrategyRequest";
                key = "discard_ad";
                value = buildShowParams(eventParams);
                break;
            case "adapter_request":
                eventName = "AcbAds_AdapterRequest";
                key = "request";
                value = buildShowParams(eventParams);
                break;
            case "adapter_success":
                eventName = "AcbAds_AdapterRequest";
                key = "request_success";
                value = buildShowParams(eventParams);
                break;
            case "adapter_failed":
                eventName = "AcbAds_AdapterRequest";
                key = "failed";
                value = buildShowParams(eventParams);
                break;
            case "adapter_cancel":
                eventName = "AcbAds_AdapterRequest";
                key = "cancel";
                value = buildShowParams(eventParams);
                break;
            case "bid":
                eventName = "AcbAds_AdapterRequest";
                key = "bid";
                value = buildShowParams(eventParams);
                break;
            case "bid_success":
                eventName = "AcbAds_AdapterRequest";
                key = "bid_success";
                value = buildShowParams(eventParams);
                break;
            case "bid_failed":
                eventName = "AcbAds_AdapterRequest";
                key = "bid_failed";
                value = buildShowParams(eventParams);
                break;
            default:
                return;
        }
        logFirebaseEvent(eventName, key, value);
    }

    /**
     * Joins id0, id1 and id2, skipping missing or empty parts and putting an underscore only
     * before a present id1 or id2. Example: id0=a, id1 missing, id2=c gives "a_c"; only id1=b
     * gives "_b".
     */
    public static String buildIdKey(Map<String, String> eventParams) {

        String idKey0 = TextUtils.isEmpty(eventParams.get("id0")) ? "" : eventParams.get("id0");
        String idKey1 = TextUtils.isEmpty(eventParams.get("id1")) ? "" : "_";
        idKey1 += TextUtils.isEmpty(eventParams.get("id1")) ? "" : eventParams.get("id1");
        String idKey2 = TextUtils.isEmpty(eventParams.get("id2")) ? "" : "_";
        idKey2 += TextUtils.isEmpty(eventParams.get("id2")) ? "" : eventParams.get("id2");

        return idKey0 + idKey1 + idKey2;
    }

    /**
     * Builds the common value from placement, mapped vendor, a hash suffix of the id key, reason,
     * reason description, elapsed time, UI tag and current round. Missing or empty fields are
     * skipped, so later fields shift position. Every field after placement is prefixed with "$&",
     * so a value without a placement starts with the separator. The result is cut to 100
     * characters, matching the value limit in isValidEvent.
     */
    public static String buildShowParams(Map<String, String> eventParams) {

        StringBuilder value = new StringBuilder();
        String placement = eventParams.get("placement_name");
        String vendor = eventParams.get("vendor");
        String idKey = Hashes.md5(buildIdKey(eventParams));

        String reason = eventParams.get("reason");
        String reasonDescription = eventParams.get("reason_description");
        String elapsedTime = eventParams.get("elapsed_time");
        String uiTag = eventParams.get("ui_tag");
        String currentRound = eventParams.get("current_round");
        if (!TextUtils.isEmpty(placement)) {
            // Example: a 35-character placement keeps only its first 30 characters.
            value.append(placement.length() >= 30 ? placement.substring(0, 30) : placement);
        }
        String vendorFirebase = "other";
        // The config is cast unchecked to a map keyed by lowercase vendor name; without a map, the
        // vendor field is left out entirely.
        Map<String, String> vendorMap = (Map<String, String>) AppFacade.getConfig();
        if (!TextUtils.isEmpty(vendor) && vendorMap != null) {
            if (vendorMap.containsKey(vendor.toLowerCase(Locale.ENGLISH))) {
                value.append("$&" + vendorMap.get(vendor.toLowerCase(Locale.ENGLISH)));
            } else {
                // An unmapped vendor is first sent as its own AcbAds_FirebaseTest event before the
                // main event, and the value then uses the map's "other" entry; if that entry is
                // absent, the text "null" is appended.
                logFirebaseEvent("AcbAds_FirebaseTest", "vendorType", vendor.toLowerCase(Locale.ENGLISH));
                value.append("$&" + vendorMap.get(vendorFirebase));
            }
        }
        if (!TextUtils.isEmpty(idKey)) {
            int keyLength = idKey.length();
            // Keeps the last 10 characters of the hash; the substring needs the hash to be at
            // least 10 characters long.
            value.append("$&" + idKey.substring(keyLength - 10, keyLength));
        }
        if (!TextUtils.isEmpty(reason)) {
            value.append("$&" + reason);
        }
        if (!TextUtils.isEmpty(reasonDescription)) {
            value.append("$&" + reasonDescription);
        }
        if (!TextUtils.isEmpty(elapsedTime)) {
            value.append("$&" + elapsedTime);
        }
        if (!TextUtils.isEmpty(uiTag)) {
            // A UI tag equal to the placement, ignoring case, is written as 0 instead of being
            // repeated.
            if (uiTag.equalsIgnoreCase(placement)) {
                value.append("$&" + 0);
            } else {
                value.append("$&" + uiTag);
            }
        }
        if (!TextUtils.isEmpty(currentRound)) {
            value.append("$&" + currentRound);
        }

        String result = value.toString();
        // Example: a 130-character join keeps its first 100 characters, which can cut a field in
        // the middle.
        return result.length() > 100 ? result.substring(0, 100) : result;
    }

    /**
     * Builds the ad_chance value: the ad_chance parameter, then the mapped vendor and the last 10
     * hash characters, joined by "$&" and cut to 100 characters. Unmapped vendors are handled as
     * in buildShowParams, including the extra test event.
     */
    public static String buildImpressionKey(Map<String, String> eventParams) {

        StringBuilder value = new StringBuilder();

        String adChance = eventParams.get("ad_chance");
        String vendor = eventParams.get("vendor");
        String idKey = Hashes.md5(buildIdKey(eventParams));
        String vendorFirebase = "other";
        Map<String, String> vendorMap = (Map<String, String>) AppFacade.getConfig();
        // Appended unconditionally, so a missing ad_chance puts the text "null" at the start of
        // the value.
        value.append(adChance);
        if (!TextUtils.isEmpty(vendor) && vendorMap != null) {
            if (vendorMap.containsKey(vendor.toLowerCase(Locale.ENGLISH))) {
                value.append("$&" + vendorMap.get(vendor.toLowerCase(Locale.ENGLISH)));
            } else {
                logFirebaseEvent("AcbAds_FirebaseTest", "vendorType", vendor.toLowerCase(Locale.ENGLISH));
                value.append("$&" + vendorMap.get(vendorFirebase));
            }
        }
        if (!TextUtils.isEmpty(idKey)) {
            int keyLength = idKey.length();
            value.append("$&" + idKey.substring(keyLength - 10, keyLength));
        }

        String result = value.toString();
        return result.length() > 100 ? result.substring(0, 100) : result;
    }

    /**
     * Returns false when a triple breaks a limit: a name or key over 40 characters, a value over
     * 100, a listed name prefix, a reserved name, a key not starting with an ASCII letter, or any
     * character other than letters, digits and underscore. In debug builds each violation throws
     * an AssertionError that the catch logs, after which the method returns true, so such events
     * are still sent. Any other exception, such as a null argument, also ends in true.
     */
    public static boolean isValidEvent(String eventName, String keyName, String value) {
        try {
            if (invalidCharPattern == null) {
                invalidCharPattern = Pattern.compile("[^0-9a-zA-Z_]");
            }
            if (leadingDigitPattern == null) {
                leadingDigitPattern = Pattern.compile("^[^a-zA-Z]");
            }
            // Matchers are built before any check; find() looks for the first offending character
            // anywhere in the text.
            Matcher eventNameMatcher = invalidCharPattern.matcher(eventName);
            Matcher keyNameMatcherInvalidCharPattern = invalidCharPattern.matcher(keyName);
            Matcher keyNameMatcherLeadingDigitPattern = leadingDigitPattern.matcher(keyName);
            if (Logger.isDebug()) {
                // In debug mode violations are raised and reported through the catch below.
                if (eventName.length() > 40) {
                    throw new AssertionError("firebase event name is > 40 character");
                }
                if (keyName.length() > 40) {
                    throw new AssertionError("firebase key name is > 40 character");
                }
                if (value.length() > 100) {
                    throw new AssertionError("firebase value is > 100 character");
                }
                if (eventName.startsWith("FixBaseX") || eventName.startsWith("GoGeLyz") || eventName.startsWith("GAI")) {
                    throw new AssertionError("firebase event name is begin with FixBaseX or GoGeLyz or GAI");
                }
                if (!isNotReservedName(eventName)) {
                    throw new AssertionError("firebase event name is user google event " + eventName);
                }
                if (keyNameMatcherLeadingDigitPattern.find()) {
                    throw new AssertionError("firebase key name is not english letter");
                }
                if (eventNameMatcher.find() || keyNameMatcherInvalidCharPattern.find()) {
                    throw new AssertionError("firebase event or key name is 0-9 or a-z or A-Z or _");
                }
            } else {
                // Same checks in the same order as the debug branch, reported by returning false
                // so that logFirebaseEvent sends the error event.
                if (eventName.length() > 40) {
                    return false;
                }
                if (keyName.length() > 40) {
                    return false;
                }
                if (value.length() > 100) {
                    return false;
                }
                if (eventName.startsWith("FixBaseX") || eventName.startsWith("GoGeLyz") || eventName.startsWith("GAI")) {
                    return false;
                }
                if (!isNotReservedName(eventName)) {
                    return false;
                }
                if (keyNameMatcherLeadingDigitPattern.find()) {
                    return false;
                }
                if (eventNameMatcher.find() || keyNameMatcherInvalidCharPattern.find()) {
                    return false;
                }
            }
            return true;
        } catch (Throwable ex) {
            Logger.error("PatternSyntaxException : " + ex);
        }
        return true;
    }

    /**
     * Compares exactly and case-sensitively against the 21 reserved names and returns false on a
     * match; e.g. "Screen_View" passes.
     */
    public static boolean isNotReservedName(String eventName) {
        for (int i = 0; i < reservedEventNames.length; ++i) {
            String reservedName = reservedEventNames[i];
            if (eventName.equals(reservedName)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Joins the values of the given keys in list order. A missing key adds nothing, and "$&" is
     * added only before a present key when something was already written. Example: keys [a, b, c]
     * with a=x and c=z give "x$&z". A key present with a null value appends "null", and a present
     * empty value adds nothing, so the next value follows without a separator.
     */
    public static String joinParamValues(Map<String, String> params, List<String> keys) {
        StringBuilder result = new StringBuilder();
        for (String key : keys) {
            if (result.length() != 0) {
                result.append(params.containsKey(key) ? "$&" : "");
            }

            result.append(params.containsKey(key) ? params.get(key) : "");
        }
        return result.toString();
    }

    /**
     * Posts the event to the registered analytics listener through the shared handler.
     *
     * @param event  that you want to report
     * @param bundle that will be reported
     */
    public static void logEvent(final String event, final Bundle bundle) {
        // The post returns at once; the listener is read again when the task runs, so an event
        // queued before the listener is cleared is dropped.
        AppExecutors.getInstance().getWorkerHandler().post(new Runnable() {
            @Override
            public void run() {
                AppContext.AnalyticsListener listener = AppContext.Settings2;
                if (listener != null) {
                    listener.logEvent(event, bundle);
                }
            }
        });
    }
}
