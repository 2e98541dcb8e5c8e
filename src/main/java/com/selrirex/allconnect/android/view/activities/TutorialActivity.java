package com.selrirex.allconnect.android.view.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import butterknife.ButterKnife;

import com.chromecast.allconnect.casttv.R;

import javax.inject.Inject;

import unnamed.ContentTypeFragment;
import unnamed.IconGridPresenter;
import unnamed.ThemeListener;
import unnamed.TutorialPagerAdapter;
import unnamed.TutorialResources;

/**
 * Pages through one tutorial's images and texts. The tutorial type comes with the intent; the
 * presenter, built for that type by the holder fragment's component, supplies the pages.
 */
public class TutorialActivity extends AppCompatActivity implements ThemeListener {

    private static final String TYPE_EXTRA = "TUTORIAL_TYPE";

    @Inject
    public IconGridPresenter presenter;

    private ContentTypeFragment componentFragment;
    private ViewPager pager;

    public static Intent createIntent(Context context, TutorialResources.TutorialType type) {
        Intent intent = new Intent(context, TutorialActivity.class);
        intent.putExtra(TYPE_EXTRA, type.name());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        Toolbar toolbar = ButterKnife.findById(this, R.id.tool_bar);
        pager = ButterKnife.findById(this, R.id.tutorial_pager);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FragmentManager fragmentManager = getSupportFragmentManager();
        componentFragment = (ContentTypeFragment) fragmentManager.findFragmentByTag("ContentTypeFragment");
        if (componentFragment == null) {
            String type = getIntent().getStringExtra(TYPE_EXTRA);
            componentFragment = ContentTypeFragment.newInstance(type == null
                    ? TutorialResources.TutorialType.APP : TutorialResources.TutorialType.valueOf(type));
            fragmentManager.beginTransaction().add(componentFragment, "ContentTypeFragment").commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        componentFragment.requirePresenter().injectTutorialActivity(this);
        presenter.attach(this, getLocalClassName());
    }

    @Override
    protected void onStop() {
        presenter.detach();
        super.onStop();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void applyTheme(int[] iconIds, int[] labelIds, int throbberTitle) {
        getSupportActionBar().setTitle(throbberTitle);
        pager.setAdapter(new TutorialPagerAdapter(iconIds, labelIds));
    }
}
