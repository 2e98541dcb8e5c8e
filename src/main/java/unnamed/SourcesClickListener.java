/*
 * Passes a click, together with the clicked view, to the presenter's onSourcesClick. Instances
 * come only from create, because the constructor is private.
 */
package unnamed;

import android.view.View;

final class SourcesClickListener implements View.OnClickListener {

    private final SourceOptionsPresenter presenter;

    private SourcesClickListener(SourceOptionsPresenter presenter) {
        this.presenter = presenter;
    }

    public static View.OnClickListener create(SourceOptionsPresenter presenter) {
        return new SourcesClickListener(presenter);
    }

    @Override
    public void onClick(View v) {
        presenter.onSourcesClick(v);
    }

}
