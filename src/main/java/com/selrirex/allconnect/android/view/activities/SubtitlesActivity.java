package com.selrirex.allconnect.android.view.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.data.subs.QuickSuggest;
import com.selrirex.allconnect.android.view.fragments.ChooseSubtitlesFragment;
import com.selrirex.allconnect.android.view.fragments.OpenSubtitleLoginFragment;
import com.selrirex.allconnect.android.view.fragments.QuickSuggestFragment;
import com.selrirex.allconnect.android.view.fragments.SelectSubtitleFragment;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.SubtitleInfo;

import butterknife.ButterKnife;
import unnamed.LibraryFragment;
import unnamed.SubtitleUtils;
import unnamed.SubtitlesComponent2;
import unnamed.ValueProvider;

/**
 * Subtitles of one media item: the local and downloaded ones to choose from or turn off, the log
 * in to the subtitle service, the search by title and language, and the download. The choice
 * goes back to the caller as {@link #EXTRA_SUBTITLE}.
 */
public class SubtitlesActivity extends BaseActivity implements ValueProvider<SubtitlesComponent2>,
        ChooseSubtitlesFragment.SubtitlesListener, OpenSubtitleLoginFragment.LoginListener,
        QuickSuggestFragment.QuickSuggestHost, SelectSubtitleFragment.Listener {

    public static final String EXTRA_SUBTITLE = "subtitle";
    private static final String MEDIA_EXTRA = "media";
    private static final String COMPONENT_TAG = "LibraryFragment";

    public AllConnectApplication application;
    private LibraryFragment componentFragment;
    private MediaInfo mediaInfo;

    public static Intent createIntent(Context context, MediaInfo mediaInfo) {
        return new Intent(context, SubtitlesActivity.class).putExtra(MEDIA_EXTRA, mediaInfo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subtitles);
        Toolbar toolbar = ButterKnife.findById(this, R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mediaInfo = getIntent().getParcelableExtra(MEDIA_EXTRA);

        FragmentManager fragmentManager = getSupportFragmentManager();
        componentFragment = (LibraryFragment) fragmentManager.findFragmentByTag(COMPONENT_TAG);
        if (componentFragment == null) {
            componentFragment = LibraryFragment.newInstance();
            fragmentManager.beginTransaction().add(componentFragment, COMPONENT_TAG).commitNow();
        }
        get().injectSubtitlesActivity(this);
        if (savedInstanceState == null) {
            show(ChooseSubtitlesFragment.newInstance(mediaInfo), false);
        }
    }

    @Override
    public SubtitlesComponent2 get() {
        return componentFragment.requirePresenter();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void show(Fragment fragment, boolean addToBackStack) {
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction().replace(R.id.content_frame, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    private void finishWith(SubtitleInfo info) {
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_SUBTITLE, info));
        finish();
    }

    @Override
    public void onViewReady() {
    }

    @Override
    public void onCancel() {
        // "Turn off subtitles": the entry without files.
        finishWith(new SubtitleInfo.SubtitleInfoBuilder("", "", new java.util.HashMap<SubtitleInfo.SubtitleFormat, String>()).build());
    }

    @Override
    public void onSubtitleSelected(SubtitleInfo info) {
        finishWith(info);
    }

    @Override
    public void onAddSubtitlesClicked() {
        // The search needs a session with the subtitle service: without a token, log in first.
        show(android.text.TextUtils.isEmpty(SubtitleUtils.getLoginToken(this))
                ? OpenSubtitleLoginFragment.newInstance()
                : QuickSuggestFragment.newInstance(mediaInfo), true);
    }

    @Override
    public void onLoginSuccess() {
        getSupportFragmentManager().popBackStack();
        show(QuickSuggestFragment.newInstance(mediaInfo), true);
    }

    @Override
    public void onLoginFailure() {
        Toast.makeText(this, R.string.invalid_password, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuggestSelected(String lang, QuickSuggest qs) {
        show(SelectSubtitleFragment.newInstance(lang, mediaInfo, qs), true);
    }

    @Override
    public void onSubtitlesReady() {
    }

    @Override
    public void onSubtitleChosen(SubtitleInfo subtitleInfo) {
        finishWith(subtitleInfo);
    }
}
