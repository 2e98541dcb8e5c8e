/*
 * Passes a click, together with the clicked view, to the presenter's onCloudClick. Instances come
 * only from create, because the constructor is private.
 */
package unnamed;

import android.view.View;

final class CloudClickListener implements View.OnClickListener {

    private final SourceOptionsPresenter presenter;

    private CloudClickListener(SourceOptionsPresenter presenter) {
        this.presenter = presenter;
    }

    public static View.OnClickListener create(SourceOptionsPresenter presenter) {
        return new CloudClickListener(presenter);
    }

    @Override
    public void onClick(View v) {
        presenter.onCloudClick(v);
    }

}
