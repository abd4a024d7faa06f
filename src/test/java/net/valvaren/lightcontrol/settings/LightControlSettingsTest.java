/*
 * Checks that values set on the settings screen's list preferences come back from
 * LightControlSettings. It first confirms the unset defaults (an empty main screen and zero theme
 * and connection type), then sets each preference and reads the same settings object again; the
 * string "2" for connection type comes back as the int 2.
 */
package net.valvaren.lightcontrol.settings;

import static org.junit.Assert.assertEquals;

import android.preference.ListPreference;

import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.service.TestHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LightControlSettingsTest {

    @Rule
    public TestHost host = new TestHost();

    @Test
    public void valuesStoredByThePreferenceScreenAreWhatTheSettingsReturn() throws Exception {
        // The same object is read before and after the changes, so the later asserts pass only if
        // its getters see values written after it was made.
        LightControlSettings settings = new LightControlSettings(RuntimeEnvironment.getApplication());
        assertEquals("", settings.getDefaultMainScreen());
        assertEquals(0, settings.getThemeSelected());
        assertEquals(0, settings.getConnectionType());

        // A service is started so that any bindService from the settings screen reaches one.
        host.startService();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        list(activity, R.string.pref_mainPagerDefScreenKey).setValue("2");
        list(activity, R.string.pref_category_theme_theme_selector_key).setValue("1");
        list(activity, R.string.pref_category_connection_con_type_selector_key).setValue("2");

        assertEquals("2", settings.getDefaultMainScreen());
        assertEquals(1, settings.getThemeSelected());
        assertEquals(2, settings.getConnectionType());
    }

    /**
     * Looks each preference up by its key string from resources and casts it to ListPreference, so
     * setValue stores the choice under that key.
     */
    private static ListPreference list(SettingsActivity activity, int keyId) {
        return (ListPreference) activity.findPreference(activity.getText(keyId));
    }
}
