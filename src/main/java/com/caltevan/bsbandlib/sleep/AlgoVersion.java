/*
 * Maps each sleep-algorithm variant to the version string returned by getVersion; SleepAlgoManager
 * chooses one per algorithm type.
 */
package com.caltevan.bsbandlib.sleep;

public enum AlgoVersion {
    //算法版本号
    VCOMB_2_AIX("V2.08"),
    VCOMB_3_AIX("V1.05"),
    VCOMB_NEW_V001("V3.23"),
    VCOMB_NEW_V002("V4.03");


    private String version = "";

    private AlgoVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }
}
