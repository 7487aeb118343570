/*
 * Holds the gradient arrays, path and paints for drawing a black shadow that fades from partly
 * opaque to clear.
 */
package shadow;

import androidx.core.graphics.ColorUtils;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

public final class ShadowPainter {
    /**
     * The arrays are static, so all instances share them, and the color arrays stay zero until
     * written. Each color array matches its stop array in length, 3 and 4, as Android gradient
     * shaders require.
     */
    public static final int[] shadowColors = new int[3];
    public static final float[] shadowStops = new float[]{0.0F, 0.5F, 1.0F};
    public static final int[] ringColors = new int[4];
    public static final float[] ringStops = new float[]{0.0F, 0.0F, 0.5F, 1.0F};
    public final Path path = new Path();
    public final Paint transparentPaint = new Paint();
    public final Paint shadowPaint = new Paint();
    public final Paint fillPaint;
    public final Paint copyPaint;
    public int startColor;
    public int midColor;
    public int endColor;

    public ShadowPainter() {
        // Alpha is out of 255: 68 is about 27% opacity, 20 about 8% and 0 fully clear.
        this.startColor = ColorUtils.setAlphaComponent(Color.BLACK, 68);
        this.midColor = ColorUtils.setAlphaComponent(Color.BLACK, 20);
        this.endColor = ColorUtils.setAlphaComponent(Color.BLACK, 0);
        this.shadowPaint.setColor(this.startColor);
        this.transparentPaint.setColor(Color.TRANSPARENT);
        this.fillPaint = new Paint(Paint.DITHER_FLAG);
        this.fillPaint.setStyle(Paint.Style.FILL);
        // The copy constructor gives copyPaint the dither flag and fill style, but later changes
        // to fillPaint do not carry over.
        this.copyPaint = new Paint(this.fillPaint);
    }
}
