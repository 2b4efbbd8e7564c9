/*
 * Reports whether a topic has got a variation and whether its config is remote. Each flag is
 * stored as the int 1 or 0 so it can be parcelled with writeInt, and the getters treat only 1 as
 * true. DEFAULT stands for no variation yet with remote config.
 */
package net.vallara.autopilot.core;

import android.os.Parcel;
import android.os.Parcelable;

import autopilot.ConfigStatus;

import java.util.LinkedHashMap;
import java.util.Map;

public class TopicStatusImpl implements Parcelable, ConfigStatus {

    public static final TopicStatusImpl DEFAULT = new TopicStatusImpl(false, true) ;
    public static final Parcelable.Creator<TopicStatusImpl> CREATOR = new Parcelable.Creator<TopicStatusImpl>() {
        @Override
        public TopicStatusImpl createFromParcel(Parcel source) {
            return new TopicStatusImpl(source);
        }

        @Override
        public TopicStatusImpl[] newArray(int size) {
            return new TopicStatusImpl[size];
        }
    };

    public final int mHasGotVariation;
    public final int mIsRemoteConfig;

    public TopicStatusImpl(boolean hasGotVariation, boolean isRemoteConfig) {
        // Encodes true as 1 and false as 0; the Parcel constructor reads these ints back
        // unchanged.
        mHasGotVariation = hasGotVariation ? 1 : 0;
        mIsRemoteConfig = isRemoteConfig ? 1 : 0;
    }

    public TopicStatusImpl(Parcel in) {
        mHasGotVariation = in.readInt();
        mIsRemoteConfig = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean hasGotVariation() {
        // A parcelled value other than 1 reads as false.
        return mHasGotVariation == 1;
    }

    @Override
    public boolean isRemoteConfig() {
        return mIsRemoteConfig == 1;
    }

    @Override
    public String toString() {
        Map<String, Object> map = new LinkedHashMap<>();
        // Shows the raw ints, so DEFAULT prints as {hasGotVariation=0, isRemoteConfig=1}.
        map.put("hasGotVariation", mHasGotVariation);
        map.put("isRemoteConfig", mIsRemoteConfig);
        return map.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mHasGotVariation);
        dest.writeInt(mIsRemoteConfig);
    }
}
