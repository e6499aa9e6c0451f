/*
 * Stand-in for Google Maps (play-services-maps), which needs the Play services app that no
 * machine here has. It keeps what the app adds to the map so that it can be read back; it is not
 * the real library.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one GoogleMap, shown by a MapView; callbacks given before the view exists wait for it.
 */
public class MapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = new MapView(getActivity(), map);
        for (OnMapReadyCallback callback : waiting)
            post(callback);
        waiting.clear();
        return view;
    }

    @Override
    public void onDestroyView() {
        view = null;
        super.onDestroyView();
    }

    /** Like a real map, the callback runs later on the main thread, never inside this call. */
    public void getMapAsync(OnMapReadyCallback callback) {
        // Any thread may call this, while the real fragment throws off the main thread.
        if (view == null)
            waiting.add(callback);
        else
            post(callback);
    }

    public GoogleMap getMap() {
        return map;
    }

    private void post(final OnMapReadyCallback callback) {
        view.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
