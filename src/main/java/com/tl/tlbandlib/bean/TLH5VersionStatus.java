package com.tl.tlbandlib.bean;

/**
 * Steps of an H5 package update. The two final steps carry the index page to load.
 */
public enum TLH5VersionStatus {
    STATUS_CHECKING_H5_VERSION_INFO,
    STATUS_DOWNLOADING_H5,
    STATUS_PARSING_PACKAGE,
    STATUS_UPDATE_FINISH,
    STATUS_CURRENT_VERSION_IS_NEW;

    private String indexPage;

    public TLH5VersionStatus setIndexPage(String indexPage) {
        this.indexPage = indexPage;
        return this;
    }

    public String getIndexPage() {
        return indexPage;
    }
}
