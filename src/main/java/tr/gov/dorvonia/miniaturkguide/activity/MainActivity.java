package tr.gov.dorvonia.miniaturkguide.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

import tr.gov.dorvonia.miniaturkguide.R;
import tr.gov.dorvonia.miniaturkguide.fragment.AlertDialogFragment;
import tr.gov.dorvonia.miniaturkguide.fragment.AudioLanguageFragment;
import tr.gov.dorvonia.miniaturkguide.fragment.DetailFragment;
import tr.gov.dorvonia.miniaturkguide.fragment.MapFragment;
import tr.gov.dorvonia.miniaturkguide.fragment.MiniaturkMapFragment;
import tr.gov.dorvonia.miniaturkguide.helper.Helper;
import tr.gov.dorvonia.miniaturkguide.model.ContentModel;

/**
 * @Description Detail screen of one record, opened with the extras "Id" and "IsMiniature". It holds
 *              {@link DetailFragment}, {@link MapFragment}, {@link MiniaturkMapFragment} and
 *              {@link AudioLanguageFragment} in one container. With the auto guide on, it ranges the
 *              park's beacons and offers the record of the strongest one. The layout is
 *              activity_main_ibb.xml.
 */
public class MainActivity extends Activity implements View.OnClickListener, BeaconConsumer, AlertDialogFragment.BeaconListener {

    /** the intent's extras; DetailFragment reads and changes "Id" and "IsMiniature" */
    public static Bundle extras;
    /** id3 values of the counted beacons joined by "-", strongest first */
    public static String beaconIDs = "";
    /** true while beaconIDs waits for the next ranging */
    public static boolean getOnceBeaconId = true;
    /** true while a beacon's record is offered; DetailFragment sets it back */
    public static boolean isItFound;

    private BeaconManager beaconManager;
    private ImageButton imgBackButton;
    private Button buttonDetail, buttonMap, buttonMiniaturkMap, buttonAudioLanguage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_ibb);

        // Kept static so the fragments swapped into the container read the same extras; the next
        // MainActivity replaces it.
        extras = getIntent().getExtras();

        imgBackButton = (ImageButton) findViewById(R.id.imgBackButton);
        buttonDetail = (Button) findViewById(R.id.buttonDetail);
        buttonMap = (Button) findViewById(R.id.buttonMap);
        buttonMiniaturkMap = (Button) findViewById(R.id.buttonMiniaturkMap);
        buttonAudioLanguage = (Button) findViewById(R.id.buttonAudioLanguage);
        imgBackButton.setOnClickListener(this);
        buttonDetail.setOnClickListener(this);
        buttonMap.setOnClickListener(this);
        buttonMiniaturkMap.setOnClickListener(this);
        buttonAudioLanguage.setOnClickListener(this);

        Helper.getInstance().replaceFragment(this, new DetailFragment(), R.id.fragmentParentViewGroup);

        // The auto guide ranges beacons only when it is switched on in the settings.
        String autoGuide = getSharedPreferences("MissedPreferences", Context.MODE_PRIVATE).getString("AutoGuide", null);
        // Any value but "true", including none, leaves beaconManager null, which onDestroy checks
        // before unbinding.
        if ("true".equals(autoGuide)) {
            beaconManager = BeaconManager.getInstanceForApplication(this);
            // Same layout as BeaconTestActivity: bytes 2-3 are 0215, then id1, id2, id3 and power.
            beaconManager.getBeaconParsers().add(new BeaconParser().
                    setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));
            // Binding leads to onBeaconServiceConnect, which sets the notifier and starts ranging.
            beaconManager.bind(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBackButton:
                finish();
                break;
            case R.id.buttonDetail:
                Helper.getInstance().replaceFragment(this, new DetailFragment(), R.id.fragmentParentViewGroup);
                break;
            case R.id.buttonMap:
                Helper.getInstance().replaceFragment(this, new MapFragment(), R.id.fragmentParentViewGroup);
                break;
            case R.id.buttonMiniaturkMap:
                Helper.getInstance().replaceFragment(this, new MiniaturkMapFragment(), R.id.fragmentParentViewGroup);
                break;
            case R.id.buttonAudioLanguage:
                Helper.getInstance().replaceFragment(this, new AudioLanguageFragment(), R.id.fragmentParentViewGroup);
                break;
        }
    }

    @Override
    public void onBeaconServiceConnect() {
        // Results arrive outside the UI thread, so the dialog is posted with runOnUiThread.
        beaconManager.setRangeNotifier(new RangeNotifier() {
            @Override
            public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
                // A beacon counts as in BeaconTestActivity: the park's UUID, and an RSSI above
                // minus its id2 and not 0.
                List<Beacon> counted = new ArrayList<>();
                for (Beacon beacon : beacons) {
                    // Example: an id2 of 75 gives power -75, so an RSSI of -70 counts and -80 does
                    // not.
                    int power = beacon.getId2().toInt() * (-1);
                    if (beacon.getId1().toString().equals("2498aac0-c8b5-4940-90d7-c3aeb2921b0c")
                            && beacon.getRssi() > power && beacon.getRssi() != 0) {
                        counted.add(beacon);
                    }
                }
                if (counted.isEmpty())
                    return;
                Collections.sort(counted, new Comparator<Beacon>() {
                    @Override
                    public int compare(Beacon b1, Beacon b2) {
                        // Strongest first: an RSSI of -60 sorts before -70.
                        return b2.getRssi() - b1.getRssi();
                    }
                });

                // The ids are kept until a route request or a visit sends them and sets
                // getOnceBeaconId back to true.
                if (getOnceBeaconId) {
                    String ids = "";
                    for (Beacon beacon : counted) {
                        // Example: id3 values 12 then 7 give "12-7".
                        ids += (ids.isEmpty() ? "" : "-") + beacon.getId3().toString();
                    }
                    beaconIDs = ids;
                    getOnceBeaconId = false;
                }

                if (!isItFound) {
                    String strongestId = counted.get(0).getId3().toString();
                    for (final ContentModel contentModel : SplashScreenActivity.arrayContents) {
                        // Compared as strings, because the extra "Id" is a string; the record
                        // already on screen is not offered again.
                        if (String.valueOf(contentModel.getId()).equals(strongestId) && !strongestId.equals(extras.getString("Id"))) {
                            // Set on the ranging thread before the dialog is posted, so the next
                            // ranging does not offer a second dialog.
                            isItFound = true;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
                                    alertDialogFragment.setMiniaturDetailInfo(contentModel.getContentTitle());
                                    alertDialogFragment.show(getFragmentManager(), "AlertDialogFragment");
                                }
                            });
                            // Only the first matching record is offered.
                            break;
                        }
                    }
                }
            }
        });

        try {
            // A region with all ids null matches every beacon; the park's UUID is checked in the
            // notifier instead.
            beaconManager.startRangingBeaconsInRegion(new Region("myRangingUniqueId", null, null, null));
        } catch (RemoteException e) {
        }
    }

    @Override
    public void onFinishUserDialog(String inputText) {

    }

    @Override
    protected void onDestroy() {
        // Bound only when the auto guide was on.
        if (beaconManager != null)
            beaconManager.unbind(this);
        System.gc();
        super.onDestroy();
    }
}
