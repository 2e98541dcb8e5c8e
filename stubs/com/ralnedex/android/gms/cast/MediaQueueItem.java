// Stand-in for the vendor cast SDK's MediaQueueItem (one entry of the receiver's queue).
package com.ralnedex.android.gms.cast;

public final class MediaQueueItem {
    private final int itemId;
    private final MediaInfo media;

    public MediaQueueItem(int itemId, MediaInfo media) {
        this.itemId = itemId;
        this.media = media;
    }

    public int getItemId() {
        return itemId;
    }

    /** The media of this item. */
    public MediaInfo fC() {
        return media;
    }
}
