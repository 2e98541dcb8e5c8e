/*
 * Describes one ad clip by id, title, duration, content and click-through URLs, MIME type and a
 * custom-data string, and can be built directly or from a JSON object through f. The constructor
 * parses the custom-data string once and keeps it only if it is valid JSON. equals and hashCode
 * use the seven constructor values, comparing custom data as that string. Instances travel through
 * a Parcel via AdBreakClipInfoCreator.
 */
package com.ralnedex.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.ralnedex.android.gms.common.internal.safeparcel.zza;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AdBreakClipInfoCreator;
import unnamed.CastUtils;
import unnamed.HashUtils;

public class AdBreakClipInfo extends zza
{
    public static final Parcelable.Creator<AdBreakClipInfo> CREATOR = new AdBreakClipInfoCreator();
    private final String lK;
    private final long lJ;
    private final String lM;
    private final String kX;
    private final String lL;
    private final String lI;
    private String lN;
    /**
     * Parsed form of lN; after construction it is never null and holds an empty object when lN is
     * empty, null or unparsable.
     */
    private JSONObject lO;

    public AdBreakClipInfo(final String id, final String title, final long duration, final String contentUrl, final String mimeType,
                           final String clickThroughUrl, final String customData)
    {
        this.kX = id;
        this.lI = title;
        this.lJ = duration;
        this.lK = contentUrl;
        this.lL = mimeType;
        this.lM = clickThroughUrl;
        this.lN = customData;
        // Unparsable custom data is dropped and replaced by an empty object
        if (!TextUtils.isEmpty(this.lN)) {
            try {
                this.lO = new JSONObject(customData);
            } catch (JSONException e) {
                Log.w("AdBreakClipInfo", String.format(Locale.ROOT, "Error creating AdBreakClipInfo: %s", e.getMessage()));
                // Clearing lN keeps the string and the object in step, so for text like "{bad" eD
                // returns null and equality treats the clip as having no custom data.
                this.lN = null;
                this.lO = new JSONObject();
            }
        } else {
            this.lO = new JSONObject();
        }
    }

    static AdBreakClipInfo f(final JSONObject jsonObject)
    {
        if (jsonObject == null) {
            return null;
        }
        // Without an id no clip is built; a missing duration reads as 0 through optLong before
        // CastUtils.toMillis, and absent string fields fall back to null.
        if (!jsonObject.has("id")) {
            return null;
        }
        try {
            final String string = jsonObject.getString("id");
            final long millis = CastUtils.toMillis(jsonObject.optLong("duration"));
            final String optString = jsonObject.optString("clickThroughUrl", null);
            final String optString2 = jsonObject.optString("contentUrl", null);
            final String optString3 = jsonObject.optString("mimeType", null);
            final String optString4 = jsonObject.optString("title", null);
            // optJSONObject gives null when the value is not an object, so customData then becomes
            // null and lO an empty object; otherwise its text is parsed again by the constructor.
            final JSONObject optJSONObject = jsonObject.optJSONObject("customData");
            // The argument order differs from the order the keys are read above: title goes second
            // and clickThroughUrl sixth, matching the constructor.
            return new AdBreakClipInfo(string, optString4, millis, optString2, optString3, optString, (optJSONObject == null) ? null : optJSONObject.toString());
        } catch (JSONException ex) {
            Log.d("AdBreakClipInfo", String.format(Locale.ROOT, "Error while creating an AdBreakClipInfo from JSON: %s", ex.getMessage()));
            return null;
        }
    }

    public long eA()
    {
        return this.lJ;
    }

    public String eB()
    {
        return this.lK;
    }

    public String eC()
    {
        return this.lM;
    }

    public String eD()
    {
        return this.lN;
    }

    public boolean equals(final Object o)
    {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AdBreakClipInfo)) {
            return false;
        }
        final AdBreakClipInfo adBreakClipInfo = (AdBreakClipInfo)o;
        return CastUtils.equal(this.kX, adBreakClipInfo.kX) &&
                CastUtils.equal(this.lI, adBreakClipInfo.lI) &&
                this.lJ == adBreakClipInfo.lJ &&
                CastUtils.equal(this.lK, adBreakClipInfo.lK) &&
                CastUtils.equal(this.lL, adBreakClipInfo.lL) &&
                CastUtils.equal(this.lM, adBreakClipInfo.lM) &&
                CastUtils.equal(this.lN, adBreakClipInfo.lN);
    }

    public String getId()
    {
        return this.kX;
    }

    public String getMimeType()
    {
        return this.lL;
    }

    public String getTitle()
    {
        return this.lI;
    }

    public int hashCode()
    {
        // Hashes the same fields that equals compares and leaves out lO, which is derived from lN.
        return HashUtils.hashCode(this.kX, this.lI, this.lJ, this.lK, this.lL, this.lM, this.lN);
    }

    public void writeToParcel(final Parcel parcel, final int flags)
    {
        AdBreakClipInfoCreator.write(this, parcel, flags);
    }
}
