/*
 * A directory node in a content tree: identity and display fields, plus one map of media items
 * keyed by integer and one map of child directories keyed by string. The maps are filled through
 * the add methods or through the live maps the getters return. writeToParcel flattens the whole
 * subtree into a Parcel, which the private Parcel constructor rebuilds recursively through
 * CREATOR. The builder sets only identity fields; artwork path and map contents are added later.
 */
package com.selrirex.allconnect.contentmanager.containers;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import unnamed.SourceType;

public class DirectoryInfo implements Parcelable {
    private String id;
    private String parentId;
    private String title;
    private int childCount;
    private SourceType type;
    private String artworkPath;
    private String ownerId;
    private String path;

    /**
     * Both maps start empty and the getters hand them out as they are, so a caller's changes show
     * up in this directory and in its next parcel.
     */
    private Map<Integer, MediaInfo> mediaItems = new HashMap<Integer, MediaInfo>();
    private Map<String, DirectoryInfo> subdirectories = new HashMap<String, DirectoryInfo>();


    private DirectoryInfo(String id, String parentId, String title, SourceType type, String path, int childCount, String ownerId) {
        this.id = id;
        this.parentId = parentId;
        this.title = title;
        this.childCount = childCount;
        this.type = type;
        this.ownerId = ownerId;
        this.path = path;
    }

    public String getID() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getParentId() {
        return parentId;
    }

    public int getChildCount() {
        return childCount;
    }

    public SourceType getType() {
        return type;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setArtworkPath(String artworkPath) {
        this.artworkPath = artworkPath;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Map<Integer, MediaInfo> getMediaItems() {
        return mediaItems;
    }

    /**
     * putAll replaces entries whose keys already exist with the incoming values; passing null
     * throws NullPointerException.
     */
    public void addMediaItems(Map<Integer, MediaInfo> mediaItems) {
        this.mediaItems.putAll(mediaItems);
    }

    public Map<String, DirectoryInfo> getSubdirectories() {
        return subdirectories;
    }

    public void addSubdirectories(Map<String, DirectoryInfo> subdirectories) {
        this.subdirectories.putAll(subdirectories);
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getPath() {
        return path;
    }


    /**
     * Returns an empty string instead of null when there is no title.
     */
    @Override
    public String toString() {
        return title != null ? title : "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Layout: id, parentId, title, childCount, artworkPath, the media map, the subdirectory map,
     * the type name, ownerId, path. Each map is a count followed by that many key/value pairs.
     * Each subdirectory writes its own full layout in place, so the tree is stored depth first.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(parentId);
        dest.writeString(title);
        dest.writeInt(childCount);
        dest.writeString(artworkPath);

        // A null map is written as count 0. Example: two media items write 2, then a key and an
        // item, then another key and item.
        int size = mediaItems != null ? mediaItems.size() : 0;
        dest.writeInt(size);
        if (size > 0)
            for (Map.Entry<Integer, MediaInfo> e : mediaItems.entrySet()) {
                dest.writeInt(e.getKey());
                // MediaInfo.CREATOR must read back exactly what this writes, because the next
                // entry starts right after it.
                e.getValue().writeToParcel(dest, flags);
            }

        size = subdirectories != null ? subdirectories.size() : 0;
        dest.writeInt(size);
        if (size > 0)
            for (Map.Entry<String, DirectoryInfo> e : subdirectories.entrySet()) {
                dest.writeString(e.getKey());
                e.getValue().writeToParcel(dest, flags);
            }

        // type must be non-null here; its enum name is written so that valueOf can restore it.
        dest.writeString(type.name());
        dest.writeString(ownerId);
        dest.writeString(path);
    }

    /**
     * Must read in exactly the write order. Field initializers run before this body, so the maps
     * are already empty HashMaps and a count of 0 leaves them that way.
     */
    private DirectoryInfo(Parcel in) {
        this.id = in.readString();
        this.parentId = in.readString();
        this.title = in.readString();
        this.childCount = in.readInt();
        this.artworkPath = in.readString();

        int size = in.readInt();
        if (size > 0) {
            mediaItems = new HashMap<Integer, MediaInfo>();
            for (int i = 0; i < size; i++) {
                int mediaId = in.readInt();
                MediaInfo item = MediaInfo.CREATOR.createFromParcel(in);
                mediaItems.put(mediaId, item);
            }
        }

        size = in.readInt();
        if (size > 0) {
            subdirectories = new HashMap<String, DirectoryInfo>();
            for (int i = 0; i < size; i++) {
                // Java evaluates arguments left to right, so the key string is read before the
                // nested directory, matching the write order. Each child is decoded by a recursive
                // call through CREATOR.
                subdirectories.put(in.readString(), CREATOR.createFromParcel(in));
            }
        }

        // An unknown name makes valueOf throw IllegalArgumentException.
        this.type = SourceType.valueOf(in.readString());
        this.ownerId = in.readString();
        this.path = in.readString();

    }

    public static final Creator<DirectoryInfo> CREATOR = new Creator<DirectoryInfo>() {
        public DirectoryInfo createDirectoryInfo(Parcel source) {
            return new DirectoryInfo(source);
        }

        public DirectoryInfo[] newDirectoryInfoArray(int size) {
            return new DirectoryInfo[size];
        }

        @Override
        public DirectoryInfo createFromParcel(Parcel source) {
            return createDirectoryInfo(source);
        }

        @Override
        public DirectoryInfo[] newArray(int size) {
            return newDirectoryInfoArray(size);
        }
    };

    /**
     * childCount defaults to 0 and ownerId to null unless set, and artworkPath is not part of the
     * builder. childCount is stored as given and is not derived from the map sizes.
     */
    public static class DirectoryInfoBuilder {
        private String ownerId;
        private String id;
        private String parentId;
        private String title;
        private SourceType type;
        private int childCount = 0;
        private String path;

        public DirectoryInfoBuilder(String id, String parentId, String title, SourceType type, String path) {
            this.id = id;
            this.parentId = parentId;
            this.title = title;
            this.type = type;
            this.path = path;
        }

        public DirectoryInfoBuilder withChildCount(int childCount) {
            this.childCount = childCount;
            return this;
        }

        public DirectoryInfoBuilder withOwnerId(String ownerId) {
            this.ownerId = ownerId;
            return this;
        }

        public DirectoryInfo build() {
            return new DirectoryInfo(id, parentId, title, type, path, childCount, ownerId);
        }
    }
}
