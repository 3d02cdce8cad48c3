package com.tl.tlbandlib.sdk;

import android.app.Service;
import android.os.Binder;

import com.tl.tlbandlib.util.LogTool;

/**
 * The type Base service.
 */
public abstract class BaseService extends Service {
    /**
     * The Tag.
     */
    protected String tag;

    @Override
    public void onCreate() {
        tag = "TLSDK TAG->" + getClass().getSimpleName();
        super.onCreate();
        LogTool.LogE_DEBUG(tag, "onCreate--->");
    }

    /**
     * Is ready boolean.
     *
     * @return the boolean
     */
    protected abstract boolean isReady();

    /**
     * The type Service binder.
     */
    public class ServiceBinder extends Binder {
        private BaseService service;

        /**
         * Instantiates a new Service binder.
         *
         * @param service the service
         */
        protected ServiceBinder(BaseService service) {
            this.service = service;
        }

        /**
         * Gets service.
         *
         * @return the service
         */
        public BaseService getService() {
            return service;
        }
    }
}
