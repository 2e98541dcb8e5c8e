/*
 * Fills the two injected fields of MainPagerAdapter2 from providers. create builds an injector,
 * and injectMembers casts its target and calls injectFields, which takes one value from each
 * provider per call.
 */
package unnamed;

import com.selrirex.allconnect.android.AllConnectApplication;

import javax.inject.Provider;

/**
 * {@link MembersInjector} implementation for {@link MainPagerAdapter2}.
 */
public final class MainPagerAdapterMembersInjector implements MembersInjector {

	private final Provider<FragmentTabProvider> sourceProvider;
	private final Provider<AllConnectApplication> applicationProvider;

	public MainPagerAdapterMembersInjector(Provider<FragmentTabProvider> tabProvider, Provider<AllConnectApplication> appProvider) {
		// These checks run only when assertions are enabled. Otherwise a null provider surfaces
		// later, in injectFields.
		assert tabProvider != null;
		sourceProvider = tabProvider;
		assert appProvider != null;
		applicationProvider = appProvider;
	}

	public static MembersInjector<MainPagerAdapter2> create(Provider<FragmentTabProvider> tabProvider, Provider<AllConnectApplication> appProvider) {
		return new MainPagerAdapterMembersInjector(tabProvider, appProvider);
	}

	@Override
	public void injectMembers(Object target) {
		// The target must be a MainPagerAdapter2; any other type throws ClassCastException.
		injectFields((MainPagerAdapter2) target);
	}

	public void injectFields(MainPagerAdapter2 adapter) {
		// Rejects a null target before touching any provider.
		if (adapter == null) {
			throw new NullPointerException("Cannot inject members into a null reference");
		}
		// get is called again on every injection, so whether adapters share instances depends on
		// the providers.
		adapter.fragmentProvider = sourceProvider.get();
		adapter.application = applicationProvider.get();
	}
}
