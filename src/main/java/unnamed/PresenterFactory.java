/*
 * On each get call, constructs a StreamService2 from the application supplied by its provider and
 * returns it after member injection. Despite the class name, it produces StreamService2 instances.
 */
package unnamed;

import com.selrirex.allconnect.android.AllConnectApplication;

import javax.inject.Provider;

import unnamed.MembersInjectors;

public final class PresenterFactory implements Factory<StreamService2>
{
   private final MembersInjector<StreamService2> membersInjector;
   private final Provider<AllConnectApplication> applicationProvider;

   public PresenterFactory(
         MembersInjector<StreamService2> membersInjector, 
         Provider<AllConnectApplication> applicationProvider) {  
    assert membersInjector != null;
    this.membersInjector = membersInjector;  
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;  
  }

  @Override
  public StreamService2 get() {  
    // A new instance is built on every call, and nothing is cached.
    return MembersInjectors.injectMembers(membersInjector, new StreamService2(applicationProvider.get()));
  }
  
  public static Factory<StreamService2> create(
      MembersInjector<StreamService2> membersInjector, 
      Provider<AllConnectApplication> applicationProvider) {  
    return new PresenterFactory(membersInjector, applicationProvider);
  }
}
