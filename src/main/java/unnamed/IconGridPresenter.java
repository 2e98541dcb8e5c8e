/*
 * When a ThemeListener attaches, reads the icon and text resource id arrays plus one title
 * resource from TutorialResources and passes all three to the view's applyTheme; detaching only
 * calls the base detach.
 */
package unnamed;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.util.Pair;

public class IconGridPresenter extends BasePresenter
{
   private final TutorialResources tutorialResources;

   @Override
   protected void onAttach(Object view)
   {
      attachView((ThemeListener) view);
   }

   @Override
   protected void onDetach(Object view)
   {
      detachView((ThemeListener) view);
   }

   public IconGridPresenter(TutorialResources resources)
   {
      this.tutorialResources = resources;
   }

   protected void attachView(ThemeListener view)
   {
      super.onAttach(view);
      // first is passed on as the drawable ids and second as the text ids; the view receives both
      // arrays unchanged.
      Pair<int[], int[]> iconsAndTitles = this.tutorialResources.getTutorialResourceIds();
      int byRes = this.tutorialResources.getTutorialTitleRes();
      showIcons(iconsAndTitles.first, iconsAndTitles.second, byRes);
   }

   protected void detachView(ThemeListener view)
   {
      super.onDetach(view);
   }

   private void showIcons(@DrawableRes int[] iconsRes, @StringRes int[] tutorialText, @StringRes int byRes)
   {
      final ThemeListener view = (ThemeListener) getView();
      if (view != null)
      {
         view.applyTheme(iconsRes, tutorialText, byRes);
      }
   }
}
