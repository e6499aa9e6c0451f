/*
 * Stand-in for the Google VR SDK's panorama widget, which no registry here serves: it shows the
 * panorama flat, scaled to the view, and is not the real library.
 */
package com.google.vr.sdk.widgets.pano;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;

public class VrPanoramaView extends View {

    public static class Options {
        public static final int TYPE_MONO = 1;
        public int inputType = TYPE_MONO;
    }

    private Bitmap image;
    private final Rect target = new Rect();

    public VrPanoramaView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public void loadImageFromBitmap(Bitmap bitmap, Options options) {
        // Options ignored, bitmap kept at once; the real widget loads asynchronously.
        image = bitmap;
        invalidate();
    }

    public Bitmap getImage() {
        return image;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (image != null) {
            target.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(image, null, target, null);
        }
    }
}
