/*
 * Decides which configured test cases apply to a device by matching a JSON description of the
 * device (audienceInfo) against JSON audience rules, then picks one case at random or by index.
 * selectCases drives the flow. It filters entries by the device's ap_segment and calls
 * matchesField for each key in matchersByKey. That key's ValueMatcher parses the device value and
 * sends it to integer, case-insensitive text or dotted-version comparison. The static block fills
 * matchersByKey before any match can run, and the exceptions each entry point catches are reported
 * through DebugHelper.fail and end in an empty JsonObject.
 */
package app.topic.resource;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.etl.params.Logger;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AudienceFilter {
    /**
     * Handles one audience key: parseValue turns the device's JSON value into T, and matchesValue
     * tests T against one rule object holding "op" and "value"; matchesField calls parseValue once
     * per key and matchesValue once per rule.
     */
    public interface ValueMatcher<T> {
        T parseValue(JsonElement jsonValue);

        boolean matchesValue(T value, JsonObject operation);
    }

    /**
     * The device value for these keys is read as an int and compared with eq, ne, gt, ge, lt or
     * le.
     */
    public static final List<String> timeZoneKeys = Collections.singletonList("time_zone");
    /**
     * These keys are compared as text, ignoring case, with eq, ne, in or ni.
     */
    public static final List<String> deviceKeys = Arrays.asList("bundle_id", "region", "platform", "device_type", "device_brand", "device_model");
    /**
     * These keys are compared as dotted numeric versions, so "1.10" ranks above "1.9".
     */
    public static final List<String> versionKeys = Arrays.asList("app_version", "os_version");
    /**
     * selectCases checks exactly the keys in this map, so a rule for any other key is ignored;
     * LinkedHashMap keeps insertion order, so checks run time zone first, then device keys, then
     * versions.
     */
    public static final Map<String, ValueMatcher> matchersByKey = new LinkedHashMap<>();

    static {
        ValueMatcher<Integer> intMatcher = new ValueMatcher<Integer>() {
            @Override
            public Integer parseValue(JsonElement jsonValue) {
                return jsonValue.getAsInt();
            }

            @Override
            public boolean matchesValue(Integer value, JsonObject operation) {
                return AudienceFilter.matchNumber(value, operation);
            }
        };

        ValueMatcher<String> stringMatcher = new ValueMatcher<String>() {
            @Override
            public String parseValue(JsonElement jsonValue) {
                return jsonValue.getAsString();
            }

            @Override
            public boolean matchesValue(String value, JsonObject operation) {
                return AudienceFilter.matchString(value, operation);
            }
        };

        ValueMatcher<String> versionMatcher = new ValueMatcher<String>() {
            @Override
            public String parseValue(JsonElement jsonValue) {
                return jsonValue.getAsString();
            }

            @Override
            public boolean matchesValue(String value, JsonObject operation) {
                return AudienceFilter.matchVersionRule(value, operation);
            }
        };

        for (String key : timeZoneKeys) {
            matchersByKey.put(key, intMatcher);
        }
        for (String key : deviceKeys) {
            matchersByKey.put(key, stringMatcher);
        }
        for (String key : versionKeys) {
            matchersByKey.put(key, versionMatcher);
        }
    }

    /**
     * Compares component by component, padding the shorter version with zeros, and returns the
     * first nonzero difference, not just its sign: "1.10" vs "1.9" gives 1-1=0, then 10-9=1; "2.0"
     * vs "2" gives 0. A non-numeric or empty component makes Integer.valueOf throw
     * NumberFormatException.
     */
    public static int compareVersions(String leftVersion, String rightVersion) {
        String[] leftComponents = leftVersion.split("\\.");
        String[] rightComponents = rightVersion.split("\\.");

        int maxLen = Math.max(leftComponents.length, rightComponents.length);
        for (int i = 0; i < maxLen; i++) {
            int leftValue = i < leftComponents.length ? Integer.valueOf(leftComponents[i]) : 0;
            int rightValue = i < rightComponents.length ? Integer.valueOf(rightComponents[i]) : 0;
            int diff = leftValue - rightValue;
            if (0 != diff) {
                return diff;
            }
        }
        return 0;
    }

    /**
     * Concatenates the "cases" arrays of the pool entries named in caseList, in list order, and
     * takes the element at index modulo the total. Example: A holds 2 cases and B holds 3,
     * caseList is [A, B], index 7 gives 7 % 5 = 2, the first case of B. A null caseList or no
     * cases gives an empty object.
     */
    @NonNull
    public static JsonObject pickCaseByIndex(Context context, @NonNull JsonObject casePool, @Nullable JsonArray caseList, int index) {
        if (null == caseList) {
            return new JsonObject();
        }

        try {
            JsonArray casesArray = new JsonArray();
            Iterator<JsonElement> iterator = caseList.iterator();
            while (iterator.hasNext()) {
                String infoId = iterator.next().getAsString();
                // An id absent from casePool yields null here, so the chained call throws
                // NullPointerException and the catch below produces an empty result.
                JsonArray cases = casePool.getAsJsonObject(infoId).getAsJsonArray("cases");
                casesArray.addAll(cases);
            }

            if (casesArray.size() == 0) {
                return new JsonObject();
            }

            JsonObject casee = casesArray.get(index % casesArray.size()).getAsJsonObject();
            return casee;
        } catch (NullPointerException | IllegalStateException | ClassCastException e) {
            if (Logger.isEnabled()) {
                e.printStackTrace();
            }

            // After reporting, control falls through to the empty result below.
            DebugHelper.fail(context, e.toString());
        }
        return new JsonObject();
    }

    /**
     * Gathers the cases of every infoList entry whose ratio and audience admit this device and
     * returns one at random, or an empty object when none qualify. audienceInfo needs an int
     * "ap_segment" and a value for each key a checked audience names.
     */
    @NonNull
    public static JsonObject selectCases(Context context, @NonNull JsonObject audienceInfo, @NonNull JsonObject infoList) {
        try {
            JsonArray caseList = new JsonArray();
            for (Map.Entry<String, JsonElement> info : infoList.entrySet()) {
                JsonObject condition = info.getValue().getAsJsonObject();
                int maxTestUserRatio = condition.get("max_test_user_ratio").getAsInt();
                // Only segments below the ratio pass: with max_test_user_ratio 30, segments 0 to
                // 29 go on and 30 or more skip the entry.
                if (audienceInfo.get("ap_segment").getAsInt() >= maxTestUserRatio) {
                    continue;
                }

                // When the entry has no "audience" key, matchesField accepts every field, so the
                // entry applies to all devices within its ratio.
                JsonObject audience = condition.getAsJsonObject("audience");
                // Every registered field must match; checking stops at the first mismatch.
                boolean matches = true;
                for (Map.Entry<String, AudienceFilter.ValueMatcher> entry : AudienceFilter.matchersByKey.entrySet()) {
                    matches = matches && AudienceFilter.matchesField(entry.getKey(), audienceInfo, audience, entry.getValue());
                }

                if (matches) {
                    JsonArray cases = condition.getAsJsonArray("cases");
                    // An entry without a cases array still matches but adds nothing.
                    if(cases != null) {
                        caseList.addAll(cases);
                    }
                }
            }
            return pickRandomCase(caseList);
        } catch (NullPointerException | IllegalStateException | ClassCastException | AssertionError | NumberFormatException e) {
            if (Logger.isEnabled()) {
                e.printStackTrace();
            }
            DebugHelper.fail(context, e.toString());
            return new JsonObject();
        }
    }

    /**
     * Math.random() lies in [0, 1), so the index runs from 0 to size - 1: with 4 cases, 0.6 gives
     * index 2. A non-object element throws IllegalStateException.
     */
    public static JsonObject pickRandomCase(JsonArray caseList) {
        if (null == caseList || caseList.size() == 0) {
            return new JsonObject();
        }

        int randomIndex = (int) (Math.random() * caseList.size());

        JsonObject oneCase = caseList.get(randomIndex).getAsJsonObject();
        return oneCase;
    }

    public static boolean matchNumber(Integer value, JsonObject operation) {
        return compareNumber(value, operation);
    }

    public static boolean matchString(String value, JsonObject operation) {
        return matchTextRule(value, operation);
    }

    /**
     * A null audience or no rule for the key matches. The rule's "operation" sets how its "values"
     * combine: "and", the default, fails at the first failing rule, and any other string works as
     * or, passing at the first passing rule. With no values, "and" gives true and the other mode
     * false.
     */
    public static <T> boolean matchesField(String key, JsonObject audienceInfo, JsonObject audience, ValueMatcher<T> matcher) {
        if (null == audience || audience.isJsonNull()) {
            return true;
        }
        JsonObject fieldValue = audience.getAsJsonObject(key);
        if (null == fieldValue) {
            return true;
        }

        // Reached only when a rule exists, so audienceInfo needs the key only then; a missing key
        // hands null to parseValue, which throws.
        T value = matcher.parseValue(audienceInfo.get(key));

        JsonArray valuesList = fieldValue.getAsJsonArray("values");
        String logicStr = fieldValue.get("operation") == null ? "and"
                : fieldValue.get("operation").getAsString();

        for (int i = 0; i < valuesList.size(); i++) {
            JsonObject operation = valuesList.get(i).getAsJsonObject();

            boolean matchResult = matcher.matchesValue(value, operation);

            // A result that disagrees with the mode decides the outcome at once (false under
            // "and", true under or), and the remaining rules are not evaluated.
            if (TextUtils.equals(logicStr, "and") != matchResult) {
                return TextUtils.equals(logicStr, "and") ? false : true;
            }
        }

        return TextUtils.equals(logicStr, "and");
    }

    /**
     * Tests value against rule.value with the rule's op: "ge" with 8 passes 8 and 9 and fails 7.
     * Each case stores 1 or 0 in compare; an unknown op throws AssertionError.
     */
    public static boolean compareNumber(Integer value, JsonObject rule) {
        String op = rule.get("op").getAsString();
        Integer compareValue = rule.get("value").getAsInt();

        int compare = 0;
        switch (op) {
            case "ne":
                compare = value.compareTo(compareValue) != 0 ? 1 : 0;
                break;
            case "eq":
                compare = value.compareTo(compareValue) == 0 ? 1 : 0;
                break;
            case "gt":
                compare = value.compareTo(compareValue) > 0 ? 1 : 0;
                break;
            case "ge":
                compare = value.compareTo(compareValue) >= 0 ? 1 : 0;
                break;
            case "lt":
                compare = value.compareTo(compareValue) < 0 ? 1 : 0;
                break;
            case "le":
                compare = value.compareTo(compareValue) <= 0 ? 1 : 0;
                break;
            default:
                throw new AssertionError("Invalid op : " + op);
        }
        return compare != 0;
    }

    public static boolean matchVersionRule(String version, JsonObject rule) {
        return matchVersionValue(version, rule);
    }

    /**
     * Both sides are lower-cased first, so "Android" equals "android". eq and ne take one string;
     * in and ni take an array and pass when the value is, or is not, among its entries.
     */
    public static boolean matchTextRule(String value, JsonObject rule) {
        value = value.toLowerCase();
        String op = rule.get("op").getAsString();
        JsonElement valueElement = rule.get("value");

        switch (op) {
            case "eq":
                return TextUtils.equals(valueElement.getAsString().toLowerCase(), value);
            case "ne":
                return !TextUtils.equals(valueElement.getAsString().toLowerCase(), value);
            case "in": {
                JsonArray valuesArray = valueElement.getAsJsonArray();
                int valuesLength = valuesArray.size();
                for (int i = 0; i < valuesLength; i++) {
                    if (TextUtils.equals(value, valuesArray.get(i).getAsString().toLowerCase())) {
                        return true;
                    }
                }
                return false;
            }
            case "ni": {
                JsonArray valuesArray = valueElement.getAsJsonArray();
                int valuesLength = valuesArray.size();
                for (int i = 0; i < valuesLength; i++) {
                    if (TextUtils.equals(value, valuesArray.get(i).getAsString().toLowerCase())) {
                        return false;
                    }
                }
                return true;
            }
            default:
                throw new AssertionError("Invalid op : " + op);
        }
    }

    /**
     * All ops go through compareVersions and use only its sign, so "in" with ["2.0"] accepts both
     * "2" and "2.0.0".
     */
    public static boolean matchVersionValue(String value, JsonObject rule) {
        String op = rule.get("op").getAsString();
        JsonElement valueElement = rule.get("value");

        switch (op) {
            case "gt":
                return compareVersions(value, valueElement.getAsString()) > 0;
            case "ge":
                return compareVersions(value, valueElement.getAsString()) >= 0;
            case "lt":
                return compareVersions(value, valueElement.getAsString()) < 0;
            case "le":
                return compareVersions(value, valueElement.getAsString()) <= 0;
            case "eq":
                return compareVersions(value, valueElement.getAsString()) == 0;
            case "ne":
                return compareVersions(value, valueElement.getAsString()) != 0;
            case "in": {
                JsonArray versionsArray = valueElement.getAsJsonArray();
                int versionsLength = versionsArray.size();
                for (int i = 0; i < versionsLength; i++) {
                    if (compareVersions(value, versionsArray.get(i).getAsString()) == 0) {
                        return true;
                    }
                }
                return false;
            }
            case "ni": {
                JsonArray versionsArray = valueElement.getAsJsonArray();
                int versionsLength = versionsArray.size();
                for (int i = 0; i < versionsLength; i++) {
                    if (compareVersions(value, versionsArray.get(i).getAsString()) == 0) {
                        return false;
                    }
                }
                return true;
            }
            default:
                throw new AssertionError("Invalid op : " + op);
        }
    }
}
