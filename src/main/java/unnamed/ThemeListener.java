/*
 * Applies arrays of drawable and string resource ids plus a string resource for the throbber
 * title.
 */
package unnamed;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

public interface ThemeListener {

    void applyTheme(@DrawableRes int[] iconIds, @StringRes int[] labelIds, @StringRes int throbberTitle);
}
