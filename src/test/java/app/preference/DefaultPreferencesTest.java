package app.preference;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DefaultPreferencesTest {

    /** The default preferences file is written and read through the provider, so every process sees one file. */
    @Test
    public void defaultFileGoesThroughTheProvider() {
        Context app = RuntimeEnvironment.getApplication();
        DefaultPreferences.getInstance().putString3("pref_test_key", "v1");

        assertEquals("v1", MultiProcessPreferences.getDefault(app).getString2("pref_test_key", ""));
        assertEquals("v1", app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE)
                .getString("pref_test_key", null));
    }
}
