/*
 * Rotates a camera frame clockwise by 90, 180 or 270 degrees. The frame is a full-size luma plane
 * followed by interleaved two-byte chroma pairs at half height, w*h*3/2 bytes in all. Each
 * rotation allocates a new array, and for 90 and 270 the result's width is the input height.
 */
package minofen.com.idbankcard.idcard;

public class YuvRotator {

    public static byte[] rotate(byte[] data, int imageWidth, int imageHeight, int orientation) {

        // Any other orientation, including 0, returns the input array itself rather than a copy.
        switch (orientation) {

            case 90 :
                data = rotate90(data, imageWidth, imageHeight);
                break;
            case 270 :
                data = rotate270(data, imageWidth, imageHeight);
                break;
            case 180 :
                data = rotate180(data, imageWidth, imageHeight);
        }
        return data;
    }


    /**
     * Example with width 4 and height 2: the Y output starts with data[4], data[0], because column
     * 0 is read upward, so each output row holds 2 bytes.
     */
    public static byte[] rotate90(byte[] data, int imageWidth, int imageHeight){

        byte [] yuv = new byte[imageWidth*imageHeight*3/2];
        int i = 0;

        //y
        for (int x = 0; x < imageWidth; x++) {
            for (int y = imageHeight-1; y >=0; y--) {
                yuv[i]=data[y*imageWidth+x];
                i++;
            }
        }

        // Chroma is filled from the last byte backward, walking the source pair columns right to
        // left; for width 4 and height 2 it writes yuv[11]=data[11], yuv[10]=data[10], then
        // yuv[9]=data[9], yuv[8]=data[8], keeping each pair's byte order.
        i=imageWidth*imageHeight*3/2-1;
        for (int x = imageWidth-1; x > 0; x=x-2) {
            for (int y = 0; y < imageHeight/2; y++) {
                yuv[i] = data[(imageWidth*imageHeight)+(y*imageWidth)+x];
                i--;
                yuv[i] = data[(imageWidth*imageHeight)+(y*imageWidth)+(x-1)];
                i--;
            }
        }
        return yuv;
    }


    public static byte[] rotate180(byte[] data, int imageWidth, int imageHeight){
        byte [] yuv = new byte[imageWidth*imageHeight*3/2];
        int i = 0;
        // Rotate the Y luma
        for (i=0; i< imageWidth*imageHeight; i++) {
            yuv[i]=data[(imageWidth*imageHeight)-i-1];
        }

        // Rotate the U and V color components
        for (int x = imageWidth*imageHeight*3/2-1; x >= imageWidth*imageHeight; x-=2) {
            yuv[i]=data[x-1];
            i++;
            yuv[i]=data[x];
            i++;
        }
        return yuv;
    }

    public static byte[] rotate270(byte[] data, int imageWidth, int imageHeight){
        byte [] yuv = new byte[imageWidth*imageHeight*3/2];
        // Rotate image by 270 degrees
        int i = 0;
        // Reads source columns from rightmost to leftmost, each top to bottom, with k advancing
        // one row (imageWidth bytes) per pixel.
        for (int x=imageWidth-1; x >=0; x--) {
            int k=0;
            for (int y = 0; y < imageHeight; y++) {
                // Y
                yuv[i]=data[k+x];
                i++;
                k+=imageWidth;
            }
        }

        i=imageWidth*imageHeight;
        // Chroma is written forward from w*h, taking source pair columns from the right; each pair
        // stays in (x-1, x) order and k advances one chroma row per step.
        for (int x = imageWidth-1; x > 0; x=x-2) {
            int k=imageWidth*imageHeight;
            for (int y = 0; y < imageHeight/2; y++) {
                yuv[i] = data[k+(x-1)];
                i++;
                yuv[i] = data[k+x];
                i++;
                k+=imageWidth;
            }
        }

        return yuv;
    }
}
