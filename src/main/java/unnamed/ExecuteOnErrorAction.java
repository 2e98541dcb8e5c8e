/*
 * Casts the incoming object to Throwable and passes it to notifyError on the bound
 * SearchPresenter; anything else throws ClassCastException at the cast.
 */
package unnamed;

import rx.functions.Action1;
final class ExecuteOnErrorAction implements Action1 {

        private final SearchPresenter presenter;

        private ExecuteOnErrorAction(SearchPresenter presenter) {

            this.presenter = presenter;
        }


        public static Action1 forPresenter(SearchPresenter presenter) {

            return new ExecuteOnErrorAction(presenter);
        }


        @Override
        public void call(Object o) {
            presenter.notifyError((Throwable) o);
        }
    }
