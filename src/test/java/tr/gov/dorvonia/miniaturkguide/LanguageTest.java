/*
 * Tests the two language screens and what they store in the app's preferences. The first test
 * follows the start-up chain with empty prefs to language selection. It checks that English stores
 * its four prefs and reloads the shared record list in English. The second test presses each audio
 * language button on a new screen.
 */
package tr.gov.dorvonia.miniaturkguide;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageButton;

import org.junit.Test;

import tr.gov.dorvonia.miniaturkguide.activity.DashBoardActivity;
import tr.gov.dorvonia.miniaturkguide.activity.SelectAudioLanguageActivity;
import tr.gov.dorvonia.miniaturkguide.activity.SelectLanguageActivity;
import tr.gov.dorvonia.miniaturkguide.activity.SplashScreenActivity;

public class LanguageTest extends AppTest {

    @Test
    public void englishIsStoredAndTheRecordsReloadInIt() {
        // The intent the splash screen started is handed on as SelectLanguageActivity's intent.
        Intent next = startUp();
        final SelectLanguageActivity select = launch(SelectLanguageActivity.class, next);

        select.findViewById(R.id.imgEnglishButton).performClick();
        idleUntil("the audio language screen", () -> select.isFinishing());

        assertEquals("en", prefs().getString("AppLanguage", null));
        assertEquals("2", prefs().getString("AudioLanguage", null));
        assertEquals("false", prefs().getString("AutoGuide", null));
        assertEquals("true", prefs().getString("Notification", null));
        // Record titles and location names in the shared list are expected in English after the
        // choice.
        assertEquals("18 - Galata Tower", SplashScreenActivity.arrayContents.get(0).getContentTitle());
        assertEquals("North", SplashScreenActivity.arrayContents.get(3).getMainLocationName());
        assertEquals(SelectAudioLanguageActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachAudioButtonStoresItsCodeAndOpensTheDashboard() {
        int[] buttons = {R.id.imgTurkishButton, R.id.imgEnglishButton, R.id.imgArabicButton, R.id.imgGermanButton, R.id.imgFrenchButton,
                R.id.imgPersianButton, R.id.imgSpanishButton, R.id.imgRussianButton, R.id.imgJapaneseButton};
        for (int i = 0; i < buttons.length; i++) {
            SelectAudioLanguageActivity select = launch(SelectAudioLanguageActivity.class, new Intent());

            ((ImageButton) select.findViewById(buttons[i])).performClick();

            // Button i stores i + 1, so Turkish is 1, English 2 and Japanese 9.
            assertEquals(String.valueOf(i + 1), prefs().getString("AudioLanguage", null));
            assertEquals(DashBoardActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
