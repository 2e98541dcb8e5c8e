/*
 * Shows a list of songs: all of them, one album's or one playlist's, chosen by which Parcelable
 * argument the factory methods stored. onCreateView reads those arguments, inflates the matching
 * layout, binds views, fills the header and builds the RecyclerView with a SongsListAdapter whose
 * tap and queue actions go to the presenter. Injection in onActivityCreated supplies the presenter
 * and art loader, onResume attaches to the presenter for the chosen source and onPause detaches.
 * While attached, the presenter drives the view through the PlayerView callbacks, which append
 * songs, fill header art, show counts and errors, and pass ready stream tokens to the hosting
 * activity.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Optional;

import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.view.adapters.SongsListAdapter;
import com.selrirex.allconnect.android.view.layouts.SectionsBar;
import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.PlaylistInfo;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import unnamed.AudioDbClient;
import unnamed.MessageException;
import unnamed.Logger;
import unnamed.PlaybackPresenter;
import unnamed.PlayerView;
import unnamed.TokenListener;
import unnamed.BaseFragment;
import unnamed.ImageHelper;
import unnamed.SnackbarHelper;
import unnamed.ValueProvider;

/**
 * Lists songs, either all of them or those of a given album or playlist.
 */
public class SongsListFragment extends BaseFragment implements PlayerView {

    /**
     * Hosting activity, set in onAttach and cleared in onDetach, so it is null outside that
     * window.
     */
    private Callbacks listener;
    private PlaylistInfo playlistInfo;
    private AlbumInfo albumInfo;
    /**
     * Argument key shared by newInstanceForPlaylist and onCreateView; the album key is instead
     * repeated as a literal in both places, so each pair must stay equal.
     */
    private static String playlistInfoArgKey = "PLAYLIST_INFO_ARG";

    /**
     * Optional bindings stay null when the inflated layout lacks the id, so code that uses
     * headerIcon or indexBar checks for null first.
     */
    @InjectView(R.id.header_icon) @Optional View headerIcon;
    @InjectView(android.support.design.R.id.title) @Optional TextView title;
    @InjectView(R.id.subtitle) @Optional TextView artist;
    @InjectView(R.id.total_songs) TextView totalSongs;

    @InjectView(R.id.songsList) RecyclerView songsList;
    @InjectView(R.id.indexBar) @Optional SectionsBar indexBar;

    /**
     * Created in onCreateView; the presenter callbacks and the play-all click read it, so they
     * rely on the view having been created first.
     */
    private SongsListAdapter adapter;
    private SongsListAdapter.SongActionListener adapterListener;

    /**
     * Filled by the activity's injector in onActivityCreated and null before then; onResume and
     * onPause, which use it, run after that call.
     */
    @Inject public PlaybackPresenter presenter;
    @Inject public AudioDbClient artLoader;

    /**
     * Plays every song the adapter holds at the moment of the click, which is only the songs the
     * presenter has delivered so far through onMediaProgress.
     */
    @OnClick(R.id.fab_playall)
    void onPlayallClicked() {
        presenter.playAll(adapter.getSongs());
    }

    /**
     * Returns a new instance of this fragment for general usage.
     */
    public static Fragment newInstance() {
        SongsListFragment fragment = new SongsListFragment();
        return fragment;
    }

