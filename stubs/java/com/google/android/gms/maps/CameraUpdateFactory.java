/*
 * Stand-in for Google Maps (play-services-maps), which needs the Play services app that no
 * machine here has. It keeps what the app adds to the map so that it can be read back; it is not
 * the real library.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(null, zoom);
    }
}
