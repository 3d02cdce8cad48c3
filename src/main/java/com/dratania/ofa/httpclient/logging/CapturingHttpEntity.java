package com.dratania.ofa.httpclient.logging;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * Custom capturing entity wrapper, spawns wrapping input streams which capture into
 * {@link ByteArrayOutputStream} as content is being read.
 */
public class CapturingHttpEntity implements HttpEntity {

    private HttpEntity wrapped;
    /**
     * One buffer is shared by every stream from getContent, so reading the content twice appends
     * the bytes twice.
     */
    private ByteArrayOutputStream buffer;

    /**
     * A null wrapped entity acts as empty: no content, length 0, all flags false.
     */
    public CapturingHttpEntity(HttpEntity wrappeed) {
        wrapped = wrappeed;
        buffer = new ByteArrayOutputStream();
    }

    @Override
    public void consumeContent() throws IOException {
        if (wrapped != null) {
            wrapped.consumeContent();
        }
    }

    @Override
    public InputStream getContent() throws IOException, IllegalStateException {
        return wrapped == null ? null : new CapturingInputStream(wrapped.getContent(), buffer);
    }

    @Override
    public Header getContentEncoding() {
        return wrapped == null ? null : wrapped.getContentEncoding();
    }

    @Override
    public long getContentLength() {
        return wrapped == null ? 0 : wrapped.getContentLength();
    }

    @Override
    public Header getContentType() {
        return wrapped == null ? null : wrapped.getContentType();
    }

    @Override
    public boolean isChunked() {
        return wrapped == null ? false : wrapped.isChunked();
    }

    @Override
    public boolean isRepeatable() {
        return wrapped == null ? false : wrapped.isRepeatable();
    }

    @Override
    public boolean isStreaming() {
        return wrapped == null ? false : wrapped.isStreaming();
    }

    /**
     * Copies from the wrapped entity into the given stream and the capture buffer alike.
     */
    @Override
    public void writeTo(final OutputStream outStream) throws IOException {
        if (wrapped != null) {
            wrapped.writeTo(new OutputStream() {
                @Override
                public void write(int b) throws IOException {
                    outStream.write(b);
                    buffer.write(b);
                }

                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    outStream.write(b, off, len);
                    buffer.write(b, off, len);
                }

                @Override
                public void flush() throws IOException {
                    outStream.flush();
                }
            });
        }
    }

    /**
     * Holds only bytes already read through getContent or written through writeTo; empty until
     * the body has been read or written.
     */
    public byte[] getCapturedBytes() {
        return buffer.toByteArray();
    }
}
