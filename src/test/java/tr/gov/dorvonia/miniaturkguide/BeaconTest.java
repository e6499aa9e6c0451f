/*
 * Checks the screens that react to beacon ranging without a Bluetooth radio. range connects the
 * activity as its BeaconConsumer and then calls every RangeNotifier registered on the app's
 * BeaconManager with a list of built beacons. The auto guide test first resets MainActivity's
 * static flags, which persist across tests. It then checks the ordered id list, the offer dialog
 * and both of its buttons. The other two tests check that no notifier exists without auto guide,
 * and that the test screen lists beacons or turns red.
 */
package tr.gov.dorvonia.miniaturkguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import java.util.Arrays;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import tr.gov.dorvonia.miniaturkguide.activity.BeaconTestActivity;
import tr.gov.dorvonia.miniaturkguide.activity.MainActivity;
import tr.gov.dorvonia.miniaturkguide.fragment.DetailFragment;

/** The radio is a device no machine here has: the beacons go to the notifier the screen set. */
public class BeaconTest extends AppTest {

    /**
     * The first id shared by the beacons the screens count; one test also sends a beacon with
     * another first id, which is expected to be ignored.
     */
    private static final String PARK = "2498aac0-c8b5-4940-90d7-c3aeb2921b0c";

    /**
     * The second id carries the threshold and the third the record id, both as decimal strings; tx
     * power is always -59.
     */
    private static Beacon beacon(String uuid, int threshold, int id, int rssi) {
        return new Beacon.Builder().setId1(uuid).setId2(String.valueOf(threshold)).setId3(String.valueOf(id))
                .setRssi(rssi).setTxPower(-59).build();
    }

    /** Connects the screen as the bound service would and hands it the beacons. */
    private static void range(Activity activity, Beacon... beacons) {
        ((BeaconConsumer) activity).onBeaconServiceConnect();
        for (RangeNotifier notifier : BeaconManager.getInstanceForApplication(activity).getRangingNotifiers())
            notifier.didRangeBeaconsInRegion(Arrays.asList(beacons), new Region("myRangingUniqueId", null, null, null));
        // With a condition that is already true, idleUntil skips its loop and idles the main
        // looper once, which runs whatever the notifiers posted.
        idleUntil("the screen", () -> true);
    }

    @Test
    public void autoGuideOffersTheStrongestBeaconsRecord() {
        chooseTurkish();
        prefs().edit().putString("AutoGuide", "true").commit();
        startUp();
        MainActivity.beaconIDs = "";
        MainActivity.getOnceBeaconId = true;
        MainActivity.isItFound = false;
        DetailFragment.contentModel = null;
        final MainActivity detail = DetailTest.openDetail("20", "true");
        DetailTest.waitForTitle(detail, "20 - Nemrut Dağı");

        range(detail, beacon(PARK, 70, 18, -65), beacon(PARK, 70, 19, -50), beacon(PARK, 70, 30, -80),
                beacon(PARK, 70, 31, 0), beacon("00000000-c8b5-4940-90d7-c3aeb2921b0c", 70, 12, -40));

        // Only 19 (rssi -50) and 18 (rssi -65) are expected, strongest first; 30 at -80, 31 with
        // rssi 0 and the beacon with the other first id are left out.
        assertEquals("19-18", MainActivity.beaconIDs);
        assertFalse(MainActivity.getOnceBeaconId);
        assertTrue(MainActivity.isItFound);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = (TextView) dialog.findViewById(android.R.id.title);
        assertTrue(title != null && title.isShown());
        // The dialog title names the record of the strongest beacon.
        assertEquals("19 - Kız Kulesi", title.getText().toString());

        dialog.findViewById(R.id.buttonNotGoMinitureDetail).performClick();
        assertFalse(dialog.isShowing());

        // isItFound is cleared so that a second ranging may show a new dialog.
        MainActivity.isItFound = false;
        range(detail, beacon(PARK, 70, 19, -50));
        dialog = ShadowDialog.getLatestDialog();
        // Go opens record 19 in a new MainActivity and finishes this one.
        dialog.findViewById(R.id.buttonGoMinitureDetail).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("19", next.getStringExtra("Id"));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void withoutAutoGuideNothingIsRanged() {
        chooseTurkish();
        startUp();
        MainActivity detail = DetailTest.openDetail("18", "true");

        // chooseTurkish stores AutoGuide false, so the detail is expected to register no ranging
        // notifier at all.
        assertTrue(BeaconManager.getInstanceForApplication(detail).getRangingNotifiers().isEmpty());
    }

    @Test
    public void testScreenListsCountedBeaconsOrTurnsRed() {
        BeaconTestActivity screen = launch(BeaconTestActivity.class, new Intent());
        TextView label = (TextView) screen.findViewById(R.id.testLabel);

        range(screen, beacon(PARK, 70, 19, -50), beacon(PARK, 60, 20, -65));
        // Beacon 19 is listed with power -70, the negation of its second id rather than its -59 tx
        // power, and the background turns blue. Beacon 20 (rssi -65, second id 60) is not listed.
        assertEquals("beacon 19    rssi : -50    power : -70\n", label.getText().toString());
        assertEquals(Color.BLUE, ((ColorDrawable) screen.findViewById(R.id.backgroundColor).getBackground()).getColor());

        // With only beacon 20 seen, the label falls back to its no-beacon text and the background
        // turns red.
        range(screen, beacon(PARK, 60, 20, -65));
        assertEquals("Beacon algılanmıyor", label.getText().toString());
        assertEquals(Color.RED, ((ColorDrawable) screen.findViewById(R.id.backgroundColor).getBackground()).getColor());
    }
}
