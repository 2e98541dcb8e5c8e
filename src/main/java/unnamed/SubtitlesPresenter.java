package unnamed;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.SubtitleInfo;

import java.util.List;

import javax.inject.Inject;

/**
 * Loads subtitles for the media given to startWithMedia and hands them to the attached
 * SubtitleListener.
 */
public class SubtitlesPresenter extends BasePresenter {
    private final SubtitleProvider subtitleRepo;
    private MediaInfo mediaInfo;


    @Override
    public void detachView(Object view) {
        onDetach((SubtitleListener) view);
    }

    @Override
    protected void attachView(Object view) {
        onAttach((SubtitleListener) view);
    }

    @Inject
    public SubtitlesPresenter(SubtitleProvider subtitleRepo) {
        this.subtitleRepo = subtitleRepo;
    }

    public void startWithMedia(SubtitleListener view, MediaInfo mediaInfo, String uniqueId) {
        // Must be set before attach, because onAttach loads subtitles for it.
        this.mediaInfo = mediaInfo;
        super.attach(view, uniqueId);
    }

    protected void onAttach(SubtitleListener view) {
        super.attachView(view);

        loadSubtitles(mediaInfo);
    }

    public void onDetach(SubtitleListener view) {
        // Cleared on detach, so a later attach without startWithMedia loads with null media.
        mediaInfo = null;
        clearView(view);
        super.detachView(view);
    }

    private void clearView(SubtitleListener view) {
        if(view != null) {
            view.onClose();
        }
    }

    private void loadSubtitles(MediaInfo mediaInfo) {
        subtitleRepo.getSubtitles(mediaInfo)
                .b(cfh.aci())
                .a(ccd.abh())
                .a(new cbw<List<SubtitleInfo>>() {

                    // This callback clears the subtitle list in the view. Errors change nothing,
                    // and results reach only an attached view.
                    @Override
                    public void uB() {
                        showLoadError();
                    }

                    @Override
                    public void h(Throwable e) {
                        // Errors are ignored.
                    }

                    @Override
                    public void M(List<SubtitleInfo> subtitles) {
                        showSubtitles(subtitles);
                    }
                });
    }

    private void showSubtitles(List<SubtitleInfo> subtitles) {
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
