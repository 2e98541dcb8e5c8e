/*
 * Forwards each object it receives, cast to ArtistInfo, to the bound SearchPresenter's
 * notifyArtist, one call per item.
 */
package unnamed;

import rx.functions.Action1;
import com.selrirex.allconnect.contentmanager.containers.ArtistInfo;

final class ArtistInfoConsumer implements Action1 {

        private final SearchPresenter presenter;

        private ArtistInfoConsumer(SearchPresenter presenter) {

            this.presenter = presenter;
        }


        public static Action1 forPresenter(SearchPresenter presenter) {

            return new ArtistInfoConsumer(presenter);
        }

   
        @Override
        public void call(Object o) {
            // The cast throws ClassCastException for non-artist items before the presenter is
            // reached.
            presenter.notifyArtist((ArtistInfo) o);
        }
    }
