/*
 * Casts each incoming object to MediaInfo and passes it to cacheMedia on the bound
 * SearchPresenter, one call per item received; other types throw ClassCastException.
 */
package unnamed;

import rx.functions.Action1;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

final class MediaInfoConsumer implements Action1 {

        private final SearchPresenter presenter;

        private MediaInfoConsumer(SearchPresenter presenter) {

            this.presenter = presenter;
        }


        public static Action1 forPresenter(SearchPresenter presenter) {

            return new MediaInfoConsumer(presenter);
        }


        @Override
        public void call(Object o) {
            presenter.cacheMedia((MediaInfo) o);
        }
    }
