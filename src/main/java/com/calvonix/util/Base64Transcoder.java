package com.calvonix.util;

import java.io.IOException;
import java.io.OutputStream;

// Wrapper interface - b64-encode source bytes into target output stream,
// or decode chars into target output stream. Return value is the number of saved bytes.
public interface Base64Transcoder {
    public int encode(byte[] src, int off, int len, OutputStream out) throws IOException;

    public int decode(String src, OutputStream out) throws IOException;
}
