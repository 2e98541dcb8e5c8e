/*
 * Holds one shared, stateless function that converts a MediaInfo into a search result through
 * SearchPresenter.toMediaResult; getInstance always returns it.
 */
package unnamed;

import rx.functions.Func1;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

final class MediaInfoMapper implements Func1 {

        private static final MediaInfoMapper INSTANCE = new MediaInfoMapper();

        private MediaInfoMapper() {

        }

        public static Func1 getInstance() {

            return INSTANCE;
        }


        @Override
        public Object call(Object o) {
            return SearchPresenter.toMediaResult((MediaInfo) o);
        }
    }
