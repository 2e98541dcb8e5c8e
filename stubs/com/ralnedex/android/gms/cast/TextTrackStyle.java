// Stand-in for the vendor cast SDK's TextTrackStyle (how the receiver draws subtitles).
package com.ralnedex.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnedex.android.gms.common.internal.safeparcel.zza;

import unnamed.TextTrackStyleCreator;

/**
 * Unlike the cast SDK's TextTrackStyle, which has a no-argument constructor and a setter for each
 * property, this stub takes all eleven properties and the custom data in one constructor and never
 * changes them afterwards; only the public custom data field can be reassigned.
 */
public final class TextTrackStyle extends zza {
    public static final Parcelable.Creator CREATOR = new TextTrackStyleCreator();
    private final float fontScale;
    private final int foregroundColor;
    private final int backgroundColor;
    private final int edgeType;
    private final int edgeColor;
    private final int windowType;
    private final int windowColor;
    private final int windowCornerRadius;
    private final String fontFamily;
    private final int fontGenericFamily;
    private final int fontStyle;
    /** Custom data as JSON text. */
    public String lN;

    public TextTrackStyle(float fontScale, int foregroundColor, int backgroundColor, int edgeType, int edgeColor,
                          int windowType, int windowColor, int windowCornerRadius, String fontFamily,
                          int fontGenericFamily, int fontStyle, String customData) {
        this.fontScale = fontScale;
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
        this.edgeType = edgeType;
        this.edgeColor = edgeColor;
        this.windowType = windowType;
        this.windowColor = windowColor;
        this.windowCornerRadius = windowCornerRadius;
        this.fontFamily = fontFamily;
        this.fontGenericFamily = fontGenericFamily;
        this.fontStyle = fontStyle;
        this.lN = customData;
    }

    public float getFontScale() { return fontScale; }
    public int getForegroundColor() { return foregroundColor; }
    public int getBackgroundColor() { return backgroundColor; }
    public int gl() { return edgeType; }
    public int gm() { return edgeColor; }
    public int gn() { return windowType; }
    public int go() { return windowColor; }
    public int gp() { return windowCornerRadius; }
    public String gq() { return fontFamily; }
    public int gr() { return fontGenericFamily; }
    public int gs() { return fontStyle; }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        TextTrackStyleCreator.writeToParcel(this, out, flags);
    }
}
