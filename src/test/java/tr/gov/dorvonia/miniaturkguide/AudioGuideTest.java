/*
 * Drives the detail screen's audio player against the stub service and Robolectric's shadow media
 * player. Each test sets Turkish prefs, runs the start-up chain, clears the static
 * DetailFragment.contentModel, opens a detail through DetailTest's helpers and waits for its title
 * before pressing anything. The player is read from the fragment's private mediaPlayer field. The
 * visit history is read from the static SplashScreenActivity.visitedArray, which outlives a single
 * screen. The shadow player only prepares data sources it was given media info for, so a test
 * registers the audio URL with a duration before pressing play, or leaves it out to force a failed
 * load.
 */
package tr.gov.dorvonia.miniaturkguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import tr.gov.dorvonia.miniaturkguide.activity.MainActivity;
import tr.gov.dorvonia.miniaturkguide.activity.SplashScreenActivity;
import tr.gov.dorvonia.miniaturkguide.fragment.AudioLanguageFragment;
import tr.gov.dorvonia.miniaturkguide.fragment.DetailFragment;
import tr.gov.dorvonia.miniaturkguide.model.VisitedHistoryModel;

public class AudioGuideTest extends AppTest {

    /**
     * Counts the entries in the shared visit history with this id; a count above one would mean
     * one visit was recorded twice.
     */
    private static int visits(int id) {
        int count = 0;
        for (VisitedHistoryModel visit : SplashScreenActivity.visitedArray)
            if (visit.getId() == id)
                count++;
        return count;
    }

