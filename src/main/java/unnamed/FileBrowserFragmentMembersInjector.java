package unnamed;

import com.selrirex.allconnect.android.view.fragments.FileBrowserFragment;

import javax.inject.Provider;

public final class FileBrowserFragmentMembersInjector implements MembersInjector {
  private final Provider<FileBrowserPresenter> provider;

  public FileBrowserFragmentMembersInjector(Provider<FileBrowserPresenter> provider) {
    assert provider != null;
    this.provider = provider;
  }

  @Override
  public void injectMembers(Object instance) {
    // Any instance that is not a FileBrowserFragment throws ClassCastException here.
    inject((FileBrowserFragment) instance);
  }

  public void inject(FileBrowserFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is asked on every injection, so its scope decides whether fragments share one
    // presenter.
    instance.presenter = provider.get();
  }

  public static MembersInjector<FileBrowserFragment> create(Provider<FileBrowserPresenter> provider) {
    return new FileBrowserFragmentMembersInjector(provider);
  }
}
