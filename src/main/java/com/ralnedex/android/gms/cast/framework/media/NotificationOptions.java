package com.ralnedex.android.gms.cast.framework.media;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnedex.android.gms.common.internal.safeparcel.zza;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.NotificationOptionsCreator;

/**
 * Contains the options available to configure the behavior of Cast notifications.
 */
public class NotificationOptions extends zza {

  public static final Parcelable.Creator<NotificationOptions> CREATOR = new NotificationOptionsCreator();
  private final List<String> actions;
  private final int[] compactViewIndices;
  private final String targetActivityClassName;
  private final long skipStepMs;
  private final int smallIconResId;
  private final int playIconResId;
  private final int pauseIconResId;
  private final int rewindIconResId;
  private final int forwardIconResId;
  private final int stopIconResId;
  private final int disconnectIconResId;
  private final int skipNextIconResId;
  private final int skipPrevIconResId;
  /**
   * Title ids are string resources, while the icon ids above are drawable resources, per the
   * getters.
   */
  private final int forwardTitleResId;
  private final int rewindTitleResId;
  private final int playTitleResId;
  private final int pauseTitleResId;
  private final int stopTitleResId;
  private final int disconnectTitleResId;
  private final int skipNextTitleResId;
  private final int skipPrevTitleResId;
  private final int skipNextIconResIdCompact;
  private final int skipPrevIconResIdCompact;
  private final int forwardIconResIdCompact;
  private final int rewindIconResIdCompact;
  private final int playIconResIdCompact;
  private final int pauseIconResIdCompact;
  private final int stopIconResIdCompact;
  private final int disconnectIconResIdCompact;
  private final int smallIconResIdCompact;
  private final int accentColor;

  /**
   * Order matters because compact view indices refer to positions in this list.
   */
  private static final List<String> DEFAULT_ACTIONS = Arrays.asList(
      "com.google.android.gms.cast.framework.action.TOGGLE_PLAYBACK",
      "com.google.android.gms.cast.framework.action.STOP_CASTING");

  /**
   * Entries index into the action list: {0, 1} picks both DEFAULT_ACTIONS entries, toggle playback
   * then stop casting.
   */
  private static final int[] DEFAULT_COMPACT_VIEW_INDICES = new int[]{0, 1};

  /**
   * All resource ids are positional ints, so swapping two still compiles. skipStep comes before
   * targetActivityClassName here, the reverse of the field order.
   */
  public NotificationOptions(List<String> actions,
      int[] compactViewIndices,
      long skipStep,
      String targetActivityClassName,
      int smallIconResId,
      int playIconResId,
      int pauseIconResId,
      int rewindIconResId,
      int forwardIconResId,
      int stopIconResId,
      int disconnectIconResId,
      int skipNextIconResId,
      int skipPrevIconResId,
      int forwardTitleResId,
      int rewindTitleResId,
      int playTitleResId,
      int pauseTitleResId,
      int stopTitleResId,
      int disconnectTitleResId,
      int skipNextTitleResId,
      int skipPrevTitleResId,
      int skipNextIconResIdCompact,
      int skipPrevIconResIdCompact,
      int forwardIconResIdCompact,
      int rewindIconResIdCompact,
      int playIconResIdCompact,
      int pauseIconResIdCompact,
      int stopIconResIdCompact,
      int disconnectIconResIdCompact,
      int smallIconResIdCompact,
      int accentColor) {
    // The list is copied so the caller cannot change it afterwards. Null is kept as null; no
    // default actions are substituted here.
    if (actions != null) {
      this.actions = new ArrayList<>(actions);
    } else {
      this.actions = null;
    }

    // Copied for the same reason; a null array is kept, with no default indices substituted.
    if (compactViewIndices != null) {
      this.compactViewIndices = Arrays.copyOf(compactViewIndices, compactViewIndices.length);
    } else {
      this.compactViewIndices = null;
    }

    // The parameter is taken as milliseconds and stored without a range check, so zero or negative
    // steps pass through.
    this.skipStepMs = skipStep;

    // The class name and every resource id below are stored as given; no check and no default is
    // applied.
    this.targetActivityClassName = targetActivityClassName;
    this.smallIconResId = smallIconResId;
    this.playIconResId = playIconResId;
    this.pauseIconResId = pauseIconResId;
    this.rewindIconResId = rewindIconResId;
    this.forwardIconResId = forwardIconResId;
    this.stopIconResId = stopIconResId;
    this.disconnectIconResId = disconnectIconResId;
    this.skipNextIconResId = skipNextIconResId;
    this.skipPrevIconResId = skipPrevIconResId;
    this.forwardTitleResId = forwardTitleResId;
    this.rewindTitleResId = rewindTitleResId;
    this.playTitleResId = playTitleResId;
    this.pauseTitleResId = pauseTitleResId;
    this.stopTitleResId = stopTitleResId;
    this.disconnectTitleResId = disconnectTitleResId;
    this.skipNextTitleResId = skipNextTitleResId;
    this.skipPrevTitleResId = skipPrevTitleResId;
    // Compact icons are separate from the full-size ones; setting one does not fill in the other.
    this.skipNextIconResIdCompact = skipNextIconResIdCompact;
    this.skipPrevIconResIdCompact = skipPrevIconResIdCompact;
    this.forwardIconResIdCompact = forwardIconResIdCompact;
    this.rewindIconResIdCompact = rewindIconResIdCompact;
    this.playIconResIdCompact = playIconResIdCompact;
    this.pauseIconResIdCompact = pauseIconResIdCompact;
    this.stopIconResIdCompact = stopIconResIdCompact;
    this.disconnectIconResIdCompact = disconnectIconResIdCompact;
    this.smallIconResIdCompact = smallIconResIdCompact;
    this.accentColor = accentColor;
  }

