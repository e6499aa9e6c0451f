/*
 * Draws a grey full ring, then a red arc running clockwise from the top whose sweep is the
 * progress times 3.6 degrees. When a text size is set, the percentage is drawn as well. Each
 * setter stores its value and calls invalidate, and onDraw takes every size from the view's
 * current width and height.
 */
package tr.gov.dorvonia.miniaturkguide.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring that fills as the splash screen loads, with the percentage in its middle. A text size of 0
 * draws no percentage.
 */
public class DonutProgress extends View {

    private int progress = 0;
    private float textSize = 0;
    private Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF ringBounds = new RectF();

    public DonutProgress(Context context) {
        this(context, null);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(Color.rgb(198, 40, 40));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Percent done, from 0 to 100.
     */
    public void setProgress(int progress) {
        // Clamping keeps the arc within one turn: 150 becomes 100 (360 degrees) and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the shorter side, and the bounds are inset by a whole stroke so
        // the half stroke outside the path stays in the view: 200 by 200 gives stroke 20 and
        // bounds 20 to 180.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        ringPaint.setStrokeWidth(stroke);
        ringBounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);

        ringPaint.setColor(Color.LTGRAY);
        canvas.drawArc(ringBounds, 0, 360, false, ringPaint);
        ringPaint.setColor(Color.rgb(198, 40, 40));
        // -90 starts the arc at the top, because angle 0 points right; 50 percent sweeps 180
        // degrees.
        canvas.drawArc(ringBounds, -90, progress * 3.6f, false, ringPaint);

        if (textSize > 0) {
            textPaint.setTextSize(textSize);
            // With height 200 and size 40 the baseline is (200 + 40) / 2.5 = 96.
            canvas.drawText(progress + "%", getWidth() / 2f, (getHeight() + textSize) / 2.5f, textPaint);
        }
    }
}
