/*
 * Lists purchase options and starts the remove-ads purchase when that option is tapped. onCreate
 * finds or adds the ProviderFragment and sets up the list. onStart injects the presenter through
 * the fragment's component and attaches this activity as PurchaseListener; after that, the
 * presenter adds options and reports purchase state through the callbacks. Activity results go to
 * the presenter first, and onStop empties the list and detaches.
 */
package com.selrirex.allconnect.android.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.view.adapters.PurchaseOptionsAdapter;

import javax.inject.Inject;

import unnamed.ProviderFragment;
import unnamed.PurchaseListener;
import unnamed.PurchaseOptionsPresenter;

public class PurchaseOptionsActivity
        extends BaseActivity
        implements PurchaseListener {
    @InjectView(R.id.tool_bar)
    Toolbar toolbar;
    @InjectView(R.id.purchaseList)
    RecyclerView purchaseList;
    @Inject
    public AllConnectApplication application;
    @Inject
    public PurchaseOptionsPresenter presenter;

    private ProviderFragment componentFragment;
    private PurchaseOptionsAdapter purchaseAdapter;
    private PurchaseOptionsAdapter.OptionClickListener purchaseClickListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_options);
        ButterKnife.inject(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.choose_purchase_option);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Looked up by tag so a recreated activity reuses the restored fragment instead of adding
        // another.
        componentFragment = (ProviderFragment) fragmentManager
                .findFragmentByTag("ProviderFragment");
        if (null == componentFragment) {
            componentFragment = ProviderFragment
                    .newInstance();
            fragmentManager.beginTransaction()
                    .add(componentFragment, "ProviderFragment").commit();
        }

        purchaseAdapter = new PurchaseOptionsAdapter();
        // Taps are routed through onPurchaseSelected, which ignores every option except
        // remove-ads.
        purchaseClickListener = new PurchaseOptionsAdapter.OptionClickListener() {
            @Override
            public void onOptionClicked(PurchaseOptionsAdapter.PurchaseOption option) {
                onPurchaseSelected(option);
            }
        };
        purchaseAdapter.setListener(purchaseClickListener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        purchaseList.setLayoutManager(layoutManager);
        purchaseList.setHasFixedSize(true);
        purchaseList.setAdapter(purchaseAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The holder's component injects the presenter once the fragment is attached; the view
        // attaches in onStart, so the presenter only reaches it while it is started.
        componentFragment.requirePresenter().injectPurchaseOptionsActivity(this);
        presenter.attach(this, getLocalClassName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the presenter first; only those it reports as unhandled reach the default
        // handling.
        if (!presenter.onActivityResult(requestCode, resultCode, data)) {
            // Not handled by the presenter
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onStop() {
        // Emptied before detaching, so options delivered after the next attach start from an empty
        // list rather than adding to the old one.
        purchaseAdapter.clear();
        presenter.detach();
        super.onStop();
    }

    private void onPurchaseSelected(PurchaseOptionsAdapter.PurchaseOption purchase) {
        // Only the option whose key equals the remove-ads SKU string acts; null and other keys are
        // ignored.
        if (purchase != null && purchase.key.equals(getString(R.string.remove_ads_sku))) {
            startRemoveAdsPurchase();
        }
    }

    private void startRemoveAdsPurchase() {
        // presenter is null until onStart has injected it, so a purchase cannot start before then.
        if (null != presenter) {
            presenter.purchaseRemoveAds(this);
        }
    }

    @Override
    public void onPurchaseStateChanged(boolean purchased) {
        // The remove-ads option is the only one whose purchase state is updated here.
        purchaseAdapter.updateOption(getString(R.string.remove_ads_sku), purchased);
    }

    @Override
    public void onPurchaseOptionSelected(PurchaseOptionsAdapter.PurchaseOption option) {
        // Each reported option is appended; the list is cleared only in onStop.
        purchaseAdapter.addOption(option);
    }
}
