package com.tl.tlbandlib.bean;

/**
 * Why an H5 package update failed.
 */
public enum TLH5VersionError {
    ERR_NETWORK_UNAVAILABLE,
    ERR_UNKNOW_EXCEPTION
}
