/*
 * Abstract Parcelable base that holds a path. AudioMedia and ImageMedia call these super versions
 * first, so path leads their parcel data.
 */
package com.selrirex.allconnect.contentmanager.containers;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class Media implements Parcelable {
    protected String path;

    public String getPath() {
        return path;
    }

    protected Media(String path) {
        this.path = path;
    }

    protected Media(Parcel in) {
        this.path = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
    }
}
