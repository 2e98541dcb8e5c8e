// Stand-in for the Twitter sign-in kit's key/secret holder (Fabric's TwitterAuthConfig): does nothing.
package com.adapterfragment.sdk.android.core;

public class TwitterAuthConfig {
    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }
}