  /**
   * Returns a copy of the indices of the actions shown in the compact view of the notification.
   */
  public int[] getCompactViewIndices() {
    // Writes to the result never reach this object. If the constructor received null,
    // Arrays.copyOf throws NullPointerException here.
    return Arrays.copyOf(compactViewIndices, compactViewIndices.length);
  }

  /**
   * Returns the list of actions that will be shown in the media notification.
   */
  public List<String> getActions() {
    // This is the stored list itself, not a copy, so changes made through it alter this object. It
    // is null if the constructor received null.
    return actions;
  }

  public int getDisconnectIconResIdCompact() {
    return disconnectIconResIdCompact;
  }

  public int getSmallIconResIdCompact() {
    return smallIconResIdCompact;
  }

  public int getAccentColor() {
    return accentColor;
  }

  /**
   * Returns the skip step in milliseconds.
   */
  public long getSkipStepMs() {
    // Same value as the constructor's skipStep argument; no conversion is applied.
    return skipStepMs;
  }

  /**
   * Returns the class name of the target activity.
   */
  public String getTargetActivityClassName() {
    return targetActivityClassName;
  }

  /**
   * Returns the drawable resource id for the small icon in the Cast notification.
   */
  public int getSmallIconResId() {
    return smallIconResId;
  }

  /**
   * Returns the drawable resource for the play icon.
   */
  public int getPlayIconResId() {
    return playIconResId;
  }

  /**
   * Returns the drawable resource for the pause icon.
   */
  public int getPauseIconResId() {
    return pauseIconResId;
  }

  /**
   * Returns the drawable resource for the rewind icon.
   */
  public int getRewindIconResId() {
    return rewindIconResId;
  }

  /**
   * Returns the drawable resource for the fast-forward icon.
   */
  public int getForwardIconResId() {
    return forwardIconResId;
  }

  /**
   * Returns the drawable resource for the icon for stop casting button.
   */
  public int getStopIconResId() {
    return stopIconResId;
  }

  /**
   * Returns the drawable resource for the disconnect icon.
   */
  public int getDisconnectIconResId() {
    return disconnectIconResId;
  }

  /**
   * Returns the drawable resource for skip next icon.
   */
  public int getSkipNextIconResId() {
    return skipNextIconResId;
  }

  /**
   * Returns the drawable resource for skip prev icon.
   */
  public int getSkipPrevIconResId() {
    return skipPrevIconResId;
  }

  /**
   * Returns the string resource for the fast-forward button title.
   */
  public int getForwardTitleResId() {
    return forwardTitleResId;
  }

  /**
   * Returns the string resource for the rewind button title.
   */
  public int getRewindTitleResId() {
    return rewindTitleResId;
  }

  /**
   * Returns the string resource for the play button title.
   */
  public int getPlayTitleResId() {
    return playTitleResId;
  }

  /**
   * Returns the string resource for the pause button title.
   */
  public int getPauseTitleResId() {
    return pauseTitleResId;
  }

  /**
   * Returns the string resource for the stop button title.
   */
  public int getStopTitleResId() {
    return stopTitleResId;
  }

  /**
   * Returns the string resource for the disconnect button title.
   */
  public int getDisconnectTitleResId() {
    return disconnectTitleResId;
  }

  /**
   * Returns the string resource for the skip next button title.
   */
  public int getSkipNextTitleResId() {
    return skipNextTitleResId;
  }

  /**
   * Returns the string resource for the skip prev button title.
   */
  public int getSkipPrevTitleResId() {
    return skipPrevTitleResId;
  }

  /**
   * Returns the drawable resource for the compact skip next icon.
   */
  public int getSkipNextIconResIdCompact() {
    return skipNextIconResIdCompact;
  }

  /**
   * Returns the drawable resource for the compact skip prev icon.
   */
  public int getSkipPrevIconResIdCompact() {
    return skipPrevIconResIdCompact;
  }

  /**
   * Returns the drawable resource for the compact fast forward icon.
   */
  public int getForwardIconResIdCompact() {
    return forwardIconResIdCompact;
  }

  /**
   * Returns the drawable resource for the compact rewind icon.
   */
  public int getRewindIconResIdCompact() {
    return rewindIconResIdCompact;
  }

  /**
   * Returns the drawable resource for the compact play icon.
   */
  public int getPlayIconResIdCompact() {
    return playIconResIdCompact;
  }

  /**
   * Returns the drawable resource for the compact pause icon.
   */
  public int getPauseIconResIdCompact() {
    return pauseIconResIdCompact;
  }

  /**
   * Returns the drawable resource for the compact stop icon.
   */
  public int getStopIconResIdCompact() {
    return stopIconResIdCompact;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // Writing is delegated to NotificationOptionsCreator, the class also used as CREATOR, so added
    // fields must be handled there too.
    NotificationOptionsCreator.writeToParcel(this, out, flags);
  }
}
