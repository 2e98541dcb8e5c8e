package unnamed;

import com.selrirex.allconnect.contentmanager.containers.ArtistInfo;

/**
 * Forwards each ArtistInfo to presenter.notifyArtist; a value of any other type fails the cast.
 */
final class ArtistInfoConsumer implements ccm {

        private final SearchPresenter presenter;

        private ArtistInfoConsumer(SearchPresenter presenter) {

            this.presenter = presenter;
        }


        public static ccm forPresenter(SearchPresenter presenter) {

            return new ArtistInfoConsumer(presenter);
        }

   
        @Override
        public void call(Object o) {
            presenter.notifyArtist((ArtistInfo) o);
        }
    }
