/*
 * Rx mapping function that casts its input to a List, hands it to the repository's
 * groupByTimelineCopy and returns that result unchanged.
 */
package unnamed;

import rx.functions.Func1;
import java.util.List;

final class LocalYMapper implements Func1 {

  private final FacebookMediaRepository repository;

  private LocalYMapper(FacebookMediaRepository r) {
    repository = r;
  }

  public static Func1 create(FacebookMediaRepository r) {
    return new LocalYMapper(r);
  }

  @Override public Object call(Object albumInfos) {
    return repository.groupByTimelineCopy((List) albumInfos);
  }
}
