/*
 * Stand-in for Google Maps (play-services-maps), which needs the Play services app that no
 * machine here has. It keeps what the app adds to the map so that it can be read back; it is not
 * the real library.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    /** The stand-in needs no setting up. */
    public static void initialize(Context context) {
    }
}
