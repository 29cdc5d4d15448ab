/*
 * Layers text effects by drawing the same text several times in one onDraw, changing the shared
 * paint and text colour between passes. Each setter stores an effect and asks for a redraw. onDraw
 * paints the outer shadow, then the stroke, then the real text colours with the optional gradient,
 * then the inner shadow. The drawing flag, set for the whole of onDraw, keeps the colour changes
 * from queuing another draw.
 */
package com;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that draws its text with an outer shadow, a stroke, a top-center-bottom gradient and an inner shadow.
 */
public class EffectTextView extends TextView {
    public int gradientTopColor;
    public int gradientCenterColor;
    public int gradientBottomColor;
    public Shadow outerShadow;
    public Shadow innerShadow;
    public float strokeWidth;
    public ColorStrokeStyle strokeStyle;
    /**
     * True only while onDraw runs; invalidate checks it.
     */
    private boolean drawing;

    public EffectTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOuterShadow(float dx, float dy, int color) {
        outerShadow = new Shadow(dx, dy, color);
        invalidate();
    }

    public void setInnerShadow(float dx, float dy, int color) {
        innerShadow = new Shadow(dx, dy, color);
        invalidate();
    }

    public void setStroke(float width, int color) {
        strokeWidth = width;
        strokeStyle = new ColorStrokeStyle(color);
        invalidate();
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * Setting the text colour for each pass of onDraw must not ask for another draw.
     */
    @Override
    public void invalidate() {
        if (!drawing) super.invalidate();
    }

    /**
     * Draws the text once per effect, each pass in its own colour (a colour filter on TextView's paint is not
     * copied to the paint its layout draws with, so the text colour is set instead); the shader (a texture, if
     * any) is put back after the gradient pass.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        drawing = true;
        TextPaint paint = getPaint();
        // Saved so each pass can drop the shader and the gradient pass can be undone afterwards.
        Shader texture = paint.getShader();
        // The user's colours, put back before the real text pass and again after the inner shadow
        // pass.
        ColorStateList colors = getTextColors();
        if (outerShadow != null) {
            canvas.save();
            // The offset copy is drawn first, so it sits behind everything else.
            canvas.translate(outerShadow.dx, outerShadow.dy);
            drawPass(canvas, outerShadow.color);
            canvas.restore();
        }
        // A zero or negative width, or no setStroke call yet, skips the stroke.
        if (strokeStyle != null && strokeWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(strokeWidth);
            drawPass(canvas, strokeStyle.color);
            // Back to fill so the later passes draw solid glyphs.
            paint.setStyle(Paint.Style.FILL);
        }
        setTextColor(colors);
        // A colour of 0 is transparent, so all three being 0 means no gradient; the three stops
        // are spread evenly from the top of the view to its full height.
        if (gradientTopColor != 0 || gradientCenterColor != 0 || gradientBottomColor != 0)
            paint.setShader(new LinearGradient(0, 0, 0, getHeight(),
                    new int[]{gradientTopColor, gradientCenterColor, gradientBottomColor}, null, Shader.TileMode.CLAMP));
        super.onDraw(canvas);
        paint.setShader(texture);
        if (innerShadow != null) {
            // The glyphs in the shadow colour, less the glyphs moved by the offset, leave a band inside their edges.
            int layer = canvas.saveLayer(null, null);
            drawPass(canvas, innerShadow.color);
            canvas.translate(innerShadow.dx, innerShadow.dy);
            // DST_OUT keeps the layer only where the moved glyphs have no alpha, whatever their
            // colour.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            super.onDraw(canvas);
            paint.setXfermode(null);
            // Restoring to the layer's count also undoes the translate.
            canvas.restoreToCount(layer);
            setTextColor(colors);
        }
        drawing = false;
    }

    private void drawPass(Canvas canvas, int color) {
        TextPaint paint = getPaint();
        Shader texture = paint.getShader();
        // The shader is cleared so the pass draws in the solid colour alone.
        paint.setShader(null);
        setTextColor(color);
        super.onDraw(canvas);
        paint.setShader(texture);
    }

    /** An offset and a colour. */
    public static class Shadow {
        final float dx;
        final float dy;
        final int color;

        Shadow(float dx, float dy, int color) {
            this.dx = dx;
            this.dy = dy;
            this.color = color;
        }
    }

    public static class ColorStrokeStyle {
        final int color;

        public ColorStrokeStyle(int color) {
            this.color = color;
        }
    }
}
