/*
 * Shows audio MediaInfo items in a RecyclerView, one row per song with its title, artist and a
 * queue button. It also acts as a SectionIndexer whose sections are "#" and A to Z, so a
 * fast-scroll index can jump into the list. Songs appear in the order they are added.
 * getPositionForSection binary-searches them by title, ignoring case, so its positions are only
 * meaningful when the list is already in that order. Taps on a row or on its queue button go to
 * the SongActionListener, together with the song and the position it was bound at.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.MediaType2;
import unnamed.SourceType;

public class SongsListAdapter extends RecyclerView.Adapter implements SectionIndexer {
    private final List<MediaInfo> data = new ArrayList<>();
    /**
     * Must be set before any row is tapped, because the click handler in bindSong calls it without
     * a null check.
     */
    private SongActionListener listener;

    /**
     * Index 0, "#", is the fallback section; each of the other 26 letters is matched against a
     * title's first character.
     */
    public static final String [] SECTIONS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
                                              "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
                                              "V", "W", "X", "Y", "Z"};

    public void setListener(SongActionListener listener) {
        this.listener = listener;
    }

    public interface SongActionListener {
        void onSongClicked(MediaInfo mediaInfo, int position);
        void onQueueClicked(MediaInfo mediaInfo, int position);
    }

    public MediaInfo getSong(int position) {
        // Returns null rather than throwing for an out-of-range position.
        return (position >= 0 && position < data.size()) ? data.get(position) : null;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @InjectView(android.support.design.R.id.title) public TextView title;
        @InjectView(R.id.subtitle) public TextView subtitle;
        @InjectView(R.id.queue_btn) public ImageView queueButton;
        public View view;

        public ViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            ButterKnife.inject(this, view);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public SongsListAdapter.ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false so RecyclerView attaches the row; viewType is ignored.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_two_line_right_img, parent, false);
        return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // - replace the contents of the view with that element
        bindSong((ViewHolder) holder, position);
    }

    public void bindSong(final ViewHolder holder, final int position) {
        holder.title.setText(data.get(position).getTitle());
        // getAudioMedia() is called without a check, so every song added here must carry audio
        // media.
        holder.subtitle.setText(data.get(position).getAudioMedia().getArtist());


        // One listener serves both views and tells them apart by identity: a tap on the queue
        // button goes to onQueueClicked, and any other tap goes to onSongClicked. Both use the
        // position captured at bind time.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == holder.queueButton) {
                    SongsListAdapter.this.listener.onQueueClicked(getSong(position), position);
                }
                else {
                    SongsListAdapter.this.listener.onSongClicked(getSong(position), position);
                }
            }
        };
        holder.queueButton.setOnClickListener(listener);
        holder.view.setOnClickListener(listener);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleViewHolder((ViewHolder) holder);
    }

    /**
     * Removes both click listeners so the recycled holder no longer points at its old position;
     * bindSong sets new ones.
     */
    public void recycleViewHolder(ViewHolder holder) {
        super.onViewRecycled(holder);
        holder.queueButton.setOnClickListener(null);
        holder.view.setOnClickListener(null);
    }

    @Override
    public long getItemId(int position) {
        // The song's id is used directly as the item id.
        return data.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public Object[] getSections() {
        return SECTIONS;
    }

    @Override
    public int getPositionForSection(int section) {
        int position = 0;
        // Section 0, "#", always maps to position 0 without a search.
        if (section != 0) {
            //find position of first item starting with pattern in CharSequence
            MediaInfo key = new MediaInfo.MediaInfoBuilder(MediaType2.AUDIO, SourceType.LOCAL, "", "image/jpeg")
                    .withTitle(SECTIONS[section]).build();
            // The key is a placeholder MediaInfo whose only field that matters is its title, set
            // to the section letter. The comparator compares titles ignoring case, so only a title
            // that equals the letter is found; any other title gives an insertion point.
            position = Collections.binarySearch(data, key, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareByTitle((MediaInfo)lhs, (MediaInfo)rhs);
                }

                public int compareByTitle(MediaInfo lhs, MediaInfo rhs) {
                    return lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
                }
            });

            // not found: convert to the insertion point
            if (position < 0) {
                // binarySearch returns -(insertionPoint) - 1. For example, with titles apple,
                // banana and cherry, section 2 ("B") sorts between apple and banana, so the search
                // returns -2, which becomes 1, the index of banana. If every title sorts before
                // the letter, the result equals getItemCount().
                position++;
                position *= -1;
            }
        }
        return position;
    }

    @Override
    public int getSectionForPosition(int position) {

        String title = data.get(position).getTitle();
        // A null or empty title belongs to section 0.
        if (TextUtils.isEmpty(title)) return 0;

        // Only the first character is checked, so a title starting with a digit or symbol matches
        // no letter and also falls through to 0.
        String firstChar = title.substring(0,1);
        for (int i = 0; i < SECTIONS.length; i++) {
            if (SECTIONS[i].equalsIgnoreCase(firstChar)) {
                return i;
            }
        }
        return 0;
    }

    public void addSong(MediaInfo media) {
        data.add(media);
        // Songs are appended, so the new row is always the last one.
        notifyItemInserted(data.size() - 1);
    }

    public List<MediaInfo> getSongs(){
        // Returns the backing list itself. Changes made through it reach the adapter but send no
        // notice to the view.
        return data;
    }

    public void clear() {
        // The count is read before clearing so the removal notice spans every row that was shown.
        int count = data.size();
        data.clear();
        notifyItemRangeRemoved(0, count);
    }
}
