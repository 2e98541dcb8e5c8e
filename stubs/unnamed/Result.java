// Stand-in for the vendor SDK's Result (anything that carries a Status).
package unnamed;

import com.ralnedex.android.gms.common.api.Status;

public interface Result {
    Status getStatus();
}
