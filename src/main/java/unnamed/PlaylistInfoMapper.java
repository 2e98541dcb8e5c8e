/*
 * Maps each PlaylistInfo to the observable returned by the bound PlaylistPresenter's
 * loadPlaylistMedia, which emits that playlist paired with at most four of its items, so it can
 * serve as a flatMap function.
 */
package unnamed;

import rx.functions.Func1;
import com.selrirex.allconnect.contentmanager.containers.PlaylistInfo;

final class PlaylistInfoMapper implements Func1 {

        private final PlaylistPresenter presenter;

        private PlaylistInfoMapper(PlaylistPresenter presenter) {

            this.presenter = presenter;
        }

        public static Func1 forPresenter(PlaylistPresenter presenter) {

            return new PlaylistInfoMapper(presenter);
        }

        @Override
        public Object call(Object o) {
            return presenter.loadPlaylistMedia((PlaylistInfo) o);
        }
    }
