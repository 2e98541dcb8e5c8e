/*
 * Sends a shared link and an app-specific id to SuggestionSource.suggest on the io scheduler, with
 * the results handled on the Android main thread. Each String it emits is saved through
 * SubtitleUtils.saveLoginToken with the application. Completion calls the view's onDetach2 and an
 * error calls its onAttach2. Attaching and detaching only cast the view to Lifecycle and hand it
 * to the base presenter.
 */
package unnamed;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import com.selrirex.allconnect.android.AllConnectApplication;

import javax.inject.Inject;

public class ShareLinkPresenter extends BasePresenter {

    private final SuggestionSource repository;
    private final AllConnectApplication application;

    /**
     * onAttach and onDetach cast to Lifecycle and delegate to attach and detach, which call the
     * base class through super, so the calls do not loop back into these overrides.
     */
    @Override
    public void onDetach(Object event) {
        detach((Lifecycle) event);
    }

    @Override
    protected void onAttach(Object event) {
        attach((Lifecycle) event);
    }

    @Inject
    public ShareLinkPresenter(SuggestionSource repo, AllConnectApplication application) {
        repository = repo;
        this.application = application;
    }

    protected void attach(Lifecycle view) {
        super.onAttach(view);
    }

    public void detach(Lifecycle view) {
        super.onDetach(view);
    }

    /**
     * The subscription is not kept, so a started share runs to the end; each result handler checks
     * getView for null before touching the view.
     */
    public void shareLink(String url, String appSpecificId) {
        repository.suggest(url, appSpecificId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {
                        notifyShareSuccess();
                    }

                    @Override
                    public void onError(Throwable e) {
                        showShareError(e);
                    }

                    @Override
                    public void onNext(String token) {
                        saveToken(token);
                    }

                    public void saveToken(final String who) {
                        SubtitleUtils.saveLoginToken(who, application);
                    }
                });
    }

    /**
     * The view receives only the onAttach2 call and no details of the error.
     */
    private void showShareError(Throwable error) {
        Lifecycle view = (Lifecycle) getView();
        if (view != null) {
            view.onAttach2();
        }
    }

    private void notifyShareSuccess() {
        Lifecycle view = (Lifecycle) getView();
        if (view != null) {
            view.onDetach2();
        }
    }
}
