package com.selrirex.allconnect.android.view.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.facebook.GraphStandIn;
import unnamed.MediaType2;

/**
 * The Facebook media screen in the real app, its Graph calls answered by the Graph stand-in: the
 * photo albums are listed, and the videos as their album.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookScreenTest {
    private GraphStandIn graph;

    @Before
    public void setUp() throws Exception {
        File dir = File.createTempFile("graph", "");
        dir.delete();
        write(new File(dir, "photos/beach.jpg"));
        write(new File(dir, "albums/Summer Trip/first.jpg"));
        write(new File(dir, "videos/party.mp4"));
        graph = new GraphStandIn(dir);
        graph.start(0);
        System.setProperty("facebook.graph.url", graph.baseUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty("facebook.graph.url");
        graph.stop();
    }

    @Test
    public void listsPhotoAlbumsAndVideos() throws Exception {
        // One stand-in for both screens: the app keeps the Graph client made with its first token.
        List<String> texts = show(MediaType2.IMAGE, "Summer Trip");
        assertTrue(texts.toString(), texts.contains("Summer Trip"));

        // The videos come as one album named "Videos".
        texts = show(MediaType2.VIDEO, "Videos");
        assertTrue(texts.toString(), texts.contains("Videos"));
    }

    private static List<String> show(MediaType2 type, String wanted) throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        FacebookMediaContentActivity activity = Robolectric.buildActivity(FacebookMediaContentActivity.class,
                FacebookMediaContentActivity.newIntent(application, "no-renderer", "user-token", type))
                .setup().get();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < 500 && !texts.contains(wanted); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            View root = activity.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            texts.clear();
            collectTexts(root, texts);
        }
        return texts;
    }

    private static void write(File file) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(1);
        out.close();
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
