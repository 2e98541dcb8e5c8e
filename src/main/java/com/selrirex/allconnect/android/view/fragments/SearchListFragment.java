/*
 * Runs a search screen where a text field sends queries to an injected search presenter, and a
 * vertical list shows the results the presenter reports back through the view callbacks. The views
 * are bound in onCreateView, the adapter is created in onViewCreated, and the presenter is
 * injected in onActivityCreated from the host activity. The presenter is attached in onResume and
 * detached in onPause. Each query is lowercased and passed to both the adapter and the presenter,
 * and a confirmed single tap on a row asks the presenter to select that result. Albums, artists,
 * playlists, media and streams that the presenter resolves are forwarded to the host activity
 * through Listener.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.view.adapters.SearchListAdapter;
import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;
import com.selrirex.allconnect.contentmanager.containers.ArtistInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.PlaylistInfo;

import javax.inject.Inject;

import unnamed.BaseSearchPresenter;
import unnamed.DetailsView;
import unnamed.Logger;
import unnamed.TokenListener;
import unnamed.ValueProvider;

public class SearchListFragment extends Fragment implements DetailsView, RecyclerView.OnItemTouchListener {

    /**
     * Implemented by the host activity: onAttach casts the activity to this type, so an activity
     * without it fails with a ClassCastException on attach.
     */
    public interface Listener extends TokenListener {
        void openMedia(MediaInfo mediaInfo);

        /**
         * Show selected artist details
         *
         * @param artistInfo Selected {@link ArtistInfo}
         */
        void showArtist(ArtistInfo artistInfo);

        void onPlaylistClicked(PlaylistInfo playlistInfo);

        void onAlbumSelected(AlbumInfo album);

        /**
         * Called from onStreamReady with isLocal set to true for streams of type OTHER.
         */
        void stopStream(StreamToken token, boolean isLocal);

        void playStream(StreamToken token);
    }

    /**
     * Obtained from the host activity's ValueProvider in onActivityCreated; calling inject on it
     * fills the presenter field.
     */
    public interface FragmentInjector {
        SearchListFragment inject(SearchListFragment fragment);
    }

    /**
     * Package-private so the generated injector can assign it; it is only set after
     * ButterKnife.inject runs in onCreateView.
     */
    @InjectView(R.id.search_list)
    RecyclerView listView;

    @InjectView(R.id.search_text)
    EditText editText;

    /**
     * Stays null until onActivityCreated runs injection, so every use of it here comes from
     * onResume or later callbacks.
     */
    @Inject
    public BaseSearchPresenter presenter;

    private LinearLayoutManager layoutManager;
    private SearchListAdapter adapter;
    private GestureDetectorCompat gestureDetector;
    private Listener listener;

    /**
     * The framework needs a public no-argument constructor to recreate the fragment; callers are
     * expected to use newInstance.
     */
    @Deprecated
    public SearchListFragment() {

    }

    public static Fragment newInstance() {
        return new SearchListFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);
        // Must run before the lines below, which dereference listView and editText.
        ButterKnife.inject(this, rootView);

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(layoutManager);
        // Tells RecyclerView that adapter changes do not resize the list itself, so it can skip
        // re-measuring its own bounds.
        listView.setHasFixedSize(true);
        listView.setItemAnimator(new DefaultItemAnimator());

        // The detector is fed every touch from onInterceptTouchEvent; onSingleTapConfirmed fires
        // only once the tap cannot become a double tap.
        gestureDetector = new GestureDetectorCompat(getActivity(),
                new GestureDetector.SimpleOnGestureListener() {

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        View view = listView.findChildViewUnder(e.getX(), e.getY());
                        int index = listView.getChildAdapterPosition(view);
                        Logger.log("Item %d tapped", index);
                        // Taps that do not resolve to an adapter position, such as a row that is
                        // being removed, are ignored rather than passed to playItem.
                        if (index != RecyclerView.NO_POSITION) {
                            playItem(index);
                        }
                        return super.onSingleTapConfirmed(e);
                    }
                });

        listView.addOnItemTouchListener(this);

        // Searches on every edit, including one that empties the field, and it reads the field's
        // whole current text rather than the changed slice.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Logger.log("Edit text onTextChanged");
                SearchListFragment.this.search(editText.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The keyboard's search action repeats the current search and closes the keyboard.
        // Returning true consumes the action, and any other action returns false so the default
        // handling still runs.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Logger.log("Edit text search text changed");
                    SearchListFragment.this.search(editText.getText().toString());
                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is created after onCreateView, and search, playItem and the presenter
        // callbacks all rely on it existing. onResume, which can trigger them, runs after this.
        adapter = new SearchListAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Maps a tapped adapter position to its stored result and hands that result to the presenter.
     * The presenter's answer then comes back through showAlbum, showArtist, showPlaylist,
     * showMediaInfo or onStreamReady.
     */
    private void playItem(int position) {
        hideKeyboard();
        presenter.selectOption(adapter.getResult(position));
    }

    /**
     * The host activity must implement ValueProvider, and its get() must return a
     * SearchListFragment.FragmentInjector; otherwise the casts throw. This sets the presenter
     * before onResume uses it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((SearchListFragment.FragmentInjector) ((ValueProvider) getActivity()).get()).inject(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.listener = (Listener) activity;
    }

    @Override
    public void onDetach() {
        // Cleared on detach; onStreamReady and showMediaInfo check for null before forwarding.
        listener = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Binds the presenter to this view, passing the host activity's local class name as the
        // second argument.
        presenter.attach(this, getActivity().getLocalClassName());

        showKeyboard();
        editText.requestFocus();

        // Text left in the field, for example after returning to the screen, is searched again.
        // "Beat" becomes search("Beat"), which queries "beat"; an empty field triggers no search.
        String text = editText.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            search(text);
        }
    }

    private void search(String text) {
        // Lowercases with the default locale, so "Rock Mix" reaches both the adapter and the
        // presenter as "rock mix".
        String lowercase = text.toLowerCase();
        adapter.setQuery(lowercase);
        presenter.onQueryTextChanged(lowercase);
    }

    @Override
    public void onPause() {
        // Detaches before the fragment stops, so the presenter no longer targets this view while
        // it is paused.
        presenter.detach();
        hideKeyboard();
        super.onPause();
    }

    private void showKeyboard() {
        InputMethodManager imm =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void hideKeyboard() {
        // The null check lets this run when the fragment has no activity; the window token comes
        // from the activity's content view, not from the text field.
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(
                    getActivity().findViewById(android.R.id.content).getWindowToken(), 0);
        }
    }

    @Override
    public void onShow() {
        listener.onShow();
    }

    @Override
    public void onHide() {
        listener.onShow();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onClear() {

    }

    @Override
    public void onPause2() {
        listener.onShow();
    }

    @Override
    public void onResume2() {
        listener.onShow();
    }

    /**
     * Only lets the gesture detector observe the event; returning false never steals the stream,
     * so the list keeps scrolling normally.
     */
    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    /**
     * Clears the old results at the start of a new load; new entries then arrive one at a time
     * through onOptionSelected.
     */
    @Override
    public void onLoading() {
        adapter.clear();
    }

    @Override
    public void onLoaded() {

    }

    @Override
    public void onEmpty() {

    }

    @Override
    public void onFailure(Throwable throwable) {

    }

    @Override
    public void onOptionSelected(BaseSearchPresenter.Option option) {
        // Appends one option to the adapter, so the list grows in the order the presenter reports
        // results.
        adapter.addResult(option);
    }

    @Override
    public void showAlbum(AlbumInfo albumInfo) {
        listener.onAlbumSelected(albumInfo);
    }

    @Override
    public void showArtist(ArtistInfo artistInfo) {
        listener.showArtist(artistInfo);
    }

    @Override
    public void showPlaylist(PlaylistInfo playlistInfo) {
        listener.onPlaylistClicked(playlistInfo);
    }

    @Override
    public void onStreamReady(StreamToken token) {
        if (listener != null) {
            // Only IMAGE and OTHER types are acted on: IMAGE goes to playStream, OTHER goes to
            // stopStream with isLocal true, and any other type is ignored.
            if (StreamToken.StreamType.IMAGE == token.getStreamType()) {
                listener.playStream(token);
            }  else if (StreamToken.StreamType.OTHER == token.getStreamType()) {
                listener.stopStream(token, true);
            }
        }
    }

    @Override
    public void showMediaInfo(MediaInfo mediaInfo) {
        if (listener != null) {
            listener.openMedia(mediaInfo);
        }
    }

    @Override
    public void setSummary(String summary) {

    }
}
