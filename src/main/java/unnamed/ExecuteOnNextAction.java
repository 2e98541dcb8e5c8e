package unnamed;

/**
 * Hands each value to presenter.notifyResult; a value that is not an Option fails the cast.
 */
final class ExecuteOnNextAction implements ccm {

        private final SearchPresenter presenter;

        private ExecuteOnNextAction(SearchPresenter presenter) {

            this.presenter = presenter;
        }


        public static ccm forPresenter(SearchPresenter presenter) {

            return new ExecuteOnNextAction(presenter);
        }


        @Override
        public void call(Object o) {
            presenter.notifyResult((Option) o);
        }
    }
