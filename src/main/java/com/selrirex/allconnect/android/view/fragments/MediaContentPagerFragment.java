/*
 * Hosts a ViewPager of media content pages with a linked tab strip, set up for one media type
 * passed in the fragment's arguments. newInstance stores the type's enum name, and onViewCreated
 * binds the pager and tabs. onActivityCreated then builds the adapter from a component supplied by
 * the host activity, links the tabs to the pager and, for audio, opens the saved default tab.
 * refreshChildren walks the nested page fragments.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.chromecast.allconnect.casttv.R;

import unnamed.BaseFragment;
import unnamed.MainPagerAdapter2;
import unnamed.MediaContentComponent;
import unnamed.MediaType2;
import unnamed.ValueProvider;

public class MediaContentPagerFragment extends Fragment {

    private static final String MEDIA_TYPE_ARGUMENT = "MEDIA_TYPE_ARG";

    @InjectView(R.id.media_content_pager)
    ViewPager pager;

    @InjectView(R.id.sliding_tabs)
    TabLayout tabLayout;

    /**
     * Use this rather than the bare constructor, because onActivityCreated reads the type back
     * with valueOf and needs the name stored here.
     */
    public static Fragment newInstance(MediaType2 type) {

        Fragment fragment = new MediaContentPagerFragment();

        Bundle bundle = new Bundle();
        bundle.putString(MEDIA_TYPE_ARGUMENT, type.name());
        fragment.setArguments(bundle);

        return fragment;
    }

    public MediaContentPagerFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_content, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Ensure Pager is only setup once.
        if (pager.getAdapter() == null) {
            // The host activity must implement ValueProvider and its value must be a
            // MediaContentComponent, or these casts throw. The child fragment manager keeps the
            // page fragments nested under this fragment.
            MediaContentComponent mediaContentComponent = (MediaContentComponent) ((ValueProvider) getActivity()).get();
            MainPagerAdapter2 adapter = new MainPagerAdapter2(getChildFragmentManager(), mediaContentComponent);
            pager.setAdapter(adapter);
            tabLayout.setupWithViewPager(pager);

            MediaType2 type = MediaType2.valueOf(getArguments().getString(MEDIA_TYPE_ARGUMENT));
            if (MediaType2.AUDIO == type) {
                // Reads the tab index from the private preferences file named after the package.
                // With nothing stored it is 0, the first tab; other media types keep the pager's
                // starting page.
                int defaultTab = getContext().getSharedPreferences(getContext().getPackageName(),
                        Context.MODE_PRIVATE).getInt("PREFS_KEY_DEFAULT_MUSIC_TAB", 0);
                pager.setCurrentItem(defaultTab);
            }
        }
    }

    public boolean refreshChildren() {

        // Calls isViewReady on each child that is a visible BaseFragment and skips null entries in
        // the manager's list. The method returns false in every case.
        List<Fragment> children = getChildFragmentManager().getFragments();
        for (Fragment fragment : children) {
            if (fragment != null && fragment.isVisible() && fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).isViewReady();
            }
        }

        return false;
    }
}
