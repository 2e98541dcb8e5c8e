/*
 * Holds one media item's metadata and its type-specific Media details, and lets it travel between
 * Android components as a Parcelable. MediaInfoBuilder checks the media, source and mime types and
 * collects the fields. Its build() turns the label, duration and other values into the matching
 * AudioMedia, VideoMedia or ImageMedia, then calls the private constructor, which derives the id.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order, with the
 * nested media and subtitle entries written by their own classes in between. Equality and hashing
 * rest only on that id.
 */
package com.selrirex.allconnect.contentmanager.containers;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import unnamed.Logger;
import unnamed.MediaType2;
import unnamed.SourceType;

/**
 * This class is the container used for holding media items. As useful information might not be
 * present in all fields, the MediaInfo.MediaInfoBuilder class should be used for assembling.
 *
 */
public class MediaInfo implements Parcelable{

    /**
     * Size of the file, in bytes. Negative sizes are not allowed.
     */
    private long size;

    /**
     * The name of the media entry
     */
    private String title;

    /**
     * Type of the media, audio, video, etc
     */
    private MediaType2 mediaType;

    /**
     * Source type of the media
     */
    private SourceType sourceType;

    /**
     * Uniform Resource Identifier of the media item
     */
    private String uri;

    /**
     * Type-specific media details of the entry
     */
    private Media media;

    /**
     * Some media may have descriptions for files
     */
    private String description;

    /**
     * Date when the file was last modified
     */
    private Date dateModified;

    /**
     * Date when the file was added
     */
    private Date dateAdded;

    /**
     * Headers for the media request
     */
    private Map<String, String> headers;

    /**
     * Identifier of the media info, derived from the path, title or uri
     */
    private int id;

    /**
     * Artwork for the media item
     */
    private String artworkUri;

    /**
     * Mime type of the media item
     */
    private String mimeType;

    /**
     * Key of the selected subtitle in subtitleInfos
     */
    private String subtitleUri;

    /**
     * Subtitles keyed by their ISO code
     */
    private Map<String, SubtitleInfo> subtitleInfos;

    // private constructor, use builder for assembling
    private MediaInfo(String title,
                      MediaType2 mediaType,
                      long size,
                      SourceType sourceType,
                      String uri,
                      Media media,
                      String description,
                      Date dateAdded,
                      Map<String, String> headers,
                      String artworkUri,
                      String mimeType,
                      Map<String, SubtitleInfo> subtitleInfos) {

        this.title = title;
        this.sourceType = sourceType;
        this.uri = uri;
        this.media = media;
        this.size = size;
        this.description = description;
        this.mediaType = mediaType;
        this.dateAdded = dateAdded;
        this.headers = headers;
        this.artworkUri = artworkUri;
        this.mimeType = mimeType;
        this.subtitleInfos = subtitleInfos;

        // Use the title and uri if path is not provided to calculate the unique id.
        if((id == 0) && (media.getPath() != null)) {
            // id still holds its default 0 on entry, so the chain takes the first non-null of
            // media path, title and uri, and leaves 0 when all three are null. A path of "/a.mp3"
            // gives "/a.mp3".hashCode(). media must be non-null here, and build() always passes
            // one.
            id = media.getPath().hashCode();
        } else if ((id == 0) && (title != null)) {
            id = title.hashCode();
        } else if ((id == 0) && (uri != null)) {
            id = uri.hashCode();
        }
    }

