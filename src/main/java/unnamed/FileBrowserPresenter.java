/*
 * Browses one ContentSource for a LibraryView and sends chosen media to the device in deviceId
 * through StreamManager. Starting registers a ContentListener on the source; once it reports
 * loaded, reload opens the root or the directory on top of the back stack in directories.
 * Selecting a directory loads it with the current comparator and pushes it; media is streamed,
 * queued singly or queued in bulk. Stopping releases the view and refreshes the source. The nested
 * comparators all put directories before media and differ in how they order two media items.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.text.TextUtils;

import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.contentmanager.containers.DirectoryInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

public class FileBrowserPresenter extends BaseViewPresenter {

	private final String deviceId;
	private final ContentSource contentSource;
	private final StreamManager streamManager;
	/**
	 * Ordering passed to every load; set by attach and sortBy through selectComparator.
	 */
	private Comparator<Object> comparator;
	/**
	 * Back stack of opened directories, root first and the current directory last.
	 */
	private List<DirectoryInfo> directories = new java.util.LinkedList<DirectoryInfo>();
	private ContentListener contentListener = new ContentListener();

	/**
	 * What a ContentSource reports while it connects: connecting, connected (load the root),
	 * connection lost, and failure with a message. BrowseContract.BrowseCallbacks is this one.
	 */
	public interface BrowseCallbacks {
		void onLoading();

		void onLoaded();

		void onStatusUpdate();

		void onError(String message);
	}

	public class ContentListener implements BrowseCallbacks {

		@Override
		public void onLoading() {
			// While the source connects, its name is shown in the sort label.
			setSortLabel(contentSource.getName());
		}

		@Override
		public void onLoaded() {
			// Once loaded, the stack is shown and the top directory, or the root when the stack is
			// empty, is loaded.
			showDirectories();
			reload();
		}

		@Override
		public void onStatusUpdate() {
			setBreadcrumb(contentSource.getName());
		}

		@Override
		public void onError(String statusCode) {
			// The message reported by the source goes to the filter label.
			setFilterLabel(statusCode);
		}
	}

	public void onStop(Object view) {
		stopAndRefresh((LibraryView) view);
	}

	protected void onStart(Object view) {
		startView((LibraryView) view);
	}

	@Override
	public void stop(BaseView view) {
		stopAndRefresh((LibraryView) view);
	}

	@Override
	public void stop(MediaView view) {
		stopAndRefresh((LibraryView) view);
	}

	@Override
	protected void start(BaseView view) {
		startView((LibraryView) view);
	}

	@Override
	protected void start(MediaView view) {
		startView((LibraryView) view);
	}

	@Inject
	public FileBrowserPresenter(
			ContentSource contentSource,
			String deviceId,
			StreamManager streamManager,
			DeviceHolder deviceHolder,
			EventBus eventBus) {
		super(deviceHolder, eventBus);
		this.contentSource = contentSource;
		this.streamManager = streamManager;
		this.deviceId = deviceId;
	}

	public void attach(LibraryView view, int sortIndex, String defaultDeviceId) {
		// The comparator is chosen before the view is attached, so it is in place for any load
		// that follows.
		selectComparator(sortIndex);
		super.attach(view, defaultDeviceId);
	}

	private void selectComparator(int sortIndex) {
		switch (sortIndex) {
			// Any index other than 1 to 3 falls through to title order, so -1 or 7 both sort by
			// title.
			default:
			case 0:
				comparator = new TitleComparator();
				break;
			case 1:
				comparator = new MimeTypeComparator();
				break;
			case 2:
				comparator = new SizeComparator();
				break;
			case 3:
				comparator = new DateComparator();
				break;
		}
	}

	protected void startView(LibraryView view) {
		super.start(view);
		try {
			// The listener is registered only after the base start has run; a ContextException is
			// shown in the filter label instead.
			contentSource.onStatusChanged(contentListener);
		} catch (ContextException ce) {
			Logger.info("Connection error: " + ce.toString());
			showFilterError(ce);
		}
	}

	public void stopAndRefresh(LibraryView view) {
		super.stop(view);
		// The source is refreshed after the view is released.
		contentSource.refresh();
	}

	private void showFilterError(ContextException e) {
		LibraryView view = (LibraryView) getView();
		if (view != null) {
			view.setFilterLabel(e.toString());
		}
	}

	public void onItemSelected(Object view) {
		// Directories are opened and pushed, media items are played, and any other object is
		// ignored.
		if (view instanceof DirectoryInfo) {
			openDirectory((DirectoryInfo) view, true);
		} else if (view instanceof MediaInfo) {
			streamMedia((MediaInfo) view);
		}
	}

	private void streamMedia(MediaInfo media) {
		// Video on the local device is shown in the view instead of streamed; everything else
		// starts on deviceId and the returned token goes to the view.
		if (deviceId.equals("LOCAL_DEVICE_ID") && media.getMediaType() == MediaType2.VIDEO) {
			LibraryView view = (LibraryView) getView();
			if (view != null) {
				view.showMediaInfo(media);
			}
		} else {
			try {
				StreamToken token = streamManager.startStream(deviceId, media);
				LibraryView view = (LibraryView) getView();
				if (view != null) {
					view.onTokenUpdated(token);
				}
			} catch (AppException e) {
				Logger.error(e, "Couldn't stream %s because device is disconnected", media.getTitle());
				notifyDisconnected();
			}
		}
	}

	private void openDirectory(final DirectoryInfo directory, final boolean defaultTemplate) {
		// onViewResumed runs before the load begins; showDirectory calls onViewPaused when the
		// result arrives.
		onViewResumed((MediaView) getView());
		try {
			contentSource.load(new ContentSource.LoadCallback() {
				@Override
				public void onLoaded(DirectoryInfo directory, Set<Object> contents) {
					// Only a user-opened directory is pushed; reloads and breadcrumb jumps pass
					// false and leave the stack as it is.
					if (defaultTemplate) {
						directories.add(directory);
					}
					showDirectory(directory, contents, defaultTemplate);
				}

				@Override
				public void onError(int statusCode) {
					// A load failure puts the numeric code in the empty text, e.g. "statusCode=3".
					setEmptyText("statusCode=" + statusCode);
				}
			}, comparator, directory);
		} catch (ContextException ce) {
			Logger.warn(ce.toString());
			setEmptyText(ce.getErrorMessage());
		}
	}

	public SourceType getType() {
		return contentSource.getType();
	}

	private void reload() {
		onViewResumed((MediaView) getView());
		// With an empty stack the root is loaded and pushed; otherwise the top directory is
		// reloaded without being pushed again.
		if (directories.isEmpty()) {
			loadRoot();
		} else {
			DirectoryInfo currentDirectory = directories.get(directories.size() - 1);
			openDirectory(currentDirectory, false);
		}
	}

	public String getName() {
		return contentSource.getName();
	}

	public void navigateTo(DirectoryInfo directory, int index) {
		// Negative indexes and stacks with fewer than two entries are ignored.
		if (index < 0 || directories.size() < 2) {
			return;
		}
		// Pops until the stack holds index + 1 entries: with [root, a, b, c] and index 1, c and b
		// go, leaving [root, a], and the passed directory is opened without a push.
		while (index < directories.size() - 1) {
			directories.remove(directories.size() - 1);
		}
		openDirectory(directory, false);
	}

	public void queueItem(MediaInfo media) {
		try {
			// The returned token goes to the view with the media; a disconnect goes to
			// notifyDisconnected and a MessageException is shown in the view.
			StreamToken token = streamManager.queueMedia(deviceId, media);
			showMedia(media, token);
		} catch (AppException e) {
			Logger.error(e, "Couldn't queue %s because device is disconnected", media.getTitle());
			notifyDisconnected();
		} catch (MessageException me) {
			showError(me);
		}
	}

	private void showError(MessageException me) {
		LibraryView view = (LibraryView) getView();
		if (view != null) {
			view.showError(me);
		}
	}

	private void showMedia(MediaInfo media, StreamToken streamToken) {

		LibraryView view = (LibraryView) getView();
		if (view != null) {
			view.showMedia(media, streamToken);
		}
	}

	public void cancelLoad() {
		contentSource.cancel();
	}

	public void queueItems(Map<Integer, MediaInfo> mediaMap) {
		StreamToken streamToken = null;
		try {
			// Images are skipped; every other item is queued and only the last token is kept. An
			// exception ends the loop at the failing item.
			for (MediaInfo media : mediaMap.values()) {
				if (MediaType2.IMAGE == media.getMediaType()) {
					Logger.info("Ignore queue images in folder");
				} else {
					streamToken = streamManager.queueMedia(deviceId, media);
				}
			}
			// Nothing is shown when no item was queued; otherwise the count passed is the whole
			// map size, images included.
			if (streamToken != null) {
				showQueuedItems(mediaMap, streamToken);
			}
		} catch (AppException e) {
			Logger.error(e, "Couldn't queue %d items because device is disconnected", mediaMap.size());
			notifyDisconnected();
		} catch (MessageException me) {
			showError(me);
		}
	}

	private void showQueuedItems(Map<Integer, MediaInfo> mediaMap, StreamToken streamToken) {
		LibraryView view = (LibraryView) getView();
		if (view != null) {
			view.onDirectoryOpened(mediaMap.size(), streamToken);
		}
	}

	private void showDirectories() {
		LibraryView view = (LibraryView) getView();
		if (view != null) {
			view.showDirectories(directories);
		}
	}

	private void showDirectory(DirectoryInfo directory, Set<Object> contents, boolean addToback) {

		// Dropbox root directory didn't have title
		if (SourceType.DROPBOX == directory.getType() && "/".equals(directory.getPath())
			&& TextUtils.isEmpty(directory.getTitle())) {
			directory.setTitle("Root");
		}
		LibraryView view = (LibraryView) getView();
		if (view != null) {
			onViewPaused(view);
			view.showDirectory(directory, contents, addToback);
		}
	}

	private void loadRoot() {
		try {
			contentSource.load(new ContentSource.LoadCallback() {
				@Override
				public void onLoaded(DirectoryInfo directory, Set<Object> contents) {
					// The root is always pushed, so after loadRoot the first stack entry is the
					// root.
					directories.add(directory);
					showDirectory(directory, contents, true);
				}

				@Override
				public void onError(int statusCode) {
					setEmptyText("statusCode=" + statusCode);
				}
			}, comparator);
		} catch (ContextException ce) {
			Logger.info(ce.toString());
			setEmptyText(ce.getErrorMessage());
		} catch (ContextRuntimeException cre) {
			Logger.info(cre.toString());
			notifyDisconnected();
		}
	}

	public void sortBy(int sortIndex) {
		selectComparator(sortIndex);
		// Reloads the current directory so its contents appear in the new order.
		reload();
	}

	public void setEmptyText(String text) {
		LibraryView view = (LibraryView) getView();
		if (view != null) {
			view.setEmptyText(text);
		}
	}

	private void setFilterLabel(String text) {
		LibraryView view = (LibraryView) getView();
		if (view != null) {
			view.setFilterLabel(text);
		}
	}

	private void setBreadcrumb(String text) {
		LibraryView view = (LibraryView) getView();
		if (view != null) {
			view.setBreadcrumb(text);
		}
	}

	private void setSortLabel(String name) {
		LibraryView view = (LibraryView) getView();
		if (view != null) {
			view.setSortLabel(name);
		}
	}

	/**
	 * Directories before media, directories by title and media by ascending size; a pair matching
	 * none of these cases returns -1.
	 */
	static class SizeComparator implements Comparator<Object> {

		@SuppressWarnings("UnusedDeclaration")
		private SizeComparator() {
		}

		public int compare(Object a, Object b) {
			boolean isDirectoryA = a instanceof DirectoryInfo;
			boolean isMediaA = a instanceof MediaInfo;
			boolean isDirectoryB = b instanceof DirectoryInfo;
			boolean isMediaB = b instanceof MediaInfo;
			if (isDirectoryA && isMediaB) {
				return -1;
			} else if (isMediaA && isDirectoryB) {
				return 1;
			} else if (isDirectoryA && isDirectoryB) {
				DirectoryInfo dA = (DirectoryInfo) a;
				DirectoryInfo dB = (DirectoryInfo) b;
				return dA.getTitle().compareTo(dB.getTitle());
			} else if (isMediaA && isMediaB) {
				MediaInfo mA = (MediaInfo) a;
				MediaInfo mB = (MediaInfo) b;
				// Comparing instead of subtracting keeps the sign right even for sizes far apart.
				return mA.getSize() < mB.getSize() ? -1 : (mA.getSize() > mB.getSize() ? 1 : 0);
			}
			return -1;
		}
	}

	/**
	 * Directories before media; any other pair is ordered by title, with a null title placed
	 * first.
	 */
	static class TitleComparator implements Comparator<Object> {

		@SuppressWarnings("UnusedDeclaration")
		private TitleComparator() {
		}

		public int compare(Object a, Object b) {
			boolean isDirectoryA = a instanceof DirectoryInfo;
			boolean isMediaA = a instanceof MediaInfo;
			boolean isDirectoryB = b instanceof DirectoryInfo;
			boolean isMediaB = b instanceof MediaInfo;
			if (isDirectoryA && isMediaB) {
				return -1;
			} else if (isMediaA && isDirectoryB) {
				return 1;
			} else {
				String textA = null;
				String textB = null;

				if (a instanceof MediaInfo) {
					textA = ((MediaInfo) a).getTitle();
				}
				if (a instanceof DirectoryInfo) {
					textA = ((DirectoryInfo) a).getTitle();
				}

				if (b instanceof MediaInfo) {
					textB = ((MediaInfo) b).getTitle();
				}
				if (b instanceof DirectoryInfo) {
					textB = ((DirectoryInfo) b).getTitle();
				}
				// Example: null against "a" gives -1, "a" against null gives 1, and two nulls give
				// 0.
				return textA == null ? (textB == null ? 0 : -1) : (textB == null ? 1 : textA.compareTo(textB));
			}
		}
	}

	/**
	 * Directories before media, directories by title, media by MIME type with ties broken by
	 * title.
	 */
	static class MimeTypeComparator implements Comparator<Object> {

		@SuppressWarnings("UnusedDeclaration")
		private MimeTypeComparator() {
		}

		public int compare(Object a, Object b) {
			boolean isDirectoryA = a instanceof DirectoryInfo;
			boolean isMediaA = a instanceof MediaInfo;
			boolean isDirectoryB = b instanceof DirectoryInfo;
			boolean isMediaB = b instanceof MediaInfo;
			if (isDirectoryA && isMediaB) {
				return -1;
			} else if (isMediaA && isDirectoryB) {
				return 1;
			} else if (isDirectoryA && isDirectoryB) {
				DirectoryInfo dA = (DirectoryInfo) a;
				DirectoryInfo dB = (DirectoryInfo) b;
				return dA.getTitle().compareTo(dB.getTitle());
			} else if (isMediaA && isMediaB) {
				MediaInfo mA = (MediaInfo) a;
				MediaInfo mB = (MediaInfo) b;
				String textA = mA.getMimeType();
				String textB = mB.getMimeType();
				// "image/JPEG" and "image/jpeg" count as equal and fall back to titles, while
				// differing types are ordered by case-sensitive compareTo.
				if (textA.equalsIgnoreCase(textB)) {
					return mA.getTitle().compareTo(mB.getTitle());
				} else {
					return textA.compareTo(textB);
				}
			}
			return -1;
		}
	}

	/**
	 * Directories before media, directories by title, media oldest first by date added with ties
	 * broken by title.
	 */
	static class DateComparator implements Comparator<Object> {

		@SuppressWarnings("UnusedDeclaration")
		private DateComparator() {
		}

		@Override
		public int compare(Object a, Object b) {
			boolean isDirectoryA = a instanceof DirectoryInfo;
			boolean isMediaA = a instanceof MediaInfo;
			boolean isDirectoryB = b instanceof DirectoryInfo;
			boolean isMediaB = b instanceof MediaInfo;
			if (isDirectoryA && isMediaB) {
				return -1;
			} else if (isMediaA && isDirectoryB) {
				return 1;
			} else if (isDirectoryA && isDirectoryB) {
				DirectoryInfo dA = (DirectoryInfo) a;
				DirectoryInfo dB = (DirectoryInfo) b;
				return dA.getTitle().compareTo(dB.getTitle());
			} else if (isMediaA && isMediaB) {
				MediaInfo mA = (MediaInfo) a;
				MediaInfo mB = (MediaInfo) b;
				Date dateA = mA.getDateAdded();
				Date dateB = mB.getDateAdded();
				// Items without a date go after dated ones, and two undated items compare equal.
				if (dateA == null) {
					return dateB == null ? 0 : 1;
				} else if (dateB == null) {
					return -1;
				}

				if (dateA.equals(dateB)) {
					return mA.getTitle().compareTo(mB.getTitle());
				} else {
					return dateA.compareTo(dateB);
				}
			}
			return -1;
		}
	}
}
