/*
 * Static helpers that build the JSON request body for the Autopilot config fetch, and that read,
 * copy, parse, print and save Gson trees. buildRequestBody is the main assembler. It calls
 * buildUserInfo to make the audience object, adds sample data, identifiers gated on authorization
 * and attribution fields to it, and attaches buildActivationInfo as a separate block. The field
 * getters and to* converters do not throw on a wrong type or a JSON null: strings fall back to ""
 * and other types to null. The stream and file readers return an empty object on failure,
 * parseJsonObject returns null, and writeJsonFile saves through a temporary file that is renamed
 * onto the target.
 */
package app.autopilot.config;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import net.vallara.autopilot.AutopilotPublisherData;

import org.json.JSONObject;

import app.autopilot.sample.SampleManager;
import app.autopilot.userdata.AutopilotDataProvider;
import app.topic.resource.AutopilotConstants;
import app.topic.resource.AutopilotPrefs;
import app.topic.resource.DebugHelper;
import app.etl.params.Logger;

public class JsonUtils {

    /**
     * Log tag used by writeJsonFile's messages.
     */
    private static final String JSON_EXCEPTION = "JsonUtils";

    @Nullable
    public static JsonArray toJsonArray(@Nullable List<String> list) {
        if (list == null) {
            return null;
        }
        JsonArray jsonArray = new JsonArray();
        for (String item : list) {
            jsonArray.add(item);
        }
        return jsonArray;
    }

    /**
     * customAudience must be non-null because its size is read, and it is attached only when it
     * has at least one property. The audience object gathers sample and attribution fields in the
     * steps below and is placed under "audience" only at the end.
     */
    public static JsonObject buildRequestBody(Context context, AutopilotDataProvider userInfoProvider,
                                              AutopilotDataProvider appInfoProvider, JsonObject customAudience) {
        JsonObject requestBody = new JsonObject();

        requestBody.addProperty("autopilot_code", appInfoProvider.getScreenHeight());
        requestBody.addProperty("sdk_version", appInfoProvider.getCarrier());

        JsonObject audience = buildUserInfo(appInfoProvider, userInfoProvider.isDebugBuild());
        // Each sample value is added only when SampleManager returns a non-null value. A null
        // leaves the key out rather than writing false or 0.
        Boolean isSampleUser = SampleManager.isSampleUser(context);
        if (isSampleUser != null) {
            audience.addProperty("is_sample_user", isSampleUser);
        }
        Double sampleRandom = SampleManager.getSampleRandom(context);
        if (sampleRandom != null) {
            audience.addProperty("sample_random", sampleRandom);
        }
        if (customAudience.size() > 0) {
            requestBody.add("custom_audience", customAudience);
            Logger.debug("Autopilot-CustomAudience", customAudience.toString());
        }

        // The raw device time in milliseconds and the stored server time offset are both sent as
        // they are. No correction is applied here.
        requestBody.addProperty("local_timestamp", System.currentTimeMillis());
        long serverTimeOffset = AutopilotPrefs.getServerTimeOffset(context);
        requestBody.addProperty("local_ServerTime_Offset", serverTimeOffset);

        // 1 = authorized, 2 = not authorized, anything else = unknown
        Boolean isAuthorized = null;
        // Any other value leaves isAuthorized null, so neither the isAuthorized key nor the
        // identifiers below are written.
        switch (userInfoProvider.getDensity()) {
            case 1:
                isAuthorized = true;
                break;
            case 2:
                isAuthorized = false;
                break;
        }
        if (isAuthorized != null) {
            requestBody.addProperty("isAuthorized", isAuthorized);
        }
        // Identifiers go out only when authorization is true. device_id is written whenever this
        // branch runs, while empty user and advertising IDs are skipped by addStringIfNotEmpty.
        if (isAuthorized != null && isAuthorized) {
            requestBody.addProperty("device_id", appInfoProvider.getDeviceId());
            addStringIfNotEmpty(requestBody, "customer_user_id", userInfoProvider.getModel());
            addStringIfNotEmpty(requestBody, "advertising_id", appInfoProvider.getAppChannel());
        }

        // complete is true exactly when publisher data is present. Only then are its five values
        // copied into the audience, each one skipped if it is empty.
        if (AutopilotConstants.isEnabled()) {
            JsonObject attribution = new JsonObject();
            attribution.addProperty("sdk", true);

            AutopilotPublisherData data = appInfoProvider.getPublisherData();
            attribution.addProperty("complete", data == null ? false : true);
            requestBody.add("attribution", attribution);

            if (data != null) {
                addStringIfNotEmpty(audience, "download_channel", data.getStore());
                addStringIfNotEmpty(audience, "media_source", data.getMedia());
                addStringIfNotEmpty(audience, "af_siteid", data.getChannel());
                addStringIfNotEmpty(audience, "agency", data.getAgency());
                addStringIfNotEmpty(audience, "af_message", data.getCustom());
            }
        }

        requestBody.add("audience", audience);
        // audience_extended is always present, and it may be an empty object (see
        // buildActivationInfo).
        requestBody.add("audience_extended", buildActivationInfo(appInfoProvider));
        return requestBody;
    }

