/*
 * Describes one occasion action (occasion type, action ID, action key and a numeric value) as a
 * Parcelable. Once setContext has supplied a Context, logPerform places this object in a Bundle
 * under "EXTRA_KEY_ACTION" and asynchronously calls the Autopilot content provider with
 * "CALL_LOG_OCCASION_ACTION_PERFORMED". Without a context, logPerform does nothing. The context is
 * not parcelled, so an instance rebuilt from a Parcel needs setContext again before it can log.
 */
package net.vallara.autopilot.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import autopilot.Occasion;

import app.info.ContentProviderUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public final class OccasionActionImpl implements Parcelable, Occasion {

    public static final Creator<OccasionActionImpl> CREATOR = new Creator<OccasionActionImpl>() {
        @Override
        public OccasionActionImpl createFromParcel(Parcel source) {
            return new OccasionActionImpl(source);
        }

        @Override
        public OccasionActionImpl[] newArray(int size) {
            return new OccasionActionImpl[size];
        }
    };

    @Nullable
    public Context context;

    public int occasionType;
    public String actionId;
    public String actionKey;
    public double value;

    public OccasionActionImpl(int occasionType, @NonNull String actionId, @NonNull String actionKey, double value) {
        this.occasionType = occasionType;
        this.actionId = actionId;
        this.actionKey = actionKey;
        this.value = value;
    }

    /**
     * Reads in the same order writeToParcel writes: int, two strings, then double.
     */
    public OccasionActionImpl(Parcel source) {
        occasionType = source.readInt();
        actionId = source.readString();
        actionKey = source.readString();
        value = source.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @NonNull
    public String getActionId() {
        return actionId;
    }

    @Override
    @NonNull
    public String getActionKey() {
        return actionKey;
    }

    @Override
    public int getOccasionType() {
        return occasionType;
    }

    @Override
    public double getValue() {
        return value;
    }

    public void logPerform() {
        // With no context there is no way to reach the provider, so the call is skipped silently.
        if (context != null) {
            Bundle bundle = new Bundle();
            // The Bundle carries this object through writeToParcel, so the provider receives the
            // four parcelled fields but not the context.
            bundle.putParcelable("EXTRA_KEY_ACTION", this);
            Context context = this.context;
            ContentProviderUtils.callAsync(
                    context,
                    AutopilotProvider.getProviderUri(context),
                    "CALL_LOG_OCCASION_ACTION_PERFORMED",
                    null,
                    bundle
            );
        }
    }

    public void setContext(@NonNull Context context) {
        this.context = context;
    }

    @Override
    public String toString() {
        Map<String, Object> map = new LinkedHashMap<>();
        // occasion type 2 is the background occasion
        map.put("OccasionType", occasionType == 2 ? "background" : "in_app");
        map.put("ActionId", getActionId());
        map.put("ActionKey", getActionKey());
        map.put("Value", getValue());
        // LinkedHashMap keeps insertion order, so the output reads as {OccasionType=...,
        // ActionId=..., ActionKey=..., Value=...}.
        return map.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(occasionType);
        dest.writeString(actionId);
        dest.writeString(actionKey);
        dest.writeDouble(value);
    }
}
