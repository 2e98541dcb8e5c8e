/*
 * Binds a MiniPlayerFragment and a view captured at creation to a click; each click forwards both,
 * plus the clicked view, to MiniPlayerFragment.handleCloseAudioVideo.
 */
package unnamed;

import android.view.View;

import com.selrirex.allconnect.android.view.fragments.MiniPlayerFragment;

public final class MiniPlayerClickListener implements View.OnClickListener {

    private final MiniPlayerFragment fragment;
    private final View view;

    private MiniPlayerClickListener(MiniPlayerFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    public static View.OnClickListener create(MiniPlayerFragment fragment, View view) {
        return new MiniPlayerClickListener(fragment, view);
    }

    @Override
    public void onClick(View clickedView) {
        // The listener keeps no state of its own beyond the two captured references.
        MiniPlayerFragment.handleCloseAudioVideo(this.fragment, this.view, clickedView);
    }
}
