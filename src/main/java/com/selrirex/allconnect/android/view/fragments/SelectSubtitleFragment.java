/*
 * Shows a subtitle picker that lists subtitle search results for one media item and lets the user
 * pick one to download. newInstance stores a language id, the media and quick-suggest data in the
 * arguments bundle, and onAttach reads them back. onActivityCreated injects the presenter,
 * onResume attaches it with those values, and onPause detaches it. The presenter pushes results
 * into showSubtitles and reports a started download, a chosen SubtitleInfo or an error through the
 * other SubtitleView callbacks. A loading indicator is shown and hidden around these.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.android.data.subs.QuickSuggest;
import com.selrirex.allconnect.android.view.adapters.SelectSubtitleAdapter;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.SubtitleInfo;

import java.util.List;

import javax.inject.Inject;

import unnamed.LoadingIndicator;
import unnamed.SearchSubtitles;
import unnamed.SubtitlePresenter;
import unnamed.SubtitleView;
import unnamed.ValueProvider;

public class SelectSubtitleFragment extends Fragment implements SubtitleView {

    /**
     * Bundle keys shared between newInstance, which writes them, and onAttach, which reads them.
     */
    private final static String SUB_LANGUAGE_ID_ARG = "SUB_LANGUAGE_ID_ARG";
    private final static String QUICK_SUGGEST_ARG = "QUICK_SUGGEST_ARG";
    private final static String MEDIA_INFO_ARG = "MEDIA_INFO_ARG";

    @InjectView(R.id.found_subtitles)
    RecyclerView foundSubtitles;

    @Inject
    public SubtitlePresenter presenter;

    private String languageId;
    private QuickSuggest quickSuggest;
    private MediaInfo mediaInfo;
    private SelectSubtitleAdapter adapter;
    private Listener listener;

    /**
     * param1 is stored under SUB_LANGUAGE_ID_ARG and later passed to the presenter as the language
     * id.
     */
    public static Fragment newInstance(String param1, MediaInfo mediaInfo,
                                       QuickSuggest quickSuggest) {
        Fragment fragment = new SelectSubtitleFragment();
        Bundle args = new Bundle();
        args.putString(SUB_LANGUAGE_ID_ARG, param1);
        args.putParcelable(MEDIA_INFO_ARG, mediaInfo);
        args.putParcelable(QUICK_SUGGEST_ARG, quickSuggest);
        fragment.setArguments(args);
        return fragment;
    }

    public interface FragmentInjector {
        SelectSubtitleFragment inject(SelectSubtitleFragment fragment);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws a ClassCastException if the host activity does not implement Listener.
        listener = (Listener) activity;
        Bundle args = getArguments();
        // A fragment built without newInstance has no arguments, which leaves these fields null.
        // onCreateView then needs mediaInfo to be non-null to read its title.
        if (args != null) {
            languageId = args.getString(SUB_LANGUAGE_ID_ARG);
            quickSuggest = args.getParcelable(QUICK_SUGGEST_ARG);
            mediaInfo = args.getParcelable(MEDIA_INFO_ARG);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_subtitle, container, false);
        ButterKnife.inject(this, view);

        // The adapter is given the media title. A tapped row asks the presenter to download that
        // search result for this media item.
        adapter = new SelectSubtitleAdapter(mediaInfo.getTitle());
        adapter.setListener(new SelectSubtitleAdapter.SubtitleSelectListener() {
            @Override
            public void onSubtitleSelected(SearchSubtitles searchSubtitles) {
                presenter.downloadSubtitle(searchSubtitles, mediaInfo);
            }
        });
        foundSubtitles.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        foundSubtitles.setLayoutManager(layoutManager);
        foundSubtitles.setHasFixedSize(true);
        foundSubtitles.setItemAnimator(new DefaultItemAnimator());
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tells the host activity that the list view exists, once the view has been created.
        if (listener != null) {
            listener.onSubtitlesReady();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((SelectSubtitleFragment.FragmentInjector) ((ValueProvider) getActivity()).get()).inject(this);
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hands the presenter the values restored from the arguments, together with a fixed tag
        // string.
        presenter.attachWith(this, languageId, mediaInfo, quickSuggest, "SelectSubtitleFragment");
    }

    @Override
    public void onPause() {
        presenter.detach();
        super.onPause();
    }

    @Override
    public void onTrackSelected(SearchSubtitles searchSubtitles) {
        // Only shows a notice that the download has started; the chosen file arrives later through
        // onSubtitleSelected.
        Toast.makeText(getActivity(), getString(R.string.subtitle_download_started),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSubtitleSelected(SubtitleInfo subtitleInfo) {
        if (listener != null) {
            listener.onSubtitleChosen(subtitleInfo);
        }
    }

    @Override
    public void onError(Throwable throwable) {
        // Hides the loading indicator before showing the failure toast, so the spinner does not
        // stay on screen after an error.
        LoadingIndicator.hide(getView());
        Toast.makeText(getActivity(), getString(R.string.subtitle_download_failed),
                Toast.LENGTH_SHORT).show();

    }

    @Override
    public void showSubtitles(List<SearchSubtitles> subtitlesList) {
        // Hides the loading indicator and appends the results to the adapter rather than replacing
        // what it already holds.
        LoadingIndicator.hide(getView());
        adapter.addSubtitles(subtitlesList);
    }

    @Override
    public void onSubtitlesHidden() {
        // Shows the loading indicator over this fragment's view while the results are hidden.
        LoadingIndicator.showLoadingView(getView());
    }

    @Override
    public void onClose() {
        adapter.clear();
    }

    /**
     * Implemented by the host activity; onSubtitlesReady fires once the view exists, and
     * onSubtitleChosen fires only while the fragment is attached.
     */
    public interface Listener {
        void onSubtitlesReady();

        void onSubtitleChosen(SubtitleInfo subtitleInfo);
    }
}
