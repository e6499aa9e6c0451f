/*
 * Stand-in for Google Maps (play-services-maps), which needs the Play services app that no
 * machine here has. It keeps what the app adds to the map so that it can be read back; it is not
 * the real library.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    public static final float HUE_RED = 0.0f;
    public static final float HUE_ORANGE = 30.0f;
    public static final float HUE_GREEN = 120.0f;
    /** The hue a resource image's marker is drawn in. */
    static final float HUE_RESOURCE = 210.0f;

    public static BitmapDescriptor fromResource(int resourceId) {
        // The real one loads the image; here id 1000 gives hue 250.
        return new BitmapDescriptor(resourceId, HUE_RESOURCE + resourceId % 120);
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(0, hue);
    }

    static BitmapDescriptor defaultMarker() {
        return defaultMarker(HUE_RED);
    }
}
