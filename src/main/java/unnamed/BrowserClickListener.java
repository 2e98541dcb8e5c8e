/*
 * Passes a click, together with the clicked view, to the presenter's onBrowserClick. Instances
 * come only from create, because the constructor is private.
 */
package unnamed;

import android.view.View;

final class BrowserClickListener implements View.OnClickListener {

    private final SourceOptionsPresenter presenter;

    private BrowserClickListener(SourceOptionsPresenter presenter) {
        this.presenter = presenter;
    }

    public static View.OnClickListener create(SourceOptionsPresenter presenter) {
        return new BrowserClickListener(presenter);
    }

    @Override
    public void onClick(View v) {
        presenter.onBrowserClick(v);
    }

}
