// Stand-in for the vendor cast SDK's ApplicationMetadata (id and name of the receiver app that runs).
package com.ralnedex.android.gms.cast;

public final class ApplicationMetadata {
    private final String applicationId;
    private final String name;

    public ApplicationMetadata(String applicationId, String name) {
        this.applicationId = applicationId;
        this.name = name;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getName() {
        return name;
    }
}
