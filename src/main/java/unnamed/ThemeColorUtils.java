/*
 * Reads one color attribute from the app's manifest theme, regardless of any theme set on the
 * caller's context.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;

/**
 * Utility class for getting colors from an attribute, which is set in the application theme.
 */
public class ThemeColorUtils {

    /**
     * Builds a context for the app's own package, applies the theme id from its ApplicationInfo
     * and resolves the attribute, returning defaultColor when the theme lacks it. If the package
     * lookup fails, the trace is printed and 0 is returned instead of defaultColor.
     */
    public static int getThemeColor(Context context, int attribute, int defaultColor) {
        int themeColor = 0;
        String packageName = context.getPackageName();
        try {
            Context packageContext = context.createPackageContext(packageName, 0);
            ApplicationInfo applicationInfo =
                    context.getPackageManager().getApplicationInfo(packageName, 0);
            packageContext.setTheme(applicationInfo.theme);
            Resources.Theme theme = packageContext.getTheme();
            TypedArray ta = theme.obtainStyledAttributes(new int[] {attribute});
            themeColor = ta.getColor(0, defaultColor);
            // The TypedArray is recycled after its single read, as obtainStyledAttributes
            // requires.
            ta.recycle();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return themeColor;
    }
}