    /**
     * Returns a new instance of this fragment for showing songs related to a given album.
     *
     * @param albumInfo album to show songs for
     * @return new fragment
     */
    public static Fragment newInstanceForAlbum(AlbumInfo albumInfo) {
        SongsListFragment fragment = new SongsListFragment();
        Bundle args = new Bundle();
        args.putParcelable("ALBUM_INFO_ARG", albumInfo);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns a new instance of this fragment for showing songs related to a given playlist.
     *
     * @param playlistInfo playlist to show songs for
     * @return new fragment
     */
    public static Fragment newInstanceForPlaylist(PlaylistInfo playlistInfo) {
        SongsListFragment fragment = new SongsListFragment();
        Bundle args = new Bundle();
        args.putParcelable(playlistInfoArgKey, playlistInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the hosting activity does not implement Callbacks.
        listener = (Callbacks) activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Without this the fragment gets no onPrepareOptionsMenu call, which is where the layout
        // setting item is hidden.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ArrayList<String> playlistThumbUrls = null;
        // With no arguments, as from newInstance, both info fields stay null and the full song
        // list layout is used; a missing PLAYLIST_THUMB_URLS entry gives null.
        Bundle args = getArguments();
        if (args != null) {
            albumInfo = args.getParcelable("ALBUM_INFO_ARG");
            playlistInfo = args.getParcelable(playlistInfoArgKey);
            playlistThumbUrls = args.getStringArrayList("PLAYLIST_THUMB_URLS");
        }

        View rootView;
        // An album wins over a playlist if both are set, matching the order used in onResume.
        if (albumInfo != null) {
            rootView = inflater.inflate(R.layout.fragment_album_music_list, container, false);
        } else if (playlistInfo != null) {
            rootView = inflater.inflate(R.layout.fragment_playlist_music_list, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_music_list, container, false);
        }
        // Binding must follow inflation and come before showAlbumInfo or showPlaylistInfo, which
        // write into the bound header views.
        ButterKnife.inject(this, rootView);

        if (albumInfo != null) {
            showAlbumInfo();
        } else if (playlistInfo != null) {
            showPlaylistInfo(playlistThumbUrls);
        }

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        songsList.setLayoutManager(llm);

        // Null songs are ignored; otherwise a tap plays the song at once and the queue action
        // appends it, both through the presenter.
        adapterListener = new SongsListAdapter.SongActionListener() {
            @Override
            public void onSongClicked(MediaInfo song, int position) {
                if (song != null) {
                    Logger.debug("Song clicked for %s", song.getTitle());
                    presenter.playTrack(song);
                }
            }

            @Override
            public void onQueueClicked(MediaInfo song, int position) {
                if (song != null) {
                    Logger.debug("Queue clicked for %s", song.getTitle());
                    presenter.queueTrack(song);
                }
            }
        };

        adapter = new SongsListAdapter();
        adapter.setListener(adapterListener);
        songsList.setAdapter(adapter);
        // Declares that item changes do not alter the RecyclerView's own size, so it can skip a
        // full relayout as each song is appended.
        songsList.setHasFixedSize(true);

        // animations
        songsList.setItemAnimator(new DefaultItemAnimator());

        // Only layouts that contain an index bar get it linked to the list.
        if (indexBar != null) {
            indexBar.setListView(songsList);
        }
        return rootView;
    }

    private void showPlaylistInfo(List<String> urls) {
        // The playlist header hides the artist line and shows the pluralized song count; a
        // playlist of 12 songs passes 12 both as the quantity and as the format argument of
        // numberOfSongs.
        title.setText(playlistInfo.getTitle());
        artist.setVisibility(View.GONE);
        int numOfSongs = playlistInfo.getSize();
        totalSongs.setText(getResources().getQuantityString(R.plurals.numberOfSongs,
                numOfSongs, numOfSongs));
    }

    private void showAlbumInfo() {
        final String artUrl = albumInfo.getArtUrl();
        if (headerIcon != null) {
            // Art is loaded only after the icon's first layout pass, and the listener removes
            // itself first so later layout changes do not load it again.
            headerIcon.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    v.removeOnLayoutChangeListener(this);
                    ImageHelper.loadImageWithPlaceholder((ImageView) v, artUrl, R.drawable.default_album_art);
                }
            });
        }
        // The album header shows title, description as the artist line, and the pluralized song
        // count taken from the album's size.
        title.setText(albumInfo.getTitle());
        artist.setText(albumInfo.getDescription());
        int numOfSongs = albumInfo.getSize();
        totalSongs.setText(getResources().getQuantityString(R.plurals.numberOfSongs,
                numOfSongs, numOfSongs));
    }

    /**
     * Injection happens here, after the view exists, and must come before onResume, which calls
     * the presenter; the object from the activity's ValueProvider.get() must implement Injector.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((Injector) ((ValueProvider) getActivity()).get()).inject(this);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the layout setting item while this list is shown.
        menu.findItem(R.id.action_layout_setting).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the options menu so onPrepareOptionsMenu runs again for this fragment.
        getActivity().supportInvalidateOptionsMenu();
        // The factories each store only one argument, so both set means the arguments were built
        // elsewhere; the warning is logged and the album branch below wins.
        if (albumInfo != null && playlistInfo != null) {
            Logger.warning("cannot handle songs from both playlist and album");
        }

        // The attach call picks the source, album songs, playlist songs or all songs, and each
        // passes the activity's local class name.
        if (albumInfo != null) {
            presenter.attachAlbum(this, albumInfo,
                    getActivity().getLocalClassName());
        } else if (playlistInfo != null) {
            presenter.attachPlaylist(this, playlistInfo,
                    getActivity().getLocalClassName());
        } else {
            presenter.attach(this, getActivity().getLocalClassName());
        }
    }

    @Override
    public void onPause() {
        // Pairs with the attach in onResume, so the presenter is detached whenever this view is
        // paused.
        presenter.detach();
        super.onPause();
    }

    @Override
    public boolean isViewReady() {
        songsList.stopScroll();
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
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
     * Each delivered song is appended in arrival order, and count is passed on so the first songs
     * can fill the header collage.
     */
    @Override
    public void onMediaProgress(MediaInfo songInfo, int count) {
        adapter.addSong(songInfo);
        updateHeaderIcon(songInfo, count);
    }

    @Override
    public void onEmpty() {
        // Shows the number of songs added so far, for example 0 after a load that delivered
        // nothing.
        super.onEmpty();
        int size = adapter.getItemCount();
        totalSongs.setText(getResources().getQuantityString(R.plurals.numberOfSongs,
                size, size));
    }

    /**
     * For count 0 to 3 the song's art goes into the matching corner of the four-part playlist
     * icon, found in the activity's view tree; any other count, or a layout without headerIcon,
     * changes nothing.
     */
    private void updateHeaderIcon(MediaInfo songInfo, int count) {
        if (headerIcon != null) {
            ImageView awesomePiece = null;
            switch (count) {
                case 0:
                    awesomePiece = (ImageView) ButterKnife.findById(getActivity(), R.id.playlist_icon_left_top);
                    break;
                case 1:
                    awesomePiece = (ImageView) ButterKnife.findById(getActivity(), R.id.playlist_icon_right_top);
                    break;
                case 2:
                    awesomePiece = (ImageView) ButterKnife.findById(getActivity(), R.id.playlist_icon_left_bottom);
                    break;
                case 3:
                    awesomePiece = (ImageView) ButterKnife.findById(getActivity(), R.id.playlist_icon_right_bottom);
                    break;
                default:
                    break;
            }

            if (awesomePiece != null) {
                // The cover, or the placeholder, is shown at once; when the artwork URI is null or
                // empty the art is then looked up by artist and album, and the callback replaces
                // the image with the fetched URL.
                String cover = songInfo.getArtworkUri();
                ImageHelper.loadImageWithPlaceholder(awesomePiece, cover, R.drawable.default_album_art);
                if (TextUtils.isEmpty(cover)) {
                    String artist = songInfo.getAudioMedia().getArtist();
                    String album = songInfo.getAudioMedia().getAlbum();
                    final ImageView finalAwesomePiece = awesomePiece;
                    artLoader.fetchAlbumArt(artist, album, new AudioDbClient.AlbumArtListener() {
                        @Override
                        public void onAlbumArt(String url) {
                            ImageHelper.loadImageWithPlaceholder(finalAwesomePiece, url, R.drawable.default_album_art);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onLoading() {
        // Clears old rows before a new load so songs from a previous source are not mixed with the
        // new ones.
        adapter.clear();
    }

    @Override
    public void onPlaybackChanged(StreamToken token, boolean isCurrentRoute) {
        listener.stopStream(token, isCurrentRoute);
    }

    @Override
    public void onMediaLoaded(MediaInfo mediaInfo, StreamToken token) {
        String message = getString(R.string.add_to_queue, "1 song");
        // The listener is null between onDetach and the next onAttach, so the callback is skipped
        // then.
        if (listener != null) {
            listener.onTokenReady(message, token);
        }
    }

    @Override
    public void onError(MessageException e) {
        SnackbarHelper.showSnackbar(getActivity(), e.getMessageResId());
    }

    @Override
    public void onPlayerReady(int size, StreamToken token) {
        // The message is the pluralized song count; size 12 passes 12 both as quantity and as
        // format argument of numberOfSongs.
        String message = getResources().getQuantityString(R.plurals.numberOfSongs,
                size, size);
        if (listener != null) {
            listener.onTokenReady(message, token);
        }
    }

    /**
     * Implemented by activities that contain this fragment.
     */
    public interface Callbacks extends TokenListener {
        /**
         * Called from onPlaybackChanged with the presenter's token and route flag; onShow and
         * onTokenReady, also called on the listener, come from TokenListener.
         */
        void stopStream(StreamToken token, boolean isCurrentRoute);
    }

    public interface Injector {
        SongsListFragment inject(SongsListFragment fragment);
    }
}
