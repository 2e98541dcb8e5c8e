/*
 * Captures a MiniPlayerFragment and a view at creation so that each click can forward both,
 * together with the clicked view, to the fragment's static handler.
 */
package unnamed;

import android.view.View;

import com.selrirex.allconnect.android.view.fragments.MiniPlayerFragment;

/**
 * Same shape as MiniPlayerClickListener, but it routes the click to handleClosePhoto instead of
 * handleCloseAudioVideo.
 */
public final class MiniPlayerAltClickListener implements View.OnClickListener {

    private final MiniPlayerFragment fragment;
    private final View view;

    private MiniPlayerAltClickListener(MiniPlayerFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    /**
     * The private constructor makes this factory the only way to get an instance.
     */
    public static View.OnClickListener create(MiniPlayerFragment fragment, View view) {
        return new MiniPlayerAltClickListener(fragment, view);
    }

    @Override
    public void onClick(View clickedView) {
        MiniPlayerFragment.handleClosePhoto(this.fragment, this.view, clickedView);
    }
}
