/*
 * Casts each incoming object to ArtistInfo and returns SearchPresenter.matchesArtistTitle for it
 * and the title fixed when bind is called.
 */
package unnamed;

import rx.functions.Func1;
import com.selrirex.allconnect.contentmanager.containers.ArtistInfo;

final class ArtistInfoArgMapper implements Func1 {
   
        private final String title;

        private ArtistInfoArgMapper(String title) {
            
            this.title = title;
        }

        public static Func1 bind(String title) {

            return new ArtistInfoArgMapper(title);
        }

        
        @Override
        public Object call(Object o) {
            // An argument that is not an ArtistInfo throws ClassCastException, while null passes
            // the cast.
            return SearchPresenter.matchesArtistTitle(title, (ArtistInfo) o);
        }
    }
