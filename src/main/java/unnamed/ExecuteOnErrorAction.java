package unnamed;

/**
 * Hands each value to presenter.notifyError; it must be a Throwable or the cast throws.
 */
final class ExecuteOnErrorAction implements ccm {

        private final SearchPresenter presenter;

        private ExecuteOnErrorAction(SearchPresenter presenter) {

            this.presenter = presenter;
        }


        public static ccm forPresenter(SearchPresenter presenter) {

            return new ExecuteOnErrorAction(presenter);
        }


        @Override
        public void call(Object o) {
            presenter.notifyError((Throwable) o);
        }
    }
