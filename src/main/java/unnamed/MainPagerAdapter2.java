package unnamed;

import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.selrirex.allconnect.android.AllConnectApplication;

import javax.inject.Inject;

/**
 * {@link FragmentStatePagerAdapter} whose pages come from a {@link FragmentTabProvider}.
 */
public class MainPagerAdapter2 extends FragmentStatePagerAdapter {

    /** Injector interface for the pager adapter. */
    public interface PagerInjector {

        /** Injects the dependencies into the pager adapter. */
        void injectPager(MainPagerAdapter2 target);
    }

    /** Fragment provider. */
    @Inject FragmentTabProvider fragmentProvider;

    /** Application for resolving string resources. */
    @Inject AllConnectApplication application;

    /**
     * Creates a new instance.
     *
     * @param fragmentManager Fragment manager to use.
     * @param component The component with the required dependencies.
     */
    public MainPagerAdapter2(FragmentManager fragmentManager,
                            MediaContentComponent component) {
        super(fragmentManager);
        // Injection runs right after the superclass constructor, so fragmentProvider and
        // application are set before the pager asks for a count, item or title.
        component.injectPager(this);
    }

    @Override
    public Fragment getItem(int position) {
        // Pages, count and titles all come from the same provider, so they must agree for a given
        // position.
        return fragmentProvider.getItem(position);
    }

    @Override
    public int getCount() {
        return fragmentProvider.getCount();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The provider supplies a string resource ID per position, which is resolved through the
        // application.
        @StringRes final int titleResource = fragmentProvider.getTitleResource(position);
        return application.getString(titleResource);
    }
}
