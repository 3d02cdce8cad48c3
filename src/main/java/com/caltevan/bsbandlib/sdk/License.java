/*
 * Describes a license: its type, description, platform, version, permitted package names and
 * manufacturer ids. Each of the two static factories returns a fully preset instance. Chained
 * setters change every field except the license type, which only a factory can set. toString lists
 * all fields and iterates both lists, so they must be non-null when it is called.
 */
package com.caltevan.bsbandlib.sdk;

import java.util.ArrayList;
import java.util.List;

class License {

    enum LicenseType {
        LICENSE_TYPE_NORMAL,
        LICENSE_TYPE_FORCE_TONGLIAN,
        LICENSE_TYPE_FORCE_BHSDK
    }

    private String description;
    /**
     * No setter exists for this field, so only the factory methods move it away from NORMAL.
     */
    private LicenseType licenseType = LicenseType.LICENSE_TYPE_NORMAL;
    private String platform;
    private int licenseVersion;
    /**
     * Both lists are null on a plain new License(), and the setters store whatever list reference
     * they are given.
     */
    private List<String> packageNames;
    private List<Integer> manufacturerIds;

    /**
     * Presets the FORCE_TONGLIAN license: one package name and two manufacturer ids, 9 and 65535.
     */
    static License createWalletLicense() {
        License license = new License();

        license.licenseType = LicenseType.LICENSE_TYPE_FORCE_TONGLIAN;
        license.description = "Examplepay SDK license";
        license.platform = "Android";
        license.licenseVersion = 1;
        license.packageNames = new ArrayList<>();
        license.packageNames.add("com.evvinia.tonglianqianbao");
        license.manufacturerIds = new ArrayList<>();
        license.manufacturerIds.add(9);
        license.manufacturerIds.add(65535);

        return license;
    }

    static License createBhsdkLicense() {
        License license = new License();

        license.licenseType = LicenseType.LICENSE_TYPE_FORCE_BHSDK;
        license.description = "BHSDK license";
        license.platform = "Android";
        license.licenseVersion = 1;
        license.packageNames = new ArrayList<>();
        license.packageNames.add("com.caltevan.bhsdk");
        // Left empty rather than null, so toString can still iterate it.
        license.manufacturerIds = new ArrayList<>();

        return license;
    }

    License setDescription(String description) {
        this.description = description;
        return this;
    }

    License setPlatform(String platform) {
        this.platform = platform;
        return this;
    }

    License setLicenseVersion(int licenseVersion) {
        this.licenseVersion = licenseVersion;
        return this;
    }

    License setPackageNames(List<String> packageNames) {
        this.packageNames = packageNames;
        return this;
    }

    License setManufacturerIds(List<Integer> manufacturerIds) {
        this.manufacturerIds = manufacturerIds;
        return this;
    }

    String getDescription() {
        return description;
    }

    String getPlatform() {
        return platform;
    }

    int getLicenseVersion() {
        return licenseVersion;
    }

    List<String> getPackageNames() {
        return packageNames;
    }

    List<Integer> getManufacturerIds() {
        return manufacturerIds;
    }

    LicenseType getLicenseType() {
        return licenseType;
    }

    @Override
    public String toString() {
        StringBuffer sbResult = new StringBuffer();

        sbResult.append("\t[description]:" + this.description);
        sbResult.append("\t[licenseType]:" + this.licenseType.name());
        sbResult.append("\t[platform]:" + this.platform);
        sbResult.append("\t[licenseVersion]:" + this.licenseVersion);

        sbResult.append("\t[packageNames]:{");
        // Each item is followed by a comma, so two names print as "{a,b,}".
        for (String item : this.packageNames) {
            sbResult.append(item + ",");
        }
        sbResult.append("}");

        sbResult.append("\t[manufacturerIDs]:{");
        for (int item : this.manufacturerIds) {
            sbResult.append(item + ",");
        }
        sbResult.append("}");

        return sbResult.toString();
    }

}
