package unnamed;

import de.greenrobot.event.EventBus;

/**
 * Routes untyped attach/detach and BaseView start/stop calls to the typed start(V) and stop(V).
 */
public abstract class BaseViewPresenter<V extends MediaView> extends DeviceActivityPresenter {

    @Override
    public void detachView(Object view) {
        stop((V) view);
    }

    @Override
    protected void attachView(Object view) {
        start((V) view);
    }

    @Override
    public void stop(BaseView view) {
        stop((V) view);
    }

    @Override
    protected void start(BaseView view) {
        start((V) view);
    }

    public BaseViewPresenter(DeviceHolder deviceHolder, EventBus eventBus) {
        super(deviceHolder, eventBus);
    }

    protected void start(V view) {
        super.start(view);

        // A ScreenEvent with the view's simple class name is posted on every start.
        eventBus.post(new ScreenEvent(view.getClass().getSimpleName()));
    }

    public void stop(V view) {
        // view.onLoading() runs before super.stop, while the view is still attached.
        onViewAttached(view);

        super.stop(view);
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
