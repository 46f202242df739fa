/*
 * Replaces its text range with a badge whose width is the text plus one text size of padding, half
 * on each side. getSize and draw must use the same padding, so that the width reserved matches the
 * box drawn.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * Draws its text as a badge: the text colour on a rounded box of the background colour.
 */
public class ColorSpan extends ReplacementSpan {

    private final int backgroundColor;
    private final int textColor;

    public ColorSpan(int backgroundColor, int textColor) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // For example, text 50 px wide at text size 20 reserves round(50 + 20) = 70 px.
        return Math.round(paint.measureText(text, start, end) + paint.getTextSize());
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        float padding = paint.getTextSize() / 2;
        RectF box = new RectF(x, top, x + paint.measureText(text, start, end) + 2 * padding, bottom);
        int color = paint.getColor();
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(box, padding, padding, paint);
        paint.setColor(textColor);
        canvas.drawText(text, start, end, x + padding, y, paint);
        // Restores the paint's colour, because the same Paint goes on to draw the rest of the
        // line.
        paint.setColor(color);
    }
}
