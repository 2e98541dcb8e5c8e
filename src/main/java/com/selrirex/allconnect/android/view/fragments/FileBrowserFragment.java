/*
 * Browses a content source as a folder tree, with a horizontal breadcrumb of directories above a
 * list or grid of items. A FileBrowserPresenter, injected through the host activity's
 * FragmentInjector, is attached in onResume and detached in onPause. It drives the screen through
 * the LibraryView callbacks, while taps, long-press menus and options-menu choices go back to it
 * as navigation, play, queue and sort requests. Results that need the activity, such as ready
 * stream tokens or queued media, are passed to the host, which must implement FileBrowserListener.
 * The layout type and sort order are read from stored settings through AppUtils each time they are
 * used.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.view.adapters.FileBrowserListGridAdapter;
import com.selrirex.allconnect.android.view.adapters.FileBrowserPathAdapter;
import com.selrirex.allconnect.contentmanager.containers.DirectoryInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import unnamed.AppUtils;
import unnamed.DirectoryMenuItemClickListener;
import unnamed.MediaMenuItemClickListener;
import unnamed.BaseFragment;
import unnamed.FileBrowserPresenter;
import unnamed.LibraryView;
import unnamed.MessageException;
import unnamed.SnackbarHelper;
import unnamed.MediaType2;
import unnamed.SourceType;
import unnamed.TokenListener;
import unnamed.ValueProvider;

/**
 * Also serves as the item touch listener of pathsView, so single taps on a breadcrumb entry can be
 * detected.
 */
