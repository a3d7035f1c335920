/*
 * Holds the details of one app (package, name, version, install and uninstall times, size, sleep
 * flag, and an icon as a file path or a bitmap) and lets them pass between Android components as a
 * Parcelable. Two items count as equal when their package names match.
 */
package com.veldanex.lorvelia;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class AppItem implements Parcelable {

    public String packageName;
    public Bitmap iconBitmap;
    public String iconPath;
    /**
     * Not written to the Parcel, so an item rebuilt from one always starts with checked false.
     */
    public boolean checked = false;

    public String appName;
    public int type;
    public String appVersion;
    public int status;
    public long installDate;
    public long uninstallDate;
    public int isSleeping;
    public String appSize;

    public AppItem() {

    }

    @Override
    public boolean equals(Object o) {
        // A null argument fails instanceof, so equals(null) returns false.
        if (!(o instanceof AppItem)) {
            return false;
        }
        AppItem b = (AppItem) o;
        if (this.packageName.equals(b.packageName)) {
            return true;
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.packageName);
        dest.writeString(this.appName);
        dest.writeInt(this.type);
        dest.writeString(this.appVersion);
        dest.writeInt(this.status);
        dest.writeString(this.iconPath);
        dest.writeLong(this.installDate);
        dest.writeLong(this.uninstallDate);
        dest.writeInt(this.isSleeping);
        dest.writeParcelable(this.iconBitmap,flags);
        dest.writeString(this.appSize);
    }

    protected AppItem(Parcel in) {
        this.packageName = in.readString();
        this.appName = in.readString();
        this.type = in.readInt();
        this.appVersion = in.readString();
        this.status = in.readInt();
        this.iconPath = in.readString();
        this.installDate = in.readLong();
        this.uninstallDate = in.readLong();
        this.isSleeping = in.readInt();
        // A null loader makes the Parcel use its default class loader for the bitmap.
        this.iconBitmap = in.readParcelable(null);
        this.appSize = in.readString();
    }

    public static final Parcelable.Creator<AppItem> CREATOR = new Parcelable.Creator<AppItem>() {
        @Override
        public AppItem createFromParcel(Parcel source) {
            return new AppItem(source);
        }

        @Override
        public AppItem[] newArray(int size) {
            return new AppItem[size];
        }
    };
}
