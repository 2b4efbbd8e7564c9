/*
 * Holds five optional publisher attribution strings as an immutable value that can be passed
 * between processes in a Parcel. Instances come from the five-argument constructor, from the
 * Builder (whose build() calls that constructor), or from a Parcel. The Parcel constructor and
 * writeToParcel must handle the fields in the same order, store first and custom last, or values
 * land in the wrong fields.
 */
package net.vallara.autopilot;

import android.os.Parcel;
import android.os.Parcelable;

public final class AutopilotPublisherData implements Parcelable {

    /**
     * Shared instance with every field null; Parcel.writeString accepts null, so it round-trips as
     * five nulls.
     */
    public static final AutopilotPublisherData DEFAULT = new AutopilotPublisherData(null, null, null, null, null);

    public static final Parcelable.Creator<AutopilotPublisherData> CREATOR = new Parcelable.Creator<AutopilotPublisherData>() {
        @Override
        public AutopilotPublisherData createFromParcel(Parcel source) {
            return new AutopilotPublisherData(source);
        }

        @Override
        public AutopilotPublisherData[] newArray(int size) {
            return new AutopilotPublisherData[size];
        }
    };

    public final String store;
    public final String media;
    public final String channel;
    public final String agency;
    public final String custom;

    public AutopilotPublisherData(String store, String media, String channel, String agency, String custom) {
        this.store = store;
        this.media = media;
        this.channel = channel;
        this.agency = agency;
        this.custom = custom;
    }

    /**
     * Reads the strings in exactly the order writeToParcel writes them, so changing one side
     * without the other shifts every later field.
     */
    public AutopilotPublisherData(Parcel source) {
        this.store = source.readString();
        this.media = source.readString();
        this.channel = source.readString();
        this.agency = source.readString();
        this.custom = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAgency() {
        return agency;
    }

    public String getChannel() {
        return channel;
    }

    public String getCustom() {
        return custom;
    }

    public String getMedia() {
        return media;
    }

    public String getStore() {
        return store;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(store);
        dest.writeString(media);
        dest.writeString(channel);
        dest.writeString(agency);
        dest.writeString(custom);
    }

    /**
     * Fields left unset stay null, and build() copies the current values, so one Builder can
     * produce several instances that each reflect its state at that call.
     */
    public final static class Builder {

        public String store;
        public String media;
        public String channel;
        public String agency;
        public String custom;

        /**
         * Each setter returns this so calls can be chained, e.g. new
         * Builder().setStore(a).setMedia(b).build().
         */
        public Builder setStore(String s) {
            store = s;
            return this;
        }

        public Builder setMedia(String s) {
            media = s;
            return this;
        }

        public Builder setChannel(String s) {
            channel = s;
            return this;
        }

        public Builder setAgency(String s) {
            agency = s;
            return this;
        }

        public Builder setCustom(String s) {
            custom = s;
            return this;
        }

        public AutopilotPublisherData build() {
            return new AutopilotPublisherData(store, media, channel, agency, custom);
        }

    }

}
