/*
 * Supplies the four tabs of a pager: albums, playlists, artists and songs, each with a new
 * fragment and a title string resource. Positions 0 to 3 index both the switch in getItem and the
 * pageTitles array, so the two must stay in the same order.
 */
package unnamed;

import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;

import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.android.view.fragments.AlbumFragment;
import com.selrirex.allconnect.android.view.fragments.ArtistsFragment;
import com.selrirex.allconnect.android.view.fragments.PlaylistsFragment;
import com.selrirex.allconnect.android.view.fragments.SongsListFragment;

public class MainPagerAdapter implements FragmentTabProvider {

  /**
   * The array length is the tab count, so a new title needs a matching case in getItem, or that
   * position throws.
   */
  private static final int[] pageTitles = new int[]{
      R.string.albums,
      R.string.playlists,
      R.string.artists,
      R.string.songs
  };

  @Override
  public int getCount() {
    return pageTitles.length;
  }

  @Override
  public Fragment getItem(int position) {
    Fragment fragment;
    switch (position) {
      case 0:
        fragment = AlbumFragment.newInstance();
        break;
      case 1:
        fragment = PlaylistsFragment.newInstance();
        break;
      case 2:
        fragment = ArtistsFragment.newInstance();
        break;
      case 3:
        fragment = SongsListFragment.newInstance();
        break;
      default:
        throw new IllegalArgumentException("Invalid page position " + position);
    }
    return fragment;
  }

  @StringRes
  @Override
  public int getTitleResource(int position) {
    // A position outside 0 to 3 throws ArrayIndexOutOfBoundsException here, not getItem's
    // IllegalArgumentException.
    return pageTitles[position];
  }
}
