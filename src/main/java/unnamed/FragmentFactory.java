/*
 * Builds the tab provider for a media screen with no injected inputs. Every call goes to
 * MediaModule.createFragment, whose choice rests only on the module's source and media types.
 */
package unnamed;

public final class FragmentFactory implements Factory {
  private final MediaModule module;

  @Override
  public Object get() {
    return createFragment();
  }

  public FragmentFactory(MediaModule module) {
    assert module != null;
    this.module = module;
  }

  /**
   * Unsupported combinations, such as AUDIO from FACEBOOK, throw IllegalArgumentException inside
   * the module before this null check is reached.
   */
  public FragmentTabProvider createFragment() {
    return Preconditions.checkNotNull(
        module.createFragment(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<FragmentTabProvider> create(MediaModule module) {
    return new FragmentFactory(module);
  }
}
