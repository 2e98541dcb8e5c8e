package com.selrirex.allconnect.android.view.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.android.view.adapters.SupportedLoginsListAdapter;

import java.util.Arrays;

import unnamed.JoinBetaDialogFragment;
import unnamed.Logger;
import unnamed.SettingsCancelDismissListener;
import unnamed.SettingsDismissListener;
import unnamed.SettingsNegativeListener;
import unnamed.SettingsNeutralListener;
import unnamed.SettingsPositiveListener;
import unnamed.TutorialResources;

/**
 * The settings list: accounts, remove ads (the purchase screen), feedback and beta, tutorial.
 * Feedback and beta share one dialog: positive sends feedback, neutral joins the beta, negative
 * cancels.
 */
public class SettingsActivity extends AppCompatActivity
        implements SupportedLoginsListAdapter.SourceActionListener {

    static final int ENTRY_ACCOUNTS = 0;
    static final int ENTRY_REMOVE_ADS = 1;
    static final int ENTRY_FEEDBACK_AND_BETA = 2;
    static final int ENTRY_TUTORIAL = 3;

    AlertDialog accountsDialog;
    AlertDialog supportDialog;

    public static Intent createIntent(Context context) {
        return new Intent(context, SettingsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = ButterKnife.findById(this, R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.settings_title);

        ListView entries = new ListView(this);
        entries.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new String[]{
                getString(R.string.settings_accounts), getString(R.string.settings_remove_ads),
                getString(R.string.settings_feedback_and_beta), getString(R.string.settings_tutorial)}));
        entries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onEntryClicked(position);
            }
        });
        ViewGroup content = ButterKnife.findById(this, R.id.content_frame);
        content.addView(entries);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    void onEntryClicked(int position) {
        switch (position) {
            case ENTRY_ACCOUNTS:
                showAccounts();
                break;
            case ENTRY_REMOVE_ADS:
                startActivity(new Intent(this, PurchaseOptionsActivity.class));
                break;
            case ENTRY_FEEDBACK_AND_BETA:
                showSupportDialog();
                break;
            case ENTRY_TUTORIAL:
                startActivity(TutorialActivity.createIntent(this, TutorialResources.TutorialType.APP));
                break;
            default:
                break;
        }
    }

    private void showAccounts() {
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new SupportedLoginsListAdapter(Arrays.asList("Facebook", "Google", "Twitter"), this));
        accountsDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.settings_accounts)
                .setView(list)
                .setPositiveButton(R.string.settings_close, null)
                .create();
        accountsDialog.setOnDismissListener(SettingsCancelDismissListener.ofSettings(this));
        accountsDialog.show();
    }

    private void showSupportDialog() {
        supportDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.settings_feedback_and_beta)
                .setMessage(R.string.settings_support_message)
                .setPositiveButton(R.string.send_feedback, SettingsPositiveListener.ofSettings(this))
                .setNeutralButton(R.string.settings_join_beta, SettingsNeutralListener.ofSettings(this))
                .setNegativeButton(R.string.cancel, SettingsNegativeListener.ofSettings(this))
                .create();
        supportDialog.setOnDismissListener(SettingsDismissListener.ofSettings(this));
        supportDialog.show();
    }

    /** Send feedback. */
    public static void onPositiveClick(SettingsActivity activity, DialogInterface dialog, int which) {
        activity.startActivity(new Intent(activity, FeedBackActivity.class));
    }

    /** Cancel. */
    public static void onNegativeClick(SettingsActivity activity, DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /** Join the beta. */
    public static void onNeutralClick(SettingsActivity activity, DialogInterface dialog, int which) {
        new JoinBetaDialogFragment().show(activity.getSupportFragmentManager(), "JoinBetaDialogFragment");
    }

    /** The accounts dialog is gone. */
    public static void onCancelDismiss(SettingsActivity activity, DialogInterface dialog) {
        activity.accountsDialog = null;
    }

    /** The feedback and beta dialog is gone. */
    public static void onDialogDismiss(SettingsActivity activity, DialogInterface dialog) {
        activity.supportDialog = null;
    }

    @Override
    public void onSourceSelected(String item) {
        showAccountUnavailable(item);
    }

    @Override
    public void onInfoRequested(String item) {
        showAccountUnavailable(item);
    }

    @Override
    public void onLogoutRequested(String item) {
        showAccountUnavailable(item);
    }

    private void showAccountUnavailable(String account) {
        Logger.info("Account %s chosen in settings", account);
        Toast.makeText(this, getString(R.string.settings_account_unavailable, account), Toast.LENGTH_SHORT).show();
    }
}