    /**
     * The id is not recomputed, so renaming an item does not change how it compares or hashes.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public long getSize() { return size; }

    public MediaType2 getMediaType() { return mediaType; }

    public SourceType getSourceType() { return sourceType; }

    public int getId() { return id; }

    public String getUri() { return uri; }

    public void setUri(String uri) { this.uri = uri; }

    public Map<String, String> getHeaders() { return headers; }

    public String getArtworkUri() { return artworkUri; }

    public void setArtworkUri(String artworkUri) { this.artworkUri = artworkUri; }

    public String getMimeType() { return mimeType; }

    /**
     * Returns the entry keyed by subtitleUri when that key is present. Otherwise it falls back to
     * whichever entry the map iterator yields first, which for a HashMap follows no set order. It
     * returns null, after a warning, when there are no subtitles.
     */
    public SubtitleInfo getSubtitleInfo() {
        SubtitleInfo subtitleInfo = null;
        if (subtitleInfos == null || subtitleInfos.isEmpty()) {
            Logger.warn("subtitle uri map is empty.");
        } else {
            if (!TextUtils.isEmpty(subtitleUri) && subtitleInfos.containsKey(subtitleUri)) {
                subtitleInfo = subtitleInfos.get(subtitleUri);
            } else {
                subtitleInfo = subtitleInfos.entrySet().iterator().next().getValue();
            }
        }

        return subtitleInfo;
    }

    public void setSubtitleUri(String subtitleUri) {
        this.subtitleUri = subtitleUri;
    }

    public String getSubtitleUri() { return subtitleUri; }

    /**
     * Entries are keyed by the subtitle's ISO code, so a second subtitle with the same code
     * replaces the first. subtitleUri must hold such a code for getSubtitleInfo to pick it.
     */
    public void addSubtitleInfo(SubtitleInfo subtitleInfo) {
        if (subtitleInfos == null) {
            subtitleInfos = new HashMap<>();
        }
        subtitleInfos.put(subtitleInfo.getIsoCode(), subtitleInfo);
    }

    @Nullable
    public Media getMedia() {
        return media;
    }

    @Nullable
    public AudioMedia getAudioMedia() {
        // Both checks must pass: an AUDIO type whose media object is of another class still yields
        // null.
        if (MediaType2.AUDIO.equals(mediaType) && (media instanceof AudioMedia)) {
            return (AudioMedia)media;
        } else {
            return null;
        }
    }

    @Nullable
    public VideoMedia getVideoMedia() {
        if (MediaType2.VIDEO.equals(mediaType) && (media instanceof VideoMedia)) {
            return (VideoMedia)media;
        } else {
            return null;
        }
    }

    public void setDateModified(Date date) {
        this.dateModified = date;
    }

    /**
     * Returns only the title, so the result is null when no title was set.
     */
    @Override
    public String toString() {
        return title;
    }

