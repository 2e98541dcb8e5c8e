/*
 * Lets the user look up subtitles for one media item using a title field filled from its
 * MediaInfo, a language spinner and a list of suggestions. onResume hands the media to the
 * injected presenter, which calls back with languages through showResults and with suggestions
 * through showQuickSuggestions. A search runs when the keyboard's search action fires, when the
 * spinner selection changes, or when the search button is clicked, and each path uses the selected
 * language's ISO code with the current title text. Choosing a suggestion passes that language and
 * the suggestion to the hosting activity, which must implement QuickSuggestHost.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.android.data.subs.QuickSuggest;
import com.selrirex.allconnect.android.view.adapters.QuickSuggestAdapter;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import unnamed.LanguageSpinnerAdapter;
import unnamed.LanguageEntry;
import unnamed.LoadingIndicator;
import unnamed.Logger;
import unnamed.SuggestionsView;
import unnamed.SuggestionsPresenter;
import unnamed.ValueProvider;

public class QuickSuggestFragment extends Fragment implements SuggestionsView {

    public interface QuickSuggestFragmentComponent {
        QuickSuggestFragment inject(QuickSuggestFragment fragment);
    }

    /**
     * onAttach casts the activity to this type, so the activity must implement it.
     */
    public interface QuickSuggestHost {
        void onViewReady();

        void onSuggestSelected(String lang, QuickSuggest qs);
    }

    @Inject
    public SuggestionsPresenter presenter;

    // views
    @InjectView(R.id.quick_suggests)
    RecyclerView quickSuggests;

    @InjectView(R.id.languages_spinner)
    Spinner spinner;

    @InjectView(R.id.subtitle_title)
    EditText subtitleTitle;

    /**
     * Created empty in setupLanguageSpinner and filled when the presenter calls showResults.
     */
    private LanguageSpinnerAdapter languageAdapter;

    private QuickSuggestAdapter suggestAdapter;

    private QuickSuggestHost host;

    /**
     * Read from the arguments in onAttach. setTitleFromMedia and onResume both use it, so the
     * fragment is expected to be created through newInstance.
     */
    private MediaInfo mediaInfo;

    public static Fragment newInstance(MediaInfo mi) {
        Fragment fragment = new QuickSuggestFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("MEDIA_INFO_ARG", mi);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        host = (QuickSuggestHost) activity;
        Bundle bundle = getArguments();
        if (bundle != null) {
            mediaInfo = bundle.getParcelable("MEDIA_INFO_ARG");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_quick_suggest, container, false);
        ButterKnife.inject(this, rootView);
        subtitleTitle.requestFocus();
        subtitleTitle.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the search action with a language selected starts a search. Any other
                // action returns false, so the default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && spinner.getSelectedItem() != null) {
                    String lang = ((LanguageEntry) spinner.getSelectedItem()).getIsoCode();
                    presenter.searchSuggestions(lang, subtitleTitle.getText().toString());
                    subtitleTitle.clearFocus();
                    // Hides the soft keyboard after a search so the results are not covered.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(subtitleTitle.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });

        suggestAdapter = new QuickSuggestAdapter();
        suggestAdapter.setListener(new QuickSuggestAdapter.SuggestionClickListener() {
            @Override
            public void onSuggestionClicked(QuickSuggest q) {
                // Ignored after onDetach, when host is null, or while no language is selected.
                if (host != null && spinner.getSelectedItem() != null) {
                    String lang = ((LanguageEntry) spinner.getSelectedItem()).getIsoCode();
                    host.onSuggestSelected(lang, q);
                }
            }
        });
        quickSuggests.setAdapter(suggestAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        quickSuggests.setLayoutManager(layoutManager);
        quickSuggests.setHasFixedSize(true);
        quickSuggests.setItemAnimator(new DefaultItemAnimator());

        // Sets up the adapter and listener before any languages exist. showResults fills them in
        // later.
        setupLanguageSpinner();

        // Fills the title field with the media's title, which is the default search text.
        setTitleFromMedia();

        return rootView;
    }

    private void setTitleFromMedia() {
        subtitleTitle.setText(mediaInfo.getTitle());
    }

    private void setupLanguageSpinner() {
        languageAdapter = new LanguageSpinnerAdapter(getActivity(), R.layout.list_item_one_line_txt);
        spinner.setAdapter(languageAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Every change of selection searches again with the new language and whatever text
                // the title field holds at that moment.
                String lang = ((LanguageEntry) parent.getItemAtPosition(position)).getIsoCode();
                presenter.searchSuggestions(lang, subtitleTitle.getText().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onAttach runs before this, so host is already set unless the fragment has been detached.
        if (host != null) {
            host.onViewReady();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The presenter is null until this point. The listeners set in onCreateView only use it
        // when they fire, which is after injection.
        QuickSuggestFragmentComponent component = (QuickSuggestFragmentComponent) ((ValueProvider)getActivity()).get();
        component.inject(this);
    }

    @Override
    public void onDetach() {
        host = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the presenter for this media item under the "QuickSuggestFragment" tag. onPause
        // detaches it.
        presenter.showMedia(this, mediaInfo, "QuickSuggestFragment");
    }

    @Override
    public void onPause() {
        presenter.detach();
        super.onPause();
    }

    @Override
    public void showQuickSuggestions(List<QuickSuggest> quickSuggests) {
        LoadingIndicator.hide(getView());
        // The list is cleared in every case, so an empty or null result removes the old
        // suggestions and shows a toast.
        suggestAdapter.clear();
        if (quickSuggests == null || quickSuggests.size() == 0) {
            Toast.makeText(getActivity(), "no subtitle found", Toast.LENGTH_SHORT).show();
        } else {
            for (QuickSuggest q : quickSuggests) {
                suggestAdapter.addSuggestion(q);
            }
        }
    }

    @Override
    public void onSuggestionsCleared() {
        LoadingIndicator.hide(getView());
        suggestAdapter.clear();
        Toast.makeText(getActivity(), getString(R.string.subtitle_not_discovered), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void hideLoading() {
        LoadingIndicator.hide(getView());
        Toast.makeText(getActivity(), getString(R.string.subtitle_language_discovery_failed), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showResults(List<LanguageEntry> entries) {
        LoadingIndicator.hide(getView());
        languageAdapter.addItems(entries);
        // Looks up the device's three-letter ISO 639-2 language code, for example "eng", among the
        // entries. A negative index leaves the spinner's selection unchanged, and false means the
        // selection is not animated.
        Locale deviceLocale = Locale.getDefault();
        Logger.log("deviceLocale.getLanguage()=%s", deviceLocale.getISO3Language());
        int pos = languageAdapter.indexOfItem(deviceLocale.getISO3Language());
        if (pos > -1) {
            spinner.setSelection(pos, false);
        }
    }

    @Override
    public void showLoading() {
        LoadingIndicator.showLoadingView(getView());
    }

    @Override
    public void showEmpty() {
        LoadingIndicator.showLoadingView(getView());
    }

    @Override
    public void onClose() {
        suggestAdapter.clear();
        languageAdapter.clear();
    }

    @Override
    public void clearSelection() {
        onClose();
    }

    @OnClick(R.id.search_subtitle)
    void onSearchSubtitleClicked() {
        // With no language selected, the click does nothing.
        if (spinner.getSelectedItem() == null) {
            return;
        }
        String lang = ((LanguageEntry) spinner.getSelectedItem()).getIsoCode();
        presenter.searchSuggestions(lang, subtitleTitle.getText().toString());
    }
}
