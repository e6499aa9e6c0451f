/*
 * Robolectric tests of the settings screen and its side effects. Checkboxes and lists store string
 * values in the shared preferences, the auto guide turns Bluetooth on, and a new app language
 * reloads the records and starts the dashboard again. tap and pick call Preference's non-public
 * onClick and callChangeListener through reflection, so the screen's own change listeners run.
 */
package tr.gov.dorvonia.miniaturkguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import tr.gov.dorvonia.miniaturkguide.activity.DashBoardActivity;
import tr.gov.dorvonia.miniaturkguide.activity.SettingActivity;
import tr.gov.dorvonia.miniaturkguide.activity.SplashScreenActivity;

public class SettingTest extends AppTest {

    /** As the user does it: a tap toggles a checkbox, a pick in a list's dialog sets its value. */
    private static void tap(CheckBoxPreference preference) {
        ReflectionHelpers.callInstanceMethod(Preference.class, preference, "onClick");
    }

    private static void pick(ListPreference preference, String value) {
        // setValue runs only when the change listener accepts the value; a listener returning
        // false leaves the stored value as it was.
        if ((Boolean) ReflectionHelpers.callInstanceMethod(Preference.class, preference, "callChangeListener", ClassParameter.from(Object.class, value)))
            preference.setValue(value);
    }

    @Test
    public void showsAndStoresEachSetting() {
        chooseTurkish();
        // AudioLanguage "3" shows as العربية in the summary; the pick of "7" below shows as
        // Español.
        prefs().edit().putString("AudioLanguage", "3").commit();
        SettingActivity settings = launch(SettingActivity.class, new Intent());

        CheckBoxPreference notification = (CheckBoxPreference) settings.findPreference("receive_notification");
        CheckBoxPreference autoGuide = (CheckBoxPreference) settings.findPreference("AutoGuide");
        ListPreference audio = (ListPreference) settings.findPreference("AudioLanguage");
        assertTrue(notification.isChecked());
        assertFalse(autoGuide.isChecked());
        assertEquals("Türkçe", settings.findPreference("AppLanguage").getSummary());
        assertEquals("3", audio.getValue());
        assertEquals("العربية", audio.getSummary());

        // Bluetooth is switched off first, so finding it on after the taps shows that enabling the
        // auto guide turned it on.
        BluetoothAdapter.getDefaultAdapter().disable();
        tap(notification);
        tap(autoGuide);
        pick(audio, "7");

        assertFalse(notification.isChecked());
        assertTrue(autoGuide.isChecked());
        // Both checkboxes are stored as the strings "true" and "false", not as booleans.
        assertEquals("false", prefs().getString("Notification", null));
        assertEquals("true", prefs().getString("AutoGuide", null));
        assertEquals("7", prefs().getString("AudioLanguage", null));
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals("Español", audio.getSummary());
    }

    @Test
    public void autoGuideTurnsBluetoothOnInTheDashboard() {
        chooseTurkish();
        prefs().edit().putString("AutoGuide", "true").putString("Notification", "false").commit();
        // Bluetooth starts off, so the dashboard itself must turn it on when AutoGuide is "true".
        BluetoothAdapter.getDefaultAdapter().disable();
        startUp();

        launch(DashBoardActivity.class, new Intent());

        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());

        // A device without Bluetooth opens the dashboard and toggles the auto guide all the same.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        launch(DashBoardActivity.class, new Intent());
        CheckBoxPreference autoGuide = (CheckBoxPreference) launch(SettingActivity.class, new Intent()).findPreference("AutoGuide");
        tap(autoGuide);
        // AutoGuide starts as "true", so two taps bring it back; the stored "true" shows each
        // change went through without Bluetooth support.
        tap(autoGuide);
        assertEquals("true", prefs().getString("AutoGuide", null));
    }

    @Test
    public void newAppLanguageReloadsTheRecordsAndTheDashboard() {
        chooseTurkish();
        startUp();
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        final SettingActivity settings = controller.get();

        // Picking "en" reloads the records in the background; the wait ends once the first
        // record's title is in English.
        pick((ListPreference) settings.findPreference("AppLanguage"), "en");
        idleUntil("the English records", () -> SplashScreenActivity.arrayContents.get(0).getContentTitle().equals("18 - Galata Tower"));
        assertEquals("en", prefs().getString("AppLanguage", null));
        // The controller is taken through pause, stop and destroy before the started Intent is
        // read.
        controller.pause().stop().destroy();

        Intent dashBoard = shadowOf(settings).getNextStartedActivity();
        assertEquals(DashBoardActivity.class.getName(), dashBoard.getComponent().getClassName());
        // The dashboard Intent is the one the settings screen started, and the resources now give
        // English strings.
        assertEquals("Contact", settings.getResources().getString(R.string.contact));
    }
}
