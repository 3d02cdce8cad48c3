/*
 * Draws two fixed vector status pictures onto a Canvas: an updating notice in a 414×127 design
 * space and an error notice in a 414×208 one. Each draw method saves the canvas and asks fitRect
 * where the design belongs inside the caller's frame. It then translates and scales so design
 * coordinates land there, paints text and paths in one grey, and restores the canvas. The short
 * overloads pass a frame equal to the design box, which fitRect returns unchanged, so the picture
 * draws at native size from the origin.
 */
package com.tl.tlbandlib.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class StatusDrawer {
    /**
     * AspectFit keeps proportions and fits inside the frame, AspectFill keeps proportions and
     * covers it, Stretch fills it exactly, and Center keeps scale 1. Every mode except Stretch
     * centres the design in the frame.
     */
    public enum ScaleMode{
        AspectFit,AspectFill,Stretch,Center
    }
    public static void drawUpdating(Canvas context) {
        StatusDrawer.drawUpdating(context, new RectF(0, 0, 414, 127), ScaleMode.AspectFit);
    }
    public static void drawUpdating(Canvas context, RectF frame, ScaleMode resizingBehavior) {
        //// Color Declarations

        int fillColor = Color.argb(255, 115, 115, 115);
        //// Fit the design into the frame
        context.save();
        // Example: an 828×254 frame with AspectFit gives ratios 2 and 2, so group is the frame
        // itself and the scale below is 2 on both axes.
        RectF group = fitRect(resizingBehavior, new RectF(0, 0, 414, 127), frame);
        context.translate(new PointF(group.left, group.top).x, new PointF(group.left, group.top).y);
        // Scaling after the translate maps a design point (x, y) to group.left + x·sx, group.top +
        // y·sy. Only Stretch can make sx and sy differ.
        context.scale(group.width() / 414, group.height() / 127);

        //// Text Drawing
        RectF textRect = new RectF(72, 77, 72 + 260, 77 + 50);
        TextPaint textTextPaint = new TextPaint();
        textTextPaint.setColor(fillColor);
        textTextPaint.setTextSize(17);
        // Text size 17 is in design units, so it scales with the picture. The caption wraps to the
        // 260-wide box and each line is centred.
        StaticLayout textTextLayout = new StaticLayout("资源更新中，请稍候...", textTextPaint, (int) textRect.width(), Layout.Alignment.ALIGN_CENTER, 1, 0, false);
        context.save();
        context.clipRect(textRect);
        // The clip keeps text inside the 260×50 box, and the translate centres the block
        // vertically: a 20-high layout starts (50 − 20) / 2 = 15 below the box top. This inner
        // save/restore undoes only the clip and the offset.
        context.translate(textRect.left, textRect.top + (textRect.height() - textTextLayout.getHeight()) / 2);
        textTextLayout.draw(context);
        context.restore();


        //// Rectangle 3 Drawing
        RectF rectangle3Rect = new RectF(175, 0, 230, 60);
        // Two closed subpaths inside 175..230 × 0..60, an upper and a lower arc around x 202.5,
        // each ending in an angled tip and filled in the caption grey.
        Path rectangle3Path = new Path();
        rectangle3Path.moveTo(202.5F, 0);
        rectangle3Path.cubicTo(189.87F, 0, 179.31F, 7.9F, 175, 19.06F);
        rectangle3Path.lineTo(179.56F, 20.94F);
        rectangle3Path.cubicTo(183.16F, 11.6F, 191.9F, 5, 202.5F, 5);
        rectangle3Path.cubicTo(210.51F, 5, 217.66F, 8.97F, 222.12F, 15);
        rectangle3Path.lineTo(212.39F, 15);
        rectangle3Path.lineTo(212.39F, 20);
        rectangle3Path.lineTo(227.22F, 20);
        rectangle3Path.lineTo(229.69F, 20);
        rectangle3Path.lineTo(229.69F, 17.5F);
        rectangle3Path.lineTo(229.69F, 2.5F);
        rectangle3Path.lineTo(224.75F, 2.5F);
        rectangle3Path.lineTo(224.75F, 10.23F);
        rectangle3Path.cubicTo(219.33F, 3.95F, 211.33F, 0, 202.5F, 0);
        rectangle3Path.close();
        rectangle3Path.moveTo(225.44F, 39.06F);
        rectangle3Path.cubicTo(221.84F, 48.4F, 213.1F, 55, 202.5F, 55);
        rectangle3Path.cubicTo(194.4F, 55, 187.28F, 50.97F, 182.8F, 45);
        rectangle3Path.lineTo(192.61F, 45);
        rectangle3Path.lineTo(192.61F, 40);
        rectangle3Path.lineTo(177.78F, 40);
        rectangle3Path.lineTo(175.31F, 40);
        rectangle3Path.lineTo(175.31F, 42.5F);
        rectangle3Path.lineTo(175.31F, 57.5F);
        rectangle3Path.lineTo(180.25F, 57.5F);
        rectangle3Path.lineTo(180.25F, 49.77F);
        rectangle3Path.cubicTo(185.66F, 55.96F, 193.59F, 60, 202.5F, 60);
        rectangle3Path.cubicTo(215.13F, 60, 225.69F, 52.1F, 230, 40.94F);
        rectangle3Path.lineTo(225.44F, 39.06F);
        rectangle3Path.close();
        Paint rectangle3Style = new Paint(Paint.ANTI_ALIAS_FLAG);
        rectangle3Style.setStyle(Paint.Style.FILL);
        rectangle3Style.setColor(fillColor);
        context.drawPath(rectangle3Path, rectangle3Style);
        // Matches the save made before fitRect, handing the canvas back without the translate and
        // scale.
        context.restore();

    }
    public static void drawError(Canvas context) {
        StatusDrawer.drawError(context, new RectF(0, 0, 414, 208), ScaleMode.AspectFit);
    }
    public static void drawError(Canvas context, RectF frame, ScaleMode resizingBehavior) {
        //// Color Declarations
        int fillColor = Color.argb(255, 115, 115, 115);
        //// Fit the design into the frame
        context.save();
        // Uses the same fitting as drawUpdating over the taller 414×208 box, which leaves room for
        // the outlined label box at y 167..207.
        RectF group = fitRect(resizingBehavior, new RectF(0, 0, 414, 208), frame);
        context.translate(new PointF(group.left, group.top).x, new PointF(group.left, group.top).y);
        context.scale(group.width() / 414, group.height() / 208);
        //// Text Drawing
        RectF textRect = new RectF(72, 77, 72 + 260, 77 + 50);
        TextPaint textTextPaint = new TextPaint();
        textTextPaint.setColor(fillColor);
        textTextPaint.setTextSize(17);
        StaticLayout textTextLayout = new StaticLayout("资源更新失败，请稍候重试", textTextPaint, (int) textRect.width(), Layout.Alignment.ALIGN_CENTER, 1, 0, false);
        context.save();
        context.clipRect(textRect);
        context.translate(textRect.left, textRect.top + (textRect.height() - textTextLayout.getHeight()) / 2);
        textTextLayout.draw(context);
        context.restore();
        //// Oval 2 Drawing
        RectF oval2Rect = new RectF(172, 0, 232, 60);
        // Outer circle, radius 30 about (202, 30), traced top, left, bottom, right.
        Path oval2Path = new Path();
        oval2Path.moveTo(202, 0);
        oval2Path.cubicTo(185.43F, 0, 172, 13.43F, 172, 30);
        oval2Path.cubicTo(172, 46.57F, 185.43F, 60, 202, 60);
        oval2Path.cubicTo(218.57F, 60, 232, 46.57F, 232, 30);
        oval2Path.cubicTo(232, 13.43F, 218.57F, 0, 202, 0);
        oval2Path.close();
        // Inner circle, radius 26.25, traced bottom, left, top, right, which is the opposite turn.
        // Under the default nonzero winding fill the two cancel inside, so filling paints a
        // 3.75-wide ring rather than a disc.
        oval2Path.moveTo(202, 56.25F);
        oval2Path.cubicTo(187.53F, 56.25F, 175.75F, 44.47F, 175.75F, 30);
        oval2Path.cubicTo(175.75F, 15.53F, 187.53F, 3.75F, 202, 3.75F);
        oval2Path.cubicTo(216.47F, 3.75F, 228.25F, 15.53F, 228.25F, 30);
        oval2Path.cubicTo(228.25F, 44.47F, 216.47F, 56.25F, 202, 56.25F);
        oval2Path.close();
        Paint oval2Style = new Paint(Paint.ANTI_ALIAS_FLAG);
        oval2Style.setStyle(Paint.Style.FILL);
        oval2Style.setColor(fillColor);
        context.drawPath(oval2Path, oval2Style);
        Paint oval2StyleStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        context.save();
        oval2StyleStroke.setStyle(Paint.Style.STROKE);
        oval2StyleStroke.setColor(fillColor);
        // A fresh paint's default stroke width adds a hairline on both ring edges over the fill.
        context.drawPath(oval2Path, oval2StyleStroke);
        context.restore();
        //// Rectangle Drawing
        RectF rectangleRect = new RectF(199, 11, 199 + 6, 11 + 26);
        Path rectanglePath = new Path();
        // A 6×26 bar with corner radius 1, centred on x 202. Together with the 6×8 oval below it
        // at y 40.98, it forms a vertical mark inside the ring.
        rectanglePath.addRoundRect(rectangleRect, 1, 1, Path.Direction.CW);
        Paint rectangleStyle = new Paint(Paint.ANTI_ALIAS_FLAG);
        rectangleStyle.setStyle(Paint.Style.FILL);
        rectangleStyle.setColor(fillColor);
        context.drawPath(rectanglePath, rectangleStyle);

        Paint rectangleStyleStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        rectangleStyleStroke.setStrokeMiter(10);
        context.save();
        rectangleStyleStroke.setStyle(Paint.Style.STROKE);
        rectangleStyleStroke.setColor(fillColor);
        context.drawPath(rectanglePath, rectangleStyleStroke);
        context.restore();


        //// Oval Drawing
        RectF ovalRect = new RectF(199, 40.98F, 199 + 6, 40.98F + 8);
        Path ovalPath = new Path();
        ovalPath.addOval(ovalRect, Path.Direction.CW);
        Paint ovalStyle = new Paint(Paint.ANTI_ALIAS_FLAG);
        ovalStyle.setStyle(Paint.Style.FILL);
        ovalStyle.setColor(fillColor);
        context.drawPath(ovalPath, ovalStyle);

        //// RoundedRectangle Drawing
        RectF roundedRectangleRect = new RectF(152, 167, 152 + 100, 167 + 40);
        // A 100×40 box centred on x 202 and drawn only as a 2-wide outline. The same RectF object
        // then serves as the bounds of the label drawn inside it.
        Path roundedRectanglePath = new Path();
        roundedRectanglePath.addRoundRect(roundedRectangleRect, 5, 5, Path.Direction.CW);
        Paint roundedRectangleStyle = new Paint(Paint.ANTI_ALIAS_FLAG);

        roundedRectangleStyle.setStrokeWidth(2);
        roundedRectangleStyle.setStrokeMiter(10);


        context.save();
        roundedRectangleStyle.setStyle(Paint.Style.STROKE);
        roundedRectangleStyle.setColor(fillColor);
        context.drawPath(roundedRectanglePath, roundedRectangleStyle);
        context.restore();


        //// Text 2 Drawing
        RectF text2Rect = roundedRectangleRect;
        TextPaint text2TextPaint = new TextPaint();
        text2TextPaint.setColor(fillColor);
        text2TextPaint.setTextSize(16);
        StaticLayout text2TextLayout = new StaticLayout("退出", text2TextPaint, (int) text2Rect.width(), Layout.Alignment.ALIGN_CENTER, 1, 0, false);
        context.save();
        context.clipRect(text2Rect);
        // The size-16 label is centred vertically in the box by the same offset formula as the
        // caption.
        context.translate(text2Rect.left, text2Rect.top + (text2Rect.height() - text2TextLayout.getHeight()) / 2);
        text2TextLayout.draw(context);
        context.restore();

        context.restore();
    }

    // Sizes source into target by mode, centred on target; returns source when target is null or equal to it.
    public static RectF fitRect(ScaleMode mode, RectF source, RectF target) {
        RectF result = target;
        // RectF.equals returns false for null, so a null target reaches the null check here and
        // falls through to returning source.
        if(!source.equals(target) && target != null) {
            if (mode == ScaleMode.Stretch) {
                return target;
            }else{
                PointF scaleRatio = new PointF();
                // abs keeps the ratios positive even for rectangles with negative width or height.
                scaleRatio.x = Math.abs(target.width() / source.width());
                scaleRatio.y = Math.abs(target.height() / source.height());
                float scale = 0;
                switch (mode){
                    case AspectFill:
                        scale = Math.max(scaleRatio.x, scaleRatio.y);
                        break;
                    case AspectFit:
                        scale = Math.min(scaleRatio.x, scaleRatio.y);
                        break;
                    case Center:
                        scale = 1;
                        break;
                }

                // Example: source 414×127 into target 828×508 with AspectFit gives ratios 2 and 4,
                // scale 2 and size 828×254.
                PointF size = new PointF(Math.abs(source.width() * scale), Math.abs(scale * source.height()));
                // A zero-size rect at the target centre, grown by half the size each way through
                // the negative inset. In the example, centre (414, 254) gives (0, 127, 828, 381),
                // so the design is letterboxed vertically.
                result = new RectF(target.centerX(), target.centerY(), target.centerX(), target.centerY());
                result.inset(- size.x / 2, -size.y / 2);

            }
        } else {
            result = source;
        }
        return result;
    }
}
