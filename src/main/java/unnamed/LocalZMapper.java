package unnamed;

import java.util.List;

final class LocalZMapper implements ccp {

  private final FacebookMediaRepository repository;

  private LocalZMapper(FacebookMediaRepository r) {
    repository = r;
  }

  public static ccp create(FacebookMediaRepository r) {
    return new LocalZMapper(r);
  }

  /**
   * Casts the input to a raw List, so any other type fails with ClassCastException.
   */
  @Override public Object call(Object albumInfos) {
    return repository.groupByTimeline((List) albumInfos);
  }
}