public class FileBrowserFragment extends BaseFragment implements LibraryView, RecyclerView
    .OnItemTouchListener {

  @InjectView(R.id.pathsRecyclerView)
  RecyclerView pathsView;

  @InjectView(R.id.filesRecyclerView)
  RecyclerView filesView;

  @Inject
  public FileBrowserPresenter presenter;

  private FileBrowserListGridAdapter listAdapter;
  private FileBrowserPathAdapter pathAdapter;
  private FileBrowserListener listener;
  private GestureDetectorCompat gestureDetector;
  /**
   * Holds the files list's current manager, replaced each time the layout setting is applied.
   */
  private RecyclerView.LayoutManager layoutManager;

  public static Fragment newInstance() {
    return new FileBrowserFragment();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Throws ClassCastException unless the activity implements FileBrowserListener.
    listener = ((FileBrowserListener) activity);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_file_browser, container, false);
    ButterKnife.inject(this, view);
    // Lets options-menu selections reach onOptionsItemSelected for the sort and layout actions.
    setHasOptionsMenu(true);
    return view;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    int layoutType = getLayoutType();
    // Layout type 1 shows the files in a grid
    if (layoutType == 1) {
      // The column count comes from the file_browser_columns resource, so it can differ by device
      // configuration.
      layoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.file_browser_columns));
      ((GridLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
    } else {
      layoutManager = new LinearLayoutManager(getActivity());
      ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
    }
    filesView.setLayoutManager(layoutManager);
    // The tags let onInterceptTouchEvent tell the two lists apart.
    filesView.setTag("FILES_VIEW_TAG");
    listAdapter = new FileBrowserListGridAdapter(layoutType);
    // The adapter forwards item taps, queue actions and long presses to an ItemViewHolder bound to
    // this fragment.
    listAdapter.setListener(new ItemViewHolder(this));
    filesView.setAdapter(listAdapter);
    filesView.setHasFixedSize(true);
    filesView.setItemAnimator(new DefaultItemAnimator());

    pathAdapter = new FileBrowserPathAdapter();
    pathsView.setAdapter(pathAdapter);
    pathsView.setTag("PATHS_VIEW_TAG");
    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    pathsView.setLayoutManager(layoutManager);
    pathsView.setHasFixedSize(true);
    pathsView.setItemAnimator(new DefaultItemAnimator());

    // Only confirmed single taps open a breadcrumb level, so a double tap or a scroll of the path
    // list does not navigate.
    gestureDetector = new GestureDetectorCompat(getActivity(), new GestureDetector.SimpleOnGestureListener() {

      @Override
      public boolean onSingleTapConfirmed(MotionEvent event) {
        View view = pathsView.findChildViewUnder(event.getX(), event.getY());
        int itemPosition = pathsView.getChildAdapterPosition(view);
        if (itemPosition != RecyclerView.NO_POSITION) {
          // Opens the tapped breadcrumb position by cutting the path back to that level and asking
          // the presenter to navigate there.
          openPath(itemPosition);
        }
        return super.onSingleTapConfirmed(event);
      }
    });
    // Registered on pathsView only; onInterceptTouchEvent still checks the tag, and its false
    // return keeps normal scrolling.
    pathsView.addOnItemTouchListener(this);
  }

  /**
   * The list's item actions: play or open on tap, queue, and the long-press popup menus.
   */
  public static final class ItemViewHolder implements FileBrowserListGridAdapter.ItemActionListener {
      /**
       * Actions reach the presenter through this fragment's presenter field, so they rely on
       * injection having run in onActivityCreated.
       */
      private final FileBrowserFragment fragment;

      ItemViewHolder(FileBrowserFragment fragment) {
        this.fragment = fragment;
      }

      @Override
      public void onItemClick(Object item) {
        fragment.playItem(item);
      }

      @Override
      public void onQueueMedia(MediaInfo item) {
        fragment.queueMedia(item);
      }

      @Override
      public void onQueueDirectory(DirectoryInfo directory) {
        // Queues every media item of the directory in one call, the same request as the directory
        // popup's queue_all_items entry.
        fragment.presenter.queueItems(directory.getMediaItems());
      }

      /** Entry point for MediaMenuItemClickListener. */
      public static boolean dispatchMediaItem(ItemViewHolder actions, MediaInfo mediaInfo, MenuItem item) {
        return actions.handleMediaMenu(mediaInfo, item);
      }

      /** Entry point for DirectoryMenuItemClickListener. */
      public static boolean dispatchDirectoryItem(ItemViewHolder actions, DirectoryInfo directory, MenuItem item) {
        return actions.handleDirectoryMenu(directory, item);
      }

      @Override
      public void onMediaLongPressed(final MediaInfo mediaInfo, View anchor) {
        PopupMenu popupMenu = new PopupMenu(fragment.getActivity(), anchor);
        // Images get their own popup menu; every other media type uses file_browser_popup_menu.
        if (MediaType2.IMAGE == mediaInfo.getMediaType()) {
          popupMenu.getMenuInflater().inflate(R.menu.file_browser_image_popup_menu, popupMenu.getMenu());
        } else {
          popupMenu.getMenuInflater().inflate(R.menu.file_browser_popup_menu, popupMenu.getMenu());
        }
        // The listener keeps mediaInfo so the entry chosen later acts on the pressed item.
        popupMenu.setOnMenuItemClickListener(MediaMenuItemClickListener.create(this, mediaInfo));
        popupMenu.show();
      }

      /**
       * popup_play selects the media just as a tap does, and popup_queue queues it; any other
       * entry does nothing but is still reported handled by returning true.
       */
      private boolean handleMediaMenu(MediaInfo mediaInfo, MenuItem item) {
        switch (item.getItemId()) {
          case R.id.popup_play:
            fragment.presenter.onItemSelected(mediaInfo);
            break;
          case R.id.popup_queue:
            fragment.presenter.queueItem(mediaInfo);
            break;
          default:
            break;
        }
        return true;
      }

      @Override
      public void onDirectoryLongPressed(final DirectoryInfo directory, View anchor) {
        PopupMenu popupMenu = new PopupMenu(fragment.getActivity(), anchor);
        popupMenu.getMenuInflater().inflate(R.menu.file_browser_dir_popup_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(DirectoryMenuItemClickListener.create(this, directory));
        popupMenu.show();
      }

      /**
       * Only queue_all_items acts; every other entry is consumed with true and ignored.
       */
      private boolean handleDirectoryMenu(DirectoryInfo directory, MenuItem item) {
        switch (item.getItemId()) {
          case R.id.queue_all_items:
            fragment.presenter.queueItems(directory.getMediaItems());
            break;
          default:
            break;
        }
        return true;
      }
  }


  /**
   * Package-private hooks through which ItemViewHolder reaches the presenter.
   */
  final void queueMedia(MediaInfo mediaInfo) {
    presenter.queueItem(mediaInfo);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled;
    // All four sort actions make the same call; the order comes from the stored sort setting, not
    // from the chosen item.
    switch (item.getItemId()) {
      case R.id.action_sort_by_name:
      case R.id.action_sort_by_size:
      case R.id.action_sort_by_type:
      case R.id.action_sort_by_date:
        sortFiles();
        handled = true;
        break;
      case R.id.action_layout_setting:
        toggleLayout();
        handled = true;
        break;
      default:
        handled = super.onOptionsItemSelected(item);
        break;
    }
    return handled;
  }

  /**
   * Re-reads the stored layout setting and rebuilds the layout manager as onViewCreated does; the
   * setting itself is not changed here.
   */
  private void toggleLayout() {
    int layoutType = getLayoutType();
    if (layoutType == 1) {
      layoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.file_browser_columns));
      ((GridLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
    } else {
      layoutManager = new LinearLayoutManager(getActivity());
      ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
    }
    filesView.setLayoutManager(layoutManager);
    // Setting the adapter again and updating its view type before notifyDataSetChanged rebinds
    // every row with the item layout for the current type.
    filesView.setAdapter(listAdapter);
    listAdapter.setViewType(layoutType);
    listAdapter.notifyDataSetChanged();
  }

  private void sortFiles() {
    presenter.sortBy(getSortOrder());
  }

  private int getSortOrder() {
    // Both settings are read through the activity, so these helpers need the fragment to be
    // attached.
    return AppUtils.getSortSetting(getActivity());
  }

  private int getLayoutType() {
    return AppUtils.getLayoutSetting(getActivity());
  }

  private void openPath(int position) {
    // popToLevel supplies the directory for that breadcrumb position, and the same position goes
    // to the presenter with it.
    DirectoryInfo directory = pathAdapter.popToLevel(position);
    presenter.navigateTo(directory, position);
  }

  final void playItem(Object item) {
    presenter.onItemSelected(item);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The host must implement ValueProvider and return this class's FragmentInjector; injection
    // here comes before onResume, which uses presenter.
    FragmentInjector injector = (FragmentInjector) ((ValueProvider) getActivity()).get();
    injector.inject(this);
  }

  @Override
  public void onDetach() {
    listener = null;
    super.onDetach();
  }

  @Override
  public void onResume() {
    super.onResume();
    // The current sort setting is passed on each attach, so a changed setting takes effect when
    // the screen returns.
    presenter.attach(this, getSortOrder(), getActivity().getLocalClassName());
  }

  @Override
  public void onPause() {
    presenter.detach();
    // The files list is emptied on pause and fills again only through showDirectory.
    listAdapter.clear();
    super.onPause();
  }

  @Override
  public void showDirectories(List<DirectoryInfo> directories) {
    // The activity title takes the presenter's name each time a directory list arrives.
    getActivity().setTitle(presenter.getName());
    pathAdapter.setDirectories(directories);
  }

  @Override
  public void setSortLabel(String label) {

  }

  @Override
  public void setFilterLabel(String label) {
    SourceType sourceType = presenter.getType();
    switch (sourceType) {
      case DROPBOX:
        SnackbarHelper.showSnackbar(getActivity(), R.string.fail_connect_dropbox);
        break;
      case DMS:
        SnackbarHelper.showSnackbar(getActivity(), R.string.fail_connect_dms);
        break;
      default:
        SnackbarHelper.showSnackbar(getActivity(), R.string.fail_connect_source);
        break;
    }
  }

  @Override
  public void setBreadcrumb(String label) {
    String message = String.format(getString(R.string.source_disconnected), label);
    SnackbarHelper.showSnackbarText(getActivity(), message);
  }

  @Override
  public void setEmptyText(String text) {
    SnackbarHelper.showSnackbar(getActivity(), R.string.fail_browse);
  }

  @Override
  public void showDirectory(DirectoryInfo directory, Set<Object> items, boolean addToBreadcrumb) {
    // With addToBreadcrumb false the breadcrumb stays as it is; either way the path list scrolls
    // to its last entry and the item list is fully replaced.
    if (addToBreadcrumb) {
      pathAdapter.addDirectory(directory);
    }
    pathsView.smoothScrollToPosition(pathAdapter.getItemCount() - 1);
    listAdapter.clear();
    listAdapter.addItems(items);
  }

  @Override
  public void onLoaded() {
    super.onLoaded();
    listAdapter.clear();
  }

  @Override
  public boolean isViewReady() {
    boolean backHandled;
    // With more than one breadcrumb entry this opens the parent level and returns true, so three
    // entries open position 1; at the root it asks the presenter to cancel loading and returns
    // false.
    if (pathAdapter.getItemCount() > 1) {
      openPath(pathAdapter.getItemCount() - 2);
      backHandled = true;
    } else {
      presenter.cancelLoad();
      backHandled = false;
    }
    return backHandled;
  }

  @Override
  public void onTokenUpdated(StreamToken token) {
    if (listener != null) {
      // Image tokens go to onImageSelected, OTHER tokens are queued with playLocal true, and any
      // other stream type is dropped.
      if (StreamToken.StreamType.IMAGE == token.getStreamType()) {
        listener.onImageSelected(token);
      } else if (StreamToken.StreamType.OTHER == token.getStreamType()) {
        listener.onStreamQueued(token, true);
      }
    }
  }

  @Override
  public void showMediaInfo(MediaInfo mediaInfo) {
    if (listener != null) {
      listener.onMediaQueued(mediaInfo);
    }
  }

  @Override
  public void showMedia(MediaInfo info, StreamToken token) {
    // The count is fixed at 1, so each title uses its plural's form for one item, for example
    // numberOfSongs for AUDIO; any other media type leaves the title empty.
    int mediaTypeCount = 1;
    String title = "";
    switch (info.getMediaType()) {
      case AUDIO:
        title = getResources().getQuantityString(R.plurals.numberOfSongs,
            mediaTypeCount, mediaTypeCount);
        break;
      case VIDEO:
        title = getResources().getQuantityString(R.plurals.numberOfVideos,
            mediaTypeCount, mediaTypeCount);
        break;
      case IMAGE:
        title = getResources().getQuantityString(R.plurals.numberOfPhotos,
            mediaTypeCount, mediaTypeCount);
        break;
    }
    // The title is placed in add_to_queue and handed to the host together with the token.
    String message = getString(R.string.add_to_queue, title);
    listener.onTokenReady(message, token);
  }

  @Override
  public void showError(MessageException error) {
    // The exception carries a string resource id, which is shown as a snackbar.
    SnackbarHelper.showSnackbar(getActivity(), error.getMessageResId());
  }

  @Override
  public void onDirectoryOpened(int mediaTypeCount, StreamToken token) {
    SnackbarHelper.showSnackbar(getActivity(), R.string.device_disconnected);
    // mediaTypeCount both picks the plural form of numberOfMediaItems and fills its placeholder,
    // so 5 gives the text for five items.
    String title = getResources().getQuantityString(R.plurals.numberOfMediaItems, mediaTypeCount, mediaTypeCount);
    listener.onTokenReady(title, token);
  }

  @Override
  public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
    // The tag decides which list was touched: touches on the files list pass through, and touches
    // on the breadcrumb feed the gesture detector. Returning false in every case means the touch
    // is never taken over, so scrolling and item clicks keep working.
    final Object tag = rv.getTag();
    if (tag != null) {
      final String tagName = (String) tag;
      if (tagName.equals("FILES_VIEW_TAG")) {
        return false;
      }
      if (tagName.equals("PATHS_VIEW_TAG")) {
        gestureDetector.onTouchEvent(e);
      }
    }
    return false;
  }

  @Override
  public void onTouchEvent(RecyclerView rv, MotionEvent e) {
  }

  @Override
  public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
  }

  @Override
  public void onLoading() {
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
   * Injector used as a 'client interface' to allow Activities
   * to provide custom injection for this fragment.
   */
  public interface FragmentInjector {

    /**
     * Fills presenter; onActivityCreated calls it with the fragment itself.
     */
    FileBrowserFragment inject(FileBrowserFragment fragment);
  }

  /**
   * Implemented by the host activity; receives tokens ready to play or queue, selected images and
   * queued media.
   */
  public interface FileBrowserListener extends TokenListener {

    @Override
    void onTokenReady(String message, StreamToken token);

    /**
     * This fragment passes true for playLocal in every call.
     */
    void onStreamQueued(StreamToken token, boolean playLocal);

    void onImageSelected(StreamToken token);

    void onMediaQueued(MediaInfo mediaInfo);
  }
}
