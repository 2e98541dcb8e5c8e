package unnamed;

import rx.functions.Func1;
import rx.functions.Func0;
import rx.Observable;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;
import com.selrirex.allconnect.contentmanager.containers.ArtistInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.PlaylistInfo;

import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Provides methods to query MediaStore for audios, videos, images, playlists,
 * artists and albums
 */
public final class MediaQueryManager {

	/** The columns we want from the content provider. */
	static final String[] AUDIO_PROJECTION = new String[] {
			MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
			MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION,
			MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST,
			MediaStore.Audio.Media.ALBUM_ID,
			MediaStore.Audio.Media.MIME_TYPE, MediaStore.Audio.Media.SIZE,
			MediaStore.Audio.Media.DATE_ADDED };
	/** The columns we want from the audio member content provider. */
	static final String[] PLAYLIST_MEMBER_PROJECTION = new String[] {
			MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
			MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION,
			MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST,
			MediaStore.Audio.Media.ALBUM_ID,
			MediaStore.Audio.Media.MIME_TYPE,
			MediaStore.Audio.Media.SIZE,
			MediaStore.Audio.Playlists.Members.AUDIO_ID,
			MediaStore.Audio.Playlists.Members.PLAY_ORDER,
			MediaStore.Audio.Media.DATE_ADDED };

	/**
	 * the columns we want from the playlist content provider
	 */
	static final String[] PLAYLIST_PROJECTION = new String[] {
			MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME };

	/**
	 * the columns we want from the artist content provider
	 */
	static final String[] ARTIST_PROJECTION = new String[] {
			MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST,
			MediaStore.Audio.Artists.NUMBER_OF_TRACKS,
			MediaStore.Audio.Artists.NUMBER_OF_ALBUMS };

	/**
	 * the columns we want from the album content provider
	 */
	static final String[] ALBUM_PROJECTION = new String[] {
			MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM,
			MediaStore.Audio.Albums.NUMBER_OF_SONGS,
			MediaStore.Audio.Albums.ARTIST, MediaStore.Audio.Albums.ALBUM_ART, };

	/**
	 * columns of media set methods
	 */

	static final String[] IMAGE_PROJECTION = new String[] {
			MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME,
			MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE,
			MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_TAKEN, };

	/**
	 * queryVideos and queryVideosInBucket both use this projection, because both results go to
	 * buildVideoInfo. Every column that method reads must appear here.
	 */
	static final String[] VIDEO_PROJECTION = new String[] {
			MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE,
			MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION,
			MediaStore.Video.Media.MIME_TYPE,
			MediaStore.Video.Media.RESOLUTION,
			MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATE_TAKEN
	};

	/**
	 * Column order matters here. The bucket query groups by positions 1 and 2 (bucket id, bucket
	 * name). buildImageBucketAlbum reads the count by position from the last column, because the
	 * aggregate has no alias for getColumnIndex to find. DATA is not grouped, so SQLite reports it
	 * from a single row of each bucket.
	 */
	static final String[] IMAGE_BUCKET_PROJECTION = new String[] {
			MediaStore.Images.ImageColumns.BUCKET_ID,
			MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
			MediaStore.Images.ImageColumns.DATA,
			"count(" + MediaStore.Images.ImageColumns._ID + ")", };

	private final String TAG = getClass().getSimpleName();

	/**
	 * Created lazily by getInstance and shared by every caller.
	 */
	private static MediaQueryManager instance;

	private Context mContext;
	private ContentResolver contentResolver;

	static {
		// This runs once, when the class is first initialized, before any instance exists.
		MediaQueryHolder.setInstance(new MediaQueryHolderImpl());
	}

	private MediaQueryManager(Context context) {
		mContext = context;
		contentResolver = mContext.getContentResolver();
		// albumArtCache is a plain HashMap, unlike thumbnailPathCache, and is read and written
		// without locking.
		albumArtCache = new HashMap<>();
	}

	/**
	 * private map to cache thumbnail paths if an image does exist
	 */
	private Map<Integer, String> thumbnailPathCache = new Hashtable<Integer, String>();
	/**
	 * private map to cache album art path
	 */
	private Map<Uri, String> albumArtCache;

	/**
	 * Gets singleton for this media query manager
	 * 
	 * @param context
	 *            The context
	 * @return The singleton MediaQueryManager
	 * @throws ContextRuntimeException
	 *             if the context is {@code null}
	 */
	protected static MediaQueryManager getInstance(Context context) {
		// Only the context from the call that creates the instance is kept. Later calls check
		// their argument for null and otherwise ignore it. Creation is not synchronized.
		if (context == null) {
			throw new ContextRuntimeException(ErrorCode.INVALID_ARGUMENTS,
					"Context is null");
		}
		if (instance == null) {
			instance = new MediaQueryManager(context);
		}
		return instance;
	}

	/**
	 * Returns all images in MediaStore.Images table
	 * 
	 * @return An observable issuing notifications to observers of all images in
	 *         MediaStore.Images table.
	 * @see MediaStore.Images.Media#EXTERNAL_CONTENT_URI
	 * @see Observable
	 * @see MediaInfo
	 */
	protected Observable<MediaInfo> getImages() {
		return Observable.create(
				new CursorOnSubscribe(new Func0() {

					@Override
					public Cursor call() {
						return getImageCursor();
					}

				}, new Func1() {

					@Override
					public MediaInfo call(Object arg0) {
						return mapImageCursor((Cursor) arg0);
					}

				}));
	}

