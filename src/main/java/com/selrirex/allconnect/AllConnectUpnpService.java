package com.selrirex.allconnect;

import org.fourthline.cling.android.AndroidUpnpServiceImpl;

import unnamed.AndroidUpnpServiceConfiguration;
import unnamed.UpnpServiceConfiguration;

/**
 * Dedicated UPnP service based on {@link org.fourthline.cling.android.AndroidUpnpServiceImpl}.
 *
 * <p>The service uses network port {@code 7000}.</p>
 *
 */
public class AllConnectUpnpService extends AndroidUpnpServiceImpl {

   /**
    * {@inheritDoc}
    */
   @Override
   protected UpnpServiceConfiguration us() {
      // Every configuration returned here listens on port 7000, as the class description states.
      return new AndroidUpnpServiceConfiguration() {
         @Override
         public int getListenPort() {
            return 7000;
         }
      };
   }
}
