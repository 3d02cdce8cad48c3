/*
 * A Universal Image Loader displayer that shows each loaded bitmap through a drawable. That
 * drawable shades a circle cut from the bitmap's top-left square, whose side is the bitmap's
 * shorter side. The circle is scaled to the largest circle that fits the view bounds and centred
 * in them. A stroked ring of the given colour and width is drawn over its edge.
 */
package com.evvinia.tonglianqianbao.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * Shows each bitmap as a circle inside a ring of the given colour and width (the portrait style).
 */
public class BorderBitmapDisplayer implements BitmapDisplayer {
    protected final int borderColor;
    protected final int borderWidth;

    public BorderBitmapDisplayer(int borderColor, int borderWidth) {
        this.borderColor = borderColor;
        this.borderWidth = borderWidth;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        // Only ImageViewAware targets are accepted; any other ImageAware makes display throw.
        if (!(imageAware instanceof ImageViewAware)) {
            throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
        }
        imageAware.setImageDrawable(new BorderDrawable(bitmap, borderColor, borderWidth));
    }

    static class BorderDrawable extends Drawable {
        private final Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int borderWidth;
        private final int size;

        BorderDrawable(Bitmap bitmap, int borderColor, int borderWidth) {
            this.borderWidth = borderWidth;
            // The shorter side of the bitmap is the circle's diameter in bitmap pixels, and it is
            // also the intrinsic width and height.
            this.size = Math.min(bitmap.getWidth(), bitmap.getHeight());
            imagePaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderWidth);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            // Example: bounds of 200x100 give a radius of 50. The translate below then moves the
            // origin to (50, 0), so the circle's square covers x 50..150.
            float radius = Math.min(b.width(), b.height()) / 2f;
            // Maps the bitmap square onto the circle's diameter: a size of 400 and a radius of 50
            // give a scale of 0.25. A size of 0 uses 1 to avoid dividing by zero.
            float scale = size == 0 ? 1f : 2 * radius / size;
            canvas.save();
            canvas.translate(b.exactCenterX() - radius, b.exactCenterY() - radius);
            // The inner save and restore limit the scale to the picture. The ring is then drawn in
            // view pixels, so its stroke stays borderWidth wide.
            canvas.save();
            canvas.scale(scale, scale);
            canvas.drawCircle(size / 2f, size / 2f, size / 2f, imagePaint);
            canvas.restore();
            // The stroke is centred on its path, so the path is pulled in by half the width to
            // keep the ring inside the bounds. With a radius of 50 and a width of 4, the path is
            // at 48 and the stroke covers 46..50.
            canvas.drawCircle(radius, radius, radius - borderWidth / 2f, borderPaint);
            canvas.restore();
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }

        @Override
        public void setAlpha(int alpha) {
            imagePaint.setAlpha(alpha);
            borderPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            // Only the picture takes the colour filter; the ring keeps its colour.
            imagePaint.setColorFilter(cf);
        }

        @Override
        public int getOpacity() {
            // The corners outside the circle are left transparent, so the drawable reports itself
            // as translucent.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
