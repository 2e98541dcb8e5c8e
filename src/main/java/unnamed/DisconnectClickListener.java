/*
 * Passes a click, together with the clicked view, to the presenter's onDisconnectClick. Instances
 * come only from create, because the constructor is private.
 */
package unnamed;

import android.view.View;

final class DisconnectClickListener implements View.OnClickListener {

    private final SourceOptionsPresenter presenter;

    private DisconnectClickListener(SourceOptionsPresenter presenter) {
        this.presenter = presenter;
    }

    public static View.OnClickListener create(SourceOptionsPresenter presenter) {
        return new DisconnectClickListener(presenter);
    }

    @Override
    public void onClick(View v) {
        presenter.onDisconnectClick(v);
    }

}
