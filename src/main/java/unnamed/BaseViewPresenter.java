/*
 * Ties the parent presenter's attach and detach to start and stop, which add view feedback on top.
 * start runs the parent attach first, then posts a ScreenEvent carrying the view's simple class
 * name on the shared event bus. stop marks a non-null view as loading before the parent detach.
 * The onView hooks turn lifecycle moments into loading, loaded, empty or failure states on the
 * view, and each skips a null view.
 */
package unnamed;

import de.greenrobot.event.EventBus;

/**
 * Routes attach/detach and BaseView start/stop calls to the typed start(V) and stop(V).
 */
public abstract class BaseViewPresenter<V extends MediaView> extends DeviceActivityPresenter<V> {

    @Override
    public void onDetach(V view) {
        stop(view);
    }

    @Override
    protected void onAttach(V view) {
        start(view);
    }

    public void stop(BaseView view) {
        stop((V) view);
    }

    protected void start(BaseView view) {
        start((V) view);
    }

    public BaseViewPresenter(DeviceHolder deviceHolder, EventBus eventBus) {
        super(deviceHolder, eventBus);
    }

    protected void start(V view) {
        super.onAttach(view);

        eventBus.post(new ScreenEvent(view.getClass().getSimpleName()));
    }

    public void stop(V view) {
        if(view != null) {
            view.onLoading();
        }

        super.onDetach(view);
    }

    protected void onViewAttached(V view) {
        if(view != null) {
            view.onLoading();
        }
    }

    protected void onViewResumed(V view) {
        if(view != null) {
            view.onLoaded();
        }
    }

    protected void onViewPaused(V view) {
        if(view != null) {
            view.onEmpty();
        }
    }

    protected void onViewError(V view, Throwable e) {
        if(view != null) {
            view.onFailure(e);
        }
    }

}
