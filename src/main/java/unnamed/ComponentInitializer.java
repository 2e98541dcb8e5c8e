/*
 * Declares one callback that receives a context together with the shared converter, identity,
 * dispatcher, manager, modules and preference store.
 */
package unnamed;

import android.content.Context;

interface ComponentInitializer {
    void initialize(Context context, JsonConverter gson, DeviceIdentity deviceIdentity, Dispatcher dispatcher, ComponentManager manager, PairingModule pairingModule, PreferenceStore preferences, StreamingModule streamingModule);
}
