package com.tl.tlbandlib.listener;

import com.tl.tlbandlib.bean.TLH5VersionError;
import com.tl.tlbandlib.bean.TLH5VersionStatus;

public interface TLH5VersionUpdateListener {
    void onProgress(int percent);

    void onStatusChanged(TLH5VersionStatus status);

    void onError(TLH5VersionError error);
}
