/*
 * Keeps one lazily built, process-wide object that holds the cast options, a session manager, a
 * remote display session manager and a media router bridge. getSharedInstance reads the options
 * provider class name from the app's manifest metadata, creates that class by reflection and asks
 * it for options. If no provider is named, it falls back to built-in defaults. If a named class
 * cannot be loaded or instantiated, the error is rethrown. Both session manager getters must be
 * called on the main thread.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.media.MediaRouter;

import com.ralnedex.android.gms.cast.framework.CastOptions;

public final class CastContext {
    static final Logger2 logger = new Logger2("CastContext");
    /**
     * Read and written only inside the synchronized getSharedInstance, so concurrent first calls
     * create a single instance.
     */
    private static CastContext instance;
    private Context context;
    private CastContextDelegate castContextImpl;
    private SessionManager sessionManager;
    private CastRemoteDisplaySessionManager castRemoteDisplaySessionManager;
    private MediaRouterBridge mediaRouterBridge;
    private CastOptions castOptions;

    private CastContext(Context context, CastOptions castOptions) {
        this.context = context;
        this.castOptions = castOptions;
        this.sessionManager = new SessionManager();
        this.castRemoteDisplaySessionManager = new CastRemoteDisplaySessionManager();
        this.mediaRouterBridge = new MediaRouterBridge(MediaRouter.getInstance(context));
        // Delegate whose getWrappedObject wraps this CastContext; getWrappedThis returns that
        // wrapped form.
        this.castContextImpl = new CastContextDelegate() {
            @Override
            public BitmapTaskCallback getWrappedObject() {
                return ObjectWrapper.wrap(CastContext.this);
            }
        };
    }

    /**
     * The one instance, created on first use with the options of the provider named in the
     * manifest, or with default options (receiver app CC1AD845) when the manifest names none.
     */
    public static synchronized CastContext getSharedInstance(@NonNull Context context) {
        if (instance == null) {
            // The application context is what gets stored, so the singleton never keeps the
            // caller's activity alive. It is also the context whose manifest metadata is read.
            Context appContext = context.getApplicationContext();
            CastOptions options;
            try {
                options = loadOptionsProvider(appContext).getCastOptions(appContext);
            } catch (IllegalStateException e) {
                // loadOptionsProvider wraps its failures, so the cause tells the cases apart. A
                // named class that failed to load or instantiate is rethrown. Other cases fall
                // back to defaults: a missing key (no cause), NameNotFoundException, or
                // NullPointerException when the app has no metaData bundle.
                Throwable cause = e.getCause();
                if (cause instanceof ClassNotFoundException || cause instanceof InstantiationException || cause instanceof IllegalAccessException) {
                    throw e;
                }
                logger.log("No OptionsProvider in the manifest, using default cast options");
                options = new CastOptions("CC1AD845", null, false, null, false, null, true, 0.05);
            }
            instance = new CastContext(appContext, options);
        }
        return instance;
    }

    public CastOptions getCastOptions() {
        return castOptions;
    }

    private static CastOptionsProvider loadOptionsProvider(Context context) {
        try {
            // metaData is null when the app declares no meta-data. The getString call then throws
            // NullPointerException, which the catch below wraps.
            Bundle bundle = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String str = bundle.getString("com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME");
            if (str != null) {
                // The class needs a public no-argument constructor. A class that is not a
                // CastOptionsProvider throws ClassCastException, which is not caught or wrapped
                // here.
                return (CastOptionsProvider) Class.forName(str).newInstance();
            }
            throw new IllegalStateException("The fully qualified name of the implementation of OptionsProvider must be provided as a metadata in the AndroidManifest.xml with key com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME.");
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException | NullPointerException | InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("Failed to initialize CastContext.", e);
        }
    }

    @Deprecated
    public void onActivityCreated(@NonNull FragmentActivity fragmentActivity, Bundle savedInstanceState) {
    }

    public SessionManager getSessionManager() {
        // Both manager getters enforce the main thread. The fields are set once in the constructor
        // and never replaced.
        Preconditions2.checkMainThread("Must be called from the main thread.");
        return sessionManager;
    }

    public CastRemoteDisplaySessionManager getCastRemoteDisplaySessionManager() {
        Preconditions2.checkMainThread("Must be called from the main thread.");
        return castRemoteDisplaySessionManager;
    }

    /**
     * Logs and returns null when the delegate throws RemoteException, so callers must allow for a
     * null result.
     */
    public BitmapTaskCallback getWrappedThis() {
        BitmapTaskCallback obj = null;
        try {
            return this.castContextImpl.getWrappedObject();
        } catch (RemoteException e) {
            logger.error(e, "Unable to call %s on %s.", "getWrappedThis", CastContextDelegate.class.getSimpleName());
            return obj;
        }
    }
}
