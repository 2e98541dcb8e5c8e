/*
 * Collects media from a server's top-level music, video and picture directories, or from an "all"
 * directory, and reports each item to one MediaListener. browseMediaServer browses the root with a
 * directory listener and the caller's media listener. Every selected directory is browsed with the
 * same pair of listeners, so nested listings re-enter onDirectoryInfo. The listener counts the
 * completions it expects in queriesCount and the completions received in finishedCount, and sends
 * mediaListener.onError(1) when the two become equal. The media listener also receives
 * ContentBrowser's own per-directory completion codes.
 */
package unnamed;

import com.selrirex.allconnect.contentmanager.containers.DirectoryInfo;

/**
 * This class handles CDS content directory queries for a UPnP MediaServer
 *
 */
class MediaServerBrowser {
	String TAG = this.getClass().getSimpleName();

	private static MediaServerBrowser instance;

	private MediaServerBrowser() {
	}

	public static MediaServerBrowser getInstance() {
		if (instance == null) {
			instance = new MediaServerBrowser();
		}
		return instance;
	}

	public void browseMediaServer(final MediaListener mediaListener, final Device device) throws ContextException {

		if (mediaListener == null || device == null) {
			throw new ContextRuntimeException(ErrorCode.INVALID_ARGUMENTS);
		}

		if (!(device.getType() == DeviceType.MEDIASERVER)) {
			throw new ContextRuntimeException(ErrorCode.INVALID_ARGUMENTS, "device given is not DMS");
		}
		DirectoryListenerAdapter dListener = new DirectoryListenerAdapter() {

			// Starts at 1 for the root browse. Each listing adds its number of children, and each
			// child that is skipped or fails to start is subtracted.
			volatile int queriesCount = 1;
			volatile int finishedCount = 0;
			// 2 marks that no code has been received yet; the first code is stored, and a later 4
			// replaces any other value.
			volatile int queryStatus = 2;

			@Override
			public void onDirectoryInfo(DirectoryInfo directoryInfo) {
				Logger.info("directory discovered:" + directoryInfo.getTitle());
				// Every child is counted up front, so skipped or failed children must be
				// subtracted for the counts to meet.
				queriesCount += directoryInfo.getSubdirectories().keySet().size();
				int visited = 0;
				for (String id : directoryInfo.getSubdirectories().keySet()) {

					visited++;
					DirectoryInfo directory = directoryInfo.getSubdirectories().get(id);

					// The parent id "0" checks limit these three categories to root children;
					// deeper directories are browsed only through the "all" branch.
					if ((directory.getTitle().toLowerCase().contains("audio") || directory.getTitle().toLowerCase()
							.contains("music"))
							&& directory.getParentId().equals("0")) {
						Logger.info("browse music ok");

						try {
							ContentBrowser.getInstance().browseDirectory(mediaListener, this, directory, device);
						} catch (ContextException e) {
							queriesCount--;
							Logger.error("Failed to get UPnP service");
							Logger.error("Error: " + e.getErrorInfo() + " " + e.getErrorMessage());
						}

					} else if (directory.getTitle().toLowerCase().contains("video")
							&& directory.getParentId().equals("0")) {
						Logger.info("browse video ok");

						try {
							ContentBrowser.getInstance().browseDirectory(mediaListener, this, directory, device);
						} catch (ContextException e) {
							queriesCount--;
							Logger.error("Failed to get UPnP service");
							Logger.error("Error: " + e.getErrorInfo() + " " + e.getErrorMessage());
						}
					} else if ((directory.getTitle().toLowerCase().contains("picture")
							|| directory.getTitle().toLowerCase().contains("photo") || directory.getTitle()
							.toLowerCase().contains("image"))
							&& directory.getParentId().equals("0")) {
						Logger.info("browse image ok");
						try {
							ContentBrowser.getInstance().browseDirectory(mediaListener, this, directory, device);
						} catch (ContextException e) {
							queriesCount--;
							Logger.error("Failed to get UPnP service");
							Logger.error("Error: " + e.getErrorInfo() + " " + e.getErrorMessage());
						}
					} else if (directory.getTitle().toLowerCase().contains("all")
							&& !directory.getTitle().toLowerCase().contains("album")) {
						Logger.info("browse all ok");
						try {
							ContentBrowser.getInstance().browseDirectory(mediaListener, this, directory, device);
						} catch (ContextException e) {
							queriesCount--;
							Logger.error("Failed to get UPnP service");
							Logger.error("Error: " + e.getErrorInfo() + " " + e.getErrorMessage());
						}

						// Removes the children the loop will not visit. Example: 5 children, the
						// first skipped (-1) and the second an "all" directory, so visited is 2
						// and 3 more are removed, leaving +1 for the one browse started.
						queriesCount -= directoryInfo.getSubdirectories().size() - visited;
						break;
					} else {

						// Skipped children produce no completion, so they are uncounted.
						queriesCount--;
					}

				}
			}

			@Override
			public void onError(int errorCode) {
				Logger.info("onQueryFinished");
                if (errorCode == 4) {
					queryStatus = 4;
				}
				if (queryStatus == 2) {
					queryStatus = errorCode;
				}
				finishedCount++;
				// Example: root children "Music", "Videos" and "Settings" give 1 + 3 - 1 = 3
				// expected completions. The root, Music and Videos each finish once, so the third
				// completion sends onError(1). This holds if their own children are all skipped.
				if (finishedCount == queriesCount) {
					mediaListener.onError(1);
				}
			}

		};

		// The media listener is passed to the root browse as well, so items at the root level are
		// reported too.
		ContentBrowser.getInstance().browseRoot(mediaListener, dListener, device);

	}

}
