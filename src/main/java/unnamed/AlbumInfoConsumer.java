package unnamed;

import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;

/**
 * Forwards each AlbumInfo to presenter.notifyAlbum; a value of any other type fails the cast.
 */
final class AlbumInfoConsumer implements ccm {

        private final SearchPresenter presenter;

        private AlbumInfoConsumer(SearchPresenter presenter) {

            this.presenter = presenter;
        }


        public static ccm forPresenter(SearchPresenter presenter) {

            return new AlbumInfoConsumer(presenter);
        }


        @Override
        public void call(Object o) {
            presenter.notifyAlbum((AlbumInfo) o);
        }
    }
