package com.selrirex.allconnect;

import org.jupnp.UpnpServiceConfiguration;
import org.jupnp.android.AndroidUpnpServiceConfiguration;
import org.jupnp.android.AndroidUpnpServiceImpl;

/**
 * Dedicated UPnP service based on {@link org.jupnp.android.AndroidUpnpServiceImpl}.
 *
 * <p>The service uses network port {@code 7000}.</p>
 *
 */
public class AllConnectUpnpService extends AndroidUpnpServiceImpl {

   /**
    * {@inheritDoc}
    */
   @Override
   protected UpnpServiceConfiguration createConfiguration() {
      // Every configuration returned here listens on port 7000, as the class description states.
      return new AndroidUpnpServiceConfiguration() {
         @Override
         public int getListenPort() {
            return 7000;
         }
      };
   }
}
