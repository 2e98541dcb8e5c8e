/*
 * Formats durations, byte sizes and month-year labels, and keeps the list/grid layout and sort
 * choices as integers in a private SharedPreferences file named after the app's package. The
 * layout setters store 0 or 1 under one shared key. The two layout getters read that key with
 * different fallbacks, 0 or 1, which apply both when nothing is stored and when the context is
 * null. The last helper posts an event object to an EventBus when one is given.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.content.Context;
import android.content.SharedPreferences;

import java.text.DateFormatSymbols;
import java.util.concurrent.TimeUnit;

/**
 * Basic utility methods.
 */
public class AppUtils {

    /**
     * Splits milliseconds into whole hours, minutes and seconds, dropping any remainder, and shows
     * the hour field only when it is nonzero. For example 3,725,000 ms gives "1:02:05" and 125,000
     * ms gives "2:05".
     */
    public static String formatDuration(long totalMillis) {
        long hours = TimeUnit.MILLISECONDS.toHours(totalMillis);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(totalMillis) % 60;
        long seconds = TimeUnit.MILLISECONDS.toSeconds(totalMillis) % 60;

        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format("%d:%02d", minutes, seconds);
        }
    }

    /**
     * Sizes below one unit (1000 or 1024) print as plain bytes, such as "999 B". Larger sizes get
     * one decimal and a prefix, with "i" added in binary mode.
     */
    public static String formatFileSize(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        // The exponent is the whole number of unit steps in the size, and it indexes the prefix
        // string from 1. For example 1536 bytes with si false gives exp 1, prefix "Ki" and "1.5
        // KiB", while 1500 with si true gives "1.5 kB".
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");

        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    public static void setListLayout(int tag, Context context) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // Only tag 1 selects 1 and every other tag stores 0, whereas setGridLayout maps every
            // tag except 0 to 1. commit writes synchronously before returning.
            if (tag == 1) {
                editor.putInt("LAYOUT_SETTING_TAG", 1);
            } else {
                editor.putInt("LAYOUT_SETTING_TAG", 0);
            }
            editor.commit();
        }
    }

    public static void setGridLayout(int tag, Context context) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            if (tag == 0) {
                editor.putInt("LAYOUT_SETTING_TAG", 0);
            } else {
                editor.putInt("LAYOUT_SETTING_TAG", 1);
            }
            editor.commit();
        }
    }

    /**
     * Falls back to 0 when nothing is stored or the context is null; getLayoutSettingDefault1
     * reads the same key with fallback 1.
     */
    public static int getLayoutSetting(Context context) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            int setting = prefs.getInt("LAYOUT_SETTING_TAG", 0);

            return setting;
        }
        return 0;
    }

    public static int getLayoutSettingDefault1(Context context) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            int setting = prefs.getInt("LAYOUT_SETTING_TAG", 1);

            return setting;
        }
        return 1;
    }

    public static int getSortSetting(Context context) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            int sortSetting = prefs.getInt("SORT_SETTING_TAG", 0);
            return sortSetting;
        }
        return 0;
    }

    public static void setSortSetting(int tag, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Tags 0 to 3 are stored as given; any other value is stored as 0, which is also
        // getSortSetting's fallback.
        switch (tag) {
            case 0:
                editor.putInt("SORT_SETTING_TAG", 0);
                break;
            case 1:
                editor.putInt("SORT_SETTING_TAG", 1);
                break;
            case 2:
                editor.putInt("SORT_SETTING_TAG", 2);
                break;
            case 3:
                editor.putInt("SORT_SETTING_TAG", 3);
                break;
            default:
                editor.putInt("SORT_SETTING_TAG", 0);
                break;
        }
        editor.commit();
    }

    public static String[] monthNames = null;

    public static String formatMonthYear(int month, int year) {
        // month is zero-based like Calendar.MONTH (TimelineInfo's month), so 2 reads monthNames[2],
        // March. Out-of-range input returns null.
        if (month > 11 || month < 0 || year < 0) return null;

        // Month names come from the default locale at the first call and are cached in the public
        // static array for all later calls.
        if (monthNames == null) monthNames = new DateFormatSymbols().getMonths();

        return monthNames[month] + ", " + year;
    }

    /**
     * A null bus drops the result without posting.
     */
    public static void notifyResult(EventBus bus, Object result) {
        if (bus != null) bus.post(result);
    }
}
