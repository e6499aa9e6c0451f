/*
 * Stand-in for Google Maps (play-services-maps), which needs the Play services app that no
 * machine here has. It keeps what the app adds to the map so that it can be read back; it is not
 * the real library.
 */
package com.google.android.gms.maps;

import android.graphics.Point;
import android.graphics.PointF;
import android.view.View;

import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the markers, polylines and ground overlays added and not removed, and the camera's
 * target and zoom.
 */
public class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<GroundOverlayOptions> groundOverlays = new ArrayList<>();
    LatLng target;
    float zoom = 2;
    View view;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        changed();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        changed();
        return polyline;
    }

    /**
     * Returns nothing, unlike the real map, which returns a GroundOverlay the caller can remove.
     */
    public void addGroundOverlay(GroundOverlayOptions options) {
        groundOverlays.add(options);
        changed();
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null)
            target = update.target;
        zoom = update.zoom;
        changed();
    }

    /** The stand-in has no animation: the camera is there at once and the callback finishes. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null)
            callback.onFinish();
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        groundOverlays.clear();
        changed();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    /** The stand-in has nothing to load, so the callback runs once the map's view is laid out. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        // With no view yet the callback is dropped; the real map calls it once rendered.
        if (view != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapLoaded();
                }
            });
        }
    }

    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(polylines);
    }

    public List<GroundOverlayOptions> getGroundOverlays() {
        return Collections.unmodifiableList(groundOverlays);
    }

    public LatLng getCameraTarget() {
        return target;
    }

    public float getCameraZoom() {
        return zoom;
    }

    /** Where a point is on the map's view, as a real map's projection says. */
    public Projection getProjection() {
        return new Projection();
    }

    public class Projection {
        public Point toScreenLocation(LatLng latLng) {
            PointF p = ((MapView) view).toScreen(latLng);
            return new Point(Math.round(p.x), Math.round(p.y));
        }
    }

    /** As a real map: the listener may consume the tap, else it shows the marker's info window. */
    void markerTapped(Marker marker) {
        // Unlike the real map, an unconsumed tap leaves the camera where it is.
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker))
            marker.showInfoWindow();
    }

    void infoWindowTapped(Marker marker) {
        if (infoWindowClickListener != null)
            infoWindowClickListener.onInfoWindowClick(marker);
    }

    void mapTapped(LatLng latLng) {
        for (Marker marker : markers)
            marker.hideInfoWindow();
        if (mapClickListener != null)
            mapClickListener.onMapClick(latLng);
    }

    void changed() {
        if (view != null)
            view.postInvalidate();
    }
}
