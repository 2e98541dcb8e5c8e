/*
 * Searches a content source for media matching a query and plays the item the user picks on the
 * device given by deviceId. applyFilter starts a search with a fresh MediaSearchListener, whose
 * results are cached by id in mediaCache and shown as Options. A new query first cancels every
 * running listener, so late results from an old query are dropped. selectOption looks the picked
 * Option up in the cache and either plays it or resets the query.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.support.annotation.NonNull;

import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

public class MediaSearchPresenter extends BaseSearchPresenter {
    private final String deviceId;
    private final Map<String, MediaInfo> mediaCache = new HashMap<>();

    ContentSource dmsService;

    class MediaSearchListener implements MediaListener {
        /**
         * Set only by onQueryTextChanged; once it is true, further results from this search are
         * ignored.
         */
        boolean cancelled = false;

        @Override
        public void onMediaInfo(MediaInfo info) {
            if(!cancelled) {
                // Cached under the same id string the Option carries, which is how selectOption
                // finds it again.
                mediaCache.put(Integer.toString(info.getId()), info);

                int icon;
                switch (info.getMediaType()) {
                    case VIDEO:
                        icon = 5;
                        break;
                    case IMAGE:
                        icon = 6;
                        break;
                    default:
                        icon = 4;
                }

                notifyItemAdded(new Option(Integer.toString(info.getId()), info.getTitle(), info.getMediaType().name(), icon));
            }
        }

        @Override
        public void onError(int i) {
            // A failed search leaves the active set; apart from this, only a new query removes
            // listeners.
            activeSearches.remove(this);
        }
    }

    private final Set<MediaSearchListener> activeSearches = new HashSet<>();

    @Inject
    public MediaSearchPresenter(ContentSource dmsService, DeviceHolder deviceHolder,
                                StreamManager streamManager, String deviceId, EventBus eventBus) {
        super(deviceHolder, streamManager, eventBus);

        this.dmsService = dmsService;
        this.deviceId = deviceId;
    }

    @Override
    protected void refresh() {
        mediaCache.clear();
    }

    @Override
    public void selectOption(@NonNull Option option) {
        MediaInfo mediaInfo = mediaCache.get(option.getId());
        if(mediaInfo != null) {
            playMedia(mediaInfo);

        } else {
            // An id missing from the cache, for example after refresh cleared it, resets the
            // search text to empty.
            showQuery("");
        }
    }

    private void notifyItemAdded(Option option) {
        DetailsView view = (DetailsView) getView();
        if (view != null) {
            view.onOptionSelected(option);
        }
    }

    @Override
    public void onQueryTextChanged(String query) {
        for (Iterator<MediaSearchListener> i = activeSearches.iterator(); i.hasNext(); ) {
            MediaSearchListener listener = i.next();
            // Removing a listener from the set alone would not stop delivery; onMediaInfo checks
            // this flag.
            listener.cancelled = true;
            i.remove();
        }

        super.onQueryTextChanged(query);
    }

    private void playMedia(MediaInfo mediaInfo) {
        // Video on the local device is handed to the view as MediaInfo instead of being streamed;
        // everything else goes through startStream.
        if(deviceId.equals("LOCAL_DEVICE_ID") && mediaInfo.getMediaType() == MediaType2.VIDEO) {
            DetailsView view = (DetailsView) getView();
            if(view != null) {
                view.showMediaInfo(mediaInfo);
            }

        } else {
            try {
                StreamToken token = deviceManager.startStream(deviceId, mediaInfo);

                DetailsView view = (DetailsView) getView();
                if (view != null) {
                    view.onStreamReady(token);
                }

            } catch (AppException e) {
                Logger.error(e, "Couldn't stream %s because device is disconnected", mediaInfo.getTitle());
                notifyDisconnected();
            }
        }
    }

    @Override
    protected void applyFilter(String query) {
        try {
            MediaSearchListener listener = new MediaSearchListener();
            // The listener is registered before the search starts, so a following query change can
            // cancel it even if results arrive at once.
            activeSearches.add(listener);
            dmsService.createDirectory(listener, query);

        } catch (ContextException e) {
            Logger.debug("Search DMS failed, reason=%s", e.toString());
            // A checked search failure puts the view in its failure state, while the unchecked
            // variant is treated as a lost device.
            onViewError((MediaView) getView(), e);

        } catch (ContextRuntimeException e) {
            Logger.debug(e.toString());
            notifyDisconnected();
        }
    }
}
