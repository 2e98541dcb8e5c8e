/*
 * Describes a two-tab pager: the length of the title array sets the tab count, and a position
 * selects both the fragment and its title.
 */
package unnamed;

import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;

import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.android.view.fragments.AlbumFragment;
import com.selrirex.allconnect.android.view.fragments.TimelineFragment;

public class ContentPagerAdapter implements FragmentTabProvider
{
  private static final int[] TITLE_RESOURCES = new int[] { R.string.Albums, R.string.Timeline };

  @Override
  public int getCount()
  {
    return TITLE_RESOURCES.length;
  }

  @Override
  public Fragment getItem(final int position)
  {
    final Fragment fragment;
    // Positions must line up with TITLE_RESOURCES: 0 gives AlbumFragment titled Albums, 1 gives
    // TimelineFragment titled Timeline, and any other position yields null.
    switch (position)
    {
      case 0:
        fragment = AlbumFragment.newInstance();
        break;
      case 1:
        fragment = TimelineFragment.newInstance();
        break;
      default:
        fragment = null;
        break;
    }
    return fragment;
  }

  @Override
  @StringRes
  public int getTitleResource(final int position)
  {
    // Out-of-range positions throw ArrayIndexOutOfBoundsException here instead of returning null.
    return TITLE_RESOURCES[position];
  }
}
