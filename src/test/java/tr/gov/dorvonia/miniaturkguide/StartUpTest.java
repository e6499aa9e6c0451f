/*
 * Robolectric tests of the splash start-up. With no saved language it gets a session key and ten
 * records and then asks for the language. With a saved language it goes to the dashboard in that
 * language. Without a connection it shows an error and stays. The last test checks that the API
 * client reports an error status as a failure.
 */
package tr.gov.dorvonia.miniaturkguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import tr.gov.dorvonia.miniaturkguide.activity.DashBoardActivity;
import tr.gov.dorvonia.miniaturkguide.activity.SelectLanguageActivity;
import tr.gov.dorvonia.miniaturkguide.activity.SplashScreenActivity;
import tr.gov.dorvonia.miniaturkguide.service.ApiClient;
import tr.gov.dorvonia.miniaturkguide.service.ApiParam;

public class StartUpTest extends AppTest {

    @Test
    public void firstRunLoadsTheRecordsAndAsksForTheLanguage() {
        // startUp returns the Intent the splash screen started next.
        Intent next = startUp();

        assertEquals(SelectLanguageActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(SplashScreenActivity.sessionKey.isEmpty());
        // All ten records are loaded; the isImgGot check is made on record 9, the last of them.
        assertEquals(10, SplashScreenActivity.arrayContents.size());
        assertEquals("18 - Galata Kulesi", SplashScreenActivity.arrayContents.get(0).getContentTitle());
        assertEquals("Kuzey", SplashScreenActivity.arrayContents.get(3).getMainLocationName());
        assertNotNull(SplashScreenActivity.arrayContents.get(0).getImg());
        assertTrue(SplashScreenActivity.arrayContents.get(9).isImgGot());
    }

    @Test
    public void savedLanguageOpensTheDashboardInIt() {
        // With "en" saved as the app language, the splash goes straight to the dashboard, whose
        // contact button reads in English.
        prefs().edit().putString("AppLanguage", "en").putString("AudioLanguage", "2").putString("AutoGuide", "false")
                .putString("Notification", "false").commit();

        Intent next = startUp();

        assertEquals(DashBoardActivity.class.getName(), next.getComponent().getClassName());
        DashBoardActivity dashBoard = launch(DashBoardActivity.class, next);
        assertEquals("Contact", ((Button) dashBoard.findViewById(R.id.imgContactButton)).getText().toString());
    }

    @Test
    public void withoutConnectionItSaysSoAndStays() {
        setConnected(false);

        // Built directly rather than through startUp, since no next screen is expected.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        idleUntil("nothing", () -> true);

        assertEquals(context().getString(R.string.error_internet_connection), ShadowToast.getTextOfLatestToast());
        // The splash stays open and starts nothing after showing the connection error.
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void anErrorStatusGivesNoSessionKey() {
        // The service answers an action it does not know with status 500 and an error text.
        assertFalse(new ApiClient().stringResponse(new ApiParam("GetSessionKeyX")).isSuccess());
    }
}
