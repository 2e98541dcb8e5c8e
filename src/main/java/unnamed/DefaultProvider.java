/*
 * StreamService that declares no members of its own and is built by the injector through its empty
 * @Inject constructor.
 */
package unnamed;

import javax.inject.Inject;

public class DefaultProvider implements StreamService
{
  @Inject
  public DefaultProvider()
  {
  }
}
