/*
 * Single close callback, extended by SubtitleListener, SubtitleView and SuggestionsView.
 */
package unnamed;

public interface ClosableView {

    void onClose();

}
