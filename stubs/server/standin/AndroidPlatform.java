package standin;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Application;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import java.lang.reflect.Field;
import java.security.Security;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import retrofit2.Retrofit;

/**
 * Makes the JVM under Robolectric behave as Android where the app's libraries look, before each
 * test's Application is created (its onCreate already makes requests, so a test's own set-up
 * comes too late). Registered in src/test/resources/META-INF/services.
 * <ul>
 * <li>Retrofit picks its Android platform (answers handed to the main thread), which it tells by
 * the VM's name; the app's calls (app.net.callable) rely on that.</li>
 * <li>Cipher "AES" comes from BouncyCastle, which takes the IV the app passes, as on Android:
 * Robolectric puts BouncyCastle last before each test, so the JVM's own AES provider goes.</li>
 * <li>{@link ProcessStart}: the manifest's content providers are created at process start, as
 * Android does (Robolectric creates one only when it is first asked for).</li>
 * </ul>
 */
public class AndroidPlatform implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        Security.removeProvider("SunJCE");
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        new Retrofit.Builder();
        System.setProperty("java.vm.name", vm);
    }

    /**
     * Android's process start: after the Application is attached and before its onCreate, each
     * content provider of the manifest is created (highest initOrder first), attached and so
     * created (its onCreate), and registered under its authorities. Set for every test and the
     * start command in src/test/resources/robolectric.properties.
     */
    @Implements(Instrumentation.class)
    public static class ProcessStart extends ShadowInstrumentation {

        @Implementation
        protected void callApplicationOnCreate(Application application) throws Exception {
            newProcess();
            ProviderInfo[] providers = application.getPackageManager()
                    .getPackageInfo(application.getPackageName(), PackageManager.GET_PROVIDERS).providers;
            if (providers != null) {
                Arrays.sort(providers, (a, b) -> b.initOrder - a.initOrder);
                // Every provider in the manifest is created here, including one declared under its
                // own android:process. Android creates such a provider only in that process.
                for (ProviderInfo info : providers) {
                    ContentProvider provider = (ContentProvider) Class.forName(info.name).getDeclaredConstructor().newInstance();
                    provider.attachInfo(application, info);
                    for (String authority : info.authority.split(";")) {
                        ShadowContentResolver.registerProviderInternal(authority, provider);
                    }
                }
            }
            reflector(InstrumentationDirect.class, realObject).callApplicationOnCreate(application);
        }

        /**
         * Robolectric keeps the classes' static state from one test's Application to the next in
         * a test class, where Android starts a new process: the lifecycle library's process-wide
         * state (its dispatcher, set up once, and the process owner's counts and observers)
         * starts afresh, so its provider attaches them to this Application.
         */
        private static void newProcess() throws Exception {
            Field initialized = Class.forName("android.arch.lifecycle.LifecycleDispatcher").getDeclaredField("sInitialized");
            initialized.setAccessible(true);
            initialized.set(null, new AtomicBoolean(false));
            LifecycleOwner owner = ProcessLifecycleOwner.get();
            Object[][] fresh = {{"mStartedCounter", 0}, {"mResumedCounter", 0}, {"mPauseSent", true}, {"mStopSent", true},
                    {"mRegistry", new LifecycleRegistry(owner)}};
            for (Object[] value : fresh) {
                Field field = ProcessLifecycleOwner.class.getDeclaredField((String) value[0]);
                field.setAccessible(true);
                field.set(owner, value[1]);
            }
        }
    }

    @ForType(Instrumentation.class)
    interface InstrumentationDirect {
        @Direct
        void callApplicationOnCreate(Application application);
    }
}
