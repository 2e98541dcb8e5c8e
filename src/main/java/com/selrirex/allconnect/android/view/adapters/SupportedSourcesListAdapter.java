/*
 * Lists online video sources in a RecyclerView, built from an array of source names copied into an
 * internal list. Each bind sets the name and icon, an optional signed-in subtitle, and optional
 * info and logout buttons. Their click listeners come from external listener classes that call
 * back through the static invoke methods into private handlers, which forward to the
 * SourceActionListener. setFacebookUserName and setDropboxAccount store login state and refresh
 * the matching row, found by a case-insensitive name search; binding then reads that state to fill
 * the subtitle and to show or hide logout. onViewRecycled removes the listeners that binding set.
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

import java.util.ArrayList;
import java.util.List;

import unnamed.ImageHelper;
import unnamed.Logger;
import unnamed.SourceActionClickListener;
import unnamed.SourceItemClickListener;
import unnamed.SourceOtherClickListener;

public class SupportedSourcesListAdapter extends
        RecyclerView.Adapter<SupportedSourcesListAdapter.ViewHolder> {

    public interface SourceActionListener {
        void onSourceSelected(String item);

        void onInfoRequested(String item);

        void onLogoutRequested(String item);
    }

    /**
     * Owned by the adapter and filled only in the constructor, so row order follows the order of
     * the array passed in.
     */
    private final List<String> sources = new ArrayList<String>();
    private SourceActionListener actionListener;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.name)
        TextView sourceName;

        @InjectView(R.id.subtitle)
        @Optional
        TextView subtitle;

        @InjectView(R.id.icon)
        ImageView sourceIcon;

        @InjectView(R.id.channel_info)
        @Optional
        ImageView info;

        @InjectView(R.id.logout_btn)
        @Optional
        ImageView logout;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.inject(this, view);

        }
    }

    /**
     * Copies each name in array order; the caller's array itself is not kept.
     */
    public SupportedSourcesListAdapter(String[] sourcesOnline, SourceActionListener actionListener) {
        this.actionListener = actionListener;

        for (String source : sourcesOnline) {
            sources.add(source);
        }

        notifyItemInserted(sources.size() - 1);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.list_item_online, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String source = sources.get(position);
        Logger.log("source=%s", source);
        holder.sourceName.setText(source);

        showSignedInAs(source, holder);

        // Source Icon
        holder.sourceIcon.setImageResource(ImageHelper.getVideoSiteIconAttr(source));

        // An info click goes through invokeInfoClicked to onInfoClicked and reports
        // onInfoRequested for this source.
        if (holder.info != null) {
            holder.info.setOnClickListener(SourceItemClickListener.create(this, source));
        }

        updateLogoutVisibility(source, holder);

        // A click anywhere on the row reports onSourceSelected through onRowClicked.
        holder.itemView.setOnClickListener(SourceOtherClickListener.create(this, source));
    }

    /**
     * Static entry points that SourceItemClickListener, SourceActionClickListener and
     * SourceOtherClickListener use to reach the private click handlers.
     */
    public static void invokeInfoClicked(SupportedSourcesListAdapter adapter, String source, View view) {
        adapter.onInfoClicked(source, view);
    }

    public static void invokeLogoutClicked(SupportedSourcesListAdapter adapter, String source, View view) {
        adapter.onLogoutClicked(source, view);
    }

    public static void invokeRowClicked(SupportedSourcesListAdapter adapter, String source, View view) {
        adapter.onRowClicked(source, view);
    }

    private void onInfoClicked(String packageName, View button) {
        actionListener.onInfoRequested(packageName);
    }

    private void onLogoutClicked(String packageName, View button) {
        actionListener.onLogoutRequested(packageName);
    }

    /**
     * Matching here uses the facebook and dropbox string resources, compared ignoring case, while
     * updateLogoutVisibility compares the literals "facebook" and "dropbox". A source gets both
     * the subtitle and the logout state only when its name matches both. On a match with a
     * non-empty user name, signed_in_as is formatted with that name; otherwise the subtitle text
     * is not changed.
     */
    private void showSignedInAs(String source, ViewHolder holder) {
        if (holder.subtitle != null) {
            if (holder.subtitle.getResources().getString(R.string.facebook)
                    .equalsIgnoreCase(source) && !TextUtils.isEmpty(facebookUserName)) {
                final String signedInAsFormat = holder.subtitle.getResources().getString(
                        R.string.signed_in_as);
                String signedInAsText = String.format(signedInAsFormat, facebookUserName);
                holder.subtitle.setText(signedInAsText);

            } else if (holder.subtitle.getResources().getString(R.string.dropbox)
                    .equalsIgnoreCase(source) && !TextUtils.isEmpty(dropboxUserName)) {
                final String signedInAsFormat = holder.subtitle.getResources().getString(
                        R.string.signed_in_as);
                String signedInAsText = String.format(signedInAsFormat, dropboxUserName);
                holder.subtitle.setText(signedInAsText);
            }
        }
    }

    /**
     * The logout listener is set before visibility is chosen. A logged-in flag shows the button;
     * otherwise it is INVISIBLE and keeps its space, and other sources keep their current
     * visibility.
     */
    private void updateLogoutVisibility(String source, ViewHolder holder) {
        if (holder.logout != null) {
            holder.logout.setOnClickListener(SourceActionClickListener.create(this, source));
            if ("facebook".equalsIgnoreCase(source)) {
                if (facebookLoggedIn) {
                    holder.logout.setVisibility(View.VISIBLE);
                } else {
                    holder.logout.setVisibility(View.INVISIBLE);
                }
            } else if ("dropbox".equalsIgnoreCase(source)) {
                if (dropboxLoggedIn) {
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
     * Clearing the three listeners stops a recycled holder from reporting clicks for the source it
     * last showed until it is bound again.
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

    /**
     * Linear, case-insensitive search that returns the first match: with sources ["YouTube",
     * "Facebook"], indexOfSource("facebook") returns 1, and -1 means the name is absent.
     */
    private int indexOfSource(String source) {
        for (int i = 0; i < sources.size(); i++) {
            if (source.equalsIgnoreCase(sources.get(i))) {
                return i;
            }
        }
        // Not found
        return -1;
    }

    // Online Sources
    private boolean facebookLoggedIn = false;
    /**
     * These login flags and names are written by setFacebookUserName and setDropboxAccount and
     * read on each bind to choose the subtitle text and logout visibility.
     */
    private boolean dropboxLoggedIn = false;

    private String facebookUserName;
    private String dropboxUserName;

    /**
     * Does nothing when no source matches "facebook". Otherwise it marks facebook as logged in for
     * any userName, even an empty one. It stores the name and rebinds only that row, so its
     * subtitle and logout button update.
     */
    public void setFacebookUserName(String userName) {
        final int facebookIndex = indexOfSource("facebook");
        if (facebookIndex != -1) {
            facebookLoggedIn = true;
            facebookUserName = userName;
            notifyItemChanged(facebookIndex);
        }
    }

    /**
     * State is set and the row rebound only when available is true and a dropbox row exists.
     * Otherwise the flag is cleared and the name emptied without notifyItemChanged, so a dropbox
     * row on screen shows the change only on its next bind.
     */
    public void setDropboxAccount(boolean available, String userLabel) {
        final int dropboxIndex = indexOfSource("dropbox");
        if (available && dropboxIndex != -1) {
            dropboxLoggedIn = true;
            dropboxUserName = userLabel;
            notifyItemChanged(dropboxIndex);

        } else {
            dropboxLoggedIn = false;
            dropboxUserName = "";
        }
    }

}
