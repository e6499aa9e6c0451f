/*
 * Draws dotsCount circles in a horizontally centred row, painting the dot at index step red and
 * the others grey. Each setter stores its value and calls invalidate, and onDraw sizes the dots
 * from the view's height.
 */
package tr.gov.dorvonia.miniaturkguide.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under the detail slider, one for each image, with the shown image's dot marked.
 */
public class DotsProgressBar extends View {

    private int dotsCount = 0;
    private int step = 0;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DotsProgressBar(Context context) {
        this(context, null);
    }

    public DotsProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A count of 0 draws nothing.
     */
    public void setDotsCount(int dotsCount) {
        this.dotsCount = dotsCount;
        invalidate();
    }

    public void setStep(int step) {
        this.step = step;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 4f;
        float gap = radius * 3;
        // The row spans (count - 1) gaps between the first and last centres, so x centres it:
        // width 300 and height 20 give radius 5 and gap 15, and with 4 dots the first centre is at
        // (300 - 45) / 2 = 127.5.
        float x = (getWidth() - (dotsCount - 1) * gap) / 2f;
        for (int i = 0; i < dotsCount; i++) {
            // A step outside 0 to count - 1 leaves every dot grey.
            paint.setColor(i == step ? Color.rgb(198, 40, 40) : Color.LTGRAY);
            canvas.drawCircle(x + i * gap, getHeight() / 2f, radius, paint);
        }
    }
}
