/*
 * Caches, per device, the id of a media server's top-level audio or music directory and the first
 * album, artist and playlist directories found directly under it. cacheAudioDirectories starts a
 * root browse through ContentBrowser with one listener. When the root listing arrives, that
 * listener finds a child of "0" whose title names audio or music, records its id, and browses it
 * with the same listener. The second callback then fills the album, artist and playlist maps.
 * Results arrive through asynchronous callbacks, so the maps can still be empty when the method
 * returns.
 */
package unnamed;

import com.selrirex.allconnect.contentmanager.containers.DirectoryInfo;

import java.util.HashMap;
import java.util.Map;

class AudioDirectoryCache {
	String TAG = getClass().getSimpleName();

	/**
	 * Music directory id per device; album, artist and playlist candidates must have this id as
	 * their parent id.
	 */
	Map<Device, String> musicIdByDevice;

	/**
	 * Each of these maps keeps the first matching directory per device; later matches never
	 * replace it.
	 */
	Map<Device, DirectoryInfo> albumDirectoryByDevice;

	Map<Device, DirectoryInfo> artistDirectoryByDevice;

	Map<Device, DirectoryInfo> playlistDirectoryByDevice;

	private static AudioDirectoryCache instance;

	private AudioDirectoryCache() {
		musicIdByDevice = new HashMap<Device, String>();
		albumDirectoryByDevice = new HashMap<Device, DirectoryInfo>();
		artistDirectoryByDevice = new HashMap<Device, DirectoryInfo>();
		playlistDirectoryByDevice = new HashMap<Device, DirectoryInfo>();

	}

	public static AudioDirectoryCache getInstance() {
		if (instance == null) {
			instance = new AudioDirectoryCache();
		}
		return instance;
	}

	public void cacheAudioDirectories(final Device device) throws ContextException {
		DirectoryListenerAdapter dListener = new DirectoryListenerAdapter() {

			@Override
			public void onDirectoryInfo(DirectoryInfo directoryInfo) {
				// for root directory, if audio found, no need to browse others
				Logger.info("cache audioInfo, directory discovered:" + directoryInfo.getTitle());
				// For the root browse these are the server's top-level containers; for the music
				// browse they are the music directory's children.
				for (String id : directoryInfo.getSubdirectories().keySet()) {
					DirectoryInfo child = directoryInfo.getSubdirectories().get(id);

					// The parent id "0" check limits the match to root children, so a nested
					// folder titled "Music" is not taken as the music root.
					if ((child.getTitle().toLowerCase().contains("audio") || child.getTitle().toLowerCase()
							.contains("music"))
							&& child.getParentId().equals("0")) {
						Logger.info("found music ok");
						musicIdByDevice.put(device, child.getID());
						try {
							// Passing this listener routes the music directory's listing back into
							// this same method; the media listener is null, so items are not
							// reported.
							ContentBrowser.getInstance().browseDirectory(null, this, child, device);
						} catch (ContextException e) {
							Logger.error("Failed to get UPnP service" + e.getErrorMessage());
							Logger.error("Error: " + e.getErrorInfo() + " " + e.getErrorMessage());
						}
						// Stops scanning the remaining root children once a music directory has
						// been found and requested.
						break;
					} else {
						// only direct children of the cached music directory are considered
						if (child.getTitle().toLowerCase().contains("album")
								&& child.getParentId().equals(musicIdByDevice.get(device))) {
							Logger.info("find album ok, album id:" + child.getID());
							// Skips titles containing "/" or a space unless they also contain
							// "all": "Album/Artist" and "By Album" are skipped, while "Albums" and
							// "All Albums" are kept. continue also skips the artist and playlist
							// checks for that child.
							if (!child.getTitle().toLowerCase().contains("all")
									&& (child.getTitle().toLowerCase().contains("/") || child.getTitle()
											.toLowerCase().contains(" "))) {
								continue;
							}
							if (!albumDirectoryByDevice.containsKey(device)) {
								albumDirectoryByDevice.put(device, child);
							}
						}
						if (child.getTitle().toLowerCase().contains("artist")
								&& child.getParentId().equals(musicIdByDevice.get(device))) {
							Logger.info("find artist ok, artist id:" + child.getID());
							if (!child.getTitle().toLowerCase().contains("all")
									&& (child.getTitle().toLowerCase().contains("/") || child.getTitle()
											.toLowerCase().contains(" "))) {
								continue;
							}
							if (!artistDirectoryByDevice.containsKey(device)) {
								artistDirectoryByDevice.put(device, child);
							}
						}
						// Playlists have no title filter, so the first child whose title contains
						// "playlist" is kept.
						if (child.getTitle().toLowerCase().contains("playlist")
								&& child.getParentId().equals(musicIdByDevice.get(device))) {
							Logger.info("find playlist ok, playlist id:" + child.getID());
							if (!playlistDirectoryByDevice.containsKey(device)) {
								playlistDirectoryByDevice.put(device, child);
							}
						}
					}
				}
			}

		};
		try {
			// browseRoot throws ContextRuntimeException for a null or non-media-server device; a
			// ContextException is passed on to the caller.
			ContentBrowser.getInstance().browseRoot(null, dListener, device);
		} catch (ContextException e) {

			 throw e;
		}
	}

}
