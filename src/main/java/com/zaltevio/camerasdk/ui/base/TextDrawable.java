/*
 * Draws one line of white text centred in its bounds, with an intrinsic size measured once from
 * the text at construction. The same paint serves drawing, alpha and colour filter calls. Toggling
 * bold changes its typeface and shadow, keeps the text size and does not remeasure the intrinsic
 * size.
 */
package com.zaltevio.camerasdk.ui.base;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

public class TextDrawable extends Drawable {
    private CharSequence text;
    private Paint paint;
    private int textHeight;
    private int textWidth;
    private boolean bold;

    /**
     * Empty text gives an intrinsic width of 0 but still a font-based height.
     */
    public TextDrawable(Resources res) {
        this(res, "");
    }

    public TextDrawable(Resources res, CharSequence text) {
        this.text = text;
        this.updatePaint();
        // Unit 2 is scaled pixels, so 15 follows the user's font scale. The size is set after
        // updatePaint because that method never sets a size.
        float textSize = TypedValue.applyDimension(2, 15.0F, res.getDisplayMetrics());
        this.paint.setTextSize(textSize);
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 42.6 becomes 43.
        this.textWidth = (int) (this.paint.measureText(this.text, 0, this.text.length()) + 0.5D);
        // With a null argument this returns the font's recommended line spacing, which serves as
        // the intrinsic height.
        this.textHeight = this.paint.getFontMetricsInt((Paint.FontMetricsInt) null);
    }

    private void updatePaint() {
        // The anti-aliased paint is created only on the first call, so setBold reuses it and keeps
        // its text size and colour filter. The opaque colour set below also resets any alpha given
        // earlier.
        if (this.paint == null) {
            this.paint = new Paint(1);
        }

        this.paint.setColor(-1);
        this.paint.setTextAlign(Paint.Align.CENTER);
        if (this.bold) {
            this.paint.setTypeface(Typeface.DEFAULT_BOLD);
            this.paint.setShadowLayer(10.0F, 0.0F, 0.0F, -16777216);
        } else {
            this.paint.setTypeface(Typeface.DEFAULT);
            this.paint.setShadowLayer(0.0F, 0.0F, 0.0F, 0);
        }

    }

    public void setBold(boolean bold) {
        this.bold = bold;
        this.updatePaint();
    }

    @Override
    public void draw(Canvas canvas) {
        if (this.text != null) {
            Rect bounds = this.getBounds();
            // The baseline, not the middle of the glyphs, sits at the vertical centre of the
            // bounds. CENTER alignment centres the text horizontally on centerX.
            canvas.drawText(this.text, 0, this.text.length(), (float) bounds.centerX(), (float) bounds.centerY(), this.paint);
        }
    }

    @Override
    public int getIntrinsicHeight() {
        return this.textHeight;
    }

    @Override
    public int getIntrinsicWidth() {
        return this.textWidth;
    }

    @Override
    public int getOpacity() {
        // Reported translucent because only glyph pixels are painted and the rest of the bounds
        // stays transparent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        this.paint.setColorFilter(cf);
    }
}
