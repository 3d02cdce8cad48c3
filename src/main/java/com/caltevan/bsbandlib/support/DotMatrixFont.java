/*
 * Renders a string into a 16-row matrix of 0/1 bytes, one byte per pixel, by reading bitmap glyphs
 * from two font files in the app's assets. renderText walks the string one character at a time,
 * sends characters that encode to a single byte to renderAscii and the rest to renderChinese, and
 * appends each result column-wise onto the shared bitmap field. renderChinese gets a character's
 * GB2312 zone and point from gbCodeOf, then readHzkGlyph seeks to that pair's 32-byte glyph. The
 * context must be set first, because both readers open assets through it.
 */
package com.caltevan.bsbandlib.support;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class DotMatrixFont {

    private static final String GB2312_CHARSET = "GB2312";
    private static final String HZK16_PATH = "charlib/HZK16";
    private static final String ASC16_PATH = "charlib/ASC16";
    /**
     * Geometry of the 16x16 glyphs: 2 bytes per row times 16 rows gives 32 bytes per glyph. Only
     * the Chinese path uses these fields; the ASCII path hardcodes 16 and 8.
     */
    int glyphHeight = 16;
    int bytesPerRow = 2;
    int bytesPerGlyph = 32;
    /**
     * Accumulated result shared between renderText and its worker thread; it is reset to null at
     * the start of each call.
     */
    private byte[][] bitmap = null;
    private Context context;

    public DotMatrixFont(Context context) {
        this.context = context;
    }

    /**
     * Runs the work on a new thread and blocks on join, so the caller still gets a synchronous
     * result. It returns null for an empty string or when no character renders.
     */
    public byte[][] renderText(final String text) {
        bitmap = null;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[][] tmp;
                int length = text.length();
                for (int i = 0; i < length; i++) {
                    String sub = text.substring(i, i + 1);
                    // Length is measured in the platform default charset, so only single-byte
                    // characters take the ASCII path.
                    if (sub.getBytes().length == 1) {
                        Log.e("TEST", "ASCII");
                        tmp = renderAscii(sub);
                    } else {
                        Log.e("TEST", "中文");
                        tmp = renderChinese(sub);
                    }
                    // A null glyph is skipped, so that character is left out and nothing is
                    // appended for it.
                    if (tmp != null) {
                        Log.e("TEST", "tmp[" + tmp.length + "][" + tmp[0].length + "]");
                        if (bitmap == null) {
                            bitmap = tmp;
                        } else {
                            // Example: a 16-wide bitmap plus an 8-wide ASCII glyph gives rows of
                            // 24. Each row copies the old columns first, then the new glyph after
                            // them.
                            byte[][] arr = new byte[16][bitmap[0].length + tmp[0].length];
                            for (int j = 0; j < 16; j++) {
                                System.arraycopy(bitmap[j], 0, arr[j], 0, bitmap[j].length);
                                System.arraycopy(tmp[j], 0, arr[j], bitmap[j].length, tmp[j].length);
                            }
                            bitmap = arr;

                        }
                    }
                    if (bitmap != null)
                        Log.e("TEST", "arr[" + bitmap.length + "][" + bitmap[0].length + "]");
                }
            }
        });
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public byte[][] renderChinese(String txt) {

        int textlength = txt.length();

        // Each character takes 16 columns, so a 2-character string yields rows of 32 pixels.
        int bytesPerTextRow = textlength * glyphHeight;

        byte[][] tembyte = new byte[glyphHeight][bytesPerTextRow];

        for (int i = 0; i < textlength; i++) {
            String str = txt.substring(i, i + 1);

            int[] gbcode = gbCodeOf(str);

            byte[] mat = readHzkGlyph(gbcode[0], gbcode[1]);


            // One unreadable glyph makes the whole result null, not just that character's columns.
            if (mat == null) {
                tembyte = null;
                break;
            }

            // index of the current byte in the glyph data, continues across rows
            int k = 0;
            for (int h = 0; h < glyphHeight; h++) {
                int col = glyphHeight * i;
                for (int jj = 0; jj < bytesPerRow; jj++) {
                    // Bits are read most significant first, so bit 7 is the leftmost pixel. Two
                    // bytes give the 16 pixels of row h.
                    for (int bit = 7; bit >= 0; bit--) {
                        if ((mat[k] >> bit & 0x01) == 1) {
                            tembyte[h][col] = 1;
                        } else {
                            tembyte[h][col] = 0;
                        }
                        col++;
                    }
                    k++;
                }
            }

        }


        return tembyte;
    }

    private byte[] readHzkGlyph(int gbcodeZone, int gbcodepoint) {
        // Example: bytes 0xB0 0xA1 become zone 16 and point 1, so offset = 32 * ((16-1)*94 + 0) =
        // 45120.
        gbcodeZone -= 0xa0;
        gbcodepoint -= 0xa0;

        byte[] mat = null;
        InputStream charFont = null;
        try {
            // The asset is opened fresh on each call, so every seek starts from byte 0.
            charFont = context.getResources().getAssets().open(HZK16_PATH);
            int offset = bytesPerGlyph * ((gbcodeZone - 1) * 94 + gbcodepoint - 1); // 94 code per zone
            charFont.skip(offset);
            mat = new byte[bytesPerGlyph];
            charFont.read(mat, 0, bytesPerGlyph);
            charFont.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (charFont != null) {
                try {
                    charFont.close();
                } catch (IOException ignored) {
                }
            }
        }
        return mat;
    }

    protected int[] gbCodeOf(String gb2312) {
        int[] gbcode = new int[2]; // [zone, point]
        try {
            byte[] bytes = gb2312.getBytes(GB2312_CHARSET);

            // Converts signed Java bytes to 0-255, e.g. -80 becomes 176 (0xB0). If the charset is
            // unsupported, the array stays {0,0}.
            gbcode[0] = bytes[0] < 0 ? bytes[0] + 256 : bytes[0];
            if (bytes.length > 1)
                gbcode[1] = bytes[1] < 0 ? bytes[1] + 256 : bytes[1];
            else gbcode[1] = 0;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return gbcode;
    }

    private byte[][] renderAscii(String text) {

        byte[] bytes = text.getBytes();
        for (int i = 0; i < bytes.length; i++) {
            // A byte in -127..-2 marks a non-ASCII character, and then null is returned.
            if (bytes[i] >= -127 && bytes[i] <= -2) {
                return null;
            }
        }
        char code[] = text.toCharArray();
        byte asciiGlyphs[][] = new byte[code.length][16];
        InputStream in = null;
        try {
            for (int i = 0; i < code.length; i++) {
                in = context.getResources().getAssets().open(ASC16_PATH);

                // ASC16 holds 16 bytes per code, one per row, so 'A' (65) starts at byte 1040.
                in.skip(code[i] * 16);
                in.read(asciiGlyphs[i]);
                in.close();
            }
            byte bodymatrix[][] = new byte[16][code.length * 8];
            for (int i = 0; i < 16; i++) {
                int k = 0;
                for (int j = 0; j < code.length; j++) {
                    for (int h = 0; h < 8; h++) {
                        // Masks bit h counting from the left, then shifts it down to test pixel h
                        // of row i.
                        if (((asciiGlyphs[j][i] & (0x80 >> h)) >> (7 - h)) == 1)
                            bodymatrix[i][k] = 1;
                        else
                            bodymatrix[i][k] = 0;
                        k++;
                    }

                }
            }

            // Centres each 8-pixel glyph in a 16-pixel cell, with columns 0-3 and 12-15 left zero.
            // For example, column 20 reads bodymatrix column 20-(8+4)=8.
            byte tem[][] = new byte[16][16 * code.length];

            for (int row = 0; row < 16; row++) {
                for (int len = 0; len < 16 * code.length; len++) {
                    if (len % 16 < 4 || len % 16 > 11)
                        tem[row][len] = 0;
                    else {
                        tem[row][len] = bodymatrix[row][len - ((len / 16) * 8 + 4)];
                    }
                }
            }

            // The returned matrix is 8 columns per character, half the width of a Chinese glyph in
            // renderText's output.
            return bodymatrix;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }

}
