/*
 * Forwards a click on a video item, with the media captured at creation and the clicked view, to
 * the adapter's static dispatchItemClick.
 */
package unnamed;

import android.view.View;

import com.selrirex.allconnect.android.view.adapters.VideoAdapter;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

/**
 * {@link android.view.View.OnClickListener} forwarding item clicks of a video to {@link VideoAdapter}.
 */
public final class VideoClickListener implements View.OnClickListener {

	private final VideoAdapter adapter;
	/**
	 * The video this listener was created for.
	 */
	private final MediaInfo mediaInfo;

	private VideoClickListener(VideoAdapter videoAdapter, MediaInfo info) {
		adapter = videoAdapter;
		mediaInfo = info;
	}

	public static View.OnClickListener create(VideoAdapter videoAdapter, MediaInfo info) {
		return new VideoClickListener(videoAdapter, info);
	}

	@Override
	public void onClick(View view) {
		// Passes the clicked view along with the media.
		VideoAdapter.dispatchItemClick(adapter, mediaInfo, view);
	}

}
