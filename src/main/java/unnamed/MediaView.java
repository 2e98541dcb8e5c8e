/*
 * Adds loading, loaded, empty and failure state callbacks to BaseView.
 */
package unnamed;

public interface MediaView extends BaseView {

    void onLoading();

    void onLoaded();

    void onEmpty();

    void onFailure(Throwable throwable);

}
