package unnamed;

/**
 * On yN, asks the presenter to refresh its content; it receives no value.
 */
final class ExecuteOnCompletedAction implements ccl {

        private final SearchPresenter presenter;

        private ExecuteOnCompletedAction(SearchPresenter presenter) {

            this.presenter = presenter;
        }

        
        public static ccl forPresenter(SearchPresenter presenter) {

            return new ExecuteOnCompletedAction(presenter);
        }


        @Override
        public void yN() {
            presenter.refreshContent();
        }
    }
