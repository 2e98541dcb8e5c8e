package unnamed;

import com.selrirex.allconnect.contentmanager.containers.ArtistInfo;

/**
 * Captures a title at bind time and tests each ArtistInfo against it through
 * SearchPresenter.matchesArtistTitle.
 */
final class ArtistInfoArgMapper implements ccp {
   
        private final String title;

        private ArtistInfoArgMapper(String title) {
            
            this.title = title;
        }

        public static ccp bind(String title) {

            return new ArtistInfoArgMapper(title);
        }

        
        @Override
        public Object call(Object o) {
            return SearchPresenter.matchesArtistTitle(title, (ArtistInfo) o);
        }
    }
