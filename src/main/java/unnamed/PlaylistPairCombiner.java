/*
 * Shared, stateless zip combiner that casts its two arguments to PlaylistInfo and List and returns
 * PlaylistPresenter.pairOf of them, the pair loadPlaylistMedia emits.
 */
package unnamed;

import rx.functions.Func2;
import com.selrirex.allconnect.contentmanager.containers.PlaylistInfo;

import java.util.List;

final class PlaylistPairCombiner implements Func2 {

        private static final PlaylistPairCombiner INSTANCE = new PlaylistPairCombiner();

        private PlaylistPairCombiner() {

        }

        public static Func2 getInstance() {

            return INSTANCE;
        }

 
        @Override
        public Object call(Object o, Object o2) {
            return PlaylistPresenter.pairOf((PlaylistInfo) o, (List) o2);
        }
    }
