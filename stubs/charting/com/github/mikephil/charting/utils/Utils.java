// Stand-in for MPAndroidChart's Utils (v3.0.0 API); the library is not served here.
// Written from the app's callers in main/misc, not from the library.
package com.github.mikephil.charting.utils;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Drawing helpers.
 */
public final class Utils {

    private Utils() {
    }

    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * Draws one line of text placed by its anchor at (x, y), turned by the angle around that point.
     */
    public static void drawXAxisValue(Canvas c, String text, float x, float y, Paint paint, MPPointF anchor, float angleDegrees) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float left = x - paint.measureText(text) * anchor.x;
        float baseline = y - (metrics.descent - metrics.ascent) * anchor.y - metrics.ascent;
        c.save();
        c.rotate(angleDegrees, x, y);
        c.drawText(text, left, baseline, paint);
        c.restore();
    }
}
