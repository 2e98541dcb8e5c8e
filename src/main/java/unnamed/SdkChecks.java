package unnamed;

import android.os.Build;

public interface SdkChecks {

    /**
     * Interface fields are static and final, so each check is computed once, when SdkChecks is
     * initialized.
     */
    boolean isKitKatOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

    boolean isLollipopOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    boolean isJellyBeanOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;

    boolean isJellyBeanMr2OrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;

    // True if the Android version is NOT Nougat 7.0 (API 24).
    boolean isNotNougat = Build.VERSION.SDK_INT != 24;

    // Activity scene transitions came with Lollipop.
    boolean SUPPORTS_SCENE_TRANSITIONS = isLollipopOrLater;
}
