/*
 * Casts each incoming object to BaseSearchPresenter.Option and returns
 * SearchPresenter.matchesResultTitle for it and the title fixed when bind is called.
 */
package unnamed;

import rx.functions.Func1;
final class StringArgMapper implements Func1 {
   
        private final String title;

        private StringArgMapper(String title) {
            
            this.title = title;
        }

        
        public static Func1 bind(String title) {

            return new StringArgMapper(title);
        }


        @Override
        public Object call(Object o) {
            return SearchPresenter.matchesResultTitle(title, (BaseSearchPresenter.Option) o);
        }
    }
