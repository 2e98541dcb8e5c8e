/*
 * Builds a local folder holding one subfolder and one file, points DropboxAPI.ROOT_PROPERTY at it
 * and stores a token in the "DropboxPrefs" preferences. The test then starts FileBrowserActivity
 * with the intent from createDropboxIntent. It polls, laying out the RecyclerView each round,
 * until two texts show, and then checks both names; tearDown clears the property.
 */
package com.selrirex.allconnect.android.view.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chromecast.allconnect.casttv.R;
import com.dropbox.client2.DropboxAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The file browser screen on a Dropbox account (the SDK stand-in serving a local folder), started
 * in the real app: with a saved sign-in, the account's root folder lists its folder and media.
 */
@RunWith(RobolectricTestRunner.class)
public class FileBrowserDropboxTest {

    @After
    public void tearDown() {
        System.clearProperty(DropboxAPI.ROOT_PROPERTY);
    }

    @Test
    public void dropboxRootLists() throws Exception {
        // createTempFile followed by delete gives an unused path, which the mkdirs call below
        // creates as a directory.
        File account = File.createTempFile("dropbox", "");
        account.delete();
        new File(account, "Music").mkdirs();
        // One byte is written so the file is not empty.
        FileOutputStream out = new FileOutputStream(new File(account, "movie.mp4"));
        out.write(1);
        out.close();
        System.setProperty(DropboxAPI.ROOT_PROPERTY, account.getAbsolutePath());

        Application application = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the token is stored before the activity starts.
        application.getSharedPreferences("DropboxPrefs", Context.MODE_PRIVATE).edit()
                .putString("PREF_KEY_DROPBOX_TOKEN", "saved-token").commit();

        FileBrowserActivity activity = Robolectric.buildActivity(FileBrowserActivity.class,
                FileBrowserActivity.createDropboxIntent(application, "renderer-1")).setup().get();

        RecyclerView files = (RecyclerView) activity.findViewById(R.id.filesRecyclerView);
        List<String> shown = new ArrayList<>();
        // Up to 500 rounds of 10 ms each, stopping once at least two texts show. If the listing
        // never arrives, the assertions print whatever was shown.
        for (int i = 0; i < 500 && shown.size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            // RecyclerView binds rows only during layout, so it is measured and laid out again
            // each round.
            files.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            files.layout(0, 0, 1080, 1920);
            // The list is cleared each round so texts from earlier rounds are not counted twice.
            shown.clear();
            collectTexts(files, shown);
        }
        assertTrue(shown.toString(), shown.contains("Music"));
        assertTrue(shown.toString(), shown.contains("movie.mp4"));
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
