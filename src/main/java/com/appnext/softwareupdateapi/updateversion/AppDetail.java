/*
 * Holds one app's details for the update screens. Gson maps only appName, pkgName and
 * currentVersion, to the app_name, package_name and currentversion keys. The transient fields
 * (icon, sizes, dates, available version and loading flag) are skipped by Gson and are filled in
 * through setters. Every accessor just reads or writes one field.
 */
package com.appnext.softwareupdateapi.updateversion;

import android.graphics.drawable.Drawable;

import com.google.gson.annotations.SerializedName;

/**
 * POJO for Data
 *
 */

public class AppDetail {
    @SerializedName("app_name")
    private CharSequence appName;

    @SerializedName("package_name")
    private String pkgName;

    @SerializedName("currentversion")
    private String currentVersion;

    /**
     * Transient fields are neither written nor read by Gson, so after parsing they keep their
     * defaults: null, 0 or false.
     */
    private transient String availableVersion;

    private transient String appSize;

    /**
     * apklength and actualdate are raw longs, while appSize and installDate are separate strings;
     * the setters do not keep these pairs in step.
     */
    private transient long apklength;


    private transient Drawable image;

    private transient long actualdate;

    private transient boolean isLoading;

    private transient String installDate;

    public long getActualDate() {
        return actualdate;
    }

    public long getApklength() {
        return apklength;
    }

    public CharSequence getAppName() {
        return appName;
    }

    public String getAppSize() {
        return appSize;
    }

    public String getAvailableVersion() {
        return availableVersion;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public Drawable getImage() {
        return image;
    }

    public String getInstallDate() {
        return installDate;
    }

    public String getPkgName() {
        return pkgName;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setActualDate(long actualdate) {
        this.actualdate = actualdate;
    }

    public void setApklength(long apklength) {
        this.apklength = apklength;
    }

    public void setAppName(CharSequence appName) {
        this.appName = appName;
    }

    public void setAppSize(String appSize) {
        this.appSize = appSize;
    }

    public void setAvailableVersion(String availableVersion) {
        this.availableVersion = availableVersion;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public void setImage(Drawable image) {
        this.image = image;
    }

    public void setInstallDate(String installDate) {
        this.installDate = installDate;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }
}
