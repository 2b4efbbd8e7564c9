/*
 * Routes ContentResolver.call requests by method name to handler factories registered in onCreate,
 * which also starts a single engine thread. The first call initializes the engine's singleton
 * managers on that thread and blocks the caller until they are ready. Each handler is then got
 * from its factory and runs either on the caller's thread or, if async, on the engine thread
 * through runOnEngine, which waits for its result. The engine thread runs one task at a time, so
 * initialization and async handlers never overlap. A static flag set before the first call is
 * passed to the user property manager at initialization.
 */
package net.vallara.autopilot.core;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import app.autopilot.bridge.handlers.AdImpressionAction;
import app.autopilot.bridge.handlers.AllTopicsGetFactory;
import app.autopilot.bridge.handlers.BooleanPropertySetFactory;
import app.autopilot.bridge.handlers.ConfigBundleSyncFactory;
import app.autopilot.bridge.handlers.EventLogAction;
import app.autopilot.bridge.handlers.FrameworkActivationAction;
import app.autopilot.bridge.handlers.GdprStateSetFactory;
import app.autopilot.bridge.handlers.IntPropertySetFactory;
import app.autopilot.bridge.handlers.OccasionActionsGetFactory;
import app.autopilot.bridge.handlers.OccasionPerformAction;
import app.autopilot.bridge.handlers.OccasionStartAction;
import app.autopilot.bridge.handlers.OccasionStopAction;
import app.autopilot.bridge.handlers.PrimaryActionFactory;
import app.autopilot.bridge.handlers.PublisherDataSetFactory;
import app.autopilot.bridge.handlers.RemoteConfigFetchFactory;
import app.autopilot.bridge.handlers.RtotAutoShowFactory;
import app.autopilot.bridge.handlers.SessionDurationEndFactory;
import app.autopilot.bridge.handlers.SessionDurationSetFactory;
import app.autopilot.bridge.handlers.SessionEndDelayGetFactory;
import app.autopilot.bridge.handlers.SessionEndFactory;
import app.autopilot.bridge.handlers.SessionIdGetFactory;
import app.autopilot.bridge.handlers.SessionStartFactory;
import app.autopilot.bridge.handlers.SharedPrefGetFactory;
import app.autopilot.bridge.handlers.StringPropertySetFactory;
import app.autopilot.bridge.handlers.TopicCheckAction;
import app.autopilot.bridge.handlers.TopicEventAction;
import app.autopilot.bridge.handlers.TopicIdListSetFactory;
import app.autopilot.bridge.handlers.TopicIdSetFactory;
import app.autopilot.bridge.handlers.TopicListUpdateAction;
import app.autopilot.bridge.handlers.TopicRemoveAction;
import app.autopilot.bridge.handlers.TopicStatusGetFactory;
import app.autopilot.bridge.handlers.UserIdSetFactory;
import app.autopilot.bridge.handlers.VariationMembersGetFactory;
import app.autopilot.bridge.handlers.VariationResourceGetFactory;
import app.autopilot.bridge.handlers.VariationToTestNowGetFactory;
import app.autopilot.config.AppEvents;
import app.autopilot.config.AutopilotConfig;
import app.autopilot.config.CountryDetector;
import app.autopilot.config.EventReporter;
import app.autopilot.config.RemoteConfig;
import app.autopilot.config.TestAlertManager;
import app.autopilot.config.TopicManager;
import app.autopilot.config.TopicsCleaner;
import app.autopilot.resource.download.ResourceCacheManager;
import app.autopilot.userdata.UserPropertyManager;
import app.call.handlers.CallHandler;
import app.call.handlers.Provider;

/**
 * The autopilot engine behind ContentResolver.call: each method name has its handler. Handlers
 * that are async run one at a time on the engine's thread, and the call waits for their result.
 */
public class AutopilotProvider extends ContentProvider {
    /**
     * The asset holding the autopilot config of the app.
     */
    private static final String APP_KEY = "autopilot_config.json";

