/*
 * Encodes bytes to Base64 text on an OutputStream and decodes Base64 strings back to bytes. It
 * uses a 64-entry alphabet table and a reverse lookup table, which the constructor builds from the
 * alphabet. Encoding packs each 3 input bytes into four 6-bit indexes into the alphabet, and pads
 * a final short group with the padding byte. Decoding trims trailing whitespace and decodes every
 * 4-character group except the last, skipping whitespace between characters. It then hands the
 * final four characters to decodeBlock, which reads the padding to decide whether to emit 1, 2 or
 * 3 bytes.
 */
package com.calvonix.util;

import java.io.IOException;
import java.io.OutputStream;

//Integral implementation of Base64
public class Base64Codec implements Base64Transcoder {
    /**
     * Indexed by a 6-bit value from 0 to 63; buildDecodeTable inverts these positions, so every
     * entry must stay unique for decoding to round-trip.
     */
    protected final byte[] encodeTable = new byte[]
            {
                    (byte) 'A', (byte) 'B', (byte) 'C', (byte) 'D', (byte) 'E', (byte) 'F',
                    (byte) 'G', (byte) 'H', (byte) 'I', (byte) 'J', (byte) 'K', (byte) 'L',
                    (byte) 'M', (byte) 'N', (byte) 'O', (byte) 'P', (byte) 'Q', (byte) 'R',
                    (byte) 'S', (byte) 'T', (byte) 'U', (byte) 'V', (byte) 'W', (byte) 'X',
                    (byte) 'Y', (byte) 'Z',
                    (byte) 'a', (byte) 'b', (byte) 'c', (byte) 'd', (byte) 'e', (byte) 'f',
                    (byte) 'g', (byte) 'h', (byte) 'i', (byte) 'j', (byte) 'k', (byte) 'l',
                    (byte) 'm', (byte) 'n', (byte) 'o', (byte) 'p', (byte) 'q', (byte) 'r',
                    (byte) 's', (byte) 't', (byte) 'u', (byte) 'v', (byte) 'w', (byte) 'x',
                    (byte) 'y', (byte) 'z',
                    (byte) '0', (byte) '1', (byte) '2', (byte) '3', (byte) '4', (byte) '5',
                    (byte) '6', (byte) '7', (byte) '8', (byte) '9',
                    (byte) '+', (byte) '/'
            };

    protected byte padding = (byte) '=';

    /**
     * Reverse lookup indexed by character code; its size of 128 covers only 7-bit characters, and
     * any character absent from encodeTable keeps the value 0.
     */
    protected final byte[] decodeTable = new byte[128];

    public Base64Codec() {
        buildDecodeTable();
    }

    /**
     * Stores each table index at the slot of its character, e.g. encodeTable[19] is 'T' so
     * decodeTable['T'] becomes 19; decode depends on this having run.
     */
    protected void buildDecodeTable() {
        int i;

        i = 0;
        while (i < encodeTable.length) {
            decodeTable[encodeTable[i]] = (byte) i;
            i += 1;
        }
    }

    /*
    * encode the input data, writing the base 64 encoded bytes to the output stream.
    *
    * @return the number of encoded bytes written.
    */
    public int encode(final byte[] data, int off, final int length, final OutputStream out)
            throws IOException {
        int b1, b2, b3;
        int y1, y2, y3, y4;

        // integral number of blocks
        final int fullThrees = length - (length % 3);
        // the rest
        int leftover = length % 3;

        // Example: length 5 gives fullThrees 3 and leftover 2, so one full block is encoded in
        // this loop and the last two bytes go through case 2.
        int i = off;
        while (i < off + fullThrees) {
            // data for this block
            b1 = data[i++];
            b2 = data[i++];
            b3 = data[i++];

            // Masking undoes sign extension from the byte-to-int conversion, so a byte of -1
            // becomes 255 before shifting.
            b1 = b1 & 0xff;
            b2 = b2 & 0xff;
            b3 = b3 & 0xff;

            // Splits 24 bits into four 6-bit indexes; for the bytes 77, 97, 110 these are 19, 22,
            // 5 and 46, written as "TWFu".
            y1 = (b1 >>> 2) & 0x3f;
            y2 = ((b1 << 4) | (b2 >>> 4)) & 0x3f;
            y3 = ((b2 << 2) | (b3 >>> 6)) & 0x3f;
            y4 = b3 & 0x3f;

            out.write(encodeTable[y1]);
            out.write(encodeTable[y2]);
            out.write(encodeTable[y3]);
            out.write(encodeTable[y4]);
        }

        switch (leftover) {
            case 1:
                b1 = data[i++];

                b1 = b1 & 0xff;

                y1 = (b1 >>> 2) & 0x3f;
                // The two low bits of the lone byte become the top of the second index with four
                // zero bits below; two padding bytes then complete the group of four.
                y2 = (b1 << 4) & 0x3f;

                out.write(encodeTable[y1]);
                out.write(encodeTable[y2]);
                out.write(padding);
                out.write(padding);

                break;
            case 2:
                b1 = data[i++];
                b2 = data[i++];

                b1 = b1 & 0xff;
                b2 = b2 & 0xff;

                y1 = (b1 >>> 2) & 0x3f;
                y2 = ((b1 << 4) | (b2 >>> 4)) & 0x3f;
                y3 = (b2 << 2) & 0x3f;

                out.write(encodeTable[y1]);
                out.write(encodeTable[y2]);
                out.write(encodeTable[y3]);
                out.write(padding);

                break;
        }

        // Always a multiple of 4: 5 input bytes give 4 + 4 = 8, and a length of 0 returns 0 with
        // nothing written.
        return (leftover == 0 ? 0 : 4) + (fullThrees / 3 * 4);
    }

