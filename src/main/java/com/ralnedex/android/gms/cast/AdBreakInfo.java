/*
 * Describes one ad break by position, id, duration, a watched flag and the ids of its clips, built
 * directly or from JSON through g. g needs both the id and position keys, fills the rest with
 * defaults, and returns null on any JSON error instead of a partial object. Equality compares all
 * five values, the clip ids by array content, while hashCode uses only the id.
 */
package com.ralnedex.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.ralnedex.android.gms.common.internal.safeparcel.zza;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AdBreakInfoCreator;
import unnamed.CastUtils;

public class AdBreakInfo extends zza
{
    public static final Parcelable.Creator<AdBreakInfo> CREATOR = new AdBreakInfoCreator();
    private String[] lR;
    private final long lJ;
    private final String kX;
    private final long lP;
    private final boolean lQ;

    public AdBreakInfo(final long position, final String id, final long duration, final boolean watched, final String[] breakClipIds)
    {
        this.lP = position;
        this.kX = id;
        this.lJ = duration;
        this.lQ = watched;
        this.lR = breakClipIds;
    }

    static AdBreakInfo g(final JSONObject jsonObject)
    {
        if (jsonObject == null) {
            return null;
        }
        // For {"id":"b1"} alone the method returns null before any parsing.
        if (!jsonObject.has("id") || !jsonObject.has("position")) {
            return null;
        }
        try {
            final String string = jsonObject.getString("id");
            // getLong throws when position is not numeric, for example "abc", which ends in the
            // catch below with a null result.
            final long millis = CastUtils.toMillis(jsonObject.getLong("position"));
            // isWatched defaults to false when absent, and duration defaults to 0 before
            // conversion.
            final boolean optBoolean = jsonObject.optBoolean("isWatched");
            final long millis2 = CastUtils.toMillis(jsonObject.optLong("duration"));
            final JSONArray optJSONArray = jsonObject.optJSONArray("breakClipIds");
            String[] array;
            if (optJSONArray != null) {
                array = new String[optJSONArray.length()];
                for (int i = 0; i < optJSONArray.length(); ++i) {
                    array[i] = optJSONArray.getString(i);
                }
            } else {
                // A missing breakClipIds key leaves the array null rather than empty, so callers
                // of eG must handle null; for ["c1","c2"] the loop yields a two-element array.
                array = null;
            }
            return new AdBreakInfo(millis, string, millis2, optBoolean, array);
        } catch (JSONException ex) {
            Log.d("AdBreakInfo", String.format(Locale.ROOT, "Error while creating an AdBreakInfo from JSON: %s", ex.getMessage()));
            return null;
        }
    }

    public long eA()
    {
        return this.lJ;
    }

    public long eE()
    {
        return this.lP;
    }

    public boolean eF()
    {
        return this.lQ;
    }

    public String[] eG()
    {
        // Returns the stored array itself, so edits made by a caller change this object and its
        // equality.
        return this.lR;
    }

    public boolean equals(final Object o)
    {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AdBreakInfo)) {
            return false;
        }
        final AdBreakInfo adBreakInfo = (AdBreakInfo)o;
        return CastUtils.equal(this.kX, adBreakInfo.kX) &&
                this.lP == adBreakInfo.lP &&
                this.lJ == adBreakInfo.lJ &&
                this.lQ == adBreakInfo.lQ &&
                Arrays.equals(this.lR, adBreakInfo.lR);
    }

    public String getId()
    {
        return this.kX;
    }

    public int hashCode()
    {
        // Only the id feeds the hash, so breaks that differ only in other fields share a hash
        // value.
        return this.kX.hashCode();
    }

    public void writeToParcel(final Parcel parcel, final int flags)
    {
        AdBreakInfoCreator.write(this, parcel, flags);
    }
}
