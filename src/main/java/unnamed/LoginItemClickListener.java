/*
 * Forwards an info click for one login, identified by the id captured at creation, to the
 * adapter's static invokeInfoClicked.
 */
package unnamed;

import android.view.View;

import com.selrirex.allconnect.android.view.adapters.SupportedLoginsListAdapter;

/**
 * {@link android.view.View.OnClickListener} forwarding info clicks of a login to
 * {@link SupportedLoginsListAdapter}.
 */
public final class LoginItemClickListener implements View.OnClickListener {

    private final SupportedLoginsListAdapter adapter;
    /**
     * Identifies the login row this listener was created for.
     */
    private final String loginId;

    private LoginItemClickListener(SupportedLoginsListAdapter listAdapter, String id) {
        adapter = listAdapter;
        loginId = id;
    }

    public static View.OnClickListener create(SupportedLoginsListAdapter listAdapter, String id) {
        return new LoginItemClickListener(listAdapter, id);
    }

    @Override
    public void onClick(View view) {
        // Passes the clicked view along with the id.
        SupportedLoginsListAdapter.invokeInfoClicked(adapter, loginId, view);
    }

}
