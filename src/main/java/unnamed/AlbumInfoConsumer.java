/*
 * Forwards each object it receives, cast to AlbumInfo, to the bound SearchPresenter's notifyAlbum,
 * one call per item.
 */
package unnamed;

import rx.functions.Action1;
import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;

final class AlbumInfoConsumer implements Action1 {

        private final SearchPresenter presenter;

        private AlbumInfoConsumer(SearchPresenter presenter) {

            this.presenter = presenter;
        }


        public static Action1 forPresenter(SearchPresenter presenter) {

            return new AlbumInfoConsumer(presenter);
        }


        @Override
        public void call(Object o) {
            // The cast throws ClassCastException for non-album items before the presenter is
            // reached.
            presenter.notifyAlbum((AlbumInfo) o);
        }
    }
