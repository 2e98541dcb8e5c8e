/*
 * Holds one shared, stateless function that turns an ArtistInfo into a search result through
 * SearchPresenter.toArtistResult; getInstance returns that same object on every call.
 */
package unnamed;

import rx.functions.Func1;
import com.selrirex.allconnect.contentmanager.containers.ArtistInfo;

final class ArtistInfoMapper implements Func1 {

        private static final ArtistInfoMapper INSTANCE = new ArtistInfoMapper();

        private ArtistInfoMapper() {

        }

        public static Func1 getInstance() {

            return INSTANCE;
        }

   
        @Override
        public Object call(Object o) {
            return SearchPresenter.toArtistResult((ArtistInfo) o);
        }
    }