    private boolean isWhitespace(char ch) {
        return ch == '\n' || ch == '\r' || ch == '\t' || ch == ' ';
    }

    /*
    * decode the base 64 encoded String data - whitespace will be ignored.
    *
    * @return the number of decoded bytes written.
    */
    public int decode(final String data, final OutputStream out) throws IOException {
        // finish ends one past the last non-whitespace character, so trailing newlines do not
        // shift where the final group is read.
        int finish = data.length();
        while (finish > 0) {
            if (!isWhitespace(data.charAt(finish - 1))) {
                break;
            }
            finish--;
        }

        // Fewer than four significant characters cannot form the final group, so nothing is
        // written.
        if (finish < 4) {
            return 0;
        }

        int i = skipWhitespace(data, 0, finish - 4);
        int outLen = 0;
        // Consumes only characters before the last four; each group yields three bytes, and
        // out.write keeps just the low 8 bits of each shifted int.
        while (i < finish - 4) {
            byte b1 = decodeTable[data.charAt(i++)];
            i = skipWhitespace(data, i, finish - 4);
            byte b2 = decodeTable[data.charAt(i++)];
            i = skipWhitespace(data, i, finish - 4);
            byte b3 = decodeTable[data.charAt(i++)];
            i = skipWhitespace(data, i, finish - 4);
            byte b4 = decodeTable[data.charAt(i++)];
            i = skipWhitespace(data, i, finish - 4);

            out.write((b1 << 2) | (b2 >> 4));
            out.write((b2 << 4) | (b3 >> 2));
            out.write((b3 << 6) | b4);
            outLen += 3;
        }

        // The final group may carry padding, so it is decoded separately from exactly the last
        // four characters.
        return outLen + decodeBlock(out, data.charAt(finish - 4), data.charAt(finish - 3), data
                .charAt(finish - 2), data.charAt(finish - 1));
    }

    private int decodeBlock(OutputStream out, char c1, char c2, char c3, char c4)
            throws IOException {
        byte b1, b2, b3, b4;
        int outLen;

        // Padding in the third position means the group held one byte, e.g. "TQ==" gives 1;
        // padding only in the fourth means two bytes; otherwise three.
        if (c3 == padding) {
            b1 = decodeTable[c1];
            b2 = decodeTable[c2];

            out.write((b1 << 2) | (b2 >> 4));

            outLen = 1;
        } else if (c4 == padding) {
            b1 = decodeTable[c1];
            b2 = decodeTable[c2];
            b3 = decodeTable[c3];

            out.write((b1 << 2) | (b2 >> 4));
            out.write((b2 << 4) | (b3 >> 2));

            outLen = 2;
        } else {
            b1 = decodeTable[c1];
            b2 = decodeTable[c2];
            b3 = decodeTable[c3];
            b4 = decodeTable[c4];

            out.write((b1 << 2) | (b2 >> 4));
            out.write((b2 << 4) | (b3 >> 2));
            out.write((b3 << 6) | b4);

            outLen = 3;
        }

        return outLen;
    }

    /**
     * Returns the first non-whitespace index at or after i, but never beyond stop.
     */
    private int skipWhitespace(String data, int i, int stop) {
        while (i < stop) {
            if (!isWhitespace(data.charAt(i))) {
                break;
            }
            i++;
        }
        return i;
    }
}
