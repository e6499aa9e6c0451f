/*
 * Robolectric tests of three map screens: the single-record location map on the detail screen, the
 * park map with its miniature markers and routes, and the museum route map of TrailerActivity.
 * mapIn waits for a drawn child map, and tap turns a map position into a touch on the map's view.
 * marker and assertAt look up markers and check points. Before opening screens, the tests set
 * static fields of DetailFragment, SplashScreenActivity and MainActivity, because the screens read
 * these fields as they draw.
 */
package tr.gov.dorvonia.miniaturkguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import tr.gov.dorvonia.miniaturkguide.activity.MainActivity;
import tr.gov.dorvonia.miniaturkguide.activity.SplashScreenActivity;
import tr.gov.dorvonia.miniaturkguide.activity.TrailerActivity;
import tr.gov.dorvonia.miniaturkguide.fragment.DetailFragment;
import tr.gov.dorvonia.miniaturkguide.model.VisitedHistoryModel;

public class MapsTest extends AppTest {

    /** The stand-in map inside the app's fragment, once the fragment has drawn on it. */
    static MapFragment mapIn(Activity activity, int container, int mapId) {
        // The one-element array lets the lambda hand back the fragment it found. The container
        // fragment or its child map may still be missing, hence the null check. The condition also
        // requires at least one marker, so a caller never gets a map that has not been drawn on.
        MapFragment[] map = new MapFragment[1];
        idleUntil("the map", () -> {
            Fragment fragment = activity.getFragmentManager().findFragmentById(container);
            map[0] = fragment == null ? null : (MapFragment) fragment.getChildFragmentManager().findFragmentById(mapId);
            return map[0] != null && !map[0].getMap().getMarkers().isEmpty();
        });
        return map[0];
    }

