/*
 * Extends BaseView with commands to reveal transport buttons, add a custom button from drawable
 * and string resource ids with a click listener, and set an icon.
 */
package unnamed;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.View;

public interface ControlsView extends BaseView {

    void showPlayButton();

    void showPauseButton();

    void showNextButton();

    void showPrevButton();

    void showRewindButton();

    void showForwardButton();

    void addButton(@DrawableRes int res, @StringRes int labelId, View.OnClickListener listener);

    void setIcon(@DrawableRes int placeholderImage);
}
