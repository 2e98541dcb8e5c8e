/*
 * Holds one StoreFactory implementation for the whole process. It is set once through setInstance
 * and read through getInstance. Subclasses open a ConnectionManager2 and add, remove and list its
 * entries, listeners and names.
 */
package unnamed;

import android.content.Context;

import java.util.Map;

public abstract class StoreFactory {

    private static volatile StoreFactory INSTANCE;

    public static StoreFactory getInstance() {
        StoreFactory result = INSTANCE;
        if (result == null) {
            // With initialize set to true, Class.forName runs the static initialisers of
            // ConnectionManager2 if they have not run yet. INSTANCE is then read again and stays
            // null if nothing called setInstance in the meantime.
            try {
                Class.forName(ConnectionManager2.class.getName(), true,
                        ConnectionManager2.class.getClassLoader());
            } catch (Exception e) {
                // Only Exceptions are caught; they are logged, and the method returns whatever
                // INSTANCE holds, which may be null.
                Logger.error("Error: " + e.getMessage());
            }
            result = INSTANCE;
        }

        return result;
    }

    /**
     * Sets the store factory implementation for the whole system. It can be set only once.
     *
     * @param newInstance The new store factory implementation.
     */
    public static void setInstance(StoreFactory newInstance) {
        // Once a non-null instance is set, later calls throw. Passing null leaves the slot open.
        if (INSTANCE != null) {
            throw new IllegalStateException();
        }
        INSTANCE = newInstance;
    }

    protected abstract ConnectionManager2 openStore(
            MediaEventListener mediaListener,
            MediaStatusListener connectListener,
            Context context,
            Map<DeviceType, Boolean> knownUri);

    protected abstract Map<String, ManagedDevice> listEntries(ConnectionManager2 manager);

    protected abstract void addEntry(ConnectionManager2 manager, ManagedDevice station) throws ContextException;

    protected abstract void addEntryAt(ConnectionManager2 manager, ManagedDevice station, int index);

    protected abstract void addItem(ConnectionManager2 manager, MediaEventListener item);

    protected abstract void addSetting(ConnectionManager2 manager, MediaStatusListener setting);

    protected abstract void addName(ConnectionManager2 manager, String name);

    protected abstract Map<String, ManagedDevice> listEntriesCopy(ConnectionManager2 manager);

    protected abstract void removeEntry(ConnectionManager2 manager, ManagedDevice station) throws ContextException;

    protected abstract void removeEntryAt(ConnectionManager2 manager, ManagedDevice station, int index);

    protected abstract void removeItem(ConnectionManager2 manager, MediaEventListener item);

    protected abstract void removeSetting(ConnectionManager2 manager, MediaStatusListener setting);

    protected abstract void removeName(ConnectionManager2 manager, String name);

    protected abstract void renameName(ConnectionManager2 manager, String name);

    protected abstract void clearName(ConnectionManager2 manager, String name);

}