	/**
	 * Queries the images table on MediaStore
	 * 
	 * @return The cursor of images table on MediaStore
	 */
	final Cursor getImageCursor() {
		return queryImages();
	}

	/**
	 * Map cursor to a {@link MediaInfo} object
	 * 
	 * @param cursor The cursor to map
	 * @return The media object mapped from the cursor
	 */
	private MediaInfo mapImageCursor(Cursor cursor) {
		return buildImageInfo(cursor);
	}

	/**
	 * perform query on mediastore to get images
	 * 
	 * @return The result cursor, remember to close it after used.
	 */
	private Cursor queryImages() {
		// Newest first, ordered by when the picture was taken.
		String sortOrder = MediaStore.Images.Media.DATE_TAKEN + " DESC";
		return contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				IMAGE_PROJECTION, null, null, sortOrder);
	}

	/**
	 * Uses a cursor with performed query on image MediaStore to build
	 * {@link MediaInfo} image object.
	 * 
	 * @param cursor The image cursor to build image info from
	 */
	private MediaInfo buildImageInfo(Cursor cursor) {
		long size = cursor.getLong(cursor
				.getColumnIndex(MediaStore.Images.Media.SIZE));
		// A negative SIZE is clamped to 0.
		if (size < 0) {
			size = 0;
		}
		Date date = toDate(cursor.getLong(cursor
				.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN)));
		// The prefix is added only to a non-empty path. The MIME type below is derived from the
		// raw DATA value, not from this prefixed URL.
		String url = cursor.getString(cursor
				.getColumnIndex(MediaStore.Images.Media.DATA));
		if (!TextUtils.isEmpty(url)) {
			url = "file://" + url;
		}
		// The thumbnail is looked up by image id through thumbnailPathCache. A null or empty
		// result means no thumbnail, and no prefix is added.
		String iconUrl = getImageThumbnailPath(cursor.getInt(cursor
				.getColumnIndex(MediaStore.Images.Media._ID)));
		if (!TextUtils.isEmpty(iconUrl)) {
			iconUrl = "file://" + iconUrl;
		}
		MediaInfo.MediaInfoBuilder builder = new MediaInfo.MediaInfoBuilder(MediaType2.IMAGE,
				SourceType.LOCAL, url, MimeUtils.getMimeType(cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.Media.DATA))))
				.withLabel(
						Integer.toString(cursor
								.getInt(cursor
										.getColumnIndex(MediaStore.Images.Media._ID))))
				.withArtworkUri(iconUrl)
				.withTitle(
						cursor.getString(cursor
								.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME)))
				.withSize(size).withDateAdded(date);
		return builder.build();
	}

	/**
	 * Returns all videos on MediaStore table
	 * 
	 * @return An observable issuing notifications to observers of all videos in
	 *         MediaStore table.
	 * @see MediaStore.Video.Media#EXTERNAL_CONTENT_URI
	 * @see Observable
	 * @see MediaInfo
	 */
	protected Observable<MediaInfo> getVideos() {
		return Observable.create(new CursorOnSubscribe(new Func0() {

			@Override
			public Cursor call() {
				return getVideoCursor();
			}

		}, new Func1() {

			@Override
			public MediaInfo call(Object arg0) {
				return mapVideoCursor((Cursor) arg0);
			}

		}));
	}

	/**
	 * Queries the videos table on MediaStore
	 * 
	 * @return The cursor of videos table on MediaStore
	 */
	final Cursor getVideoCursor() {
		return queryVideos();
	}

	private MediaInfo mapVideoCursor(Cursor cursor) {
		return buildVideoInfo(cursor);
	}

	/**
	 * perform query on mediastore to get videos
	 * 
	 * @return The result cursor, remember to close it after used.
	 */
	private Cursor queryVideos() {

		// No sort order is given, so rows come in the provider's default order.
		return contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				VIDEO_PROJECTION, null, null, null);

	}

	/**
	 * Uses a cursor with performed query on video MediaStore to build
	 * {@link MediaInfo} video object.
	 * 
	 * @param cursor The video cursor to build video info from
	 */
	private MediaInfo buildVideoInfo(Cursor cursor) {
		// A negative SIZE is reported to the builder as 0.
		final long size = cursor.getLong(cursor
				.getColumnIndex(MediaStore.Video.VideoColumns.SIZE));
		final String mime = cursor.getString(cursor
				.getColumnIndex(MediaStore.Video.VideoColumns.MIME_TYPE));
		final String url = cursor.getString(cursor
				.getColumnIndex(MediaStore.Video.VideoColumns.DATA));
		// The thumbnail is looked up by the video's file path. A null path or a missing thumbnail
		// leaves iconUrl null, and no prefix is added.
		String iconUrl = getVideoThumbnailPath(cursor.getString(cursor
				.getColumnIndex(MediaStore.Video.Media.DATA)));
		if (!TextUtils.isEmpty(iconUrl)) {
			iconUrl = "file://" + iconUrl;
		}
		MediaInfo.MediaInfoBuilder builder = new MediaInfo.MediaInfoBuilder(
				MediaType2.VIDEO,
				SourceType.LOCAL,
				TextUtils.isEmpty(url) ? url : "file://" + url,
				mime != null ? mime : MimeUtils.getMimeType(url))
				.withArtworkUri(iconUrl)
				.withDuration(cursor.getLong(cursor
						.getColumnIndex(MediaStore.Video.Media.DURATION)))
				.withTitle(
						cursor.getString(cursor
								.getColumnIndex(MediaStore.Video.Media.TITLE)))
				.withLabel(
						Integer.toString(cursor
								.getInt(cursor
										.getColumnIndex(MediaStore.Video.Media._ID))))
				.withDateAdded(
						toDate(cursor.getLong(cursor
								.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN))))
				.withSize(size >= 0 ? size : 0);
		return builder.build();
	}

	/**
	 * Returns all audios on MediaStore table
	 * 
	 * @return An observable issuing notifications to observers of all audios in
	 *         MediaStore table.
	 * @see MediaStore.Audio.Media#EXTERNAL_CONTENT_URI
	 * @see Observable
	 * @see MediaInfo
	 */
	protected Observable<MediaInfo> getAudios() {
		return Observable.create(new CursorOnSubscribe(new Func0() {

			@Override
			public Cursor call() {
				return getAudioCursor();
			}

		}, new Func1() {

			@Override
			public MediaInfo call(Object arg0) {
				return mapAudioCursor((Cursor) arg0);
			}

		}));
	}

	/**
	 * Queries the audios table on MediaStore
	 * 
	 * @return The cursor of audios table on MediaStore
	 */
	final Cursor getAudioCursor() {
		return queryAudios();
	}

	/**
	 * Map cursor to a {@link MediaInfo} object
	 * 
	 * @param cursor The cursor to map
	 * @return The media object mapped from the cursor
	 */
	final MediaInfo mapAudioCursor(Cursor cursor) {
		return buildAudioInfo(cursor);
	}

	/**
	 * perform query on mediastore to get audios
	 * 
	 * @return The result cursor, remember to close it after used.
	 */
	private Cursor queryAudios() {
		// Sorted by title, ascending.
		return contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				AUDIO_PROJECTION, null, null, MediaStore.Audio.Media.TITLE
						+ " ASC");
	}

	/**
	 * Uses a cursor with performed query on audio MediaStore to build
	 * {@link MediaInfo} audio object.
	 * 
	 * @param cursor The audio cursor to build audio info from
	 */
	private MediaInfo buildAudioInfo(Cursor cursor) {
		long size = cursor.getLong(cursor
				.getColumnIndex(MediaStore.Audio.Media.SIZE));
		// A negative SIZE is clamped to 0.
		size = size < 0 ? 0 : size;
		Date date = toDate(cursor.getLong(cursor
				.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED)) * 1000L);
		String url = cursor.getString(cursor
				.getColumnIndex(MediaStore.Audio.Media.DATA));
		if (!TextUtils.isEmpty(url)) {
			url = "file://" + url;
		}
		// Album art is resolved through albumArtCache. A negative ALBUM_ID, or an album without
		// art, leaves iconUrl null.
		String iconUrl = getAlbumArtPath(cursor.getInt(cursor
				.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));
		if (!TextUtils.isEmpty(iconUrl)) {
			iconUrl = "file://" + iconUrl;
		}
		MediaInfo.MediaInfoBuilder builder = new MediaInfo.MediaInfoBuilder(MediaType2.AUDIO,
				SourceType.LOCAL, url,
				MimeUtils.getMimeType(cursor.getString(cursor
						.getColumnIndex(MediaStore.Audio.Media.DATA))))
				.withArtworkUri(iconUrl)
				.withAlbum(
						cursor.getString(cursor
								.getColumnIndex(MediaStore.Audio.Media.ALBUM)))
				.withArtist(
						cursor.getString(cursor
								.getColumnIndex(MediaStore.Audio.Media.ARTIST)))
				.withDuration(cursor.getLong(cursor
						.getColumnIndex(MediaStore.Audio.Media.DURATION)))
				.withTitle(
						cursor.getString(cursor
								.getColumnIndex(MediaStore.Audio.Media.TITLE)))
				.withSize(size)
				.withLabel(
						Integer.toString(cursor
								.getInt(cursor
										.getColumnIndex(MediaStore.Audio.Media._ID))))
				.withDateAdded(date);
		return builder.build();
	}

	/**
	 * Returns all video albums on MediaStore table
	 * 
	 * @return An observable issuing notifications to observers of all video
	 *         albums in MediaStore table.
	 * @see MediaStore.Video.Media#EXTERNAL_CONTENT_URI
	 * @see Observable
	 * @see AlbumInfo
	 */
	protected Observable<AlbumInfo> getVideoAlbums() {
		return Observable.create(new CursorOnSubscribe(new Func0() {

			@Override
			public Cursor call() {
				return getVideoBucketCursor();
			}

		}, new Func1() {

			@Override
			public AlbumInfo call(Object arg0) {
				return buildVideoBucketAlbum((Cursor) arg0);
			}

		}));
	}

	/**
	 * Queries the video albums on MediaStore
	 * 
	 * @return The cursor of video albums table on MediaStore
	 */
	final Cursor getVideoBucketCursor() {
		return queryVideoBuckets();
	}

	/**
	 * Uses a cursor with performed query on videos MediaStore to build
	 * {@link AlbumInfo} album object.
	 * 
	 * @param cursor The album info cursor to build album info from
	 */
	private static AlbumInfo buildVideoBucketAlbum(Cursor cursor) {
		final String name = cursor.getString(cursor
				.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
		final int id = cursor.getInt(cursor
				.getColumnIndex(MediaStore.Video.Media.BUCKET_ID));
		final String data = "file://"
				+ cursor.getString(cursor
						.getColumnIndex(MediaStore.Video.Media.DATA));
		// The count is read by position from the last column, so the count(...) entry must stay
		// last in the projection. The art URL slot receives the file URL of one video in the
		// bucket.
		AlbumInfo.AlbumInfoBuilder builder = new AlbumInfo.AlbumInfoBuilder(String.valueOf(id),
				name, SourceType.LOCAL,
				cursor.getInt(cursor.getColumnCount() - 1)).withArtUrl(data);
		return (AlbumInfo) builder.build();
	}

	/**
	 * perform query on mediastore to get video buckets
	 * 
	 * @return The result cursor, remember to close it after used.
	 */
	private Cursor queryVideoBuckets() {
		String[] cols = new String[] {
				MediaStore.Video.Media.BUCKET_ID,
				MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Video.Media.DATA, "count(" + MediaStore.Video.Media._ID + ")" };
		// The provider wraps the selection in parentheses, so this string closes and reopens them
		// to add a grouping. The statement ends in "WHERE (1) GROUP BY 1,(2)". That keeps every
		// row and groups on the first two projected columns, bucket id and bucket name, which
		// gives one row per folder with its video count. The grouping is by position, so it
		// depends on the order of cols.
		return contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				cols, "1) GROUP BY 1,(2", null, null);
	}

	/**
	 * Get all the videos in a video album
	 * 
	 * @param album The album to query
	 * @return The observable on subscribing to the video album
	 * @throws ContextRuntimeException
	 *             if the album is {@code null}
	 */
	protected Observable<MediaInfo> getVideosInAlbum(final AlbumInfo album) {
		// This check runs up front, so a null album fails when the Observable is requested rather
		// than later inside the query callback.
		if (album == null) {
			throw new ContextRuntimeException(ErrorCode.INVALID_ARGUMENTS,
					"Album is null");
		}
		return Observable.create(new CursorOnSubscribe(new Func0() {

			@Override
			public Cursor call() {
				return getVideoInAlbumCursor(album);
			}

		}, new Func1() {

			@Override
			public MediaInfo call(Object arg0) {
				return mapVideoInAlbumCursor((Cursor) arg0);
			}

		}));
	}

	/**
	 * Gets all videos with bucket_id = album.getId() from mediastore
	 * 
	 * @param album The album to query on
	 * @return The cursor of videos in video album table on MediaStore
	 */
	final Cursor getVideoInAlbumCursor(AlbumInfo album) {
		// parseLong runs when the callback is invoked, not when the Observable is built, so a
		// non-numeric album id throws NumberFormatException at that point. Ids built in this class
		// come from String.valueOf(int) and always parse.
		long bucketId = Long.parseLong(album.getId());
		return queryVideosInBucket(bucketId);
	}

	/**
	 * Map cursor to a {@link MediaInfo} object
	 * 
	 * @param cursor The cursor to map
	 * @return The video object mapped from the cursor
	 */
	private MediaInfo mapVideoInAlbumCursor(Cursor cursor) {
		return buildVideoInfo(cursor);
	}

	/**
	 * perform query on mediastore to get all videos in a video album
	 * 
	 * @param bucketId The id of the video bucket
	 * @return The result cursor
	 */
	private Cursor queryVideosInBucket(long bucketId) {
		String WHERE = MediaStore.Video.Media.BUCKET_ID + "=?";
		String bucket = String.valueOf(bucketId);
		return contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				VIDEO_PROJECTION, WHERE, new String[] { bucket }, null);
	}

	/**
	 * Returns an observable on subscription will return all image albums stored
	 * in mediastore
	 * 
	 * @return an observable to handle interacting with image buckets in
	 *         mediastore
	 */
	protected Observable<AlbumInfo> getImageBuckets() {
		return Observable.create(new CursorOnSubscribe(new Func0() {

					@Override
					public Cursor call() {
						return getImageBucketCursor();
					}

				},
				new Func1() {

					@Override
					public AlbumInfo call(Object arg0) {
						return buildImageBucketAlbum((Cursor) arg0);
					}

				}));
	}

	/**
	 * Uses a cursor with performed query on image MediaStore to build
	 * {@link AlbumInfo} album object.
	 * 
	 * @param cursor
	 *            The album info cursor to build album info from
	 */
	private static AlbumInfo buildImageBucketAlbum(Cursor cursor) {
		String bucketName = cursor
				.getString(cursor
						.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
		int bucketId = cursor.getInt(cursor
				.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID));
		String data = "file://"
				+ cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
		// The count is read by position from the last column, as in buildVideoBucketAlbum. The
		// art URL slot receives the file URL of one image in the bucket.
		AlbumInfo.AlbumInfoBuilder albumBuilder = new AlbumInfo.AlbumInfoBuilder(
				String.valueOf(bucketId), bucketName, SourceType.LOCAL,
				cursor.getInt(cursor.getColumnCount() - 1)).withArtUrl(data);
		return (AlbumInfo) albumBuilder.build();
	}

	/**
	 * This uses the same GROUP BY injection as queryVideoBuckets, so it depends on the column
	 * order of IMAGE_BUCKET_PROJECTION.
	 */
	final Cursor getImageBucketCursor() {
		// get distinct image 'folders'
		return contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				IMAGE_BUCKET_PROJECTION, "1) GROUP BY 1,(2", null, null);
	}

	/**
	 * Get all the images in an image bucket
	 * 
	 * @param album The album to query
	 * @return The observable on subscribing to the image bucket
	 */
	protected Observable<MediaInfo> getImagesInAlbum(final AlbumInfo album) {
		return Observable.create(new CursorOnSubscribe(new Func0() {

			@Override
			public Cursor call() {
				return getImageInAlbumCursor(album);
			}

		}, new Func1() {

			@Override
			public MediaInfo call(Object arg0) {
				return mapImageInAlbumCursor((Cursor) arg0);
			}

		}));
	}

	/**
	 * Gets all images with bucket_id = album.getId() from mediastore
	 * 
	 * @param album the album to query
	 * @return the cursor with the result set of the query
	 */
	final Cursor getImageInAlbumCursor(AlbumInfo album) {
		long albumId = Long.parseLong(album.getId());
		return queryImagesInBucket(albumId);
	}

	/**
	 * Map cursor to a {@link MediaInfo} object
	 * 
	 * @param cursor The cursor to map
	 * @return The image object mapped from the cursor
	 */
	private MediaInfo mapImageInAlbumCursor(Cursor cursor) {
		return buildImageInfo(cursor);
	}

	/**
	 * Query images belonging to a particular bucket
	 * 
	 * @param albumId The album to query
	 * @return The result cursor
	 */
	private Cursor queryImagesInBucket(long albumId) {
		String WHERE = MediaStore.Images.Media.BUCKET_ID + "=?";
		String bucket = String.valueOf(albumId);
		return contentResolver.query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION,
				WHERE, new String[] { bucket }, null);
	}

	/**
	 * Returns all audio albums on MediaStore table
	 * 
	 * @return An observable issuing notifications to observers of all audio
	 *         albums in MediaStore table.
	 * @see MediaStore.Audio.Albums#EXTERNAL_CONTENT_URI
	 * @see Observable
	 * @see AlbumInfo
	 */
	protected Observable<AlbumInfo> getAlbums() {
		return Observable.create(new CursorOnSubscribe(

		new Func0() {

			@Override
			public Cursor call() {
				return getAlbumCursor();
			}

		}, new Func1() {

			@Override
			public AlbumInfo call(Object arg0) {
				return mapAlbumCursor((Cursor) arg0);
			}

		}));
	}

	/**
	 * Queries the audio albums on MediaStore
	 * 
	 * @return The cursor of audio albums table on MediaStore
	 */
	final Cursor getAlbumCursor() {
		return queryAlbums();
	}

	/**
	 * Map cursor to a {@link AlbumInfo} object
	 * 
	 * @param cursor The cursor to map
	 * @return The album object mapped from the cursor
	 */
	private AlbumInfo mapAlbumCursor(Cursor cursor) {
		return buildAlbumInfo(cursor);
	}

	/**
	 * Perform query on album MediaStore
	 * 
	 * @return The result cursor
	 */
	private Cursor queryAlbums() {
		return contentResolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
				ALBUM_PROJECTION, null, null, null);
	}

	/**
	 * Uses a cursor with performed query on album MediaStore to build
	 * {@link AlbumInfo} album object.
	 * 
	 * @param cursor The album info cursor to build album info from
	 */
	private AlbumInfo buildAlbumInfo(Cursor cursor) {
		String url = cursor.getString(cursor
				.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
		if (!TextUtils.isEmpty(url)) {
			url = "file://" + url;
		}
		// The album art path gets the prefix only when present and is passed in the artist-name
		// slot. The ARTIST column goes to the description.
		return (AlbumInfo) new AlbumInfo.AlbumInfoBuilder(String.valueOf(cursor.getInt(cursor
				.getColumnIndex(MediaStore.Audio.Albums._ID))),
				cursor.getString(cursor
						.getColumnIndex(MediaStore.Audio.Albums.ALBUM)),
				SourceType.LOCAL,
				cursor.getInt(cursor
						.getColumnIndex(MediaStore.Audio.Albums.NUMBER_OF_SONGS)))
				.withArtUrl(url)
				.withDescription(
						cursor.getString(cursor
								.getColumnIndex(MediaStore.Audio.Albums.ARTIST)))
				.build();
	}

	/**
	 * Get all the audios in an audio album
	 * 
	 * @param album The album to query
	 * @return The observable on subscribing to the audio album
	 */
	protected Observable<MediaInfo> getAudiosInAlbum(final AlbumInfo album) {
		return Observable.create(new CursorOnSubscribe(new Func0() {

			@Override
			public Cursor call() {
				return getAudioInAlbumCursor(album);
			}

		}, new Func1() {

			@Override
			public MediaInfo call(Object arg0) {
				return mapAudioInAlbumCursor((Cursor) arg0);
			}

		}));
	}

	/**
	 * Gets all audios with album_id = album.getId() from mediastore
	 * 
	 * @param album the album to query
	 * @return the cursor with the result set of the query
	 */
	final Cursor getAudioInAlbumCursor(AlbumInfo album) {
		long id = Long.parseLong(album.getId());
		return queryAudioInAlbum(id);
	}

	/**
	 * Map cursor to a {@link MediaInfo} object
	 * 
	 * @param cursor The cursor to map
	 * @return The audio object mapped from the cursor
	 */
	private MediaInfo mapAudioInAlbumCursor(Cursor cursor) {
		return buildAudioInfo(cursor);
	}

	/**
	 * Query audio belonging to a particular album
	 * 
	 * @param id the id of the album to query
	 * @return The result cursor
	 */
	private Cursor queryAudioInAlbum(long id) {
		String WHERE = MediaStore.Audio.Media.ALBUM_ID + "=?";
		String[] args = new String[] { String.valueOf(id) };
		// Sorted by TRACK, which does not need to be in the projection to be used for ordering.
		return contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				AUDIO_PROJECTION, WHERE, args, MediaStore.Audio.Media.TRACK);
	}

	/**
	 * Get all the audio albums belonging to a particular artist
	 * 
	 * @param artist The artist to query
	 * @return The observable on subscribing to the audio album
	 */
	protected Observable<AlbumInfo> getAlbumsByArtist(final ArtistInfo artist) {
		return Observable.create(new CursorOnSubscribe(
				new Func0() {

					@Override
					public Cursor call() {
						return getArtistAlbumCursor(artist);
					}

				}, new Func1() {

					@Override
					public AlbumInfo call(Object arg0) {
						return mapArtistAlbumCursor((Cursor) arg0);
					}

				}));
	}

	/**
	 * Gets all albums of an artist with artist_id = artist.getId() from
	 * mediastore
	 * 
	 * @param artist the artist to query
	 * @return the cursor with the result set of the query
	 */
	private Cursor getArtistAlbumCursor(ArtistInfo artist) {
		long id = Long.parseLong(artist.getId());
		return queryAlbumsByArtist(id);
	}

	/**
	 * Map cursor to a {@link AlbumInfo} object
	 * 
	 * @param cursor The cursor to map
	 * @return The album object mapped from the cursor
	 */
	final AlbumInfo mapArtistAlbumCursor(Cursor cursor) {
		return buildAlbumInfo(cursor);
	}

	/**
	 * Query audio albums belonging to a particular artist
	 * 
	 * @param id the id of the artist to query
	 * @return The result cursor
	 */
	private Cursor queryAlbumsByArtist(long id) {
		String WHERE = MediaStore.Audio.Media.ARTIST_ID + "=?";
		String[] args = new String[] { String.valueOf(id) };
		return contentResolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
				ALBUM_PROJECTION, WHERE, args, null);
	}

	/**
	 * Returns an observable which on subscription will query and return all
	 * the artists in MediaStore
	 * 
	 * @return An observable issuing notifications to observers of all artists in
	 *         MediaStore artists table.
	 * @see MediaStore.Audio.Artists#EXTERNAL_CONTENT_URI
	 * @see Observable
	 * @see ArtistInfo
	 */
	protected Observable<ArtistInfo> getArtists() {
		return Observable.create(new CursorOnSubscribe(new Func0() {

					@Override
					public Cursor call() {
						return getArtistCursor();
					}

				},
				new Func1() {

					@Override
					public ArtistInfo call(Object t) {
						return mapArtist((Cursor) t);
					}

				}));
	}

	/**
	 * Queries the artists table on MediaStore
	 * 
	 * @return The cursor of artists table on MediaStore
	 */
	final Cursor getArtistCursor() {
		return queryArtists();
	}

	/**
	 * Map cursor to a {@link ArtistInfo} object
	 * 
	 * @param cursor The cursor to map
	 * @return The artist object mapped from the cursor
	 */
	final ArtistInfo mapArtist(Cursor cursor) {
		return buildArtistInfo(cursor);
	}

	/**
	 * perform query on mediastore to get artists
	 * 
	 * @return The result cursor
	 */
	private Cursor queryArtists() {
		return contentResolver.query(
				MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, ARTIST_PROJECTION, null,
				null, null);
	}

	/**
	 * Uses a cursor with performed query on artists MediaStore to build
	 * {@link ArtistInfo} artist object.
	 * 
	 * @param cursor The artist cursor to build artist info from
	 */
	private ArtistInfo buildArtistInfo(Cursor cursor) {
		return (ArtistInfo) new ArtistInfo.ArtistInfoBuilder(String.valueOf(cursor.getInt(cursor
				.getColumnIndex(MediaStore.Audio.Artists._ID))),
				cursor.getString(cursor
						.getColumnIndex(MediaStore.Audio.Artists.ARTIST)),
				SourceType.LOCAL, 0)
				.withTrackCount(
						cursor.getInt(cursor
								.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_TRACKS)))
				.withAlbumCount(
						cursor.getInt(cursor
								.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS)))
				.build();
	}

	/**
	 * Returns an observable which on subscription will query and return all
	 * the playlists in MediaStore
	 * 
	 * @return An observable issuing notifications to observers of all playlists
	 *         in MediaStore playlists table.
	 * @see MediaStore.Audio.Playlists#EXTERNAL_CONTENT_URI
	 * @see Observable
	 * @see PlaylistInfo
	 */
	protected Observable<PlaylistInfo> getPlaylists() {
		return Observable.create(new CursorOnSubscribe(new Func0() {

			@Override
			public Cursor call() {
				return getPlaylistCursor();
			}

		}, new Func1() {

			@Override
			public PlaylistInfo call(Object arg0) {
				return mapPlaylist((Cursor) arg0);
			}

		}));
	}

	/**
	 * Queries the playlists table on MediaStore
	 * 
	 * @return The cursor of playlists table on MediaStore
	 */
	final Cursor getPlaylistCursor() {
		return queryPlaylists();
	}

	/**
	 * Map cursor to a {@link PlaylistInfo} object
	 * 
	 * @param cursor The cursor to map
	 * @return The playlist object mapped from the cursor
	 */
	final PlaylistInfo mapPlaylist(Cursor cursor) {
		return buildPlaylistInfo(cursor);
	}

	/**
	 * perform query on mediastore to get playlists
	 * 
	 * @return The result cursor
	 */
	private Cursor queryPlaylists() {
		return contentResolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
				PLAYLIST_PROJECTION, null, null, null);
	}

	/**
	 * Uses a cursor with performed query on playlists MediaStore to build
	 * {@link PlaylistInfo} playlist object.
	 * 
	 * @param cursor The playlist cursor to build playlist info from
	 */
	private PlaylistInfo buildPlaylistInfo(Cursor cursor) {
		return (PlaylistInfo) new PlaylistInfo.PlaylistInfoBuilder(String.valueOf(cursor.getInt(cursor
				.getColumnIndex(MediaStore.Audio.Playlists._ID))),
				cursor.getString(cursor
						.getColumnIndex(MediaStore.Audio.Playlists.NAME)),
				SourceType.LOCAL, 0).build();
	}

	/**
	 * Gets the members of a playlist from mediastore
	 * 
	 * @param playlist The playlist to query
	 * @return The cursor of the playlist's tracks in MediaStore
	 */
	private Cursor getPlaylistTracksCursor(PlaylistInfo playlist) {
		long id = Long.parseLong(playlist.getId());
		return queryPlaylistMembers(id);
	}

	/**
	 * Returns an observable on subscription, the observable will return all
	 * track in the playlist in order
	 * 
	 * @return An observable of the audios in the playlist.
	 * @see MediaStore.Audio.Playlists.Members
	 * @see Observable
	 * @see MediaInfo
	 */
	protected Observable<MediaInfo> getPlaylistTracks(final PlaylistInfo playlist) {
		return Observable.create(new CursorOnSubscribe(new Func0() {

			@Override
			public Cursor call() {
				return getPlaylistTracksCursor(playlist);
			}

		}, new Func1() {

			@Override
			public MediaInfo call(Object arg0) {
				return mapPlaylistTrack((Cursor) arg0);
			}

		}));
	}

	/**
	 * Map cursor to a {@link MediaInfo} object
	 * 
	 * @param cursor
	 *            The playlist member cursor to map
	 * @return The track mapped from the cursor
	 */
	final MediaInfo mapPlaylistTrack(Cursor cursor) {
		return buildPlaylistTrackInfo(cursor);
	}

	/**
	 * perform query on mediastore to get a playlist's tracks
	 * 
	 * @param playlistId
	 *            The playlist's id
	 * @return The result cursor, or {@code null} if the id is negative
	 */
	private Cursor queryPlaylistMembers(long playlistId) {
		Cursor cursor = null;
		// A negative id skips the query, and the caller receives null instead of a cursor.
		if (playlistId >= 0) {
			// "external" selects the external storage volume, the same volume the other queries
			// here use.
			Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external",
					playlistId);
			// Ascending PLAY_ORDER returns the tracks in their playlist sequence.
			String sortOrder = MediaStore.Audio.Playlists.Members.PLAY_ORDER
					+ " ASC";
			cursor = contentResolver.query(uri, PLAYLIST_MEMBER_PROJECTION, null,
					null, sortOrder);
		}
		// The result is null when the id was negative, and otherwise whatever the resolver
		// returned.
		return cursor;
	}

	/**
	 * Uses a cursor with performed query on playlist members MediaStore to build
	 * {@link MediaInfo} audio object.
	 * 
	 * @param cursor The audio cursor to build audio info from
	 */
	private MediaInfo buildPlaylistTrackInfo(Cursor cursor) {
		long size = cursor.getLong(cursor
				.getColumnIndex(MediaStore.Audio.Media.SIZE));
		// A negative SIZE is clamped to 0.
		size = size < 0 ? 0 : size;
		Date date = toDate(cursor.getLong(cursor
				.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED)) * 1000L);
		String url = cursor.getString(cursor
				.getColumnIndex(MediaStore.Audio.Media.DATA));
		if (!TextUtils.isEmpty(url)) {
			url = "file://" + url;
		}
		String iconUrl = getAlbumArtPath(cursor.getInt(cursor
				.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));
		if (!TextUtils.isEmpty(iconUrl)) {
			iconUrl = "file://" + iconUrl;
		}
		// The label comes from AUDIO_ID, not _ID. In the members table _ID numbers the playlist
		// entry, while AUDIO_ID is the track's id in the audio table. A track therefore gets the
		// same label here as from buildAudioInfo.
		MediaInfo.MediaInfoBuilder builder = new MediaInfo.MediaInfoBuilder(MediaType2.AUDIO,
				SourceType.LOCAL, url,
				MimeUtils.getMimeType(cursor.getString(cursor
						.getColumnIndex(MediaStore.Audio.Media.DATA))))
				.withArtworkUri(iconUrl)
				.withAlbum(
						cursor.getString(cursor
								.getColumnIndex(MediaStore.Audio.Media.ALBUM)))
				.withArtist(
						cursor.getString(cursor
								.getColumnIndex(MediaStore.Audio.Media.ARTIST)))
				.withDuration(cursor.getLong(cursor
						.getColumnIndex(MediaStore.Audio.Media.DURATION)))
				.withTitle(
						cursor.getString(cursor
								.getColumnIndex(MediaStore.Audio.Media.TITLE)))
				.withSize(size)
				.withLabel(
						Integer.toString(cursor
								.getInt(cursor
										.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID))))
				.withDateAdded(date);
		return builder.build();
	}

	/**
	 * Returns an observable on subscription, the observable will return all
	 * track by an artist
	 * 
	 * @return An observable of all audios by the artist.
	 * @see MediaStore.Audio.Media#EXTERNAL_CONTENT_URI
	 * @see Observable
	 * @see MediaInfo
	 */
	protected Observable<MediaInfo> getTracksByArtist(final ArtistInfo artist) {
		return Observable.create(new CursorOnSubscribe(new Func0() {

			@Override
			public Cursor call() {
				return getTracksByArtistCursor(artist);
			}

		}, new Func1() {

			@Override
			public MediaInfo call(Object arg0) {
				return mapTrackByArtist((Cursor) arg0);
			}

		}));
	}

	private Cursor getTracksByArtistCursor(ArtistInfo artist) {
		long id = Long.parseLong(artist.getId());
		return queryTracksByArtist(id);
	}

	final MediaInfo mapTrackByArtist(Cursor cursor) {
		return buildAudioInfo(cursor);
	}

	/**
	 * perform query on mediastore to get artist's tracks
	 * 
	 * @param artistId The artist's id
	 * @return The result cursor
	 */
	private Cursor queryTracksByArtist(long artistId) {
		String WHERE = MediaStore.Audio.Media.ARTIST_ID + "=?";
		String[] args = new String[] { String.valueOf(artistId) };
		// Sorted by TRACK, as in queryAudioInAlbum.
		return contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				AUDIO_PROJECTION, WHERE, args, MediaStore.Audio.Media.TRACK);
	}

	/**
	 * Gets the path to the thumbnail of a video
	 * 
	 * @param videoPath The absolute path of the media
	 * @return The thumbnail path, or {@code null} if there is none
	 */
	private String getVideoThumbnailPath(String videoPath) {
		String url = null;
		if (videoPath != null) {
			final Uri uri = MediaStore.Video.Thumbnails.getContentUri("external");
			// The subquery matches the thumbnail to its video by file path rather than by id. Only
			// the first matching row is read. Column 1 is read by position and must stay DATA in
			// this projection.
			final Cursor cursor = contentResolver.query(uri, new String[] {
					MediaStore.Video.Thumbnails._ID,
					MediaStore.Video.Thumbnails.DATA },
					"video_id In ( select _id from video where _data =?)",
					new String[] { videoPath }, null);
			// Both branches close the cursor. The method returns null when videoPath is null or no
			// thumbnail row exists.
			if (cursor != null && cursor.moveToFirst()) {
				url = cursor.getString(1);
				cursor.close();
			} else {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return url;
	}

	/**
	 * Get the path of an image's thumbnail
	 * 
	 * @param imageId The id of the image to query
	 * @return The path to the thumbnail if it exists, other wise null
	 */
	private String getImageThumbnailPath(int imageId) {
		String url = null;
		// Lookups and inserts take the map's own lock. Only thumbnails that were found are cached,
		// so an image without a thumbnail is queried again on every call.
		synchronized (thumbnailPathCache) {
			if (thumbnailPathCache.containsKey(imageId)) {
				return thumbnailPathCache.get(imageId);
			}
		}
		// The query runs outside the lock, so two threads that miss on the same id may both query
		// and both put the same path.
		Cursor cursor = MediaStore.Images.Thumbnails
				.queryMiniThumbnail(contentResolver,imageId, MediaStore.Images.Thumbnails.MINI_KIND, null);
		// getCount is checked before moveToFirst, so an empty result leaves url null and adds
		// nothing to the cache.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			url = cursor.getString(cursor
					.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
			cursor.close();
			synchronized (thumbnailPathCache) {
				thumbnailPathCache.put(imageId, url);
			}
		} else {
			if (cursor != null)
				cursor.close();
		}
		return url;
	}

	/**
	 * Gets the path to an album art of an audio
	 * 
	 * @param albumId The album id of the audio
	 * @return The album art url
	 */
	private String getAlbumArtPath(int albumId) {
		String url = null;
		if (albumId < 0) {
			return url;
		}
		Uri uri = ContentUris.withAppendedId(
				Uri.parse("content://media/external/audio/albumart"),
				albumId);
		// This checks containsKey rather than testing get for null, because queryAlbumArtPath
		// stores null for albums with no art. That cached null stops the same album from being
		// queried again. Negative ids return before this point and are never cached.
		if (albumArtCache.containsKey(uri)) {
			url = albumArtCache.get(uri);
		} else {
			url = queryAlbumArtPath(uri);
		}
		return url;
	}

	/**
	 * Queries for the album art path from mediastore and caches the result
	 * 
	 * @param uri The uri of the album for the query
	 * @return The queried album art path
	 */
	protected String queryAlbumArtPath(Uri uri) {
		String url = null;
		final String[] PROJECTION = new String[] { MediaStore.MediaColumns.DATA, };
		final Cursor cursor = contentResolver.query(uri, PROJECTION, null, null,
				null);
		try {
			// An empty or null cursor leaves url null, and that null is still cached below.
			if (cursor != null && cursor.getCount() != 0) {
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
				cursor.moveToFirst();
				url = cursor.getString(column_index);
				cursor.close();
				albumArtCache.put(uri, url);
			} else {
				// Caching null records that the album has no art, so the next getAlbumArtPath call
				// for this uri answers from the cache.
				albumArtCache.put(uri, null);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return url;
	}

	/**
	 * Convenience method to convert a time value to a Date.
	 * 
	 * @param dateInMillis The date in milliseconds
	 * @return The {@link java.util.Date}
	 */

	private Date toDate(long dateInMillis) {
		// The value is taken as milliseconds since the epoch. For example, 1000 becomes one second
		// after the epoch.
		Date date = null;
		try {
			date = new Date(dateInMillis);
		} catch (NumberFormatException ex) {
		}
		return date;
	}

}
