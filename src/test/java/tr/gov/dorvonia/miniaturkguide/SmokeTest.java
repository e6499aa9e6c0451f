package tr.gov.dorvonia.miniaturkguide;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tr.gov.dorvonia.miniaturkguide.activity.SplashScreenActivity;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void splashShowsItsLayout() {
        SplashScreenActivity a = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertNotNull(a.findViewById(R.id.donutProgressForSplash));
    }
}
