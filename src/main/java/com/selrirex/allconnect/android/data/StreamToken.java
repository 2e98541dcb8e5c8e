package com.selrirex.allconnect.android.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import unnamed.Device;
import unnamed.MediaType2;

/**
 * Immutable value object representing a stream token that identifies an active stream.
 * <p/>
 * Each stream is identified by a stream token that contains two properties, a <b>deviceId</b> and a <b>type</b>. The deviceId is
 * the id of the connected receiver device.
 * <p/>
 * The second property, the <b>type</b>, describes the type of stream session, may be either {@link StreamType#IMAGE}
 * (for SlideShow streams) or {@link StreamType#OTHER} for audio or video streams.
 * <p/>
 * To create a token with a deviceId and a media type, use either
 * {@link #fromDeviceId(java.lang.String, unnamed.MediaType2)} or {@link #fromDevice(unnamed.Device, unnamed.MediaType2)}
 *
 * @see com.selrirex.allconnect.android.services.MediaNotificationManager
 */
public class StreamToken implements Parcelable {
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<StreamToken> CREATOR = new Parcelable.Creator<StreamToken>() {
        @Override
        public StreamToken createFromParcel(Parcel in) {
            return new StreamToken(in);
        }

        @Override
        public StreamToken[] newArray(int size) {
            return new StreamToken[size];
        }
    };
    /**
     * The deviceId it is connected to
     */
    private String deviceId;
    /**
     * The type of stream session, may be either 'image' for SlideShow streams or 'other' for audio or video streams.
     */
    private StreamToken.StreamType streamType;

    /**
     * Constructs a new token with a specific deviceId of type {@code type}.
     *
     * @param deviceId The device id
     * @param type     The {@code StreamType}
     */
    private StreamToken(String deviceId, StreamToken.StreamType type) {
        this.deviceId = deviceId;
        this.streamType = type;
    }

    /**
     * Reads deviceId and then the type's constant name, the order writeToParcel uses. valueOf
     * throws if the name is not a StreamType constant.
     */
    protected StreamToken(Parcel in) {
        this.deviceId = in.readString();
        this.streamType = StreamToken.StreamType.valueOf(in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.deviceId);
        // Written by constant name and read back with valueOf, so both sides must use the same
        // StreamType names.
        dest.writeString(this.streamType.name());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Creates a new stream token based on a specific {@link Device}. If the media type is an image, the type is set to image. Otherwise, it is set to other.
     *
     * @param mediaType The media type, should be one of {@link unnamed.MediaType2}
     * @param device    The device
     * @return A stream token, or {@code null} if device is {@code null}
     */
    @SuppressWarnings("ConstantConditions")
    @Nullable
    public static StreamToken fromDevice(@Nullable Device device, @NonNull MediaType2 mediaType) {
        // The device's address becomes the token's deviceId.
        if (device != null) return StreamToken.fromDeviceId(device.getAddress(), mediaType);
        return null;
    }

    /**
     * Creates a new stream token based on deviceId. If the media type is an image, the type is set to image. Otherwise, it is set to other.
     *
     * @param deviceId  The id of the device
     * @param mediaType The media type
     * @return a {@code StreamToken}, or {@code null} if deviceId is {@code null}
     */
    @Nullable
    public static StreamToken fromDeviceId(@Nullable String deviceId, @NonNull MediaType2 mediaType) {
        if (deviceId != null) {
            // Only IMAGE maps to StreamType.IMAGE. Every other media type, audio and video
            // included, maps to OTHER.
            if (mediaType == MediaType2.IMAGE) return new StreamToken(deviceId, StreamToken.StreamType.IMAGE);
            else return new StreamToken(deviceId, StreamToken.StreamType.OTHER);
        }
        return null;
    }

    /**
     * Creates a token with the specified values.
     *
     * @param deviceId   The id of the connected device
     * @param streamType The type of stream session
     * @return a valid {@code StreamToken}
     */
    @NonNull
    public static StreamToken create(@NonNull String deviceId, StreamToken.StreamType streamType) {
        // Unlike fromDeviceId, there is no null check here, so the caller must pass a non-null
        // deviceId.
        return new StreamToken(deviceId, streamType);
    }

    /**
     * @return Returns the device id this is connected to
     */
    @NonNull
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * @return Returns the type of stream session
     */
    @NonNull
    public StreamToken.StreamType getStreamType() {
        return streamType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        StreamToken that = (StreamToken) o;
        // Two tokens are equal when their deviceIds match, with two nulls counting as a match, and
        // their stream types are the same constant.
        return !(deviceId != null ? !deviceId.equals(that.deviceId) : that.deviceId != null) &&
                streamType == that.streamType;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares. MediaNotificationManager uses this
        // value as its notification id, so equal tokens share a notification.
        int result = deviceId != null ? deviceId.hashCode() : 0;
        result = 31 * result + (streamType != null ? streamType.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return String.format("StreamToken{deviceId=%s, streamType=%s}", deviceId, streamType);
    }

    /**
     * The supported stream types
     */
    public enum StreamType {
        /**
         * Image stream
         */
        IMAGE,
        /**
         * Any other stream type. In practice, this means either audio or video stream type.
         */
        OTHER
    }
}
