/*
 * Abstract Parcelable base for containers, holding id, title, size, device id, date and source
 * type. Subclasses append their own fields after these in parcels. A generic builder creates the
 * concrete instance up front and fills it in place.
 */
package com.selrirex.allconnect.contentmanager.containers;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import unnamed.SourceType;

public abstract class MediaContainer implements Parcelable {
    protected String id;
    protected String title;
    protected int size;
    protected String deviceId;
    protected Date date;
    protected SourceType type;

    protected MediaContainer() {
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getSize() {
        return size;
    }

    @Override
    public String toString() {
        return title;
    }

    @Override
    public boolean equals(Object o) {
        // The conditional covers the whole && chain, so title.equals is reached only for a
        // non-null MediaContainer while this title is non-null; otherwise the result is false. An
        // instance with a null title therefore equals no object, itself included. Subclass type is
        // not compared, so an album and an artist with the same title are equal.
        return o != null && (o instanceof MediaContainer) && (title != null) ? title.equals(((MediaContainer) o).getTitle()) : false;
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing the title alone, giving 0 when it is null.
        return title == null ? 0 : title.hashCode();
    }

    protected MediaContainer(Parcel in) {
        id = in.readString();
        title = in.readString();
        // The stored name must be one SourceType knows, otherwise valueOf throws
        // IllegalArgumentException.
        type = SourceType.valueOf(in.readString());
        size = in.readInt();
        deviceId = in.readString();
        long time = in.readLong();
        date = time != -1 ? new Date(time) : null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        // type must be set before parcelling, since name() is called on it.
        dest.writeString(this.type.name());
        dest.writeInt(this.size);
        dest.writeString(this.deviceId);
        // -1 marks a missing date
        dest.writeLong(date != null ? date.getTime() : -1);
    }

    public static abstract class MediaContainerBuilder<T extends MediaContainer, B extends MediaContainerBuilder<T, B>> {
        protected T container;
        protected B selfBuilder;

        /**
         * The abstract factory methods run inside this constructor, before the subclass builder's
         * own fields are initialised, so their overrides must not use such fields.
         */
        public MediaContainerBuilder(String id, String title, SourceType type, int size) {
            container = createContainer();
            selfBuilder = getSelfBuilder();
            container.id = id;
            container.title = title;
            container.type = type;
            container.size = size;
        }

        public B withDate(Date date) {
            container.date = date;
            return selfBuilder;
        }

        /**
         * Returns the same container on every call, so later with-calls still change an object
         * that was already built.
         */
        public T build() {
            return container;
        }

        protected abstract T createContainer();

        protected abstract B getSelfBuilder();
    }
}
