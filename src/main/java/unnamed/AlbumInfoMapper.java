/*
 * Holds one shared, stateless function that converts an AlbumInfo into a search result through
 * SearchPresenter.toAlbumResult.
 */
package unnamed;

import rx.functions.Func1;
import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;

final class AlbumInfoMapper implements Func1 {

        private static final AlbumInfoMapper INSTANCE = new AlbumInfoMapper();

        private AlbumInfoMapper() {

        }

        public static Func1 getInstance() {

            return INSTANCE;
        }


        @Override
        public Object call(Object o) {
            return SearchPresenter.toAlbumResult((AlbumInfo) o);
        }
    }
