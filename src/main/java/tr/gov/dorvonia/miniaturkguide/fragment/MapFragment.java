/*
 * Shows one content item's location on a map, reading its coordinates, title and location name
 * from DetailFragment's static contentModel, which must be set before this view is created.
 * onCreateView first has splitString fill latlng, then places a marker there and zooms to it. From
 * API 21 that happens in a map callback; below that, it happens at once. onDestroyView removes the
 * nested map fragment unless the activity is finishing, and drops the map.
 */
package tr.gov.dorvonia.miniaturkguide.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import tr.gov.dorvonia.miniaturkguide.R;

public class MapFragment extends Fragment {
    /**
     * Filled by splitString with two strings, which both map branches parse as latitude and
     * longitude.
     */
    String latlng[];
    private GoogleMap map;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup parentViewGroup, final Bundle savedInstanceState) {
        System.gc();
        final View rootView = inflater.inflate(R.layout.map_fragment, parentViewGroup, false);
        // Must run before either map branch, since both read latlng.
        splitString();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final com.google.android.gms.maps.MapFragment mapFragment = (com.google.android.gms.maps.MapFragment) getChildFragmentManager().findFragmentById(R.id.mapGeneral);
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    try {
                        map = googleMap;
                        // A null model or an unparseable coordinate throws into the empty catch,
                        // leaving the map without a marker.
                        map.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(latlng[0]), Double.parseDouble(latlng[1]))).title(DetailFragment.contentModel.getContentTitle()).snippet(DetailFragment.contentModel.getMainLocationName()));
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(latlng[0]), Double.parseDouble(latlng[1])), 15));
                        map.animateCamera(CameraUpdateFactory.zoomTo(15), 2000, null);
                    } catch (Exception e) {
                    }
                }
            });
        } else {
            try {
                // map is null on first creation and after onDestroyView; the first map is cleared
                // of old markers before the fragment is looked up again.
                if (map == null) {
                    com.google.android.gms.maps.MapFragment fm = (com.google.android.gms.maps.MapFragment) getFragmentManager().findFragmentById(R.id.mapGeneral);
                    GoogleMap g = fm.getMap();
                    g.clear();
                    fm = (com.google.android.gms.maps.MapFragment) getFragmentManager().findFragmentById(R.id.mapGeneral);
                    map = fm.getMap();
                }
                map.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(latlng[0]), Double.parseDouble(latlng[1]))).title(DetailFragment.contentModel.getContentTitle()).snippet(DetailFragment.contentModel.getMainLocationName()));
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(latlng[0]), Double.parseDouble(latlng[1])), 15));
                map.animateCamera(CameraUpdateFactory.zoomTo(15), 2000, null);

            } catch (Exception e) {
            }
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // As in the contact map, the nested map fragment is removed through the activity's manager
        // unless the activity is finishing.
        Fragment f = getFragmentManager().findFragmentById(R.id.mapGeneral);
        FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
        if (!getActivity().isFinishing() && f != null) {
            ft.remove(f);
            ft.commitAllowingStateLoss();
        }
        map = null;
        System.gc();
        super.onDestroyView();
    }

    /**
     * Expects "lat,lng", for example "41.06, 28.95" gives {"41.06", " 28.95"}; the leading space
     * still parses with Double.parseDouble. A value without a comma gets the default coordinates,
     * as a missing one does.
     */
    public void splitString() {
        // The comma check makes split yield at least two parts; "41.06,28.95,10" gives three
        // parts, of which only the first two are read.
        if (DetailFragment.contentModel.getLatLng() != null && DetailFragment.contentModel.getLatLng().contains(",")) {
            latlng = DetailFragment.contentModel.getLatLng().split(",");
            latlng[1].replace(" ", "");
        } else {
            // default coordinates when the content has no location
            latlng = new String[2];
            latlng[0] = "41.0598765";
            latlng[1] = "28.9487475";
        }
    }
}
