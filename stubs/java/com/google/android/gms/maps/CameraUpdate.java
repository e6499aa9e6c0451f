/*
 * Stand-in for Google Maps (play-services-maps), which needs the Play services app that no
 * machine here has. It keeps what the app adds to the map so that it can be read back; it is not
 * the real library.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** A camera move: a new target (null keeps the current one) and zoom. */
public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
