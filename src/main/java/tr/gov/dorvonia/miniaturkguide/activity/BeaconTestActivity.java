/*
 * Shows live beacon ranging results for testing. onCreate registers an extra beacon layout parser
 * and binds to the beacon service. Once the service connects, onBeaconServiceConnect installs a
 * range notifier and starts ranging over a region with no identifiers. Each ranging pass filters
 * beacons by identifier and signal strength, then marshals color and label updates to the UI
 * thread.
 */
package tr.gov.dorvonia.miniaturkguide.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.RemoteException;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collection;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

import tr.gov.dorvonia.miniaturkguide.R;
import tr.gov.dorvonia.miniaturkguide.fragment.AlertDialogFragment;

public class BeaconTestActivity extends Activity implements BeaconConsumer, AlertDialogFragment.BeaconListener {

    private BeaconManager beaconManager;
    TextView testLabel;
    LinearLayout backgroundColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beacon_test);

        testLabel = (TextView) findViewById(R.id.testLabel);
        backgroundColor = (LinearLayout) findViewById(R.id.backgroundColor);

        beaconManager = BeaconManager.getInstanceForApplication(this);
        // Added alongside the manager's existing parsers, so beacons matching this layout are also
        // decoded.
        beaconManager.getBeaconParsers().add(new BeaconParser().
                setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));

        // Binding is asynchronous; ranging starts only in onBeaconServiceConnect, and onDestroy
        // must unbind.
        beaconManager.bind(this);
    }

    @Override
    public void onBeaconServiceConnect() {
        beaconManager.setRangeNotifier(new RangeNotifier() {
            @Override
            public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
                // Rebuilt on each callback, so the label reflects only the latest ranging pass.
                int miniatureCounter = 0;
                String beaconIdList = "";
                if (beacons.size() > 0) {
                    for (Beacon beacon : beacons) {

                        // The second identifier, negated, is used as the RSSI threshold. For
                        // example, id2 = 70 gives a threshold of -70, so rssi -65 counts and rssi
                        // -80 does not.
                        int power = beacon.getId2().toInt() * (-1);
                        if (beacon.getId1().toString().equals("2498aac0-c8b5-4940-90d7-c3aeb2921b0c")) {
                            // An RSSI of 0 is excluded even when it exceeds the threshold.
                            if ((beacon.getRssi() > power) && beacon.getRssi() != 0) {
                                miniatureCounter++;
                                // Ranging callbacks arrive off the UI thread, so view changes are
                                // posted with runOnUiThread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        backgroundColor.setBackgroundColor(Color.BLUE);
                                    }
                                });
                                beaconIdList = beaconIdList + "beacon " + beacon.getId3().toString() +"    rssi : " + String.valueOf(beacon.getRssi())+ "    power : " + power  + "\n";
                            }
                        }
                    }
                }
                if (miniatureCounter > 0) {
                    // The anonymous Runnable needs an effectively final value, so the accumulated
                    // string is copied here.
                    final String finalStr =  beaconIdList;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            testLabel.setText(finalStr);
                        }
                    });
                } else {
                    // No qualifying beacon turns the background red and shows a fixed message,
                    // replacing any earlier list.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            backgroundColor.setBackgroundColor(Color.RED);
                            testLabel.setText("Beacon algılanmıyor");
                        }
                    });
                }
            }
        });

        try {
            // Null identifiers make the region match any beacon, so filtering happens in the
            // notifier above.
            beaconManager.startRangingBeaconsInRegion(new Region("myRangingUniqueId", null, null, null));
        } catch (RemoteException e) {
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinds before super.onDestroy to release the beacon service connection this activity
        // opened.
        beaconManager.unbind(this);
        super.onDestroy();
    }

    @Override
    public void onFinishUserDialog(String user) {

    }
}
