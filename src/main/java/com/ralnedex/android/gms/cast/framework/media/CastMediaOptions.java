/*
 * Carries the options for media controls: the class names of an expanded controller activity and a
 * media intent receiver, notification options, and an optional image picker that arrives as a raw
 * IBinder. The constructor turns that binder into the picker interface. getImagePicker then makes
 * a remote call to fetch the wrapped client object and unwraps it, while getImagePickerBinder
 * hands the raw binder back out. Parcel writing goes through the creator class that backs CREATOR.
 */
package com.ralnedex.android.gms.cast.framework.media;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.ralnedex.android.gms.common.internal.safeparcel.zza;

import unnamed.CastMediaOptionsCreator;
import unnamed.IImagePicker;
import unnamed.ImageProvider;
import unnamed.Logger2;
import unnamed.ObjectWrapper;

/**
 * Media-specific options for the Cast framework.
 */
public class CastMediaOptions extends zza {

  private final static Logger2 LOG = new Logger2("CastMediaOptions");

  public static final Parcelable.Creator<CastMediaOptions> CREATOR = new CastMediaOptionsCreator();

  private final IImagePicker imagePickerBinder;
  private final NotificationOptions notificationOptions;
  private final String expandedControllerActivityClassName;
  private final String mediaIntentReceiverClassName;

  public CastMediaOptions(String expandedControllerActivityClassName,
      String mediaIntentReceiverClassName,
      IBinder picker,
      NotificationOptions notificationOptions) {
    this.expandedControllerActivityClassName = expandedControllerActivityClassName;
    this.mediaIntentReceiverClassName = mediaIntentReceiverClassName;
    // Converts the raw binder into the picker interface so its methods can be called. Both picker
    // getters test the result for null before using it.
    imagePickerBinder = IImagePicker.Stub.asInterface(picker);
    this.notificationOptions = notificationOptions;
  }

  /**
   * Returns the class name of the expanded controller activity.
   */
  public String getExpandedControllerActivityClassName() {
    return expandedControllerActivityClassName;
  }

  /**
   * Returns the notification options.
   */
  public NotificationOptions getNotificationOptions() {
    return notificationOptions;
  }

  /**
   * Returns the class name of the media intent receiver.
   */
  public String getMediaIntentReceiverClassName() {
    return mediaIntentReceiverClassName;
  }

  /**
   * Returns the image picker instance, or null if none is set or the remote call fails.
   */
  public ImageProvider getImagePicker() {
    if (imagePickerBinder != null) {
      try {
        // Makes a remote call and unwraps the returned object. A result of any type other than
        // ImageProvider throws ClassCastException, which is not caught here.
        return (ImageProvider) ObjectWrapper.unwrap(imagePickerBinder.getBinderWrapper());
      } catch (RemoteException e) {
        // A failed remote call is only logged; control falls through to the null return below.
        LOG.log(e,
            "Unable to call %s on %s.",
            "getWrappedClientObject",
            IImagePicker.class.getSimpleName());
      }
    }
    return null;
  }

  public IBinder getImagePickerBinder() {
    // Returns null when no picker was set; otherwise it returns the binder behind the interface.
    return imagePickerBinder == null ? null : imagePickerBinder.asBinder();
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    CastMediaOptionsCreator.writeToParcel(this, out, flags);
  }
}
