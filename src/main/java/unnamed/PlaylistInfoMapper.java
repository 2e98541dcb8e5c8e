package unnamed;

import com.selrirex.allconnect.contentmanager.containers.PlaylistInfo;

/**
 * Keeps the presenter so each PlaylistInfo can be expanded into its (playlist, items) stream by
 * loadPlaylistMedia.
 */
final class PlaylistInfoMapper implements ccp {

        private final PlaylistPresenter presenter;

        private PlaylistInfoMapper(PlaylistPresenter presenter) {

            this.presenter = presenter;
        }

        public static ccp forPresenter(PlaylistPresenter presenter) {

            return new PlaylistInfoMapper(presenter);
        }

        @Override
        public Object call(Object o) {
            return presenter.loadPlaylistMedia((PlaylistInfo) o);
        }
    }
