package unnamed;

import java.util.List;

final class LocalYMapper implements ccp {

  private final FacebookMediaRepository repository;

  private LocalYMapper(FacebookMediaRepository r) {
    repository = r;
  }

  public static ccp create(FacebookMediaRepository r) {
    return new LocalYMapper(r);
  }

  /**
   * Same as LocalZMapper, except it delegates to groupByTimelineCopy instead of groupByTimeline.
   */
  @Override public Object call(Object albumInfos) {
    return repository.groupByTimelineCopy((List) albumInfos);
  }
}
