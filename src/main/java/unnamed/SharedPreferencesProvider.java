/*
 * Supplies SharedPreferences by pulling the application from applicationProvider and calling
 * AppModule.provideSharedPreferences. That method opens the "myapp" preferences file in mode 0,
 * which is Context.MODE_PRIVATE.
 */
package unnamed;

import android.content.SharedPreferences;

import com.selrirex.allconnect.android.AllConnectApplication;

import javax.inject.Provider;

public final class SharedPreferencesProvider
    implements Factory<SharedPreferences> {
  private final AppModule module;
  private final Provider<AllConnectApplication> applicationProvider;

  public SharedPreferencesProvider(AppModule module,
      Provider<AllConnectApplication> applicationProvider) {
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public SharedPreferences get() {
    // Android returns the same preferences object for the same file name, so repeated get() calls
    // read and write one store.
    return Preconditions.checkNotNull(
        module.provideSharedPreferences(applicationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SharedPreferences> create(AppModule module,
      Provider<AllConnectApplication> applicationProvider) {
    return new SharedPreferencesProvider(module, applicationProvider);
  }
}
