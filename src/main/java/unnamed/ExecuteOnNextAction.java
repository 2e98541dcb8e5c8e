/*
 * Casts each incoming object to BaseSearchPresenter.Option and passes it to notifyResult on the
 * bound SearchPresenter, once per item received.
 */
package unnamed;

import rx.functions.Action1;
final class ExecuteOnNextAction implements Action1 {

        private final SearchPresenter presenter;

        private ExecuteOnNextAction(SearchPresenter presenter) {

            this.presenter = presenter;
        }


        public static Action1 forPresenter(SearchPresenter presenter) {

            return new ExecuteOnNextAction(presenter);
        }


        @Override
        public void call(Object o) {
            presenter.notifyResult((BaseSearchPresenter.Option) o);
        }
    }
