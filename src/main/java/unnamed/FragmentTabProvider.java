/*
 * Supplies the fragment, tab count and title string resource for each tab position.
 */
package unnamed;

import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;

public interface FragmentTabProvider {
    Fragment getItem(int position);

    int getCount();

    @StringRes
    int getTitleResource(int position);
}
