/*
 * Exposes a support-library MediaRouter through the IMediaRouter binder stub. Selectors arrive as
 * Bundles and are rebuilt with MediaRouteSelector.fromBundle, and routes are found by their id
 * strings. registerCallback only stores a ControllerCallbackAdapter per selector. addCallbacks
 * attaches the stored set to the router and removeCallbacks detaches it, so a callback has no
 * effect until it is registered and then added.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MediaRouterBridge extends IMediaRouter.Stub{
	
	private final MediaRouter router;
	
	/**
	 * Lookups match only rebuilt selectors that compare equal. Entries are never removed here:
	 * removeCallbacks leaves the set in place.
	 */
	private final Map<MediaRouteSelector,Set<MediaRouter.Callback>> callbacksBySelector = new HashMap<>();

	public MediaRouterBridge(MediaRouter router){
		this.router = router;
	}
	
	public void setMediaSessionCompat(MediaSessionCompat mediaSession) {
		router.setMediaSessionCompat(mediaSession);
	}
	
	
	@Override
	public int getVersion() {
		return 10260208;
	}

	@Override
	public void addCallbacks(Bundle selector, int type) {
		MediaRouteSelector rs = MediaRouteSelector.fromBundle(selector);
		// A selector with no registered callbacks is ignored.
		if(!callbacksBySelector.containsKey(rs)) return;
		for(MediaRouter.Callback callback : callbacksBySelector.get(rs)){
			router.addCallback(rs, callback, type);
		}
	}

	@Override
	public void registerCallback(Bundle selector, ControllerCallback callback) {
		MediaRouteSelector rs = MediaRouteSelector.fromBundle(selector);
		if(!callbacksBySelector.containsKey(rs)){
			callbacksBySelector.put(rs, new HashSet<MediaRouter.Callback>());
		}
		callbacksBySelector.get(rs).add(new ControllerCallbackAdapter(callback));
	}

	@Override
	public boolean isRouteAvailable(Bundle selector, int type) {
		return router.isRouteAvailable(MediaRouteSelector.fromBundle(selector), type);
	}

	@Override
	public void selectRoute(String id) {
		// Linear scan by id; an unknown id selects nothing.
		for(MediaRouter.RouteInfo info : router.getRoutes()){
			if(info.getId().equals(id)){
				router.selectRoute(info);
				break;
			}
		}		
	}

	@Override
	public Bundle getRouteExtras(String id) {
		// Stays null when no route has the id.
		Bundle bu = null;
		for(MediaRouter.RouteInfo info : router.getRoutes()){
			if(info.getId().equals(id)){
				bu = info.getExtras();
				break;
			}
		}
		return bu;
	}

	@Override
	public void selectDefaultRoute() {
		router.selectRoute(router.getDefaultRoute());
	}

	@Override
	public boolean isDefaultRouteSelected() {
		// Compares route ids rather than the RouteInfo objects.
		return router.getSelectedRoute().getId().equals(router.getDefaultRoute().getId());
	}

	@Override
	public String getSelectedRouteId() {
		return router.getSelectedRoute().getId();
	}

	@Override
	public void removeCallbacks(Bundle selector) {
		MediaRouteSelector rs = MediaRouteSelector.fromBundle(selector);
		if(!callbacksBySelector.containsKey(rs)) return;
		for(MediaRouter.Callback callback : callbacksBySelector.get(rs)){
			router.removeCallback(callback);
		}
		
	}

}
