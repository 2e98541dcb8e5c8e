// Stand-in for the Twitter sign-in kit (Fabric's Twitter): does nothing.
package com.adapterfragment.sdk.android;

import com.adapterfragment.sdk.android.core.TwitterAuthConfig;

public class Twitter {
    public Twitter(TwitterAuthConfig authConfig) {
    }
}