    @Test
    public void playPreparesTheAudioAndPostsTheVisit() {
        chooseTurkish();
        startUp();
        // Registers 95000 ms of audio; the seek bar's maximum is expected to take this value, and
        // the total time shows as 01:35 (95 s is 1 min 35 s).
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://guide.example/audio/18-1.wav"), new ShadowMediaPlayer.MediaInfo(95000, 0));
        // contentModel is static and kept between screens, so it is cleared to make the detail
        // load record 18 from the service.
        DetailFragment.contentModel = null;
        final MainActivity detail = DetailTest.openDetail("18", "true");
        DetailTest.waitForTitle(detail, "18 - Galata Kulesi");
        // Set before play so the test can see play empty it again.
        MainActivity.beaconIDs = "18-19";
        final SeekBar seekBar = (SeekBar) detail.findViewById(R.id.mediaPlayerSeekBar);

        assertEquals(View.VISIBLE, detail.findViewById(R.id.mediaPlayer).getVisibility());
        detail.findViewById(R.id.imgPlayPauseButton).performClick();
        // Waits on the seek bar maximum, which the test expects to equal the registered duration
        // once playback has begun.
        idleUntil("the audio to start", () -> seekBar.getMax() == 95000);

        assertEquals("01:35", ((TextView) detail.findViewById(R.id.textViewTotalTime)).getText().toString());
        MediaPlayer player = ReflectionHelpers.getField(detail.getFragmentManager().findFragmentById(R.id.fragmentParentViewGroup), "mediaPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        // Play is expected to reset the beacon id list and post exactly one visit for record 18.
        assertEquals("", MainActivity.beaconIDs);
        assertEquals(1, visits(18));

        // Pause and resume on the same player must not post a second visit.
        detail.findViewById(R.id.imgPlayPauseButton).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
        detail.findViewById(R.id.imgPlayPauseButton).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertEquals(1, visits(18));

        // With the local history cleared, the start-up chain is expected to bring record 18 back
        // once, read from the stub service that received the visit.
        SplashScreenActivity.visitedArray.clear();
        startUp();
        assertEquals(1, visits(18));
    }

    @Test
    public void nonMiniaturesAndRecordsWithoutAudioHaveNoPlayer() {
        chooseTurkish();
        startUp();
        DetailFragment.contentModel = null;
        // Record 30 is opened as a non-miniature and record 20 as a miniature without audio;
        // neither may show the player.
        MainActivity area = DetailTest.openDetail("30", "false");
        DetailTest.waitForTitle(area, "Oyun Parkı");
        assertEquals(View.GONE, area.findViewById(R.id.mediaPlayer).getVisibility());

        MainActivity silent = DetailTest.openDetail("20", "true");
        DetailTest.waitForTitle(silent, "20 - Nemrut Dağı");
        assertEquals(View.GONE, silent.findViewById(R.id.mediaPlayer).getVisibility());
    }

    @Test
    public void theChosenAudioLanguageIsCheckedAndAskedFor() {
        chooseTurkish();
        // With AudioLanguage 2, the detail is expected to hold second-language audio and to mark
        // the English button as checked.
        prefs().edit().putString("AudioLanguage", "2").commit();
        startUp();
        DetailFragment.contentModel = null;
        MainActivity detail = DetailTest.openDetail("18", "true");
        DetailTest.waitForTitle(detail, "18 - Galata Kulesi");
        assertEquals(2, DetailFragment.contentAudio.getLanguageId());

        detail.findViewById(R.id.buttonAudioLanguage).performClick();
        idleUntil("the language buttons", () -> detail.getFragmentManager().findFragmentById(R.id.fragmentParentViewGroup) instanceof AudioLanguageFragment);
        ImageButton english = (ImageButton) detail.findViewById(R.id.imgEnglishButton);
        ImageButton turkish = (ImageButton) detail.findViewById(R.id.imgTurkishButton);
        assertEquals(R.mipmap.check, shadowOf(english.getDrawable()).getCreatedFromResId());

        // Choosing Turkish stores 1 and swaps the check marks between the two buttons at once,
        // before any reload.
        turkish.performClick();
        assertEquals("1", prefs().getString("AudioLanguage", null));
        assertEquals(R.mipmap.check, shadowOf(turkish.getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.en_audio_lang, shadowOf(english.getDrawable()).getCreatedFromResId());

        // Going back to the detail reloads the audio in the newly chosen language.
        detail.findViewById(R.id.buttonDetail).performClick();
        idleUntil("the Turkish audio", () -> DetailFragment.contentAudio != null && DetailFragment.contentAudio.getLanguageId() == 1);
        assertTrue(DetailFragment.contentAudio.getAudioPath().endsWith("audio/18-1.wav"));
    }

    /**
     * Reads the fragment's player afresh on each call, because leaving the screen releases the old
     * player and play builds a new one.
     */
    private static MediaPlayer player(MainActivity detail) {
        return ReflectionHelpers.getField(detail.getFragmentManager().findFragmentById(R.id.fragmentParentViewGroup), "mediaPlayer");
    }

    @Test
    public void playWorksAgainAfterAFailedLoadAndAfterAPause() {
        chooseTurkish();
        startUp();
        // Already visited, so the service's history of this device stays as the other tests expect.
        VisitedHistoryModel visited = new VisitedHistoryModel();
        visited.setId(18);
        SplashScreenActivity.visitedArray.add(visited);
        DetailFragment.contentModel = null;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, DetailTest.detailIntent("18", "true")).setup();
        final MainActivity detail = controller.get();
        DetailTest.waitForTitle(detail, "18 - Galata Kulesi");
        final ImageButton play = (ImageButton) detail.findViewById(R.id.imgPlayPauseButton);
        final SeekBar seekBar = (SeekBar) detail.findViewById(R.id.mediaPlayerSeekBar);

        // Nothing is known of the file yet, so it fails to load and the button offers play again.
        play.performClick();
        // The play image coming back on the button marks that the load failed.
        idleUntil("the failed load", () -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.mipmap.btn_playy);
        // Registering the URL now lets the second press prepare the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://guide.example/audio/18-1.wav"), new ShadowMediaPlayer.MediaInfo(95000, 0));
        play.performClick();
        idleUntil("the audio to start", () -> seekBar.getMax() == 95000);

        // Leaving the screen releases the player; back on it, play starts a new one.
        controller.pause().resume();
        play.performClick();
        idleUntil("the audio to start again", () -> shadowOf(player(detail)).getState() == ShadowMediaPlayer.State.STARTED);
    }

    @Test
    public void theLanguageScreenOutlivesARecreatedActivity() {
        chooseTurkish();
        startUp();
        DetailFragment.contentModel = null;
        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, DetailTest.detailIntent("18", "true")).setup();
        DetailTest.waitForTitle(controller.get(), "18 - Galata Kulesi");
        controller.get().findViewById(R.id.buttonAudioLanguage).performClick();
        idleUntil("the language buttons", () -> controller.get().findViewById(R.id.imgEnglishButton) != null);

        // recreate destroys and rebuilds the activity while the language fragment is shown; the
        // test passes once the container holds a fragment again.
        controller.recreate();
        idleUntil("the recreated screen", () -> controller.get().getFragmentManager().findFragmentById(R.id.fragmentParentViewGroup) != null);
    }
}
