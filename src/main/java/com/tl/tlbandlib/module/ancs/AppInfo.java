/*
 * Plain data holder for an installed app's icon, label, version, package name and user-app flag,
 * plus a checked flag for selection state.
 */
package com.tl.tlbandlib.module.ancs;

import android.graphics.drawable.Drawable;

/**
 * app信息类
 */
public class AppInfo {

    /**
     * Defaults to false, and no constructor sets it; only setChecked changes it.
     */
    private boolean checked = false;
    private Drawable icon;
    private String name;
    private String version;
    private String packageName;
    private boolean userApp;

    /**
     * Leaves every reference null and both flags false.
     */
    public AppInfo() {

    }

    public AppInfo(Drawable icon, String name, String version,
                   String packageName, boolean isUserApp) {
        this.icon = icon;
        this.name = name;
        this.version = version;
        this.packageName = packageName;
        this.userApp = isUserApp;

    }

    /**
     * Delegates with userApp set to false.
     */
    public AppInfo(Drawable icon, String name, String version,
                   String packageName) {
        this(icon, name, version, packageName, false);
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean isUserApp() {
        return userApp;
    }

    public void setUserApp(boolean userApp) {
        this.userApp = userApp;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * checked is left out of the string.
     */
    @Override
    public String toString() {
        return "AppInfo [app_icon=" + icon + ", app_name=" + name
                + ", app_version=" + version + ", packagename=" + packageName
                + ", isUserApp=" + userApp + "]";
    }

}
