/*
 * Holds a relaunch-if-running flag and a language string, with equality, hashing and a text form
 * over both. The nested builder a wraps one instance created with defaults, lets w change the
 * flag, and fp hands back that same instance. Parceling goes through LaunchOptionsCreator.
 */
package com.ralnedex.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnedex.android.gms.common.internal.safeparcel.zza;

import java.util.Locale;

import unnamed.CastUtils;
import unnamed.HashUtils;
import unnamed.LaunchOptionsCreator;

public class LaunchOptions extends zza
{
    public static final Parcelable.Creator<LaunchOptions> CREATOR = new LaunchOptionsCreator();
    private String mZ;
    private boolean mW;

    public LaunchOptions()
    {
        // The defaults are no relaunch and the default locale at construction time, converted by
        // CastUtils.toLanguageTag.
        this(false, CastUtils.toLanguageTag(Locale.getDefault()));
    }

    public LaunchOptions(final boolean relaunchIfRunning, final String language)
    {
        this.mW = relaunchIfRunning;
        this.mZ = language;
    }

    public boolean equals(final Object o)
    {
        if (o == this) {
            return true;
        }
        if (!(o instanceof LaunchOptions)) {
            return false;
        }
        final LaunchOptions launchOptions = (LaunchOptions)o;
        return this.mW == launchOptions.mW && CastUtils.equal(this.mZ, launchOptions.mZ);
    }

    public boolean fo()
    {
        return this.mW;
    }

    public String getLanguage()
    {
        return this.mZ;
    }

    public int hashCode()
    {
        return HashUtils.hashCode(this.mW, this.mZ);
    }

    public String toString()
    {
        return String.format("LaunchOptions(relaunchIfRunning=%b, language=%s)", this.mW, this.mZ);
    }

    /**
     * Changes mW in place, so equals and hashCode results can differ afterwards.
     */
    public void v(final boolean relaunchIfRunning)
    {
        this.mW = relaunchIfRunning;
    }

    public void writeToParcel(final Parcel parcel, final int flags)
    {
        LaunchOptionsCreator.write(this, parcel, flags);
    }

    public static final class a
    {
        private LaunchOptions na;

        public a()
        {
            this.na = new LaunchOptions();
        }

        public LaunchOptions fp()
        {
            // Returns the builder's own instance rather than a copy, so a later w call still
            // alters an object that was already returned.
            return this.na;
        }

        public a w(final boolean b)
        {
            this.na.v(b);
            return this;
        }
    }
}
