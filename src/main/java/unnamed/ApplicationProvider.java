/*
 * Returns the AllConnectApplication held by AppModule, passed through Preconditions.checkNotNull
 * on each get().
 */
package unnamed;

import com.selrirex.allconnect.android.AllConnectApplication;

public final class ApplicationProvider implements Factory<AllConnectApplication> {
  private final AppModule module;

  public ApplicationProvider(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public AllConnectApplication get() {
    // getApplication returns the instance given to the AppModule constructor, so every call yields
    // the same object.
    return Preconditions.checkNotNull(
        module.getApplication(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AllConnectApplication> create(AppModule module) {
    return new ApplicationProvider(module);
  }
}
