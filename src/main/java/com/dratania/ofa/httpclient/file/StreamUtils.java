/*
 * Byte and line helpers for files and sockets: writing an array to a file, reading one text line
 * from a pushback stream, and draining a stream into memory.
 */
package com.dratania.ofa.httpclient.file;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

public class StreamUtils {

    /**
     * Replaces any existing content of the file with the given bytes.
     */
    public static void writeBytes(File file, byte[] bytesArray) throws Exception {
        FileOutputStream fos = new FileOutputStream(file);
        fos.write(bytesArray);
        fos.close();
    }

    /**
     * Reads bytes as chars up to LF, CR, CR LF or end of stream, leaving out the terminator.
     * Returns null only when the stream ends before any char is read, so an empty line gives an
     * empty string.
     */
    public static String readLine(PushbackInputStream in) throws IOException {
        char buf[] = new char[128];
        int room = buf.length;
        int offset = 0;
        int c;

        loop:
        while (true) {

            switch (c = in.read()) {
                case -1:
                case '\n':
                    break loop;

                case '\r':
                    int c2 = in.read();
                    // Peeks one byte past a CR and pushes it back unless it completes CR LF, so
                    // the stream needs room for one pushed-back byte.
                    if (c2 != '\n' && c2 != -1) in.unread(c2);
                    break loop;

                default:
                    // room counts free slots; when it drops below zero the buffer grows by 128.
                    // After 128 chars room is -1, the new array holds 256 and room becomes 127,
                    // one slot already taken by the char stored next.
                    if (--room < 0) {
                        char[] lineBuffer = buf;
                        buf = new char[offset + 128];
                        room = buf.length - offset - 1;
                        System.arraycopy(lineBuffer, 0, buf, 0, offset);

                    }
                    buf[offset++] = (char) c;
                    break;
            }
        }
        if ((c == -1) && (offset == 0)) {
            return null;
        }
        return String.valueOf(buf, 0, offset);
    }

    /**
     * 读取InputStream的全部内容为字节数组
     */
    public static byte[] readStreamBytes(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length = -1;

        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }

        out.close();
        // Closes the caller's stream too, so it cannot be read again after this returns.
        in.close();
        byte[] result = out.toByteArray();

        return result;
    }
}
