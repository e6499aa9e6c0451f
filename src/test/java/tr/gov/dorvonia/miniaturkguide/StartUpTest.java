package tr.gov.dorvonia.miniaturkguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

import tr.gov.dorvonia.miniaturkguide.activity.SelectLanguageActivity;
import tr.gov.dorvonia.miniaturkguide.activity.SplashScreenActivity;

public class StartUpTest extends AppTest {

    @Test
    public void firstRunLoadsTheRecordsAndAsksForTheLanguage() {
        Intent next = startUp();

        assertEquals(SelectLanguageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(10, SplashScreenActivity.arrayContents.size());
        assertEquals("18 - Galata Kulesi", SplashScreenActivity.arrayContents.get(0).getContentTitle());
        assertNotNull(SplashScreenActivity.arrayContents.get(0).getImg());
        assertTrue(SplashScreenActivity.arrayContents.get(9).isImgGot());
    }
}
