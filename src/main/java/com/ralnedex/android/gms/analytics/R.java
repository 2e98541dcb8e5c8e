package com.ralnedex.android.gms.analytics;

public final class R {
}
