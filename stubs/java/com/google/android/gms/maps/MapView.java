/*
 * Stand-in for Google Maps (play-services-maps), which needs the Play services app that no
 * machine here has. It keeps what the app adds to the map so that it can be read back; it is not
 * the real library.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

/**
 * A plain green area with the markers as dots and the polylines as lines, placed around the
 * camera target at 256 * 2^zoom pixels for 360 degrees. A tap on a shown info window (the strip
 * just above its marker, not drawn) is an info window click, on a marker a marker click, anywhere
 * else a map click.
 */
class MapView extends View {

    static final float TOUCH_RADIUS = 24;
    private final GoogleMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    MapView(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        map.view = this;
        setBackgroundColor(Color.rgb(200, 230, 201));
    }

    /**
     * Latitude is linear here, not Mercator as on the real map, so points far from the target land
     * elsewhere.
     */
    PointF toScreen(LatLng latLng) {
        double scale = 256 * Math.pow(2, map.zoom) / 360;
        LatLng target = map.target == null ? new LatLng(0, 0) : map.target;
        return new PointF((float) (getWidth() / 2 + (latLng.longitude - target.longitude) * scale),
                (float) (getHeight() / 2 - (latLng.latitude - target.latitude) * scale));
    }

    LatLng fromScreen(float x, float y) {
        double scale = 256 * Math.pow(2, map.zoom) / 360;
        LatLng target = map.target == null ? new LatLng(0, 0) : map.target;
        return new LatLng(target.latitude - (y - getHeight() / 2) / scale, target.longitude + (x - getWidth() / 2) / scale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStrokeWidth(6);
        for (Polyline polyline : map.getPolylines()) {
            paint.setColor(polyline.getColor());
            for (int i = 1; i < polyline.getPoints().size(); i++) {
                PointF a = toScreen(polyline.getPoints().get(i - 1));
                PointF b = toScreen(polyline.getPoints().get(i));
                canvas.drawLine(a.x, a.y, b.x, b.y, paint);
            }
        }
        for (Marker marker : map.getMarkers()) {
            PointF p = toScreen(marker.getPosition());
            paint.setColor(Color.HSVToColor(new float[]{marker.getIcon().getHue(), 1, 0.8f}));
            canvas.drawCircle(p.x, p.y, 12, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Drags and pinches don't move the camera, unlike the real map; any touch that ends is a
        // tap.
        if (event.getActionMasked() != MotionEvent.ACTION_UP)
            return true;
        for (Marker marker : map.getMarkers()) {
            PointF p = toScreen(marker.getPosition());
            if (marker.isInfoWindowShown() && Math.abs(p.x - event.getX()) <= 4 * TOUCH_RADIUS
                    && event.getY() < p.y - TOUCH_RADIUS && event.getY() >= p.y - 3 * TOUCH_RADIUS) {
                map.infoWindowTapped(marker);
                return true;
            }
        }
        for (Marker marker : map.getMarkers()) {
            PointF p = toScreen(marker.getPosition());
            if (Math.hypot(p.x - event.getX(), p.y - event.getY()) <= TOUCH_RADIUS) {
                map.markerTapped(marker);
                return true;
            }
        }
        map.mapTapped(fromScreen(event.getX(), event.getY()));
        return true;
    }
}
