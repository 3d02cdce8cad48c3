/*
 * Forwards events from its base client to a SocketListener, logging each one. The constructor
 * passes the URI to the base and keeps the listener. Each overridden method logs, then calls the
 * matching listener method (onOpen, onError, onMessage, onBinary or onClose) when a listener is
 * set.
 */
package com.talvelio.api.lling.wifi;

import com.talvelio.api.lling.util.Logger;

import java.net.URI;
import java.nio.ByteBuffer;

public class SocketClient extends a.a.a.a_2
{
    private SocketListener listener;

    public SocketClient(URI paramURI, SocketListener paramSocketListener)
    {
        super(paramURI);
        this.listener = paramSocketListener;
    }

    @Override
	public void a(a.a.e.h paramHandshakedata)
    {
        Logger.info("onOpen");
        if (this.listener != null)
            this.listener.onOpen(paramHandshakedata);
    }

    public void a(Exception paramException)
    {
        Logger.info("onError");
        if (this.listener != null)
            this.listener.onError(paramException);
    }
    @Override
    public void a(String paramString)
    {
        // Message text is logged in full, between marker lines before and after delivery.
        Logger.info("<#######################################>");
        Logger.info("onMessage=***" + paramString);
        if (this.listener != null)
            this.listener.onMessage(paramString);
        Logger.info("<#######################################>");
    }

    @Override
    public void a(ByteBuffer paramByteBuffer)
    {
        // The base class's handling runs first, and then the buffer goes to the listener.
        super.a(paramByteBuffer);
        Logger.info("<#######################################>");
        if (this.listener != null)
            this.listener.onBinary(paramByteBuffer);
    }

    @Override
    public void b(int paramInt, String paramString, boolean paramBoolean)
    {
        Logger.info("onClose");
        if (this.listener != null)
            this.listener.onClose(paramInt, paramString, paramBoolean);
    }
}
