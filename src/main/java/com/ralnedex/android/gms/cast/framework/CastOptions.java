/*
 * Holds the settings for a session as an immutable, parcelable value: the receiver application id,
 * the message namespaces, resume and reconnection flags, launch options, optional media options, a
 * discovery flag and a volume step. The constructor normalises its inputs so that the id, the
 * namespace list and the launch options are never null, while the media options may stay null.
 * Writing to a parcel is handed to the creator class that also backs CREATOR.
 */
package com.ralnedex.android.gms.cast.framework;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ralnedex.android.gms.cast.LaunchOptions;
import com.ralnedex.android.gms.cast.framework.media.CastMediaOptions;
import com.ralnedex.android.gms.common.internal.safeparcel.zza;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.CastOptionsCreator;

/**
 * Parcelable options for the Cast framework.
 */
public class CastOptions extends zza {

  public static final Parcelable.Creator<CastOptions> CREATOR = new CastOptionsCreator();
  private final String receiverApplicationId;
  private final List<String> supportedNamespaces;
  private final boolean resumeSavedSession;
  private final LaunchOptions launchOptions;
  private final boolean enableReconnection;
  private final CastMediaOptions castMediaOptions;
  private final boolean enableDiscovery;
  private final double volumeStep;

  public CastOptions(
      String receiverApplicationId,
      List<String> supportedNamespaces,
      boolean resumeSavedSession,
      LaunchOptions launchOptions,
      boolean enableReconnection,
      CastMediaOptions castMediaOptions,
      boolean enableDiscovery,
      double volumeStep) {
    // Both null and "" become "", so callers of getReceiverApplicationId never have to check for
    // null.
    this.receiverApplicationId = TextUtils.isEmpty(receiverApplicationId) ? "" : receiverApplicationId;
    // A null list counts as size zero. The copy below then stays an empty list rather than null,
    // and the capacity matches the input so it does not grow while filling.
    int length = (supportedNamespaces == null) ? 0 : supportedNamespaces.size();
    this.supportedNamespaces = new ArrayList<>(length);
    // The guard skips addAll when the input is null or empty. Copying keeps later changes to the
    // caller's list from reaching this object.
    if (length > 0) {
      this.supportedNamespaces.addAll(supportedNamespaces);
    }
    this.resumeSavedSession = resumeSavedSession;
    // A null argument is replaced with a fresh default, which is why the getter's comment can
    // promise a non-null value.
    this.launchOptions = launchOptions == null ? new LaunchOptions() : launchOptions;
    this.enableReconnection = enableReconnection;
    // Stored as given with no default, so getCastMediaOptions can return null.
    this.castMediaOptions = castMediaOptions;
    this.enableDiscovery = enableDiscovery;
    // Stored unchecked; zero or negative steps pass through unchanged.
    this.volumeStep = volumeStep;
  }

  /**
   * Returns an unmodifiable view of the supported namespaces.
   */
  public List<String> getSupportedNamespaces() {
    // Wrapping on every call means callers cannot change the private copy made in the constructor.
    return Collections.unmodifiableList(supportedNamespaces);
  }

  /**
   * Returns the launch options; never null.
   */
  public LaunchOptions getLaunchOptions() {
    return launchOptions;
  }

  /**
   * Returns whether reconnection is enabled.
   */
  public boolean getEnableReconnection() {
    return enableReconnection;
  }

  /**
   * Returns the options specific to media.
   */
  public CastMediaOptions getCastMediaOptions() {
    return castMediaOptions;
  }

  public boolean getEnableDiscovery() {
    return enableDiscovery;
  }

  /**
   * Returns the volume step.
   */
  public double getVolumeStep() {
    return volumeStep;
  }

  /**
   * Returns the receiver application id, or an empty string if none was given.
   */
  public String getReceiverApplicationId() {
    return receiverApplicationId;
  }

  public boolean getResumeSavedSession() {
    return resumeSavedSession;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // The same creator class backs CREATOR, so a new field needs handling there as well as here.
    CastOptionsCreator.writeToParcel(this, out, flags);
  }
}
