/*
 * Shows login sources in a RecyclerView, one row per source string, with a name, an icon and an
 * optional "signed in as" subtitle. Rows can also have optional info and logout buttons.
 * onBindViewHolder fills each row and attaches click listeners built by the external listener
 * classes. Those listeners reach the private handlers through the static invoke methods, and each
 * handler forwards the source string to the SourceActionListener given to the constructor.
 * Per-provider login flags and user names for facebook, google and twitter decide the subtitle
 * text and the logout button's visibility. onViewRecycled removes the listeners that binding set.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.chromecast.allconnect.casttv.R;

import java.util.List;

import unnamed.ImageHelper;
import unnamed.LoginActionClickListener;
import unnamed.LoginItemClickListener;
import unnamed.LoginOtherClickListener;

public class SupportedLoginsListAdapter extends RecyclerView.Adapter<SupportedLoginsListAdapter.ViewHolder> {

    public interface SourceActionListener {
        void onSourceSelected(String item);
        void onInfoRequested(String item);
        void onLogoutRequested(String item);
    }

    /**
     * The caller's list is stored by reference and drives getItemCount and onBindViewHolder, so a
     * row's position is its index in that list.
     */
    private List<String> sources;
    private SourceActionListener actionListener;

    /**
     * Read only when binding: each flag decides whether that provider's logout button is VISIBLE
     * or INVISIBLE.
     */
    private boolean facebookLoggedIn;
    private boolean googleLoggedIn;
    private boolean twitterLoggedIn;

    /**
     * A non-empty name here makes that provider's row show the signed-in subtitle; a null or empty
     * name leaves the subtitle text untouched.
     */
    private String facebookUserName;
    private String googleUserName;
    private String twitterUserName;

    public SupportedLoginsListAdapter(List<String> sources, SourceActionListener actionListener) {
        this.sources = sources;
        this.actionListener = actionListener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.name) TextView sourceName;

        @InjectView(R.id.subtitle) @Optional TextView subtitle;

        @InjectView(R.id.icon) ImageView sourceIcon;
        @InjectView(R.id.channel_info) @Optional ImageView info;
        @InjectView(R.id.logout_btn) @Optional ImageView logout;


        public ViewHolder(View view) {
            super(view);
            ButterKnife.inject(this, view);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_cloud, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String source = sources.get(position);
        holder.sourceName.setText(source);

        showSignedInAs(source, holder);

        // Source Icon
        holder.sourceIcon.setImageResource(ImageHelper.getLoginIconRes(source));

        // Listeners are set on every bind because holders move between positions. Each listener
        // captures this row's source.
        if (holder.info != null) {
            holder.info.setOnClickListener(LoginItemClickListener.create(this, source));
        }

        updateLogoutVisibility(source, holder);

        // The row click goes through invokeRowClicked to onRowClicked, which reports
        // onSourceSelected with this row's source.
        holder.itemView.setOnClickListener(LoginOtherClickListener.create(this, source));
    }


    /**
     * Each private handler ignores the clicked view and passes only the source string on, so the
     * action listener from the constructor has to be non-null by the time a click arrives.
     */
    private void onInfoClicked(String packageName, View button) {
        actionListener.onInfoRequested(packageName);
    }

    private void onLogoutClicked(String packageName, View button) {
        actionListener.onLogoutRequested(packageName);
    }

    /**
     * Provider names are matched ignoring case, so a source "Facebook" matches "facebook". The
     * signed_in_as format string is then filled with facebookUserName. If the source matches no
     * provider, the name is empty or the layout has no subtitle view, the subtitle text is left as
     * it was.
     */
    private void showSignedInAs(String source, ViewHolder holder) {
        if(holder.subtitle != null) {
            if("facebook".equalsIgnoreCase(source) && !TextUtils.isEmpty(facebookUserName)) {
                final String signedInAsFormat = holder.subtitle.getResources().getString(R.string.signed_in_as);
                String signedInAsText = String.format(signedInAsFormat, facebookUserName);
                holder.subtitle.setText(signedInAsText);

            } else if("google".equalsIgnoreCase(source) && !TextUtils.isEmpty(googleUserName)) {
                final String signedInAsFormat = holder.subtitle.getResources().getString(R.string.signed_in_as);
                String signedInAsText = String.format(signedInAsFormat, googleUserName);
                holder.subtitle.setText(signedInAsText);
            } else if("twitter".equalsIgnoreCase(source) && !TextUtils.isEmpty(twitterUserName)) {
                final String signedInAsFormat = holder.subtitle.getResources().getString(R.string.signed_in_as);
                String signedInAsText = String.format(signedInAsFormat, twitterUserName);
                holder.subtitle.setText(signedInAsText);
            }
        }
    }

    /**
     * The logout listener is attached before visibility is decided, so even a hidden button has
     * one. INVISIBLE keeps the button's space in the layout. Sources other than facebook, google
     * and twitter keep whatever visibility the view already had.
     */
    private void updateLogoutVisibility(String source, ViewHolder holder) {
        if (holder.logout != null) {
            holder.logout.setOnClickListener(LoginActionClickListener.create(this, source));
            if ("facebook".equalsIgnoreCase(source)) {
                if (facebookLoggedIn) {
                    holder.logout.setVisibility(View.VISIBLE);
                } else {
                    holder.logout.setVisibility(View.INVISIBLE);
                }
            } else if ("google".equalsIgnoreCase(source)) {
                if (googleLoggedIn) {
                    holder.logout.setVisibility(View.VISIBLE);
                } else {
                    holder.logout.setVisibility(View.INVISIBLE);
                }
            } else if ("twitter".equalsIgnoreCase(source)) {
                if (twitterLoggedIn) {
                    holder.logout.setVisibility(View.VISIBLE);
                } else {
                    holder.logout.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    private void onRowClicked(String packageName, View row) {
        actionListener.onSourceSelected(packageName);
    }

    /**
     * Listeners set in onBindViewHolder are removed here, so a holder waiting for reuse holds no
     * click listener tied to its previous source; the next bind attaches fresh ones.
     */
    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);

        if (holder.info != null) {
            holder.info.setOnClickListener(null);
        }

        if (holder.logout != null) {
            holder.logout.setOnClickListener(null);
        }

        holder.itemView.setOnClickListener(null);
    }

    @Override
    public int getItemCount() {
        return sources.size();
    }

    // Accessors for the private handlers used by the click listener classes.
    public static void invokeInfoClicked(SupportedLoginsListAdapter adapter, String source, View view) {
        adapter.onInfoClicked(source, view);
    }

    public static void invokeRowClicked(SupportedLoginsListAdapter adapter, String source, View view) {
        adapter.onRowClicked(source, view);
    }

    public static void invokeLogoutClicked(SupportedLoginsListAdapter adapter, String source, View view) {
        adapter.onLogoutClicked(source, view);
    }
}
