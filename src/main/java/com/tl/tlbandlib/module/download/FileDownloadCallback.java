/*
 * Adapts HttpCallback to file results by forwarding each received file to onDownloadFinish.
 */
package com.tl.tlbandlib.module.download;

import java.io.File;

public abstract class FileDownloadCallback extends HttpCallback<File> {

    @Override
    public void onResponse(File file) {
        onDownloadFinish(file);
    }

    public abstract void onDownloadFinish(File file);
}
