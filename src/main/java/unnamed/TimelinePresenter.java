/*
 * Presenter for a TimelineView that loads timeline sections, each a TimelineInfo header paired
 * with its MediaInfo list, and turns taps and queue actions into StreamManager calls. Every start
 * entry point goes through startTimeline, which runs the base start and then reloads the timeline,
 * cancelling any load still held in timelineSubscription. Each pair from ContentRepository reaches
 * the view's showTimeline on the main thread. Completion and errors are reported through
 * onViewPaused and onViewError. The stop entry points only call the base stop.
 */
package unnamed;

import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import de.greenrobot.event.EventBus;
import android.util.Pair;

import com.selrirex.allconnect.android.data.TimelineInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.List;

import javax.inject.Inject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TimelinePresenter extends BaseViewPresenter
{
   private final ContentRepository timelineRepository;
   private final StreamManager streamer;
   private Subscription timelineSubscription = null;
   
   @Override
   protected void start(BaseView view)
   {
       startTimeline((TimelineView) view);
   }
   
   @Override
   protected void start(MediaView view)
   {
       startTimeline((TimelineView) view);
   }
   
   @Override
   protected void onAttach(Object object)
   {
      startTimeline((TimelineView) object);
   }
      
   @Override
   public void stop(BaseView view)
   {
      stopTimeline((TimelineView) view);
   }
   
   @Override
   public void stop(MediaView view)
   {
      stopTimeline((TimelineView) view);
   }
   
   @Override
   public void onDetach(Object object)
   {
      stopTimeline((TimelineView) object);
   }
   
   @Inject
   public TimelinePresenter(ContentRepository timelineRepository, DeviceHolder holder, StreamManager manager, EventBus bus)
   {
      super(holder, bus);
      this.timelineRepository = timelineRepository;
      this.streamer = manager;
   }
   
   protected void startTimeline(TimelineView view)
   {
      Logger.debug("Before calling super.onViewTaken");
      super.start(view);
      Logger.debug("Returned from super.onViewTaken");
      loadTimeline();
   }
   
   public void stopTimeline(TimelineView view)
   {
      super.stop(view);
   }

   private void loadTimeline()
   {
      onViewResumed((MediaView) getView());
      // Cancelling first keeps an older load from adding sections after the new load has started.
      if (timelineSubscription != null)
      {
         timelineSubscription.unsubscribe();
      }
      timelineSubscription = timelineRepository.loadTimelinePairs()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<Pair<TimelineInfo, List<MediaInfo>>>()
      {
         @Override
         public void onNext(Pair<TimelineInfo, List<MediaInfo>> pair)
         {
            onTimelinePairs(pair);
         }

         public void onTimelinePairs(Pair<TimelineInfo, List<MediaInfo>> pair)
         {
            showTimelineItems(pair.first, pair.second);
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
   
   private void showTimelineItems(TimelineInfo header, List<MediaInfo> items)
   {
      final TimelineView view = (TimelineView) getView();
      if (view != null)
      {
         view.showTimeline(header, items);
      }
   }
   
   /**
    * A tap on a grid cell either opens the whole section or starts playback of the section's list
    * from the tapped position.
    */
   public void onTimelineClicked(Pair<TimelineInfo, List<MediaInfo>> pair, int position, int gridSize)
   {
      final TimelineView view = (TimelineView) getView();
      Logger.debug("timeline item clicked, grid position %d, grid size %d", position, gridSize);
      if (view != null) {
         // Example: with gridSize 6 and a list of 10 items, position 5 opens the section through
         // onTimelineLoaded. Position 2 queues all 10 items starting at index 2 and hands the
         // token to the view. When the list fits in the grid, every position plays.
         if (position == gridSize - 1 && gridSize < pair.second.size())
         {
            view.onTimelineLoaded(pair.first);
         }
         else
         {
            try
            {
               view.onTimelineTokenReady(streamer.startQueueAt(getDeviceId(), pair.second, position));
            }
            catch (AppException e)
            {
               Logger.error(e, "Couldn't stream because device is disconnected");
               notifyDisconnected();
            }
            catch (IllegalArgumentException e)
            {
               // An out-of-range position from startQueueAt is logged, and the view is then
               // re-attached and the timeline reloaded.
               Logger.error(e, "Couldn't stream because position %d is incorrect (size=%d)", position, gridSize);
               onViewAttached(view);
               loadTimeline();
            }
         }
      }
   }

   public MediaType2 getTimelineHeader()
   {
      return timelineRepository.getStatus();
   }

   public void showTimeline(TimelineInfo header)
   {
      final TimelineView view = (TimelineView) getView();
      if (view != null)
      {
         view.onTimelineLoaded(header);
      }
   }

   /**
    * Each track is queued separately, so one failure does not stop the rest, and each failing
    * track triggers its own disconnect notice or error. After every successful queue, the view is
    * given the full list size; for example, four tracks that all succeed report 4 four times.
    */
   public void queueTimelineItems(List<MediaInfo> tracks)
   {
      for (MediaInfo track : tracks)
      {
         try {
            streamer.queueMedia(getDeviceId(), track);
            showQueuedCount(tracks.size());
         }
         catch (AppException e) {
            notifyDisconnected();
         }
         catch (MessageException e) {
            showQueueError(e);
         }
      }
   }

   private void showQueuedCount(int count)
   {
      final TimelineView view = (TimelineView) getView();
      if (view != null)
      {
         view.onTimelinePositionChanged(count);
      }
   }

   private void showQueueError(MessageException error)
   {
      final TimelineView view = (TimelineView) getView();
      if (view != null)
      {
         view.onError(error);
      }
   }
}
