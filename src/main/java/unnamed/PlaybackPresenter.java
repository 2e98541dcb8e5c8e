/*
 * Presenter for a PlayerView that streams MediaInfo tracks from MediaSource and turns user actions
 * into StreamManager calls. The list that gets loaded depends on state set before attaching:
 * attachAlbum stores an album and attachPlaylist a playlist. startPlayback then loads the album if
 * one is set, else the playlist, else the whole library. Each load runs on an IO thread, delivers
 * tracks on the main thread to emitTrack with a running index, and is held in playbackSubscription
 * so that a restart or stopPlayback can cancel it. Queue and play actions post an analytics event
 * on the EventBus before calling the streamer.
 */
package unnamed;

import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import de.greenrobot.event.EventBus;
import android.support.annotation.NonNull;

import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.PlaylistInfo;

import java.util.List;

import javax.inject.Inject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PlaybackPresenter extends BaseViewPresenter
{
   private final MediaSource repository;
   private final StreamManager streamer;
   /**
    * The load currently feeding the view; each load call replaces it, and it is cancelled before a
    * new start and on stop.
    */
   private Subscription playbackSubscription;
   private PlaylistInfo playlist;
   private AlbumInfo album;
   /**
    * Index handed to the next track that is shown; it advances only when a view actually receives
    * a track.
    */
   private int trackIndex = 0;
   
   @Override
   protected void start(BaseView view)
   {
      startPlayback((PlayerView) view);
   }
   
   @Override
   protected void start(MediaView view)
   {
      startPlayback((PlayerView) view);
   }
   
   @Override
   protected void onAttach(Object object)
   {
      startPlayback((PlayerView) object);
   }
      
   @Override
   public void stop(BaseView view)
   {
      stopPlayback((PlayerView) view);
   }
   
   @Override
   public void stop(MediaView view)
   {
      stopPlayback((PlayerView) view);
   }
   
   @Override
   public void onDetach(Object object)
   {
      stopPlayback((PlayerView) object);
   }
   
   @Inject
   public PlaybackPresenter(MediaSource repository, DeviceHolder deviceHolder, StreamManager manager, EventBus bus)
   {
      super(deviceHolder, bus);
      this.repository = repository;
      this.streamer = manager;
   }
   
   /**
    * The album is stored first; startPlayback prefers an album over any playlist.
    */
   public void attachAlbum(@NonNull PlayerView view, AlbumInfo album, String tag)
   {
      this.album = album;
      super.attach(view, tag);
   }
   
   public void attachPlaylist(@NonNull PlayerView view, PlaylistInfo playlist, String tag)
   {
      this.playlist = playlist;
      super.attach(view, tag);
   }
   
   protected void startPlayback(PlayerView view)
   {
      super.start(view);
      // Cancelling the earlier load means tracks from an older start stop reaching emitTrack.
      if (playbackSubscription != null)
      {
         playbackSubscription.unsubscribe();
      }
      
      // Album wins: if attachAlbum and attachPlaylist were both called with no stop in between,
      // only the album is loaded.
      if (album != null)
      {
         loadAlbum(album);
      }
      else if (playlist != null)
      {
         loadPlaylist(playlist);
      }
      else
      {
         loadLibrary();
      }
   }
   
   public void stopPlayback(PlayerView view)
   {
      if (playbackSubscription != null)
      {
         playbackSubscription.unsubscribe();
      }
      
      // Clearing the source means the next start, unless a source is attached again, loads the
      // whole library with the first shown track at index 0.
      trackIndex = 0;
      album = null;
      playlist = null;
      super.stop(view);
   }
   
   private void loadPlaylist(PlaylistInfo playlist)
   {
      // Marks loading as begun; onCompleted later calls onViewPaused, and onError calls
      // onViewError.
      onViewResumed((MediaView) getView());
      playbackSubscription = repository.getPlaylistMedia(playlist)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<MediaInfo>()
      {
         @Override
         public void onNext(MediaInfo track)
         {
            onTrack(track);
         }

         public void onTrack(MediaInfo track)
         {
            emitTrack(track);
         }

         public void onCompleted()
         {
            onViewPaused((MediaView) getView());
         }

         public void onError(Throwable error)
         {
            onViewError((MediaView) getView(), error);
         }
      });
   }
   
   private void loadAlbum(AlbumInfo album)
   {
      onViewResumed((MediaView) getView());
      playbackSubscription = repository.getAlbumMedia(album)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<MediaInfo>()
      {
         @Override
         public void onNext(MediaInfo track)
         {
            onTrack(track);
         }

         public void onTrack(MediaInfo track)
         {
            emitTrack(track);
         }

         public void onCompleted()
         {
            onViewPaused((MediaView) getView());
         }

         public void onError(Throwable error)
         {
            onViewError((MediaView) getView(), error);
         }
      });
   }

   /**
    * Show track in UI.
    */
   private void emitTrack(MediaInfo track)
   {
      final PlayerView view = (PlayerView) getView();
      if (view != null)
      {
         view.onMediaProgress(track, trackIndex);
         // The increment sits inside the null check, so tracks that arrive with no view use up no
         // index. The first shown track gets 0 and the next gets 1.
         trackIndex++;
      }
   }
   
   private void loadLibrary()
   {
      onViewResumed((MediaView) getView());
      // Same IO-to-main-thread pipeline as the album and playlist loads, but over every media
      // item.
      playbackSubscription = repository.getAllMedia()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<MediaInfo>()
      {
         @Override
         public void onNext(MediaInfo track)
         {
            onTrack(track);
         }

         public void onTrack(MediaInfo track)
         {
            emitTrack(track);
         }

         public void onCompleted()
         {
            onViewPaused((MediaView) getView());
         }

         public void onError(Throwable error)
         {
            onViewError((MediaView) getView(), error);
         }
      });
   }

   /**
    * Success is reported by passing the StreamToken from queueMedia to the view's onMediaLoaded.
    * An AppException is logged with the track title and handled as a lost device connection
    * through notifyDisconnected. A MessageException is sent to the view as an error.
    */
   public void queueTrack(MediaInfo track)
   {
      try
      {
         eventBus.post(new AnalyticsEvent("track_fragment_action", "action_queue", "queueSongClicked()"));
         showTrackToken(track, streamer.queueMedia(getDeviceId(), track));
      }
      catch (AppException e)
      {
         Logger.error(e, "Couldn't queue %s because device is disconnected", track.getTitle());
         notifyDisconnected();
      }
      catch (MessageException e)
      {
         onViewError((MediaView) getView(), e);
      }
   }
   
   private void showTrackToken(MediaInfo track, StreamToken token)
   {
      final PlayerView view = (PlayerView) getView();
      if (view != null) {
         view.onMediaLoaded(track, token);
      }
   }

   /**
    * Play track immediately.
    */
   public void playTrack(MediaInfo track)
   {
      try
      {
         eventBus.post(new AnalyticsEvent("track_fragment_action", "action_play", "songClicked()"));
         // An AppException from startStream is logged with the track title and handled as a
         // disconnect; on success, the token goes to the view as a playback change.
         playToken(streamer.startStream(getDeviceId(), track));
      }
      catch (AppException e)
      {
         Logger.error(e, "Couldn't stream %s because device is disconnected", track.getTitle());
         notifyDisconnected();
      }
   }
   
   /**
    * Play all tracks.
    */
   public void playAll(List<MediaInfo> tracks)
   {
      try
      {
         eventBus.post(new AnalyticsEvent("track_fragment_action", "action_play", "playAllsongs"));
         StreamToken token = streamer.startQueue(getDeviceId(), tracks);
         // The view gets the track count together with the token; for example, three tracks give
         // onPlayerReady(3, token).
         playAllFrom(tracks.size(), token);
      }
      catch (AppException e)
      {
         Logger.error(e, "Couldn't play all songs because device is disconnected");
         notifyDisconnected();
      }
      catch (MessageException e)
      {
         // Unlike queueTrack, a MessageException here also posts an analytics event that carries
         // the error message.
         showQueueError(e);
      }
   }
   
   private void playAllFrom(int trackCount, StreamToken token)
   {
      final PlayerView view = (PlayerView) getView();
      if (view != null)
      {
         view.onPlayerReady(trackCount, token);
      }
   }

   private void showQueueError(MessageException error)
   {
      eventBus.post(new AnalyticsEvent("track_fragment_action", "action_queue", error.getMessage()));
      final PlayerView view = (PlayerView) getView();
      if (view != null)
      {
         view.onError(error);
      }
   }
   
   private void playToken(StreamToken token)
   {
      final PlayerView view = (PlayerView) getView();
      if (view != null)
      {
         view.onPlaybackChanged(token, true);
      }
   }
}
