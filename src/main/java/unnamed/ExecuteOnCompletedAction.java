/*
 * Zero-argument action that calls refreshContent on the SearchPresenter it was created for, each
 * time it runs; forPresenter builds a new action per presenter.
 */
package unnamed;

import rx.functions.Action0;
final class ExecuteOnCompletedAction implements Action0 {

        private final SearchPresenter presenter;

        private ExecuteOnCompletedAction(SearchPresenter presenter) {

            this.presenter = presenter;
        }

        
        public static Action0 forPresenter(SearchPresenter presenter) {

            return new ExecuteOnCompletedAction(presenter);
        }


        @Override
        public void call() {
            presenter.refreshContent();
        }
    }
