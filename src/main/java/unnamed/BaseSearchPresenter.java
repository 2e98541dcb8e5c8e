/*
 * Base for presenters that drive a DetailsView with a text filter. Each start entry point
 * inherited from the base class (start with a BaseView or MediaView, and onAttach) is cast and
 * routed through start(DetailsView), and each stop entry point through stop(DetailsView).
 * Attaching a view and every query change go through resetView, which re-runs the base attach
 * handling and then the subclass's refresh. After that, a non-empty lowercased query is handed to
 * applyFilter. Subclasses supply refresh, applyFilter and selectOption.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.support.annotation.NonNull;
import android.text.TextUtils;

public abstract class BaseSearchPresenter extends BaseViewPresenter
{
   /**
    * Immutable value for one selectable entry; iconRes is an int resource id that is stored and
    * returned as given.
    */
   public static class Option
   {
      private final String id;
      private final String title;
      private final String description;
      private final int iconRes;

      public String getId()
      {
         return id;
      }

      public String getTitle()
      {
         return title;
      }

      public String getDescription()
      {
         return description;
      }

      public int getIconRes()
      {
         return iconRes;
      }

      public Option(String id, String title, String description, int iconRes)
      {
         this.id = id;
         this.title = title;
         this.description = description;
         this.iconRes = iconRes;
      }
   }

   protected final StreamManager deviceManager;

   @Override
   protected void start(BaseView view)
   {
      start((DetailsView) view);
   }

   @Override
   protected void start(MediaView view)
   {
      start((DetailsView) view);
   }

   @Override
   protected void onAttach(Object object)
   {
      start((DetailsView) object);
   }

   @Override
   protected void onViewAttached(MediaView view)
   {
      resetView((DetailsView) view);
   }

   @Override
   public void stop(BaseView view)
   {
      stop((DetailsView) view);
   }

   @Override
   public void stop(MediaView view)
   {
      stop((DetailsView) view);
   }

   @Override
   public void onDetach(Object object)
   {
      stop((DetailsView) object);
   }

   public BaseSearchPresenter(DeviceHolder holder, StreamManager manager, EventBus bus)
   {
      super(holder, bus);
      this.deviceManager = manager;
   }

   protected void start(DetailsView view)
   {
      super.start(view);
   }

   protected void resetView(DetailsView view)
   {
      super.onViewAttached(view);
      refresh();
   }

   public void stop(DetailsView view)
   {
      super.stop(view);
   }

   protected void showQuery(String query)
   {
      final DetailsView view = (DetailsView) getView();
      if (view != null)
      {
         view.setSummary(query);
      }
   }

   /**
    * The query must not be null, since it is lowercased first; lowercasing before the empty check
    * means applyFilter only ever sees lowercase text. Example: "Rock" resets the view and then
    * calls applyFilter("rock"). An empty string only resets the view, which leaves the unfiltered
    * result of refresh.
    */
   public void onQueryTextChanged(String query)
   {
      final String queryLower = query.toLowerCase();
      resetView((DetailsView) getView());
      if (!TextUtils.isEmpty(queryLower))
      {
         applyFilter(queryLower);
      }
   }

   /**
    * On disconnect this only asks the view to show itself through onShow; with no view attached,
    * nothing happens.
    */
   @Override protected void notifyDisconnected()
   {
      final DetailsView view = (DetailsView) getView();
      if (view != null)
      {
         view.onShow();
      }
   }

   public abstract void selectOption(@NonNull Option option);
   protected abstract void refresh();
   protected abstract void applyFilter(String query);
}
