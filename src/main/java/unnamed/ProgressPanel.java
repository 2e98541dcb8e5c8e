/*
 * Toggles progress, shows a notice with a drawable resource, shows items with or without a title,
 * and sets status text.
 */
package unnamed;

import android.support.annotation.DrawableRes;

public interface ProgressPanel {

    void showProgress();

    void hideProgress();

    void showNotice(String playerName, @DrawableRes int placeholderImage, String toBeContinued);

    void showItemWithTitle(ContextException message, String title);

    void showItem(ContextException message);

    void setStatus(String status);
}
