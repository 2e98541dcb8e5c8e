/*
 * Adds no methods; implementors supply ViewPager.OnPageChangeListener's callbacks under this type.
 */
package unnamed;

import android.support.v4.view.ViewPager;

public interface ViewPagerPageListener extends ViewPager.OnPageChangeListener {
}
