/*
 * A click listener that holds a FullScreenPlayerActivity and routes each click, with the clicked
 * view, to the activity's static handleClick. ofFullScreenPlayer is its only factory, since the
 * constructor is private.
 */
package unnamed;

import android.view.View;

import com.selrirex.allconnect.android.view.activities.FullScreenPlayerActivity;

public final class FullScreenClickListener implements View.OnClickListener {
    private final FullScreenPlayerActivity activity;

    private FullScreenClickListener(FullScreenPlayerActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener ofFullScreenPlayer(FullScreenPlayerActivity activity) {
        return new FullScreenClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        FullScreenPlayerActivity.handleClick(activity, v);
    }
}
