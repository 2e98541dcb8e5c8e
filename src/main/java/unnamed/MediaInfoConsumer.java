package unnamed;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

/**
 * Passes each MediaInfo to presenter.cacheMedia and keeps the presenter referenced for as long as
 * it lives.
 */
final class MediaInfoConsumer implements ccm {

        private final SearchPresenter presenter;

        private MediaInfoConsumer(SearchPresenter presenter) {

            this.presenter = presenter;
        }


        public static ccm forPresenter(SearchPresenter presenter) {

            return new MediaInfoConsumer(presenter);
        }


        @Override
        public void call(Object o) {
            presenter.cacheMedia((MediaInfo) o);
        }
    }
