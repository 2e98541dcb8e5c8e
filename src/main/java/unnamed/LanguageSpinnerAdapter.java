/*
 * Shows language entries in a spinner using a one-line text layout, both for the selected item and
 * for the dropdown. addItems keeps a second list in step with the adapter's data, so indexOfItem
 * can map an ISO code to a position.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.chromecast.allconnect.casttv.R;

import java.util.ArrayList;
import java.util.List;

/** Custom ArrayAdapter holding language entries. */
public class LanguageSpinnerAdapter extends ArrayAdapter<LanguageEntry> {

    /**
     * Mirrors the entries passed to addItems. It matches the adapter's positions only while items
     * are added through addItems.
     */
    private final List<LanguageEntry> items = new ArrayList<>();

    /**
     * Constructor.
     * @param context The current context
     * @param resource The resource ID for a layout file containing a TextView to use
     *                 when instantiating views
     * @see ArrayAdapter#ArrayAdapter(Context, int)
     */
    public LanguageSpinnerAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override @NonNull public View getView(final int position, View convertView, final ViewGroup parent) {
        // Reuses the recycled row when one is given. Otherwise it inflates one without a parent,
        // so the parent's layout params are not applied.
        if (convertView == null) {
            final LayoutInflater inflater = ((LayoutInflater)getContext().
                                             getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            convertView = inflater.inflate(R.layout.list_item_one_line_txt, null);
        }
        final LanguageEntry item = getItem(position);
        if (item != null) {
            // If the TextView is missing, the row is returned without text rather than throwing.
            final TextView itemView = (TextView)convertView.findViewById(android.support.design.R.id.title);
            if (itemView != null) {
                itemView.setText(item.getLanguageName());
            }
        }
        return convertView;
    }

    /**
     * Uses the same binding as getView, so dropdown rows look like the selected item.
     */
    @Override public View getDropDownView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            final LayoutInflater inflater = ((LayoutInflater)getContext().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            convertView = inflater.inflate(R.layout.list_item_one_line_txt, null);
        }
        final LanguageEntry item = getItem(position);
        if (item != null) {
            final TextView itemView = (TextView)convertView.findViewById(android.support.design.R.id.title);
            if (itemView != null) {
                itemView.setText(item.getLanguageName());
            }
        }
        return convertView;
    }

    public void addItems(final List<LanguageEntry> items) {
        this.items.addAll(items);
        // ArrayAdapter.addAll notifies observers by default.
        super.addAll(items);
    }

    /**
     * A linear, case-insensitive search: "EN" matches an entry coded "en". It returns the first
     * match's index, or -1 when nothing matches or the list is empty.
     */
    public int indexOfItem(final String isoCode) {
        for (int i = 0; i < items.size(); i++) {
            final LanguageEntry entry = items.get(i);
            if (entry.getIsoCode().equalsIgnoreCase(isoCode)) {
                return i;
            }
        }
        return -1;
    }
}
