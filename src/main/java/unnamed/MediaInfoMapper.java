package unnamed;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

/**
 * Holds no state, so one shared INSTANCE serves every caller; converts through
 * SearchPresenter.toMediaResult.
 */
final class MediaInfoMapper implements ccp {

        private static final MediaInfoMapper INSTANCE = new MediaInfoMapper();

        private MediaInfoMapper() {

        }

        public static ccp getInstance() {

            return INSTANCE;
        }


        @Override
        public Object call(Object o) {
            return SearchPresenter.toMediaResult((MediaInfo) o);
        }
    }
