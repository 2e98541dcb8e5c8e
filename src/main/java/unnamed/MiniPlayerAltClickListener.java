package unnamed;

import android.view.View;

import com.selrirex.allconnect.android.view.fragments.MiniPlayerFragment;

import java.lang.invoke.LambdaForm$Hidden;

/**
 * Same shape as MiniPlayerClickListener, but it routes the click to handleAltClick instead of
 * handleClick.
 */
public final class MiniPlayerAltClickListener implements View.OnClickListener {

    private final MiniPlayerFragment fragment;
    private final View view;

    private MiniPlayerAltClickListener(MiniPlayerFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    public static View.OnClickListener create(MiniPlayerFragment fragment, View view) {
        return new MiniPlayerAltClickListener(fragment, view);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(View clickedView) {
        MiniPlayerFragment.handleAltClick(this.fragment, this.view, clickedView);
    }
}
