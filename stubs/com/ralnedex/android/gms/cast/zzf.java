// Stand-in for the vendor cast SDK's internal join/launch options passed to a launch with a session id.
package com.ralnedex.android.gms.cast;

public class zzf {
}