    /**
     * dy moves the touch vertically, in pixels, from the point's screen position. The down and up
     * events share one time and one place, so together they form a single tap.
     */
    static void tap(MapFragment map, LatLng at, int dy) {
        Point p = map.getMap().getProjection().toScreenLocation(at);
        long now = SystemClock.uptimeMillis();
        map.getView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y + dy, 0));
        map.getView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, p.x, p.y + dy, 0));
    }

    /**
     * Returns the first marker with that title, or null; callers use the result directly, so a
     * missing title ends the test with an exception.
     */
    private static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers())
            if (title.equals(marker.getTitle()))
                return marker;
        return null;
    }

    /**
     * Each axis must match to within 1e-7 degrees.
     */
    private static void assertAt(double lat, double lng, LatLng point) {
        assertEquals(lat, point.latitude, 1e-7);
        assertEquals(lng, point.longitude, 1e-7);
    }

    private static MainActivity openDetail(String id, String isMiniature, String title) {
        // Cleared first so the title wait cannot be met by a record left on the static model by an
        // earlier screen.
        DetailFragment.contentModel = null;
        MainActivity detail = DetailTest.openDetail(id, isMiniature);
        DetailTest.waitForTitle(detail, title);
        return detail;
    }

    @Test
    public void locationMapMarksTheRecordOrTheDefaultPoint() {
        chooseTurkish();
        startUp();
        MainActivity detail = openDetail("18", "true", "18 - Galata Kulesi");
        detail.findViewById(R.id.buttonMap).performClick();
        GoogleMap map = mapIn(detail, R.id.fragmentParentViewGroup, R.id.mapGeneral).getMap();
        assertEquals(1, map.getMarkers().size());
        assertEquals("18 - Galata Kulesi", map.getMarkers().get(0).getTitle());
        assertEquals("İstanbul", map.getMarkers().get(0).getSnippet());
        // The single marker sits on the record's own coordinates, and the camera zooms to 15.
        assertAt(41.0592, 28.9480, map.getMarkers().get(0).getPosition());
        assertEquals(15, map.getCameraZoom(), 0);

        MainActivity page = openDetail("11", "false", "Başkandan Mesaj");
        page.findViewById(R.id.buttonMap).performClick();
        map = mapIn(page, R.id.fragmentParentViewGroup, R.id.mapGeneral).getMap();
        // Record 11 is a page, not a miniature, and its marker lands on the same point as the
        // malformed case below, the default point.
        assertAt(41.0598765, 28.9487475, map.getMarkers().get(0).getPosition());

        MainActivity unsplit = openDetail("19", "true", "19 - Kız Kulesi");
        // Overwriting the loaded model's LatLng with one number and no second part sends the
        // marker to the default point seen for record 11.
        DetailFragment.contentModel.setLatLng("41.0212");
        unsplit.findViewById(R.id.buttonMap).performClick();
        map = mapIn(unsplit, R.id.fragmentParentViewGroup, R.id.mapGeneral).getMap();
        assertAt(41.0598765, 28.9487475, map.getMarkers().get(0).getPosition());
    }

    @Test
    public void parkMapMarksTheMiniaturesAndDrawsTheComputedRoute() {
        chooseTurkish();
        startUp();
        ListTest.openList("1", "Miniature");
        VisitedHistoryModel visit = new VisitedHistoryModel();
        visit.setId(20);
        // Record 20 is put in the static visited list, which is why its marker gets visited_marker
        // below.
        SplashScreenActivity.visitedArray.add(visit);
        // An empty beaconIDs gives no beacon start, so the first route begins at the entrance.
        MainActivity.beaconIDs = "";
        MainActivity detail = openDetail("18", "true", "18 - Galata Kulesi");
        detail.findViewById(R.id.buttonMiniaturkMap).performClick();
        MapFragment mapFragment = mapIn(detail, R.id.fragmentParentViewGroup, R.id.mapMiniaturkMap);
        final GoogleMap map = mapFragment.getMap();

        assertEquals(3, map.getMarkers().size());
        // The current record's marker has no resource icon (id 0); other markers use
        // custom_marker, and visited ones use visited_marker.
        assertEquals(0, marker(map, "18 - Galata Kulesi").getIcon().getResourceId());
        assertEquals(R.drawable.custom_marker, marker(map, "19 - Kız Kulesi").getIcon().getResourceId());
        assertEquals(R.drawable.visited_marker, marker(map, "20 - Nemrut Dağı").getIcon().getResourceId());
        assertEquals(1, map.getGroundOverlays().size());
        assertAt(41.058247, 28.947139, map.getGroundOverlays().get(0).getBounds().southwest);

        final View routeButton = detail.findViewById(R.id.getRouteButton);
        // The route button stays hidden until a marker is tapped.
        assertEquals(View.INVISIBLE, routeButton.getVisibility());
        tap(mapFragment, marker(map, "19 - Kız Kulesi").getPosition(), 0);
        assertEquals(View.VISIBLE, routeButton.getVisibility());
        routeButton.performClick();
        // The route arrives asynchronously, so the test waits for the single polyline.
        idleUntil("the route", () -> map.getPolylines().size() == 1);

        // From the entrance by the shorter way, past Galata Tower.
        List<LatLng> points = map.getPolylines().get(0).getPoints();
        // Four points: the entrance at 41.0586, 28.9475, Galata Tower at 41.0592, 28.9480, a
        // further point, and the tapped marker's point 41.0598, 28.9486.
        assertEquals(4, points.size());
        assertAt(41.0586, 28.9475, points.get(0));
        assertAt(41.0592, 28.9480, points.get(1));
        assertAt(41.0598, 28.9486, points.get(3));
        // The route adds two markers to the three; the fifth, hued green, marks the route's end on
        // the tapped point.
        assertEquals(5, map.getMarkers().size());
        Marker finish = map.getMarkers().get(4);
        assertEquals(BitmapDescriptorFactory.HUE_GREEN, finish.getIcon().getHue(), 0);
        assertAt(41.0598, 28.9486, finish.getPosition());

        // A beacon's id starts the second route, which replaces the first.
        MainActivity.beaconIDs = "31-30";
        // Resetting the flag lets the stored beacon ids be used again; the checks below show that
        // using them empties beaconIDs and sets the flag back to true.
        MainActivity.getOnceBeaconId = false;
        final Polyline first = map.getPolylines().get(0);
        tap(mapFragment, marker(map, "20 - Nemrut Dağı").getPosition(), 0);
        // Two taps on record 20, the second 48 pixels above its point, start the second route
        // without the route button being pressed.
        tap(mapFragment, marker(map, "20 - Nemrut Dağı").getPosition(), (int) -48);
        // Comparing with the saved polyline makes the wait end only once the first route is gone
        // and a new one is drawn.
        idleUntil("the second route", () -> map.getPolylines().size() == 1 && map.getPolylines().get(0) != first);
        points = map.getPolylines().get(0).getPoints();
        // The second route starts at 41.0606, 28.9500, not at the entrance, and ends at 41.0604,
        // 28.9491.
        assertAt(41.0606, 28.9500, points.get(0));
        assertAt(41.0604, 28.9491, points.get(points.size() - 1));
        assertEquals("", MainActivity.beaconIDs);
        assertTrue(MainActivity.getOnceBeaconId);

        // A tap away from every marker hides the route button again.
        tap(mapFragment, new LatLng(41.0590, 28.9470), 0);
        assertEquals(View.INVISIBLE, routeButton.getVisibility());
    }

    @Test
    public void museumRoutesSwapWithTheirButtons() {
        final TrailerActivity trailer = launch(TrailerActivity.class, new Intent());
        // The route map lives inside the museum map fragment's container, so it is found the same
        // way as the other maps.
        MapFragment mapFragment = mapIn(trailer, R.id.fragmentMuseumMapParentViewGroupContact, R.id.mapMuseum);
        GoogleMap map = mapFragment.getMap();
        String[] start1 = trailer.getResources().getStringArray(R.array.route_start_1);

        assertEquals(context().getString(R.string.anatolia_miniatures), ((TextView) trailer.findViewById(R.id.textViewRouteTitle)).getText().toString());
        assertEquals(context().getString(R.string.anatolia_miniatures_time), ((TextView) trailer.findViewById(R.id.textViewRouteInfo)).getText().toString());
        // Route 1 shows on opening, so its button starts disabled.
        assertFalse(trailer.findViewById(R.id.imgRoute1Button).isEnabled());
        assertEquals(1, map.getPolylines().size());
        // The line has twice as many points as route_start_1 has entries, with one marker at each
        // end.
        assertEquals(start1.length * 2, map.getPolylines().get(0).getPoints().size());
        assertEquals(2, map.getMarkers().size());

        // Route 4's button replaces the single line rather than adding one. It moves the second
        // marker to the last route_finish_4 entry, read as "lat, lng", and swaps which button is
        // disabled.
        trailer.findViewById(R.id.imgRoute4Button).performClick();
        String[] start4 = trailer.getResources().getStringArray(R.array.route_start_4);
        String[] finish4 = trailer.getResources().getStringArray(R.array.route_finish_4);
        assertEquals(1, map.getPolylines().size());
        assertEquals(start4.length * 2, map.getPolylines().get(0).getPoints().size());
        assertEquals(2, map.getMarkers().size());
        String[] last = finish4[finish4.length - 1].split(", ");
        assertAt(Double.parseDouble(last[0]), Double.parseDouble(last[1]), map.getMarkers().get(1).getPosition());
        assertEquals(context().getString(R.string.all_miniatures), ((TextView) trailer.findViewById(R.id.textViewRouteTitle)).getText().toString());
        assertTrue(trailer.findViewById(R.id.imgRoute1Button).isEnabled());
        assertFalse(trailer.findViewById(R.id.imgRoute4Button).isEnabled());

        trailer.findViewById(R.id.imgBackButton).performClick();
        // The back button finishes the activity.
        assertTrue(trailer.isFinishing());
    }
}
