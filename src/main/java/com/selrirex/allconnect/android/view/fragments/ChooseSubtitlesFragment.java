/*
 * Lists the subtitles available for one media item and reports the user's choice to the host
 * activity, which must implement SubtitlesListener. The MediaInfo travels in the arguments bundle
 * from newInstance and is read back in onAttach. A SubtitlesPresenter, injected through the
 * activity's FragmentInjector, is started with that media in onResume and detached in onPause. It
 * answers through the SubtitleListener callbacks, which fill the adapter or switch between the
 * list and the no-subtitles text.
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
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.android.view.adapters.SubtitlesAdapter;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.SubtitleInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import unnamed.SubtitleListener;
import unnamed.SubtitlesPresenter;
import unnamed.ValueProvider;

public class ChooseSubtitlesFragment extends Fragment implements SubtitleListener {

  public interface FragmentInjector {
    /**
     * Fills presenter; onActivityCreated calls it, which comes before onResume uses the presenter.
     */
    ChooseSubtitlesFragment inject(ChooseSubtitlesFragment target);
  }

  /**
   * Implemented by the host activity; every call from this fragment is skipped once it is
   * detached, because listener is then null.
   */
  public interface SubtitlesListener {

    void onViewReady();

    void onCancel();

    void onSubtitleSelected(SubtitleInfo info);

    void onAddSubtitlesClicked();
  }

  @InjectView(R.id.available_subtitles)
  RecyclerView subtitlesRecyclerView;

  @InjectView(R.id.tv_no_subtitles_found)
  TextView noSubtitles;

  @Inject
  public SubtitlesPresenter presenter;

  private SubtitlesListener listener;
  private MediaInfo mediaInfo;
  private SubtitlesAdapter subtitlesAdapter;

  @OnClick(R.id.add_subtitles)
  void onAddSubtitlesClicked() {
    if (listener != null) {
      listener.onAddSubtitlesClicked();
    }
  }

  public static Fragment newInstance(MediaInfo mediaInfo) {
    Fragment fragment = new ChooseSubtitlesFragment();
    Bundle args = new Bundle();
    // Stored as a Parcelable under MEDIA_INFO_ARG so the media comes back when the framework
    // recreates the fragment.
    args.putParcelable("MEDIA_INFO_ARG", mediaInfo);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Throws ClassCastException if the activity does not implement SubtitlesListener.
    listener = ((SubtitlesListener) activity);
    Bundle args = getArguments();
    if (args != null) {
      mediaInfo = args.getParcelable("MEDIA_INFO_ARG");
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_choose_subtitles, container, false);
    ButterKnife.inject(this, view);
    // Needs the MEDIA_INFO_ARG argument: onAttach reads it before this runs, and its title is
    // placed in the no_subtitles_found text.
    String noSubFound = getResources().getString(R.string.no_subtitles_found, mediaInfo.getTitle());
    noSubtitles.setText(noSubFound);
    return view;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    if (listener != null) {
      // The listener learns the view is ready before the adapter and layout manager are set up.
      listener.onViewReady();
    }
    subtitlesAdapter = new SubtitlesAdapter(mediaInfo);
    subtitlesAdapter.setSelectionListener(new SubtitlesAdapter.SubtitleSelectionListener() {
      @Override
      public void onSubtitleChosen(SubtitleInfo subInfo) {
        if (listener != null) {
          listener.onSubtitleSelected(subInfo);
        }
      }

      @Override
      public void onSubtitleOff() {
        // Choosing the off entry reaches the activity as onCancel, not as a selected subtitle.
        if (listener != null) {
          listener.onCancel();
        }
      }
    });
    subtitlesRecyclerView.setAdapter(subtitlesAdapter);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    subtitlesRecyclerView.setLayoutManager(layoutManager);
    subtitlesRecyclerView.setHasFixedSize(true);
    subtitlesRecyclerView.setItemAnimator(new DefaultItemAnimator());
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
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
    // This runs on every resume; since onPause empties the adapter, the list is filled again only
    // through the presenter's callbacks.
    presenter.startWithMedia(this, mediaInfo, getActivity().getLocalClassName());
  }

  @Override
  public void onPause() {
    presenter.detach();
    // Emptying here pairs with the restart in onResume, so entries are not added a second time.
    subtitlesAdapter.clear();
    super.onPause();
  }

  @Override
  public void onSubtitlesCleared() {
    // Picks between list and empty text by what the adapter still holds after the clear.
    if (subtitlesAdapter.getItemCount() > 0) {
      noSubtitles.setVisibility(View.GONE);
      subtitlesRecyclerView.setVisibility(View.VISIBLE);
    } else {
      noSubtitles.setVisibility(View.VISIBLE);
      subtitlesRecyclerView.setVisibility(View.GONE);
    }
  }

  @Override
  public void onSubtitlesLoaded(List<SubtitleInfo> subInfos) {
    // An empty result leaves the adapter untouched and shows the no-subtitles text.
    if (subInfos.isEmpty()) {
      subtitlesRecyclerView.setVisibility(View.GONE);
      noSubtitles.setVisibility(View.VISIBLE);
    } else {
      // A non-empty result gets one extra entry, infoOff, built from empty strings and an empty
      // format map and appended to the caller's list; for example, three found subtitles give the
      // adapter four items.
      Map<SubtitleInfo.SubtitleFormat, String> data = new HashMap<>();
      SubtitleInfo infoOff = new SubtitleInfo.SubtitleInfoBuilder("", "", data).build();
      subInfos.add(infoOff);
      subtitlesAdapter.addSubtitles(subInfos);
      noSubtitles.setVisibility(View.GONE);
      subtitlesRecyclerView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onClose() {
    // Only empties the adapter; list and text visibility are left as they are.
    subtitlesAdapter.clear();
  }
}
