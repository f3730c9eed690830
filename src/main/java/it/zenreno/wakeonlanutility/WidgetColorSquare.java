package it.zenreno.wakeonlanutility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Saturation/value square of the colour dialog for one hue. Saturation grows from left to right
 * (white to the full hue) and value falls from top to bottom (down to black), matching the way
 * WidgetColorDialog turns a touch into saturation and value.
 */
public class WidgetColorSquare extends View {
    private final Paint paint = new Paint();
    /**
     * Hue in 0..360 with saturation and value at 1, the colour of the top right corner.
     */
    private final float[] hueColor = {0.f, 1.f, 1.f};

    public WidgetColorSquare(Context context) {
        super(context);
    }

    public WidgetColorSquare(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Both shaders are rebuilt on each draw because the size and the hue can change between
        // draws, hence the DrawAllocation suppression.
        Shader valueShader = new LinearGradient(0.f, 0.f, 0.f, height, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        Shader saturationShader = new LinearGradient(0.f, 0.f, width, 0.f, Color.WHITE, Color.HSVToColor(hueColor), Shader.TileMode.CLAMP);
        // Multiplying the two gradients gives white at the top left, the hue at the top right and
        // black along the bottom edge.
        paint.setShader(new ComposeShader(valueShader, saturationShader, PorterDuff.Mode.MULTIPLY));
        canvas.drawRect(0.f, 0.f, width, height, paint);
    }

    public void setHue(float hue) {
        // Only the hue changes; saturation and value stay at 1. invalidate schedules a redraw with
        // the new corner colour.
        hueColor[0] = hue;
        invalidate();
    }
}