    /**
     * Set by Preferences.reset() for users coming from an app version without autopilot.
     */
    private static volatile boolean upgradeFromAppVersionWithoutAutopilot;

    /**
     * Filled only in onCreate and afterwards only read, so the plain HashMap is never written
     * while calls look names up in it.
     */
    private final Map<String, Provider> handlers = new HashMap<>();
    /**
     * Handler on the engine thread; tasks posted to it run one after another in the order they
     * were posted.
     */
    private Handler engineHandler;
    /**
     * Read by calling threads without a lock and written on the engine thread; volatile makes that
     * write visible to later calls.
     */
    private volatile boolean initialized;

    /**
     * Builds the content URI from the app's package name plus a fixed suffix, so each app
     * containing this provider gets its own authority.
     */
    public static Uri getProviderUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".net.vallara.autopilot.AutopilotProvider");
    }

    /**
     * Has an effect only if it runs before the first call, because initialize reads the flag and
     * does not run again once it has succeeded.
     */
    public static void markUpgradeWithoutAutopilot() {
        upgradeFromAppVersionWithoutAutopilot = true;
    }

    @Override
    public boolean onCreate() {
        handlers.put("CALL_SET_PUBLISHER_DATA", new PublisherDataSetFactory());
        handlers.put("CALL_SET_CUSTOMER_USERID", new UserIdSetFactory());
        handlers.put("CALL_SET_GDPR", new GdprStateSetFactory());
        handlers.put("CALL_EDIT_CUSTOM_AUDIENCE", new ConfigBundleSyncFactory());
        handlers.put("CALL_SET_BOOLEAN_PROPERTY", new BooleanPropertySetFactory());
        handlers.put("CALL_SET_INT_PROPERTY", new IntPropertySetFactory());
        handlers.put("CALL_SET_STRING_PROPERTY", new StringPropertySetFactory());
        handlers.put("CALL_LOG_APP_EVENT", new EventLogAction());
        handlers.put("CALL_LOG_TOPIC_EVENT", new TopicEventAction());
        handlers.put("CALL_LOG_AD_IMPRESSION", new AdImpressionAction());
        handlers.put("CALL_LOG_AD_SHOW", new OccasionStartAction());
        handlers.put("CALL_REQUEST_ACTIVE_FRAMEWORK", new FrameworkActivationAction());
        handlers.put("CALL_ACTIVATE_FROM_FRAMEWORK", new OccasionStopAction());
        handlers.put("CALL_REQUEST_REMOTE_CONFIG_FRAMEWORK", new RemoteConfigFetchFactory());
        handlers.put("CALL_LOG_OCCASION_ACTION_PERFORMED", new OccasionPerformAction());
        handlers.put("CALL_GET_OCCASION_ACTIONS_TEST_NOW", new OccasionActionsGetFactory());
        handlers.put("CALL_GET_VARIATION_TO_TEST_NOW", new VariationToTestNowGetFactory());
        handlers.put("CALL_GET_VARIATION_RESOURCE", new VariationResourceGetFactory());
        handlers.put("CALL_GET_VARIATION_MEMBERS", new VariationMembersGetFactory());
        handlers.put("CALL_GET_TOPIC_STATUS", new TopicStatusGetFactory());
        handlers.put("CALL_GET_ALL_TOPIC_JSON", new AllTopicsGetFactory());
        handlers.put("CALL_HAS_TOPIC", new TopicCheckAction());
        handlers.put("CALL_CLEAR_TOPIC_RESOURCE", new TopicIdSetFactory());
        handlers.put("CALL_ADD_PRELOAD_TOPICS", new TopicIdListSetFactory());
        handlers.put("CALL_REMOVE_PRELOAD_TOPICS", new TopicListUpdateAction());
        handlers.put("CALL_PRELOAD_TOPIC", new TopicRemoveAction());
        handlers.put("CALL_MANUAL_SESSION_START", new SessionStartFactory());
        handlers.put("CALL_MANUAL_SESSION_END", new SessionEndFactory());
        handlers.put("CALL_SET_SESSION_DURATION", new SessionDurationSetFactory());
        handlers.put("CALL_SET_SESSION_DURATION_END", new SessionDurationEndFactory());
        handlers.put("CALL_GET_SESSION_ID", new SessionIdGetFactory());
        handlers.put("CALL_GET_SESSION_END_DELAY", new SessionEndDelayGetFactory());
        handlers.put("CALL_GET_SHARED_PREF", new SharedPrefGetFactory());
        handlers.put("CALL_SET_RTOT_AUTO_SHOW", new RtotAutoShowFactory());
        handlers.put("CALL_SHOW_TEST_ALERT", new PrimaryActionFactory());

        // The thread is started here and never quit, so it serves every async task for the life of
        // the process.
        HandlerThread thread = new HandlerThread("AutopilotEngineThread");
        thread.start();
        engineHandler = new Handler(thread.getLooper());
        return true;
    }

    /**
     * CALL_INITIALIZE and CALL_MANUAL_SESSION_ENABLE only start the engine, which any first call
     * does. The reply is never null, so callWithRetry does not send a call twice.
     */
    @Override
    public Bundle call(String method, String arg, final Bundle extras) {
        // The check takes no lock, so two first calls may both queue initialize; the engine thread
        // runs them in turn, and the second finds the flag set and returns. Either way the caller
        // waits here until initialization has finished or thrown.
        if (!initialized) {
            runOnEngine(new Callable<Bundle>() {
                @Override
                public Bundle call() {
                    initialize();
                    return null;
                }
            });
        }
        // A method name that was not registered, such as CALL_INITIALIZE, leaves provider null and
        // the reply empty.
        Provider provider = handlers.get(method);
        Bundle result = null;
        if (provider != null) {
            // The factory is asked for a handler on every call, using the provider's context.
            final CallHandler handler = provider.provide(getContext());
            // Async handlers are serialized with each other and with initialization on the engine
            // thread; sync handlers run on the calling thread and may run at the same time as
            // them.
            if (handler.isAsync()) {
                result = runOnEngine(new Callable<Bundle>() {
                    @Override
                    public Bundle call() {
                        return handler.handle(extras);
                    }
                });
            } else {
                result = handler.handle(extras);
            }
        }
        return result != null ? result : new Bundle();
    }

    /**
     * Starts the parts of the engine once, in the order they need each other.
     */
    private void initialize() {
        // The flag is checked again here because several queued initialize tasks can be waiting
        // before the first one sets it.
        if (initialized) {
            return;
        }
        Context context = getContext().getApplicationContext();
        AutopilotConfig.initialize(context);
        // The upgrade flag is read only here, at the first successful initialization.
        UserPropertyManager.getInstance().init(context, upgradeFromAppVersionWithoutAutopilot);
        AppEvents.getInstance().init(context);
        ResourceCacheManager.getInstance().init(context);
        RemoteConfig.getInstance().initialize(context, APP_KEY);
        TopicManager.getInstance().init(context);
        EventReporter.getInstance().init(context);
        CountryDetector.getInstance().init(context);
        TopicsCleaner.getInstance().init(context);
        TestAlertManager.getInstance().init(context);
        // Set last: if any init above throws, the flag stays false, the caller gets a
        // RuntimeException from runOnEngine, and the next call runs every init again from the top.
        initialized = true;
    }

    /**
     * Runs the task on the engine thread, blocks until it is done and returns its result.
     */
    private Bundle runOnEngine(Callable<Bundle> task) {
        FutureTask<Bundle> future = new FutureTask<>(task);
        // On the engine thread itself, posting and then waiting would leave the thread waiting on
        // itself forever, so the task runs inline.
        if (Looper.myLooper() == engineHandler.getLooper()) {
            future.run();
        } else {
            engineHandler.post(future);
        }
        try {
            // An exception thrown by the task arrives wrapped in an ExecutionException and is
            // rethrown unchecked out of call.
            return future.get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Only call is served; the table operations below answer null or zero.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
