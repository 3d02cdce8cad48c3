/*
 * Passes reads through to a source stream and writes each byte it returns to a second output
 * stream. Every other call is delegated to the source without copying.
 */
package com.dratania.ofa.httpclient.logging;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Captures data from wrapped stream and echoes it to the second
 * output stream provided.
 */
public class CapturingInputStream extends InputStream {

    protected volatile InputStream source;
    private OutputStream copy;

    protected CapturingInputStream(InputStream source, OutputStream copy) {
        this.source = source;
        this.copy = copy;
    }

    /**
     * Only the single-byte read is overridden; the inherited bulk read methods of InputStream call
     * this one, so their bytes are copied too. End of stream (-1) is not written.
     */
    @Override
    public int read() throws IOException {
        int ch = source.read();
        if (ch != -1) {
            copy.write(ch);
        }
        return ch;
    }

    @Override
    public void close() throws IOException {
        source.close();
    }

    @Override
    public int available() throws IOException {
        return source.available();
    }

    @Override
    public void mark(int readLimit) {
        source.mark(readLimit);
    }

    @Override
    public boolean markSupported() {
        return source.markSupported();
    }

    /**
     * Skipped bytes bypass the copy, so they are missing from the captured output.
     */
    @Override
    public long skip(long byteCount) throws IOException {
        return source.skip(byteCount);
    }
}
