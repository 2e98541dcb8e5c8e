// Stand-in for the vendor SDK's GoogleSignInOptions (sign-in settings, parcelable); holds the fields its creator reads and writes.
package com.ralnedex.android.gms.auth.api.signin;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.ralnedex.android.gms.auth.api.signin.internal.zzg;
import com.ralnedex.android.gms.common.api.Scope;
import com.ralnedex.android.gms.common.internal.safeparcel.zza;

import java.util.ArrayList;

import unnamed.GoogleSignInOptionsCreator;

/**
 * Unlike the sign-in SDK, which builds these options with GoogleSignInOptions.Builder or gives
 * DEFAULT_SIGN_IN, this stub has neither: its one constructor takes every field and keeps the
 * lists it is given, and GoogleSignInOptionsCreator does the parceling.
 */
public class GoogleSignInOptions extends zza {
    public static final Parcelable.Creator CREATOR = new GoogleSignInOptionsCreator();
    public final int versionCode;
    private final ArrayList<Scope> scopes;
    private final Account account;
    private final boolean serverAuthRequested;
    private final boolean idTokenRequested;
    private final boolean forceCodeForRefreshToken;
    private final String serverClientId;
    private final String hostedDomain;
    private final ArrayList<zzg> extensions;

    public GoogleSignInOptions(int versionCode, ArrayList<Scope> scopes, Account account, boolean serverAuthRequested,
                               boolean idTokenRequested, boolean forceCodeForRefreshToken, String serverClientId,
                               String hostedDomain, ArrayList<zzg> extensions) {
        this.versionCode = versionCode;
        this.scopes = scopes;
        this.account = account;
        this.serverAuthRequested = serverAuthRequested;
        this.idTokenRequested = idTokenRequested;
        this.forceCodeForRefreshToken = forceCodeForRefreshToken;
        this.serverClientId = serverClientId;
        this.hostedDomain = hostedDomain;
        this.extensions = extensions;
    }

    public ArrayList<Scope> em() { return scopes; }
    public Account en() { return account; }
    public boolean eo() { return serverAuthRequested; }
    public boolean ep() { return idTokenRequested; }
    public boolean eq() { return forceCodeForRefreshToken; }
    public String er() { return serverClientId; }
    public String es() { return hostedDomain; }
    public ArrayList<zzg> et() { return extensions; }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        GoogleSignInOptionsCreator.writeToParcel(this, out, flags);
    }
}
