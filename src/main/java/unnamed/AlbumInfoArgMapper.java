/*
 * Casts each incoming object to AlbumInfo and returns SearchPresenter.matchesAlbumTitle for it and
 * the title fixed when bind is called.
 */
package unnamed;

import rx.functions.Func1;
import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;

final class AlbumInfoArgMapper implements Func1 {
   
        private final String title;

        private AlbumInfoArgMapper(String title) {
            
            this.title = title;
        }



        public static Func1 bind(String title) {

            return new AlbumInfoArgMapper(title);
        }


        @Override
        public Object call(Object o) {
            // Any argument that is not an AlbumInfo throws ClassCastException here, while null
            // passes the cast.
            return SearchPresenter.matchesAlbumTitle(title, (AlbumInfo) o);
        }
    }
