/*
 * Presenter for a SuggestionsView with two independent loads from the subtitle catalog. On attach
 * it fetches the list of subtitle languages, and searchSuggestions fetches quick suggestions for a
 * query and language code. Each request first puts the view into a waiting state, then on the main
 * thread either passes the list to the view or, on error, calls a view method that ends the
 * waiting state. Neither subscription is kept, so detaching does not cancel them, and later
 * results are dropped when getView() returns null.
 */
package unnamed;

import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import com.selrirex.allconnect.android.data.subs.QuickSuggest;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.List;

import javax.inject.Inject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SuggestionsPresenter extends BasePresenter
{
   private final SubtitleCatalogApi repository;
   private MediaInfo mediaInfo;

   @Override
   protected void onAttach(Object view)
   {
      attachView((SuggestionsView) view);
   }

   @Override
   public void onDetach(Object view)
   {
      detachView((SuggestionsView) view);
   }

   @Inject
   public SuggestionsPresenter(SubtitleCatalogApi repository)
   {
      this.repository = repository;
   }

   public void showMedia(SuggestionsView view, MediaInfo info, String tag)
   {
      super.attach(view, tag);
      this.mediaInfo = info;
   }

   protected void attachView(SuggestionsView view)
   {
      super.onAttach(view);
      loadItems();
   }

   public void detachView(SuggestionsView view)
   {
      // Detaching clears the stored media and the view's selection before the base detach.
      mediaInfo = null;
      clearSelection();
      super.onDetach(view);
   }

   private void clearSelection()
   {
      final SuggestionsView view = (SuggestionsView) getView();
      if (view != null)
      {
         view.clearSelection();
      }
   }

   private void loadItems()
   {
      // The view enters loading before the request. On success, showResults receives the language
      // entries; on error, hideLoading ends the loading state without results.
      showLoading();
      repository.getSubLanguages()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<List<LanguageEntry>>()
            {
               public void onCompleted()
               {
                  // No actions needed
               }

               // A failed language load only hides the indicator and shows no error.
               public void onError(Throwable error)
               {
                  showLoadError();
               }

               public void onNext(List<LanguageEntry> items)
               {
                  showItems(items);
               }
            });
   }

   private void showLoading()
   {
      final SuggestionsView view = (SuggestionsView) getView();
      if (view != null)
      {
         view.showLoading();
      }
   }

   private void showLoadError()
   {
      final SuggestionsView view = (SuggestionsView) getView();
      if (view != null)
      {
         view.hideLoading();
      }
   }

   private void showItems(List<LanguageEntry> items)
   {
      final SuggestionsView view = (SuggestionsView) getView();
      if (view != null)
      {
         view.showResults(items);
      }
   }

   public void searchSuggestions(String query, String languageCode)
   {
      // showEmpty clears the list first, and an error calls onSuggestionsCleared, so a failed
      // search leaves the list empty.
      showSearching();
      repository.quickSuggest(query, languageCode)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<List<QuickSuggest>>()
            {
               public void onCompleted()
               {
                  // No actions needed
               }

               public void onError(Throwable error)
               {
                  showSearchError();
               }

               public void onNext(List<QuickSuggest> suggests)
               {
                  showSuggestions(suggests);
               }
            });
   }

   private void showSearching()
   {
      final SuggestionsView view = (SuggestionsView) getView();
      if (view != null)
      {
         view.showEmpty();
      }
   }

   private void showSearchError()
   {
      final SuggestionsView view = (SuggestionsView) getView();
      if (view != null)
      {
         view.onSuggestionsCleared();
      }
   }

   private void showSuggestions(List<QuickSuggest> suggests)
   {
      final SuggestionsView view = (SuggestionsView) getView();
      if (view != null)
      {
         view.showQuickSuggestions(suggests);
      }
   }
}
