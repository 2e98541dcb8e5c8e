/*
 * Loads subtitles for one MediaInfo and passes them to an attached SubtitleListener.
 * startWithMedia stores the media and attaches the view. Attaching fetches subtitles from
 * SubtitleProvider on the io scheduler and delivers them on the Android main thread. Detaching
 * forgets the media and closes the view.
 */
package unnamed;

import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import rx.Observer;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.SubtitleInfo;

import java.util.List;

import javax.inject.Inject;

public class SubtitlesPresenter extends BasePresenter {
    private final SubtitleProvider subtitleRepo;
    private MediaInfo mediaInfo;


    @Override
    public void onDetach(Object view) {
        onDetach((SubtitleListener) view);
    }

    /**
     * Both untyped callbacks cast to SubtitleListener and go to the typed overloads.
     */
    @Override
    protected void onAttach(Object view) {
        onAttach((SubtitleListener) view);
    }

    @Inject
    public SubtitlesPresenter(SubtitleProvider subtitleRepo) {
        this.subtitleRepo = subtitleRepo;
    }

    public void startWithMedia(SubtitleListener view, MediaInfo mediaInfo, String uniqueId) {
        // The media is stored before attach, so it is already set whenever onAttach calls
        // loadSubtitles.
        this.mediaInfo = mediaInfo;
        super.attach(view, uniqueId);
    }

    protected void onAttach(SubtitleListener view) {
        super.onAttach(view);

        loadSubtitles(mediaInfo);
    }

    public void onDetach(SubtitleListener view) {
        // Cleared here, so a later attach without startWithMedia passes null media to the
        // provider.
        mediaInfo = null;
        clearView(view);
        super.onDetach(view);
    }

    private void clearView(SubtitleListener view) {
        if(view != null) {
            view.onClose();
        }
    }

    private void loadSubtitles(MediaInfo mediaInfo) {
        subtitleRepo.getSubtitles(mediaInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<SubtitleInfo>>() {

                    @Override
                    public void onCompleted() {
                        // Completion comes after all onNext calls, so onSubtitlesCleared reaches
                        // the view after any delivered list.
                        showLoadError();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are ignored.
                    }

                    @Override
                    public void onNext(List<SubtitleInfo> subtitles) {
                        showSubtitles(subtitles);
                    }
                });
    }

    private void showSubtitles(List<SubtitleInfo> subtitles) {
        // Both view calls are skipped when getView returns null.
        SubtitleListener view = (SubtitleListener) getView();
        if(view != null) {
            view.onSubtitlesLoaded(subtitles);
        }
    }

    private void showLoadError() {
        SubtitleListener view = (SubtitleListener) getView();
        if(view != null) {
            view.onSubtitlesCleared();
        }
    }

}
