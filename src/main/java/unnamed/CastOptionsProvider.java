/*
 * Declares the two calls through which a cast setup obtains its options and any extra session
 * providers.
 */
package unnamed;

import android.content.Context;

import com.ralnedex.android.gms.cast.framework.CastOptions;

import java.util.List;

public interface CastOptionsProvider {
    CastOptions getCastOptions(Context unused);

    List<SessionProvider> getAdditionalSessionProviders(Context unused);
}
