package com.ralnedex.android.gms.cast.framework.media;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnedex.android.gms.common.internal.safeparcel.zza;

import unnamed.ImageHintsCreator;

/**
 * Hints about the type and size of an image.
 */
public class ImageHints extends zza {

  public static final Parcelable.Creator<ImageHints> CREATOR = new ImageHintsCreator();
  private final int type;
  private final int width;
  private final int height;

  /**
   * Type, width and height are stored as given, with no range check; zero or negative sizes pass
   * through unchanged.
   */
  public ImageHints(int type, int width, int height) {
    this.type = type;
    this.width = width;
    this.height = height;
  }

  /**
   * Gets the width of the image.
   */
  public int getWidth() {
    return width;
  }

  /**
   * Gets the height of the image.
   */
  public int getHeight() {
    return height;
  }

  /**
   * Gets the type of the image.
   */
  public int getType() {
    return type;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // Writing is delegated to ImageHintsCreator, the class also used as CREATOR.
    ImageHintsCreator.writeToParcel(this, out, flags);
  }
}
