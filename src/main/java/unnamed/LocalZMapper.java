/*
 * Rx mapping function that casts its input to a List, hands it to the repository's groupByTimeline
 * and returns that result unchanged.
 */
package unnamed;

import rx.functions.Func1;
import java.util.List;

final class LocalZMapper implements Func1 {

  private final FacebookMediaRepository repository;

  private LocalZMapper(FacebookMediaRepository r) {
    repository = r;
  }

  public static Func1 create(FacebookMediaRepository r) {
    return new LocalZMapper(r);
  }

  @Override public Object call(Object albumInfos) {
    return repository.groupByTimeline((List) albumInfos);
  }
}
