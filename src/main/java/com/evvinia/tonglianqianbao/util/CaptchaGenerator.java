/*
 * Draws a 90x30 bitmap of four random digits, each with its own random color, boldness and slant,
 * then overlays eight short random lines. It keeps the digits so they can be checked later.
 * getCode returns null until createBitmap has run, and afterwards returns the digits of the most
 * recent bitmap. A shared instance is available through getInstance, and the public constructor
 * also allows separate ones.
 */
package com.evvinia.tonglianqianbao.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

public class CaptchaGenerator {

    private static final int  DEFAULT_CODE_LENGTH = 4;

    /***
     * 默认验证码字符集
     **/
    private static final char[] CHARSET = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};

    /***
     * 字体大小
     **/
    private static final int DEFAULT_FONT_SIZE = 26;

    /**
     * 阻碍线的数量
     **/
    private static final int DEFAULT_LINE_COUNT = 8;

    private int width = 90, height = 30;//图片的宽度和高度
    /**
     * Each character's x advances by xOffset + 5 + 0..xRange-1, which is 10 to 19 pixels. Its
     * baseline y is baseY + 0..yRange-1, which is 20 to 26.
     */
    private int xOffset = 5, xRange = 10, baseY = 20, yRange = 7;//字符x轴起点、字符间距的变化范围，基准y，y值变化范围
    private int codeLength = DEFAULT_CODE_LENGTH, lineCount = DEFAULT_LINE_COUNT, fontSize = DEFAULT_FONT_SIZE;

    /**
     * Position of the character being drawn. currentX accumulates across the characters of one
     * bitmap.
     */
    private int currentX, currentY;
    private Random random = new Random();
    private static CaptchaGenerator instance = null;
    private String generatedCode;

    public CaptchaGenerator() {}

    /**
     * 获取单例
     */
    public static CaptchaGenerator getInstance() {
        if (instance == null) {
            // Created on the first call and reused by later calls.
            instance = new CaptchaGenerator();
        }
        return instance;
    }


    public Bitmap createBitmap() {
        // Resets x so every bitmap starts at the left edge. With four characters, the last one
        // starts between x=40 and x=76.
        currentX = 0;
        Bitmap bp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas c = new Canvas(bp);

        // A fresh code is generated for every bitmap and replaces the one getCode returns.
        generatedCode = generateCode();

        c.drawColor(Color.WHITE);

        Paint paint = new Paint();
        paint.setTextSize(fontSize);

        for (int i = 0; i < generatedCode.length(); i++) {
            // The paint is reconfigured before each character so every digit gets its own color,
            // weight and skew.
            setupPaint(paint);
            advancePosition();
            c.drawText(generatedCode.charAt(i) + "", currentX, currentY, paint);
        }

        //Draw noise lines
        for (int i = 0; i < lineCount; i++) {
            // The lines reuse the same Paint. Each line gets a new random color and a 1-pixel
            // stroke.
            drawNoiseLine(c, paint);
        }

        c.save(Canvas.ALL_SAVE_FLAG);  //保存
        c.restore();
        return bp;
    }


    public String getCode() {
        return generatedCode;
    }

    private String generateCode() {
        StringBuilder generatedCode = new StringBuilder();

        for (int i = 0; i < codeLength; i++) {
            generatedCode.append(CHARSET[random.nextInt(CHARSET.length)]);
        }

        return generatedCode.toString();
    }

    private void drawNoiseLine(Canvas c, Paint paint) {
        int color = randomColor();
        int startX = random.nextInt(width);
        int startY = random.nextInt(height);
        // Each line extends 0 to 9 pixels right and down from a random start, so it may run past
        // the bitmap edge.
        int stopX = startX + random.nextInt(10);
        int stopY = startY + random.nextInt(10);
        paint.setStrokeWidth(1);
        paint.setColor(color);
        c.drawLine(startX, startY, stopX, stopY, paint);
    }

    private int randomColor() {
        return randomColor(1);
    }

    private int randomColor(int rate) {
        // Dividing by rate darkens the channels; rate 1 keeps the full 0-255 range.
        int red = random.nextInt(256) / rate;
        int green = random.nextInt(256) / rate;
        int blue = random.nextInt(256) / rate;
        return Color.rgb(red, green, blue);
    }

    /**
     * 设置画笔的颜色、倾斜度以及是否粗体
     *
     */
    private void setupPaint(Paint paint) {
        paint.setColor(randomColor());
        paint.setFakeBoldText(random.nextBoolean());  //true为粗体，false为非粗体
        // The skew magnitude is 0.5 to 0.9 (5..9 divided by 10), and the next line gives it a
        // random sign.
        float skewX = random.nextInt(5)+5; /**取随机倾斜度**/
        skewX = skewX / 10;
        skewX = random.nextBoolean() ? skewX : -skewX;  /**正值左斜，负值右斜**/
        paint.setTextSkewX(skewX); //float类型参数，负数表示右斜，正数左斜
    }

    private void advancePosition() {
        currentX += xOffset + 5 + random.nextInt(xRange);
        currentY = baseY + random.nextInt(yRange);
    }

}
