package com.dratania.ofa.httpclient;

import java.util.concurrent.Future;

/** Handle on a request started by {@link BaseHttpClient}. */
public class ClientResponse {
    private final Future<?> future;

    ClientResponse(Future<?> future) {
        this.future = future;
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        return future.cancel(mayInterruptIfRunning);
    }
}
