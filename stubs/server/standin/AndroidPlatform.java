package standin;

import java.security.Security;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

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
}
