/*
 * Tests the detail screen, a MainActivity holding a DetailFragment, against the stub service. It
 * covers record loading, the image slider, moving to neighbouring records, reuse of the kept
 * record, and handling of odd replies. The package-level helpers build the detail intent, open it
 * and wait for the fragment's title; AudioGuideTest and BeaconTest use them too. Each test first
 * clears the static DetailFragment.contentModel, because the last loaded record is kept there
 * between screens.
 */
package tr.gov.dorvonia.miniaturkguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

import tr.gov.dorvonia.miniaturkguide.activity.MainActivity;
import tr.gov.dorvonia.miniaturkguide.activity.SplashScreenActivity;
import tr.gov.dorvonia.miniaturkguide.fragment.DetailFragment;
import tr.gov.dorvonia.miniaturkguide.service.ApiResponse;

public class DetailTest extends AppTest {

    /**
     * Both extras are strings; IsMiniature is the text "true" or "false", not a boolean.
     */
    static Intent detailIntent(String id, String isMiniature) {
        Intent intent = new Intent(context(), MainActivity.class);
        intent.putExtra("Id", id);
        intent.putExtra("IsMiniature", isMiniature);
        return intent;
    }

    static MainActivity openDetail(String id, String isMiniature) {
        return launch(MainActivity.class, detailIntent(id, isMiniature));
    }

    static TextView title(MainActivity detail) {
        return (TextView) detail.findViewById(R.id.textViewFragTitle);
    }

    static void waitForTitle(final MainActivity detail, final String title) {
        // The title view is null-checked because the fragment's layout may not be in place yet
        // when waiting starts.
        idleUntil(title, () -> title(detail) != null && title(detail).getText().toString().equals(title));
    }

    /**
     * Sends a bare down and up 100 ms apart on the same row, with no move events between them;
     * fromX below toX makes a rightward swipe.
     */
    private static void swipe(View view, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 50, 0));
    }

    @Test
    public void showsTheRecordWithItsSlider() {
        chooseTurkish();
        startUp();
        DetailFragment.contentModel = null;
        MainActivity detail = openDetail("18", "true");
        waitForTitle(detail, "18 - Galata Kulesi");
        // Record 18 has three slider images on the stub, and they reach the shared list after the
        // title shows.
        idleUntil("the slider", () -> SplashScreenActivity.sliderImages.size() == 3);

        assertEquals("İstanbul", ((TextView) detail.findViewById(R.id.textViewFragLocation)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.textViewFrag)).getText().toString().contains("1348"));
        ImageView image = (ImageView) detail.findViewById(R.id.imgViewFragDetail);
        assertTrue(image.getDrawable() instanceof BitmapDrawable);

        // A rightward swipe from the first image is expected to show the second, and two leftward
        // swipes then end on the third.
        swipe(image, 10, 200);
        assertEquals(SplashScreenActivity.sliderImages.get(1), ((BitmapDrawable) image.getDrawable()).getBitmap());
        swipe(image, 200, 10);
        swipe(image, 200, 10);
        assertEquals(SplashScreenActivity.sliderImages.get(2), ((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    @Test
    public void nextAndPreviousLoadTheNeighbouringMiniatures() {
        chooseTurkish();
        startUp();
        DetailFragment.contentModel = null;
        MainActivity detail = openDetail("18", "true");
        waitForTitle(detail, "18 - Galata Kulesi");

        detail.findViewById(R.id.imgNextButton).performClick();
        waitForTitle(detail, "19 - Kız Kulesi");
        detail.findViewById(R.id.imgPreviousButton).performClick();
        waitForTitle(detail, "18 - Galata Kulesi");
        // Previous from 18 is expected to wrap round to 20, and the detail's shared extras follow
        // the record now shown.
        detail.findViewById(R.id.imgPreviousButton).performClick();
        waitForTitle(detail, "20 - Nemrut Dağı");
        assertEquals("20", MainActivity.extras.getString("Id"));

        // An entertainment area leads on to the miniatures that follow and precede it.
        MainActivity area = openDetail("30", "false");
        waitForTitle(area, "Oyun Parkı");
        area.findViewById(R.id.imgNextButton).performClick();
        waitForTitle(area, "18 - Galata Kulesi");
        area.findViewById(R.id.imgPreviousButton).performClick();
        waitForTitle(area, "20 - Nemrut Dağı");
    }

    @Test
    public void theSameRecordShowsAgainWithoutARequest() {
        chooseTurkish();
        startUp();
        DetailFragment.contentModel = null;
        MainActivity detail = openDetail("19", "true");
        waitForTitle(detail, "19 - Kız Kulesi");
        idleUntil("the slider", () -> SplashScreenActivity.sliderImages.size() == 2);
        // Marks the kept record, which a new request would replace with the server's.
        DetailFragment.contentModel.setContentTitle("kept");

        // Switching to the map and back should redraw the kept record rather than fetch it again.
        detail.findViewById(R.id.buttonMap).performClick();
        detail.findViewById(R.id.buttonDetail).performClick();
        // Idles, waits half a second of real time for any request thread, then idles again, so
        // that a request, had one started, would already have replaced the title.
        idleUntil("a while", () -> true);
        SystemClock.sleep(500);
        idleUntil("a while", () -> true);

        assertEquals("kept", title(detail).getText().toString());
        assertNotEquals(null, ((ImageView) detail.findViewById(R.id.imgViewFragDetail)).getDrawable());
    }

    @Test
    public void repliesWithOneNeighbourOrMissingFieldsAreHandled() throws Exception {
        chooseTurkish();
        startUp();
        DetailFragment.contentModel = null;
        MainActivity detail = openDetail("19", "true");
        waitForTitle(detail, "19 - Kız Kulesi");
        idleUntil("the slider", () -> SplashScreenActivity.sliderImages.size() == 2);

        // The last record has only a previous one, and its image has no big path.
        ApiResponse last = detailReply("20");
        // detailReply fetches a real reply on this thread; the edits set NextContentId to JSON
        // null and drop the first image's BigImagePath.
        last.getResponseObject().getJSONObject(0).put("NextContentId", JSONObject.NULL)
                .getJSONArray("contentImages").getJSONObject(0).remove("BigImagePath");
        // The reply is handed straight to the fragment's callback, as a finished request would
        // hand it.
        fragment(detail).apiTaskCompleted("GetContentDetailResponseByContentId", last);
        // Record 20 is expected to keep its single image even without the big path.
        idleUntil("its image", () -> SplashScreenActivity.sliderImages.size() == 1);
        assertEquals("20 - Nemrut Dağı", title(detail).getText().toString());
        assertFalse(detail.isFinishing());
        // With no next record, next does nothing and the title stays.
        detail.findViewById(R.id.imgNextButton).performClick();
        assertEquals("20 - Nemrut Dağı", title(detail).getText().toString());
        detail.findViewById(R.id.imgPreviousButton).performClick();
        waitForTitle(detail, "19 - Kız Kulesi");

        ApiResponse partial = detailReply("18");
        // Without MainLocationName the fragment is expected to give up: it finishes the activity
        // and clears the kept record.
        partial.getResponseObject().getJSONObject(0).getJSONObject("contentDetail").remove("MainLocationName");
        fragment(detail).apiTaskCompleted("GetContentDetailResponseByContentId", partial);
        assertTrue(detail.isFinishing());
        assertNull(DetailFragment.contentModel);
    }

    /**
     * The fragment in the container, used to feed it replies directly.
     */
    private static DetailFragment fragment(MainActivity detail) {
        return (DetailFragment) detail.getFragmentManager().findFragmentById(R.id.fragmentParentViewGroup);
    }
}
