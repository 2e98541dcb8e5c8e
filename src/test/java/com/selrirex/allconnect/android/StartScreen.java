/*
 * Starts the app from its launcher intent in Robolectric and reports what the first screen shows.
 * The test moves the clock past boot, hands bindService the binder of AllConnectUpnpService, and
 * builds the launcher activity. It then drives the main looper against wall time so discovery can
 * finish, prints every visible non-blank text and draws the window into a PNG. Native graphics
 * mode makes that drawing produce real pixels.
 */
package com.selrirex.allconnect.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrirex.allconnect.AllConnectUpnpService;
import com.selrirex.allconnect.android.view.activities.DevicesActivity;
import com.selrirex.allconnect.android.view.activities.DevicesActivityStartTest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The app's start command (README): starts the launcher screen with the manifest's Application,
 * lets discovery run its course, prints the visible text and saves target/start-screen.png.
 * Run with {@code mvn -B test -Dtest=StartScreen}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

    /** Discovery runs 7 s after the screen starts. */
    private static final long DISCOVERY_RUN_MS = 9000;

    @Test
    public void showLauncherScreen() throws Exception {
        // The application is the one the manifest names, since @Config sets no other.
        android.app.Application application = RuntimeEnvironment.getApplication();
        // A phone has been up for a while: the presenter skips discovery within 2 min of boot.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(3));
        DevicesActivityStartTest.connectWifi(application);
        // The host binds the app's UPnP service as the platform would.
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, AllConnectUpnpService.class),
                Robolectric.buildService(AllConnectUpnpService.class).create().get().onBind(new Intent()));

        // The intent comes from the package manager, so it names the activity the manifest marks
        // as launcher, as a start from the home screen would.
        Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        // setup() takes the activity through create, start, resume and visible, so its views are
        // attached before the loop below.
        DevicesActivity activity = Robolectric.buildActivity(DevicesActivity.class, launcher).setup().get();

        // Each round advances the looper's clock 250 ms and sleeps 250 ms, so work on other
        // threads gets real time and what it posts to the main thread then runs; about 18 rounds
        // fit in the 9 s.
        long end = System.currentTimeMillis() + DISCOVERY_RUN_MS;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(250);
        }
        // Runs what was posted during the last sleep before the views are read.
        shadowOf(Looper.getMainLooper()).idle();

        View decor = activity.getWindow().getDecorView();
        System.out.println("=== " + application.getClass().getName() + " / " + activity.getClass().getSimpleName());
        printVisibleText(decor);
        File png = saveScreenshot(decor, new File("target", "start-screen.png"));
        System.out.println("=== screenshot: " + png.getAbsolutePath());
    }

    private static void printVisibleText(View view) {
        // isShown is false when the view or any ancestor is not visible, so whole hidden subtrees
        // are skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Texts that are empty after trimming are left out.
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println(text);
            }
        }
        // Children are visited depth first in index order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printVisibleText(group.getChildAt(i));
            }
        }
    }

    private static File saveScreenshot(View decor, File file) throws IOException {
        int width = decor.getWidth();
        int height = decor.getHeight();
        // A window not yet laid out has zero size; it is then measured and laid out at the
        // display's full size so the bitmap has pixels to hold.
        if (width == 0 || height == 0) {
            DisplayMetrics metrics = decor.getResources().getDisplayMetrics();
            width = metrics.widthPixels;
            height = metrics.heightPixels;
            decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Creates the target directory, relative to the working directory, if it is missing.
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            // Closes the file even when compress throws.
            out.close();
        }
        return file;
    }
}