    /**
     * Null and "" are both skipped, so the key is absent rather than empty. Any other string,
     * including whitespace, is written.
     */
    public static void addStringIfNotEmpty(JsonObject jsonObject, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            jsonObject.addProperty(key, value);
        }
    }

    /**
     * The user's audience with the custom audience properties added to it.
     */
    @NonNull
    public static JsonObject buildUserJson(AutopilotDataProvider provider, @NonNull JsonObject customProperties) {
        // Starts from the same base fields as buildUserInfo and puts each custom property on top.
        // A custom key equal to a base key, such as platform, replaces the base value because
        // JsonObject.add overwrites. The custom elements are inserted by reference, not
        // deep-copied.
        JsonObject userJson = buildUserInfo(provider, provider.isDebugBuild());
        for (Map.Entry<String, JsonElement> entry : customProperties.entrySet()) {
            userJson.add(entry.getKey(), entry.getValue());
        }
        return userJson;
    }

    public static JsonObject buildActivationInfo(AutopilotDataProvider appInfoProvider) {
        JsonObject extended = new JsonObject();
        // The day count is included only when getGdprConsent returns true. A null or false leaves
        // the object empty.
        Boolean isGDPR = appInfoProvider.getGdprConsent();
        if (isGDPR != null && isGDPR) {
            extended.addProperty("total_app_activation_day", appInfoProvider.getActiveDayCount());
        }
        return extended;
    }

    @NonNull
    public static JsonObject buildUserInfo(AutopilotDataProvider appInfoProvider, boolean isDebug) {
        // addProperty stores a null object value as JSON null, so a null from the provider gives a
        // key with null rather than a missing key.
        JsonObject userInfo = new JsonObject();

        userInfo.addProperty("new_initial_user", isDebug);
        userInfo.addProperty("bundle_id", appInfoProvider.getAppName());
        userInfo.addProperty("os_version", appInfoProvider.getCountry());
        userInfo.addProperty("app_version", appInfoProvider.getRegion());
        userInfo.addProperty("region", appInfoProvider.getAdvertisingId());
        userInfo.addProperty("time_zone", appInfoProvider.getFirstLaunchTime());
        userInfo.addProperty("platform", appInfoProvider.getPlatform());
        userInfo.addProperty("device_type", appInfoProvider.getTimezone());
        userInfo.addProperty("device_brand", appInfoProvider.getOsVersion());
        userInfo.addProperty("device_model", appInfoProvider.getAppBuild());
        userInfo.addProperty("__language", appInfoProvider.getNetworkType());

        // The upgrade marker is written only when getSampleUser is true. Otherwise the key is
        // absent, never false.
        Boolean sampleUser = appInfoProvider.getSampleUser();
        if (sampleUser != null && sampleUser) {
            userInfo.addProperty("is_upgrade_from_app_version_without_autopilot", true);
        }

        return userInfo;
    }

    public static String normalizeValue(String value) {
        String INVALID_VALUES = "null,others,unknown,none,";
        // Wrapping both the list and the lowercased value in commas makes this a whole-entry
        // match. "Unknown" becomes ",unknown," and is found in ",null,others,unknown,none,", so it
        // gives "". "unknowns" becomes ",unknowns," and is kept. The trailing comma in the list
        // closes its last entry, and null or "" also map to "".
        if (TextUtils.isEmpty(value) || ("," + INVALID_VALUES).contains(("," + value.toLowerCase() + ","))) {
            return "";
        }
        return value;
    }

    @NonNull
    public static String nullToEmpty(@Nullable String value) {
        return value == null ? "" : value;
    }

    /**
     * Gives "" for a null src, a missing key, a JSON null, or an object or array that
     * toStringValue cannot read as a string.
     */
    @NonNull
    public static String getStringField(@Nullable JsonObject src, @NonNull String name) {
        if (src == null) {
            return "";
        }
        return toStringValue(src.get(name));
    }

    /**
     * Gives null when src is null, the key is missing, or toInteger cannot convert the value. The
     * Long, Double and Boolean getters below follow the same pattern with their own converters.
     */
    @Nullable
    public static Integer getIntegerField(@Nullable JsonObject src, @NonNull String name) {
        if (src == null) {
            return null;
        }
        return toInteger(src.get(name));
    }

    @Nullable
    public static Long getLongField(@Nullable JsonObject src, @NonNull String name) {
        if (src == null) {
            return null;
        }
        return toLong(src.get(name));
    }

    @Nullable
    public static Double getDoubleField(@Nullable JsonObject src, @NonNull String name) {
        if (src == null) {
            return null;
        }
        return toDouble(src.get(name));
    }

    @Nullable
    public static Boolean getBooleanField(@Nullable JsonObject src, @NonNull String name) {
        if (src == null) {
            return null;
        }
        return toBoolean(src.get(name));
    }

    @Nullable
    public static JsonObject getJsonObjectField(@Nullable JsonObject src, @NonNull String name) {
        if (src == null) {
            return null;
        }
        return toJsonObject(src.get(name));
    }

    @Nullable
    public static JsonArray getJsonArrayField(@Nullable JsonObject src, @NonNull String name) {
        if (src == null) {
            return null;
        }
        // getAsJsonArray casts the member, so a present non-array value throws ClassCastException,
        // which is caught here to return null. A missing key also gives null.
        try {
            return src.getAsJsonArray(name);
        } catch (ClassCastException | IllegalStateException | UnsupportedOperationException e) {
        }
        return null;
    }

    /**
     * Only a null array is guarded. The index must be within 0 to size minus 1, because
     * JsonArray.get runs before toStringValue and outside any catch.
     */
    @NonNull
    public static String getStringAt(@Nullable JsonArray src, int index) {
        if (src == null) {
            return "";
        } else {
            return toStringValue(src.get(index));
        }
    }

    @Nullable
    public static JsonObject getJsonObjectAt(@Nullable JsonArray src, int index) {
        if (src == null) {
            return null;
        }
        try {
            // An out-of-range index or an element that is not an object gives null.
            return toJsonObject(src.get(index));
        } catch (IndexOutOfBoundsException e) {
        }
        return null;
    }

    /**
     * Numbers and booleans come back in string form, for example 3 as "3" and true as "true". A
     * JSON null or an object gives "" because Gson throws for them. An array gives its element's
     * string when it has exactly one element, and "" otherwise.
     */
    @NonNull
    public static String toStringValue(@Nullable JsonElement src) {
        if (src == null) {
            return "";
        }
        try {
            return src.getAsString();
        } catch (ClassCastException | IllegalStateException | UnsupportedOperationException | IndexOutOfBoundsException e) {
        }
        return "";
    }

    /**
     * A number is truncated, so 12.7 gives 12, and a numeric string such as "12" is parsed to 12.
     * A string such as "12.7" or "abc" fails integer parsing and gives null, as do objects and
     * JSON null.
     */
    @Nullable
    public static Integer toInteger(@Nullable JsonElement src) {
        if (src == null) {
            return null;
        }
        try {
            return src.getAsInt();
        } catch (ClassCastException | IllegalStateException | UnsupportedOperationException | NumberFormatException e) {
        }
        return null;
    }

    /**
     * Same rules as toInteger but widened to long, so values beyond the int range, such as
     * 3000000000, parse as written.
     */
    @Nullable
    public static Long toLong(@Nullable JsonElement src) {
        if (src == null) {
            return null;
        }
        try {
            return src.getAsLong();
        } catch (ClassCastException | IllegalStateException | UnsupportedOperationException | NumberFormatException e) {
        }
        return null;
    }

    /**
     * Unlike the integer converters, a decimal string such as "12.7" parses to 12.7.
     */
    @Nullable
    public static Double toDouble(@Nullable JsonElement src) {
        if (src == null) {
            return null;
        }
        try {
            return src.getAsDouble();
        } catch (ClassCastException | IllegalStateException | UnsupportedOperationException | NumberFormatException e) {
        }
        return null;
    }

    /**
     * A boolean is returned as it is. Any other primitive is read through its string form, where
     * only "true" in any letter case counts as true. So "TRUE" gives true, while the number 1 and
     * "yes" give false. Objects and JSON null give null.
     */
    @Nullable
    public static Boolean toBoolean(@Nullable JsonElement src) {
        if (src == null) {
            return null;
        }
        try {
            return src.getAsBoolean();
        } catch (ClassCastException | IllegalStateException | UnsupportedOperationException e) {
        }
        return null;
    }

    /**
     * Only a JSON object converts. A primitive, an array or a JSON null gives null.
     */
    @Nullable
    public static JsonObject toJsonObject(@Nullable JsonElement src) {
        if (src == null) {
            return null;
        }
        try {
            return src.getAsJsonObject();
        } catch (ClassCastException | IllegalStateException | UnsupportedOperationException e) {
        }
        return null;
    }

    /**
     * Builds a new object with every value deep-copied, so changing nested objects or arrays in
     * the copy leaves the original untouched. original must be non-null.
     */
    public static JsonObject copyJsonObject(JsonObject original) {
        JsonObject result = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : original.entrySet()) {
            result.add(entry.getKey(), deepCopy(entry.getValue()));
        }
        return result;
    }

    public static JsonElement deepCopy(JsonElement element) {
        // Primitives and JSON null are returned as the same instance, since they have no mutable
        // children to detach.
        if (element.isJsonPrimitive() || element.isJsonNull()) {
            return element;
        }
        if (element.isJsonObject()) {
            return copyJsonObject(element.getAsJsonObject());
        }
        if (element.isJsonArray()) {
            return copyJsonArray(element.getAsJsonArray());
        }
        // Reached only for a JsonElement subclass that is none of Gson's four kinds.
        throw new UnsupportedOperationException("Unsupported element: " + element);
    }

    public static JsonArray copyJsonArray(JsonArray original) {
        JsonArray result = new JsonArray();
        for (JsonElement element : original) {
            result.add(deepCopy(element));
        }
        return result;
    }

    /**
     * Returns an empty object, never null, for an empty path, a missing or unreadable file, or
     * content that is not a JSON object. The stream is closed in the finally block in every case.
     */
    @NonNull
    public static JsonObject readJsonFile(String path) {
        JsonObject result = new JsonObject();
        if (TextUtils.isEmpty(path)) {
            return result;
        }
        InputStream input = null;
        try {
            input = new FileInputStream(path);
            result = JsonUtils.parseJsonStream(input);
        } catch (Exception e) {
            Logger.debug("JsonUtils", "err:" + e.getMessage());
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    /**
     * Same fallback rules as readJsonFile, but assetPath is opened through the context's
     * AssetManager.
     */
    public static JsonObject readAssetJson(Context context, String assetPath) {
        JsonObject result = new JsonObject();
        if (TextUtils.isEmpty(assetPath)) {
            return result;
        }
        InputStream is = null;
        try {
            is = context.getAssets().open(assetPath);
            result = JsonUtils.parseJsonStream(is);
        } catch (Exception e) {
            Logger.debug("JsonUtils", "err:" + e.getMessage());
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    @NonNull
    public static JsonObject parseJsonStream(InputStream is) {
        JsonObject result = new JsonObject();
        JsonReader jsonReader = null;

        try {
            // StandardCharsets exists only from API 19, so older devices name the charset by
            // string. Both branches read UTF-8.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                jsonReader = new JsonReader(new InputStreamReader(is, StandardCharsets.UTF_8));
            } else {
                jsonReader = new JsonReader(new InputStreamReader(is, "UTF8"));
            }
            result = (JsonObject) new JsonParser().parse(jsonReader);
        } catch (Exception e) {
            Logger.debug("JsonUtils", "ERR:" + e.getMessage());
        } finally {
            try {
                if (jsonReader != null) {
                    jsonReader.close();
                }
            } catch (Exception ignored) {
            }
        }

        return result;
    }

    @Nullable
    public static JsonObject parseJsonObject(String src) {
        JsonObject result = null;
        try {
            result = new JsonParser().parse(src).getAsJsonObject();
        } catch (Exception e) {
            Logger.debug("JsonUtils", "ERR:" + e.getMessage());
        }
        return result;
    }

    /**
     * A null element prints as the text "null". Otherwise the compact JSON goes through
     * prettyPrintJson.
     */
    public static String toDebugString(JsonElement element) {
        return element == null ? "null" : prettyPrintJson(element.toString());
    }

    public static String prettyPrintJson(String unformattedJsonString) {
        // Pretty printing happens only when verbose debugging is on. Otherwise the input is
        // returned unchanged and is not reparsed.
        if (!DebugHelper.verboseEnabled) {
            return unformattedJsonString;
        }

        String formatted;
        try {
            JsonParser parser = new JsonParser();
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            JsonElement el = parser.parse(unformattedJsonString);
            formatted = gson.toJson(el);
        } catch (Exception e) {
            // Text that cannot be parsed is returned as it came in.
            formatted = unformattedJsonString;
        }
        return formatted;
    }

    public static String toPrettyString(JSONObject jsonObject) {
        return jsonObject == null ? "null" : prettyPrintJson(jsonObject.toString());
    }

    public static String toPrettyString(Map<String, ?> obj) {
        // Serializes with a default Gson, so the output is compact and does not depend on the
        // verbose flag.
        return (new Gson()).toJson(obj);
    }

    public static void writeJsonFile(JsonObject jsonObject, String path) {
        // The JSON goes to path plus "_tmp" first and is renamed onto path only after both writers
        // are flushed, so path is not replaced until the full content is written. If writing
        // throws or the rename fails, the temporary file stays on disk and the failure is only
        // logged.
        String tmpPath = path + "_tmp";

        FileOutputStream foutstream = null;
        JsonWriter jsonWriter = null;
        try {
            foutstream = new FileOutputStream(tmpPath);
            jsonWriter = new JsonWriter(new OutputStreamWriter(foutstream));

            Gson gson = new Gson();
            gson.toJson(jsonObject, jsonWriter);
            jsonWriter.flush();

            foutstream.flush();

            File tmpFile = new File(tmpPath);
            if (tmpFile.exists()) {
                // The rename result is only logged, not returned, so a caller cannot tell whether
                // the save took effect.
                boolean ret = tmpFile.renameTo(new File(path));
                Logger.debug(JSON_EXCEPTION, ret ? "saved ---------->" + path : "rename fail ---------->" + path);
            } else {
                Logger.debug(JSON_EXCEPTION, "write json fail ---------->" + path);
            }
        } catch (Exception e) {
            Logger.debug(JSON_EXCEPTION, "err:" + e.getMessage());

        } finally {
            if (foutstream != null) {
                try {
                    foutstream.close();
                } catch (IOException ignored) {

                }
            }
            if (jsonWriter != null) {
                try {
                    jsonWriter.close();
                } catch (IOException ignored) {

                }
            }
        }
    }
}
