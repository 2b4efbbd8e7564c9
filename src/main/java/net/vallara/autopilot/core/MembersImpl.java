/*
 * Stores a variation's member values by name in a Bundle, tagged with a topic ID and a variation
 * name, and can cross processes as a Parcelable. Values go in through the put methods and come
 * back through typed getters. A getter returns the caller's default (or null for resources) when
 * the name is missing or the value cannot be used, and reports each such case through
 * DebugHelper.fail with topic, variation and member. The Bundle's class loader is set to
 * Resource's so Resource entries can be unparcelled.
 */
package net.vallara.autopilot.core;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import app.autopilot.config.AutopilotConfig;
import app.topic.resource.ValueConverter;
import app.topic.resource.DebugHelper;

import autopilot.FileLocation;
import app.autopilot.sdk.Members;

import net.vallara.autopilot.core.resource.Resource;

public class MembersImpl implements Parcelable, Members {

    public final Bundle values;
    public final String topicID;
    public final String variationName;

    public MembersImpl(String topicID, String variationName) {
        values = new Bundle();
        // Resource entries are stored as Parcelables, and a Bundle needs a class loader that can
        // find Resource to rebuild them after it has been parcelled.
        values.setClassLoader(Resource.class.getClassLoader());
        this.topicID = topicID;
        this.variationName = variationName;
    }

    @SuppressLint("ParcelClassLoader")
    public MembersImpl(Parcel in) {
        // Read without a class loader, which is why the lint warning is suppressed; the loader is
        // set on the next line, before any value is read.
        values = in.readBundle();
        values.setClassLoader(Resource.class.getClassLoader());
        topicID = in.readString();
        variationName = in.readString();
    }

    public static final Creator<MembersImpl> CREATOR = new Creator<MembersImpl>() {
        @Override
        public MembersImpl createFromParcel(Parcel in) {
            return new MembersImpl(in);
        }

        @Override
        public MembersImpl[] newArray(int size) {
            return new MembersImpl[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean getBoolean(@NonNull String memberName, boolean defaultValue) {
        // An absent key and a key mapped to null both give null here, so both count as a missing
        // member.
        Object o = values.get(memberName);
        if (o == null) {
            debugAssertMemberNotExist(memberName);
            return defaultValue;
        }

        // Conversion is left to ValueConverter; unlike getDouble, no exception from it is caught
        // here.
        return ValueConverter.toBoolean(o);
    }

    public double getDouble(@NonNull String memberName, double defaultValue) {
        Object o = values.get(memberName);
        if (o == null) {
            debugAssertMemberNotExist(memberName);
            return defaultValue;
        }

        try {
            return ValueConverter.toDouble(o);
        } catch (NumberFormatException e) {
            debugAssert(memberName, e.toString());
            return defaultValue;
        }
    }

    public FileLocation getResource(@NonNull String memberName) {
        Object o = values.get(memberName);
        if (o == null) {
            debugAssertMemberNotExist(memberName);
            return null;
        }

        // Only FileLocation instances, which include Resource, are returned; any other stored type
        // is reported as invalid and yields null.
        if (o instanceof FileLocation) {
            return (FileLocation) o;
        }

        debugAssert(memberName, "invalid value");
        return null;
    }

    public String getString(@NonNull String memberName, @NonNull String defaultValue) {
        Object o = values.get(memberName);
        if (o == null) {
            debugAssertMemberNotExist(memberName);
            return defaultValue;
        }

        return ValueConverter.asString(o);
    }

    public void putBoolean(String memberName, boolean member) {
        values.putBoolean(memberName, member);
    }

    public void putDouble(String memberName, double member) {
        values.putDouble(memberName, member);
    }

    /**
     * Stored as a Parcelable so it survives writeToParcel; getResource later reads it back as a
     * FileLocation.
     */
    public void putResource(String memberName, Resource member) {
        values.putParcelable(memberName, member);
    }

    public void putString(String memberName, String member) {
        values.putString(memberName, member);
    }

    @Override
    public String toString() {
        return values.toString();
    }

    private void debugAssert(String memberName, String reason) {
        // Builds a single message naming the topic, variation, member and reason, and hands it to
        // DebugHelper with the application context from AutopilotConfig.
        DebugHelper.fail(AutopilotConfig.getContext(), "valueWithMemberName error occur, "
                + "topicID:" + topicID + " "
                + "variationName:" + variationName + " "
                + "memberName:" + memberName + " msg:" + reason);
    }

    private void debugAssertMemberNotExist(String memberName) {
        debugAssert(memberName, "member does not exist");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor: Bundle first, then topicID, then
        // variationName.
        dest.writeBundle(values);
        dest.writeString(topicID);
        dest.writeString(variationName);
    }
}
