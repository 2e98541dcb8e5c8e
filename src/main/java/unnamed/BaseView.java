/*
 * Root view contract of six argument-free callbacks, including show, hide, refresh and clear.
 */
package unnamed;

public interface BaseView {

    void onShow();

    void onHide();

    void onRefresh();

    void onClear();

    void onPause2();

    void onResume2();
}
