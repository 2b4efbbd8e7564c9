/*
 * Bundle of start-up inputs read by Autopilot.initialize, with final fields; getters supply an
 * empty channel list and AutopilotPublisherData.DEFAULT when those were left null, while lifecycle
 * stays null so initialize can install its default one.
 */
package autopilot;

import android.app.Application;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Collections;
import java.util.List;

import net.vallara.autopilot.AutopilotPublisherData;

public final class SdkConfig {
    public final Application application;
    public final Lifecycle2 lifecycle;
    public final List<String> channels;
    public final AutopilotPublisherData publisherData;

    public SdkConfig(Application application, Lifecycle2 lifecycle, List<String> channels, AutopilotPublisherData publisherData) {
        this.application = application;
        this.lifecycle = lifecycle;
        this.channels = channels;
        this.publisherData = publisherData;
    }

    public List<String> getChannels() {
        // The stored list itself is returned, not a copy, so later changes by its owner show
        // through.
        return channels != null ? channels : Collections.<String>emptyList();
    }

    public Application getApplication() {
        return application;
    }

    public AutopilotPublisherData getPublisherData() {
        return this.publisherData != null ? this.publisherData : AutopilotPublisherData.DEFAULT;
    }

    public Lifecycle2 getLifecycle() {
        return this.lifecycle;
    }

    public static final class Builder {

        public Application application;
        public Lifecycle2 lifecycle;
        public List<String> channels;
        public AutopilotPublisherData publisherData;

        /**
         * Only application and channels are set here; lifecycle and publisherData stay null unless
         * assigned to the public fields before build.
         */
        public Builder(@NonNull Application application, @Nullable List<String> channels) {
            this.application = application;
            this.channels = channels;
        }

        public SdkConfig build() {
            return new SdkConfig(application, lifecycle, channels, publisherData);
        }
    }
}
