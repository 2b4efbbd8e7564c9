/*
 * Process-wide entry point that binds the SDK to the application context once, then builds
 * trackers, config stores and preferences on that context. initialize runs
 * initializeDefaultSession first; only on its first success does it pick a lifecycle, wire it to a
 * ProviderSessionController and, in the main process when enabled, send publisher data to the
 * content provider. The factory methods pass context and dataManager as they stand, which are null
 * until that first initialization.
 */
package autopilot;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import app.autopilot.config.AutopilotConfig;
import app.autopilot.config.AutopilotConfig2;
import app.autopilot.config.AutopilotTopic;
import app.autopilot.config.AutopilotTracker;
import app.autopilot.config.TopicDispatcher;
import app.session2.ActivityLifecycleTracker;
import app.session2.DefaultSessionController;
import app.session2.ProviderSessionController;
import app.topic.resource.AndroidUtils;
import com.tormerio.app.framework.HSApplication;
import app.topic.resource.AutopilotConstants;
import app.topic.resource.DebugHelper;
import app.etl.params.Logger;
import app.info.ContentProviderUtils;

import net.vallara.autopilot.core.AutopilotProvider;

public class Autopilot {

    public Context context; // application context
    public TopicDispatcher dataManager;

    public static Autopilot getInstance() {
        return InstanceHolder.getInstance();
    }

    public Autopilot() {
    }

    public EventTracker createTracker() {
        return new AutopilotTracker(context);
    }

    public ConfigStore createStore(@NonNull String name) {
        return new AutopilotTopic(context, name, dataManager);
    }

    public final void attachLifecycle(Application application, Lifecycle2 lifecycle) {
        // Replaces any listener the lifecycle already had, so its events go to a new
        // ProviderSessionController.
        lifecycle.setListener(new ProviderSessionController(application));
    }

    /**
     * AutopilotSDK 初始化方法。
     *
     * @param sdkConfig 初始化配置参数
     */
    public void initialize(@NonNull SdkConfig sdkConfig) {
        Application application = sdkConfig.getApplication();
        if (initializeDefaultSession(application)) {
            Lifecycle2 lifecycle;
            // A caller-supplied lifecycle is used as is; otherwise activity callbacks are
            // registered with the configured channels, an empty list when none were given, and the
            // default controller drives the session.
            if (sdkConfig.getLifecycle() != null) {
                lifecycle = sdkConfig.getLifecycle();
            } else {
                application.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker(sdkConfig.getChannels()));
                lifecycle = DefaultSessionController.getInstance(application);
            }
            attachLifecycle(application, lifecycle);
            if (HSApplication.isMainProcess() && AutopilotConstants.isEnabled()) {
                Bundle param = new Bundle();
                // getPublisherData substitutes AutopilotPublisherData.DEFAULT when none was
                // configured, so a missing value is sent as DEFAULT.
                param.putParcelable("EXTRA_KEY_PUBLISHER_DATA", sdkConfig.getPublisherData());
                ContentProviderUtils.callAsync(context, AutopilotProvider.getProviderUri(context), "CALL_SET_PUBLISHER_DATA", null, param);
            }

        }
    }

    public final boolean initializeDefaultSession(Context context) {
        DebugHelper.traceLine( "SafeBox Log AutopilotSDK initialize default session :" + System.currentTimeMillis());

        // A non-null context marks a completed first call; later calls return false, which makes
        // initialize skip all lifecycle and publisher setup.
        if (this.context != null) {
            DebugHelper.traceLine("AutoPilot has inited.");
            return false;
        }
        // The application context is kept instead of the given one, so the singleton does not hold
        // on to an activity passed in.
        this.context = context.getApplicationContext();
        AutopilotConfig.initialize(this.context);
        if (AndroidUtils.isDebuggable(this.context)) {
            Logger.setEnabled(true);
        }
        this.dataManager = new TopicDispatcher(this.context);
        ContentProviderUtils.callAsync(this.context, AutopilotProvider.getProviderUri(this.context), "CALL_INITIALIZE", null, null);
        return true;
    }

    public Preferences createPreferences() {
        return new AutopilotConfig2(context);
    }

    public static class InstanceHolder {
        @SuppressLint("StaticFieldLeak")
        public static final Autopilot instance = new Autopilot();

        public static Autopilot getInstance() {
            return instance;
        }
    }
}
