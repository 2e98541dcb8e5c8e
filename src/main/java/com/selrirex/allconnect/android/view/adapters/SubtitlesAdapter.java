/*
 * Lists the subtitle options for one media item in a RecyclerView as radio rows, with at most one
 * row checked. Callers fill the list through addSubtitle or addSubtitles and empty it through
 * clear. While no row is selected, each bind picks an initial selection from the media's subtitle
 * URI. A row tap moves the selection, rebinds the old and new rows and informs the listener. A
 * SubtitleInfo with no URIs stands for turning subtitles off, and selectedPosition is the state
 * shared by binding, clicks and clear.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.SubtitleInfo;

import java.util.LinkedList;
import java.util.List;

import unnamed.Logger;

public class SubtitlesAdapter extends RecyclerView.Adapter<SubtitlesAdapter.ViewHolder> {

    public interface SubtitleSelectionListener {
        void onSubtitleChosen(SubtitleInfo subtInfo);
        void onSubtitleOff();
    }
    private SubtitleSelectionListener selectionListener;
    private final List<SubtitleInfo> subtitles = new LinkedList<>();

    /**
     * Index of the checked row, or -1 while none is chosen; -1 is what lets onBindViewHolder adopt
     * a selection from the media's subtitle URI.
     */
    private int selectedPosition = -1;
    private MediaInfo mediaInfo;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.rd_downloaded_sub) public RadioButton subRadioButton;
        @InjectView(R.id.subtitle_name) public TextView subtitleName;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.inject(this, view);
        }
    }

    public SubtitlesAdapter(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_radio_button_text, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // An entry with an empty URI list is labelled with the turn-off string. Any other entry
        // shows its language and fps joined, so language "en" with fps 25 reads "en 25fps".
        final SubtitleInfo item = subtitles.get(position);
        final String itemDescription;
        if (item.getUris().isEmpty()) {
            itemDescription = holder.subtitleName.getResources().getString(R.string.turn_off_subtitle);
        } else {
            itemDescription = item.getLanguage() + " " + item.getFps() + "fps";
        }

        Logger.log("mediaInfo.getChosenSubtitleLanguage()=%s", mediaInfo.getSubtitleUri());
        if(TextUtils.isEmpty(mediaInfo.getSubtitleUri())) {
            // subtitle is off
        }

        // While no row is selected, a bound row takes the selection when its ISO code equals the
        // media's subtitle URI, or when both are empty. Otherwise the selection is left as it was.
        if(selectedPosition < 0 && item.getIsoCode().equals(mediaInfo.getSubtitleUri())) {
            selectedPosition = position;
        } else if(selectedPosition < 0 && TextUtils.isEmpty(item.getIsoCode())
                && TextUtils.isEmpty(mediaInfo.getSubtitleUri())) {
            selectedPosition = position;
        }

        holder.subtitleName.setText(itemDescription);
        if(selectedPosition == position) {
            holder.subRadioButton.setChecked(true);
        } else {
            holder.subRadioButton.setChecked(false);
        }

        // One listener serves both the radio button and the whole row, and it acts on the position
        // captured when this row was bound.
        View.OnClickListener onClickListener =new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old index is kept before it is overwritten so that both rows can be rebound:
                // tapping row 2 while row 0 is checked refreshes row 2 and then row 0.
                final int prevSelectedPosition = selectedPosition;
                selectedPosition = position;
                notifyItemChanged(selectedPosition);

                // Do not notify the old one if it was already unselected
                if (prevSelectedPosition >= 0) {
                    notifyItemChanged(prevSelectedPosition);
                }

                if (selectionListener != null) {
                    // This is the same test as the label: an entry without URIs reports that
                    // subtitles are off, and any other entry is passed on as the chosen subtitle.
                    if (item.getUris().isEmpty()) {
                        selectionListener.onSubtitleOff();
                    } else {
                        selectionListener.onSubtitleChosen(item);
                    }
                }
            }
        };

        holder.subRadioButton.setOnClickListener(onClickListener);
        holder.itemView.setOnClickListener(onClickListener);
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return subtitles.size();
    }

    public void addSubtitle(SubtitleInfo info) {
        subtitles.add(info);
        notifyItemInserted(subtitles.size() - 1);
    }

    /**
     * The count is read before clearing because notifyItemRangeRemoved needs the old size; with 3
     * rows, it reports 3 rows removed from position 0. Resetting selectedPosition lets the next
     * binds pick a selection again.
     */
    public void clear() {
        final int count = subtitles.size();
        subtitles.clear();
        selectedPosition = -1;
        notifyItemRangeRemoved(0, count);
    }

    public void addSubtitles(List<SubtitleInfo> sources) {
        for (SubtitleInfo source : sources) {
            addSubtitle(source);
        }
    }

    public void setSelectionListener(SubtitleSelectionListener listener) {
        this.selectionListener = listener;
    }



}
