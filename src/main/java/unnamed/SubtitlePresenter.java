/*
 * Presenter for a SubtitleView that searches for subtitles and downloads a chosen one. attachWith
 * stores the query, media and selected suggestion before the base attach, and attaching the view
 * runs loadSubtitles with the stored query and suggestion. Searches are held in
 * searchSubscription, so a new search or a detach cancels the previous one. Downloads are not
 * held, so detaching does not cancel them. Every view update goes through getView() and is dropped
 * when no view is attached.
 */
package unnamed;

import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import com.selrirex.allconnect.android.data.subs.QuickSuggest;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.SubtitleInfo;

import java.util.List;

import javax.inject.Inject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SubtitlePresenter extends BasePresenter
{
   private final SubtitleDownloadApi subtitleRepository;
   private MediaInfo mediaInfo;
   private QuickSuggest selectedSuggestion;
   private String query;
   private Subscription searchSubscription;

   @Override
   protected void onAttach(Object view)
   {
      attachView((SubtitleView) view);
   }

   @Override
   public void onDetach(Object view)
   {
      detachView((SubtitleView) view);
   }

   @Inject
   public SubtitlePresenter(SubtitleDownloadApi subtitleRepository)
   {
      this.subtitleRepository = subtitleRepository;
   }

   public void attachWith(SubtitleView view, String query, MediaInfo info, QuickSuggest suggest, String tag)
   {
      // attachView later reads the stored query and selectedSuggestion for its first search.
      this.query = query;
      this.mediaInfo = info;
      this.selectedSuggestion = suggest;
      super.attach(view, tag);
   }

   protected void attachView(SubtitleView view)
   {
      super.onAttach(view);
      loadSubtitles(query, selectedSuggestion);
   }

   public void detachView(SubtitleView view)
   {
      // The search is cancelled and the view is closed before the base detach is called.
      mediaInfo = null;
      if (searchSubscription != null)
      {
         searchSubscription.unsubscribe();
      }
      clearState();
      super.onDetach(view);
   }

   private void clearState()
   {
      final SubtitleView view = (SubtitleView) getView();
      if (view != null)
      {
         view.onClose();
      }
   }

   /**
    * Public so a search can be repeated without reattaching. Each call starts a separate request
    * and cancels the previous one.
    */
   public void loadSubtitles(String query, QuickSuggest suggest)
   {
      // Current results are hidden before the request; afterwards the view gets either
      // showSubtitles or onError.
      showLoading();
      if (searchSubscription != null)
      {
         // Cancelling the previous search means results from an older query cannot arrive after
         // those of the newer one.
         searchSubscription.unsubscribe();
      }
      searchSubscription = subtitleRepository.searchSubtitles2(query, suggest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<List<SearchSubtitles>>()
      {
         public void onCompleted() {}
         // Search errors are reported to the view.
         public void onError(Throwable error)
         {
            showDownloadError(error);
         }

         public void onNext(List<SearchSubtitles> subtitles)
         {
            showResults(subtitles);
         }
      });
   }

   private void showLoading()
   {
      final SubtitleView view = (SubtitleView) getView();
      if (view != null)
      {
         view.onSubtitlesHidden();
      }
   }

   private void showResults(List<SearchSubtitles> subtitles)
   {
      final SubtitleView view = (SubtitleView) getView();
      if (view != null) {
         view.showSubtitles(subtitles);
      }
   }

   /**
    * Uses the mediaInfo argument, not the stored field. The view first gets onTrackSelected for
    * the chosen item, then onSubtitleSelected with the downloaded info, or onError. Search and
    * download failures both reach the view through showDownloadError.
    */
   public void downloadSubtitle(SearchSubtitles subtitle, MediaInfo mediaInfo)
   {
      showDownloading(subtitle);
      subtitleRepository.downloadSubtitle(subtitle, mediaInfo)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<SubtitleInfo>()
      {
         @Override
         public void onNext(SubtitleInfo info)
         {
            onSubtitleDownloaded(info);
         }

         public void onSubtitleDownloaded(SubtitleInfo info)
         {
            showSubtitle(info);
         }

         public void onCompleted() {}
         public void onError(Throwable error)
         {
            showDownloadError(error);
         }
      });
   }

   private void showDownloadError(Throwable error)
   {
      final SubtitleView view = (SubtitleView) getView();
      if (view != null)
      {
         view.onError(error);
      }
   }

   private void showSubtitle(SubtitleInfo info)
   {
      final SubtitleView view = (SubtitleView) getView();
      if (view != null)
      {
         view.onSubtitleSelected(info);
      }
   }

   private void showDownloading(SearchSubtitles subtitle)
   {
      final SubtitleView view = (SubtitleView) getView();
      if (view != null)
      {
         view.onTrackSelected(subtitle);
      }
   }
}
