/*
 * Stand-in for Google Maps (play-services-maps), which needs the Play services app that no
 * machine here has. It keeps what the app adds to the map so that it can be read back; it is not
 * the real library.
 */
package com.google.android.gms.maps.model;

/** A marker or overlay image: a drawable resource, or the default marker in a hue. */
public final class BitmapDescriptor {
    private final int resourceId;
    private final float hue;

    BitmapDescriptor(int resourceId, float hue) {
        this.resourceId = resourceId;
        this.hue = hue;
    }

    /** 0 for a default marker. */
    public int getResourceId() {
        return resourceId;
    }

    public float getHue() {
        return hue;
    }
}