    public Date getDateAdded() { return dateAdded; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order here is the parcel layout and must match the Parcel constructor step for
        // step. The id is written as stored, and the reader takes it as is rather than deriving it
        // again.
        out.writeString(title);
        out.writeInt(id);
        out.writeString(mediaType.name());
        out.writeString(sourceType.name());
        out.writeString(uri);
        out.writeLong(size);
        // The media writes its own fields inline. The reader picks AudioMedia, VideoMedia or
        // ImageMedia from the mediaType name written above, so the two must agree.
        media.writeToParcel(out, flags);
        out.writeString(description);
        // -1 marks a missing date, and the reader turns it back into null.
        long dateModifiedTime = (dateModified != null) ? dateModified.getTime() : -1;
        long dateAddedTime = (dateAdded != null) ? dateAdded.getTime() : -1;
        out.writeLong(dateModifiedTime);
        out.writeLong(dateAddedTime);
        // headers
        int headersSize = headers != null ? headers.size() : 0;
        // The count goes first so the reader knows how many key and value string pairs follow. A
        // null map and an empty map both write 0 and both read back as null.
        out.writeInt(headersSize);
        if (headersSize > 0) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                out.writeString(entry.getKey());
                out.writeString(entry.getValue());
            }
        }
        out.writeString(artworkUri);
        out.writeString(mimeType);
        out.writeString(subtitleUri);
        // subtitles, written like the headers: the count, then each ISO code and its subtitle
        int subtitleCount = subtitleInfos != null ? subtitleInfos.size() : 0;
        // As with headers, a count of zero reads back as a null map rather than an empty one.
        out.writeInt(subtitleCount);
        if (subtitleCount > 0) {
            for (Map.Entry<String, SubtitleInfo> entry : subtitleInfos.entrySet()) {
                out.writeString(entry.getKey());
                entry.getValue().writeToParcel(out, flags);
            }
        }
    }

    /**
     * Android calls this to rebuild instances and arrays from a Parcel; it hands each parcel to
     * the private Parcel constructor.
     */
    public static final Creator<MediaInfo> CREATOR =
            new Creator<MediaInfo>() {
                public MediaInfo createFromParcel(Parcel in) {
                    return new MediaInfo(in);
                }

                public MediaInfo[] newArray(int size) {
                    return new MediaInfo[size];
                }
            };

    private MediaInfo(Parcel in) {
        this.title = in.readString();
        this.id = in.readInt();
        String type = in.readString();
        if (type != null) {
            // valueOf needs the exact constant name that name() wrote; a null string leaves the
            // type null.
            mediaType = MediaType2.valueOf(type);
        }
        String source = in.readString();
        if (source != null) {
            sourceType = SourceType.valueOf(source);
        }
        this.uri = in.readString();
        this.size = in.readLong();

        // The media type picks which creator reads the nested media, which sits between the size
        // and the description. These three cases match the only types the builder accepts.
        switch (mediaType) {
            case AUDIO:
                media = AudioMedia.CREATOR.createFromParcel(in);
                break;

            case VIDEO:
                media = VideoMedia.CREATOR.createFromParcel(in);
                break;

            case IMAGE:
                media = ImageMedia.CREATOR.createFromParcel(in);
                break;
        }

        this.description = in.readString();
        long dateModifiedTime = in.readLong();
        this.dateModified = (dateModifiedTime != -1) ? new Date(dateModifiedTime) : null;
        long dateAddedTime = in.readLong();
        this.dateAdded = (dateAddedTime != -1) ? new Date(dateAddedTime) : null;

        // Headers are rebuilt only for a positive count, so an empty map from the writer comes
        // back null.
        int headerCount = in.readInt();
        if (headerCount > 0) {
            headers = new HashMap<>();
            for (int i = 0; i < headerCount; i++) {
                headers.put(in.readString(), in.readString());
            }
        }
        this.artworkUri = in.readString();
        this.mimeType = in.readString();
        this.subtitleUri = in.readString();
        int subtitleCount = in.readInt();
        if (subtitleCount > 0) {
            subtitleInfos = new HashMap<>();
            for (int i = 0; i < subtitleCount; i++) {
                // Each ISO code key is read before its SubtitleInfo, which is the order
                // writeToParcel uses.
                subtitleInfos.put(in.readString(), SubtitleInfo.CREATOR.createFromParcel(in));
            }
        }
    }

    @Override
    public boolean equals(Object obj) {

        if (obj == null) {
            return false;
        }

        if (!(obj instanceof MediaInfo)) {
            return false;
        }

        // Only ids are compared, so two items with the same path compare equal whatever their
        // other fields hold. Without a path, the same title is enough.
        return getId() == ((MediaInfo)obj).getId();
    }

    @Override
    public int hashCode() {
        // Returns the same id that equals compares, so equal items hash alike.
        return id;
    }

    /**
     * Collects the fields for one MediaInfo; the media-specific values become a Media object only
     * in build().
     */
    public static class MediaInfoBuilder {

        private String title;
        private MediaType2 mediaType;
        private String uri;
        private long size;
        private SourceType sourceType;
        private String description;
        private Date dateAdded;
        private Map<String, String> headers;
        private String artworkUri;
        private String mimeType;

        // for audio media
        private String artist;
        private String album;
        private long duration;
        private String label;
        private int trackNumber;

        // for image media
        private int orientation;

        // for subtitle uris
        private Map<String, SubtitleInfo> subtitleInfos;

        /**
         * Rejects a null media type, any type other than AUDIO, IMAGE and VIDEO, a null source
         * type, and a null or empty mime type. The uri is stored unchecked and may be null.
         */
        public MediaInfoBuilder(MediaType2 mediaType, SourceType sourceType, String uri, String mimeType) {
            if (mediaType == null) {
                throw new IllegalArgumentException("Media type null");
            } else {
                if (mediaType != MediaType2.AUDIO
                        && mediaType != MediaType2.IMAGE
                        && mediaType != MediaType2.VIDEO) {
                    throw new IllegalArgumentException("Media type has illegal value");
                } else {
                    this.mediaType = mediaType;
                }
            }

            if (sourceType == null) {
                throw new IllegalArgumentException("Source type null");
            } else {
                this.sourceType = sourceType;
            }

            if (mimeType == null || mimeType.isEmpty()) {
                throw new IllegalArgumentException("MimeType is null or empty");
            }

            this.uri = uri;
            this.mimeType = mimeType;
        }

        public MediaInfoBuilder withSize(long size) {
            // Zero is accepted, and it is also the size when withSize is never called.
            if (size < 0) {
                throw new IllegalArgumentException("Size is negative");
            } else {
                this.size = size;
            }
            return this;
        }

        public MediaInfoBuilder withTitle(String title) {
            this.title = title;
            return this;
        }

        public MediaInfoBuilder withArtist(String artist) {
            // An IMAGE or VIDEO builder throws here instead of ignoring the artist.
            if (mediaType == MediaType2.AUDIO) {
                this.artist = artist;
            } else {
                throw new IllegalArgumentException("Artist only applicable for audio media");
            }
            return this;
        }

        public MediaInfoBuilder withAlbum(String album) {
            this.album = album;
            return this;
        }

        public MediaInfoBuilder withArtworkUri(String artworkUri) {
            // An empty string becomes null, so no artwork has a single form. Any other value, null
            // included, is kept as given.
            this.artworkUri = (artworkUri != null && artworkUri.isEmpty()) ? null : artworkUri;
            return this;
        }

        public MediaInfoBuilder withDuration(long duration) {
            // Only AUDIO and VIDEO take a duration; an IMAGE builder throws.
            if (mediaType == MediaType2.AUDIO || mediaType == MediaType2.VIDEO) {
                this.duration = duration;
            } else {
                throw new IllegalArgumentException("Duration only applicable for videos and audio");
            }
            return this;
        }

        public MediaInfoBuilder withDateAdded(Date added) {
            this.dateAdded = added;
            return this;
        }

        public MediaInfoBuilder withLabel(String label) {
            // The label is passed to image and audio media through withPath. For video it is
            // passed through withTag, which VideoMedia hands to its parent as the path.
            this.label = label;
            return this;
        }

        public MediaInfo build() {
            Media media = null;
            // Each case passes only the collected values its Media builder takes, so values such
            // as album are dropped for video.
            switch (mediaType) {
                case IMAGE:
                    media = new ImageMedia.ImageMediaBuilder()
                            .withMimeType(mimeType)
                            .withPath(label)
                            .withOrientation(orientation)
                            .build();
                    break;

                case AUDIO:
                    media = new AudioMedia.AudioMediaBuilder()
                            .withAlbum(album)
                            .withArtist(artist)
                            .withDuration(duration)
                            .withPath(label)
                            .withTrackNumber(trackNumber)
                            .build();
                    break;

                case VIDEO:
                    media = new VideoMedia.VideoMediaBuilder()
                            .withDuration(duration)
                            .withTag(label)
                            .build();
                    break;

                default:
                    throw new IllegalArgumentException("Media type not video/image/audio");
            }
            // The constructor derives the id from the media built just above, so media is never
            // null there.
            return new MediaInfo(title,
                    mediaType,
                    size,
                    sourceType,
                    uri,
                    media,
                    description,
                    dateAdded,
                    headers,
                    artworkUri,
                    mimeType,
                    subtitleInfos);
        }
    }

}
