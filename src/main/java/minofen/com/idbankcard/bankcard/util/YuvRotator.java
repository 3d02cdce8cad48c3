/*
 * rotate dispatches 90, 180 or 270 degrees to a helper, and any other angle returns the input
 * array itself. Each helper allocates a new width*height*3/2 buffer and rotates the luma plane
 * pixel by pixel, then the chroma plane pair by pair, keeping each pair's byte order. For 90 and
 * 270 the result's rows are height pixels wide.
 */
package minofen.com.idbankcard.bankcard.util;

// Rotates YUV420 semi-planar frames: a full luma plane followed by interleaved chroma pairs.
public class YuvRotator {
    public static byte[] rotate(byte[] orig, int width, int height, int degrees) {
        switch (degrees) {
            case 90:
                orig = rotate90(orig, width, height);
                break;
            case 180:
                orig = rotate180(orig, width, height);
                break;
            case 270:
                orig = rotate270(orig, width, height);
                break;
        }
        return orig;
    }

    public static byte[] rotate90(byte[] orig,int width, int height) {
        byte[] temp = new byte[width * height * 3/2];
        int y = 0;
        // Each source column, read bottom to top, becomes one output row, which turns the image
        // clockwise.
        for (int x = 0; x < width; x++) {
            for (int yy = height-1; yy >= 0; yy--) {
                temp[y++] = orig[yy*width + x];
            }
        }
        // Chroma is filled backwards from the last byte, taking pair columns from the right and
        // writing each pair's second byte first, so the pair reads forward unchanged.
        int u =  width * height * 3/2 -1;
        for (int i = width -1; i > 0;  i -=2){
            for (int j = 0; j < height/2; j++) {
                temp[u--] = orig[width * height  + j*width  + i];
                temp[u--] = orig[width*height + j*width + (i-1)];
            }
        }
        return temp;
    }

    public static byte[] rotate180(byte[] orig, int width, int height) {
        byte[] temp = new byte[width * height*3/2];
        int y = 0;
        // Copying luma in reverse index order turns the image half a turn.
        for (int i = width * height -1; i >=0 ; i--) {
            temp[y++] = orig[i];
        }
        int u = width * height * 3/2 - 1;
        // Pairs are taken from the end, but each is copied first byte then second; y carries on
        // from the end of the luma plane.
        for (int i = width * height * 3/2 -1; i >=width*height ;) {
            temp[y++] = orig[i-1];
            temp[y ++] = orig[i];
            i = i-2;
        }
        return temp;
    }

    public static byte[] rotate270(byte[] orig, int width, int height) {
        byte[] temp = new byte[width * height * 3/2];
        int y = 0;
        // Source columns from right to left, each read top to bottom, give the counter-clockwise
        // turn.
        for (int x = width -1; x >=0 ; x--) {
            int k = 0;
            for (int yy = 0; yy < height; yy++) {
                temp[y++] = orig[k+x];
                k = k +  width;
            }
        }
        int h = width * height;
        int u = h;
        // Chroma is written forwards: the rightmost pair column first, with its pairs taken top to
        // bottom.
        for (int i = width -1; i > 0;  i-=2){
            int k = h;
            for (int j = 0; j < height/2; j++) {
                temp[u++] = orig[k+i-1];
                temp[u++] = orig[k+i];
                k = k +  width;
            }
        }
        return temp;
    }
}
