/*
 * Reads one topic's variation values, resource files and status from the Autopilot content
 * provider, and logs events against that topic. The typed getters share getVariationValue, which
 * calls the provider with retries, reports any assertion message in the result through DebugHelper
 * and returns the raw value. A null value makes the getter log it and return the caller's default.
 * Event logging uses the callAsync helper and reads no result. Building an instance registers it
 * with the given TopicDispatcher.
 */
package app.autopilot.config;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import autopilot.ConfigStatus;
import autopilot.ConfigStore;
import autopilot.FileLocation;
import app.topic.resource.DebugHelper;
import app.etl.params.Logger;
import app.info.ContentProviderUtils;
import app.topic.resource.ValueConverter;

import net.vallara.autopilot.core.AutopilotProvider;
import net.vallara.autopilot.core.TopicStatusImpl;
import net.vallara.autopilot.core.resource.Resource;

public class AutopilotTopic implements  ConfigStore{
    public final Context appContext;
    public final String topicId;
    public ConfigStore.Callback listener;


    public AutopilotTopic(@NonNull Context appContext,
                   @NonNull String topicId,
                   @NonNull TopicDispatcher topicDispatcher) {
        // Keeps the application context rather than the caller's, so the dispatcher's reference to
        // this object does not hold a shorter-lived context.
        this.appContext = appContext.getApplicationContext();
        this.topicId = topicId;
        topicDispatcher.listeners.add(this);
    }

    public static void logMissingVariation(Context context, String topicId, String variationName) {
        DebugHelper.fail(context, "getVariation err occur, topicID:" + topicId + " variationName:" + variationName + " msg: result is null");
    }

    public static Object getVariationValue(Context context, String topicId, String variationName) {
        Bundle params = new Bundle();
        params.putString("EXTRA_KEY_TOPIC_ID", topicId);
        params.putString("EXTRA_KEY_VARIATION_NAME", variationName);

        // The value comes back under the same key as the method name. An AUTOPILOT_ASSERT_ERROR
        // string in the result is reported but does not stop the value from being returned.
        Bundle result = ContentProviderUtils.callWithRetry(context, AutopilotProvider.getProviderUri(context), "CALL_GET_VARIATION_TO_TEST_NOW", null, params);
        Object value = result.get("CALL_GET_VARIATION_TO_TEST_NOW");

        String assertMsg = result.getString("AUTOPILOT_ASSERT_ERROR");
        if (!TextUtils.isEmpty(assertMsg)) {
            DebugHelper.fail(context, result.getString("AUTOPILOT_ASSERT_ERROR"));
        }

        Logger.debug("Autopilot-Variation", " topicID= " + topicId + " variationName= " + variationName + " value= " + value);
        return value;
    }

    @Override
    public double getDouble(@NonNull String variationName, double defaultValue) {
        Object value = getVariationValue(appContext, topicId, variationName);
        // Example: getDouble("price", 1.5) with no value from the provider logs the missing
        // variation and returns 1.5; otherwise ValueConverter turns the raw object into a double.
        if (value == null) {
            logMissingVariation(appContext, topicId, variationName);
            return defaultValue;
        }
        return ValueConverter.toDouble(value);
    }




    @MainThread
    public ConfigStore.Callback getListener() {
        return listener;
    }

    @Override
    public void logEvent(@NonNull String eventName) {
        logEventWithValue(eventName, null);
    }

    public void logEventWithValue(@NonNull String eventName, @Nullable Double value) {
        Bundle params = new Bundle();

        // A null or empty topic id aborts after reporting it, so no event is sent without a topic.
        if (TextUtils.isEmpty(topicId)) {
            DebugHelper.fail(appContext, "topicID must not be null. (topicID: " + topicId + ")");
            return;
        }

        params.putString("EXTRA_KEY_TOPIC_ID", topicId);
        params.putString("EXTRA_KEY_EVENT_NAME", eventName);
        // The value key is added only when a value is given; logEvent passes null, so plain events
        // carry only topic and event name.
        if (value != null) {
            params.putDouble("EXTRA_KEY_EVENT_VALUE", value);
        }

        ContentProviderUtils.callAsync(appContext, AutopilotProvider.getProviderUri(appContext), "CALL_LOG_TOPIC_EVENT", null, params);
    }

    @Nullable
    @Override
    public FileLocation getFile(@NonNull String variationName) {
        Bundle params = new Bundle();
        params.putString("EXTRA_KEY_TOPIC_ID", topicId);
        params.putString("EXTRA_KEY_VARIATION_NAME", variationName);

        Bundle result = ContentProviderUtils.callWithRetry(appContext, AutopilotProvider.getProviderUri(appContext), "CALL_GET_VARIATION_RESOURCE", null, params);
        // The Bundle needs Resource's class loader before getParcelable, or it cannot rebuild the
        // parcelled Resource.
        result.setClassLoader(Resource.class.getClassLoader());
        Resource value = result.getParcelable("CALL_GET_VARIATION_RESOURCE");

        String assertMsg = result.getString("AUTOPILOT_ASSERT_ERROR");
        if (!TextUtils.isEmpty(assertMsg)) {
            DebugHelper.fail(appContext, result.getString("AUTOPILOT_ASSERT_ERROR"));
        }

        Logger.debug("Autopilot-Variation", " mTopicId=" + topicId + " variationName=" + variationName + " value=" + value);
        // Unlike getStatus, a missing resource is returned as null and not replaced by a default.
        return value;
    }


    public String getTopicId() {
        return topicId;
    }

    @Override
    public boolean getBoolean(@NonNull String variationName, boolean defaultValue) {
        Object value = getVariationValue(appContext, topicId, variationName);
        if (value == null) {
            logMissingVariation(appContext, topicId, variationName);
            return defaultValue;
        }
        return ValueConverter.toBoolean(value);
    }

    @NonNull
    @Override
    public ConfigStatus getStatus() {
        Bundle params = new Bundle();
        params.putString("EXTRA_KEY_TOPIC_ID", topicId);

        Bundle result = ContentProviderUtils.callWithRetry(appContext, AutopilotProvider.getProviderUri(appContext), "CALL_GET_TOPIC_STATUS", null, params);
        result.setClassLoader(TopicStatusImpl.class.getClassLoader());
        TopicStatusImpl value = result.getParcelable("CALL_GET_TOPIC_STATUS");

        String assertMsg = result.getString("AUTOPILOT_ASSERT_ERROR");
        if (!TextUtils.isEmpty(assertMsg)) {
            DebugHelper.fail(appContext, result.getString("AUTOPILOT_ASSERT_ERROR"));
        }

        // A missing status is reported as a bug and replaced by TopicStatusImpl.DEFAULT, so
        // callers never get null here.
        if (value == null) {
            DebugHelper.failBug(appContext, "getStatus return invalid value. topicId = " + this.topicId);
            // assert case return a default value
            value = TopicStatusImpl.DEFAULT;
        }

        return value;
    }

    @Nullable
    @Override
    public String getString(@NonNull String variationName, @Nullable String defaultValue) {
        Object value = getVariationValue(appContext, topicId, variationName);
        if (value == null) {
            logMissingVariation(appContext, topicId, variationName);
            return defaultValue;
        }
        // Same null-to-default rule as getDouble; a non-null value is turned into text by
        // ValueConverter.asString.
        return ValueConverter.asString(value);
    }


}
