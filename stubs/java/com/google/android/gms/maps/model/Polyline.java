/*
 * Stand-in for Google Maps (play-services-maps), which needs the Play services app that no
 * machine here has. It keeps what the app adds to the map so that it can be read back; it is not
 * the real library.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<LatLng> points;
    private final int color;
    private final List<Polyline> map;

    /** The map's polyline list, which remove() takes this line off. */
    public Polyline(PolylineOptions options, List<Polyline> map) {
        this.points = new ArrayList<>(options.points);
        this.color = options.color;
        this.map = map;
    }

    public List<LatLng> getPoints() {
        // The live list, not a copy as in the real Polyline.
        return points;
    }

    public int getColor() {
        return color;
    }

    public void remove() {
        map.remove(this);
    }
}
