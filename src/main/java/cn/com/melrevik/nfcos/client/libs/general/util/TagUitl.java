/*
 * Static byte helpers: buildTLV frames data as tag, one length byte and value, and divKey derives
 * a key from a key and a diversifier through DES.encrypt4des3.
 */
package cn.com.melrevik.nfcos.client.libs.general.util;

import cn.com.melrevik.util.FM_Bytes;
import cn.com.melrevik.util.algorithm.DES;

public class TagUitl{
    private static int maxLength;
    static {
        try {
            maxLength = 255;
        } catch (UtilRuntimeException e) {
        }
    }

    public static byte[] buildTLV(byte tag, byte[] data){
        byte[] result = null;

        if (data != null){
            int length = data.length;
            byte[] lv = null;

            // Above 255 the length byte is dropped, leaving tag plus data; for example, tag 0x5A
            // with data {0x01,0x02} gives {0x5A,0x02,0x01,0x02}, and null data gives an empty
            // array.
            if (length > maxLength){
                lv = new byte[] {};
            }else{
                lv = new byte[] {(byte)(length & 0xFF)};
            }
            byte[] temp = new byte[] {tag};

            result = FM_Bytes.concatArrays(temp, lv, data);
        } else{
            result = new byte[] {};
        }

        return result;
    }

    public static byte[] divKey(byte[] key, byte[] div){
        byte[] result = null;
        try {
            // The block encrypted is div followed by FM_Bytes.not(div); null comes back if
            // UtilRuntimeException is thrown.
            result = DES.encrypt4des3(key, FM_Bytes.concatArrays(div, FM_Bytes.not(div)));
        } catch (UtilRuntimeException e) {
        }
        return result;
    }
}
