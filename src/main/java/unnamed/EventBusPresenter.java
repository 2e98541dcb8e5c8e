/*
 * Forwards Flag events from an EventBus to a VisibilityListener as visibility changes, and is
 * subscribed only while a view is attached. Because registration is sticky, the latest Flag posted
 * before attaching is delivered at once.
 */
package unnamed;

import de.greenrobot.event.EventBus;

public class EventBusPresenter extends BasePresenter<VisibilityListener> {
   private final EventBus eventBus;

   /**
    * The onEventMainThread name makes EventBus deliver this on the main thread.
    */
   public void onEventMainThread(Flag flag) {
      VisibilityListener view = getView();
      if(view != null) {
         view.onVisibilityChanged(flag.isOn());
      }
   }

   public EventBusPresenter(EventBus eventBus) {
      this.eventBus = eventBus;
   }

   @Override
   protected void onAttach(VisibilityListener view) {
      super.onAttach(view);
      // EventBus rejects a second registration of the same subscriber, so the check keeps repeated
      // attaches from failing.
      if(!eventBus.isRegistered(this)) {
         eventBus.registerSticky(this);
      }
   }

   @Override
   public void onDetach(VisibilityListener view) {
      if(eventBus.isRegistered(this)) {
         eventBus.unregister(this);
      }
      super.onDetach(view);
   }
}
