/*
 * Checks SubtitlesActivity against SubtitleServiceStandIn on port 8765, which serves three SRT
 * files. A wrong password must show invalid_password and store no token, while the right one
 * stores a token and moves on to QuickSuggestFragment. A search by title in English, run after a
 * login, must list exactly one file. The static helpers SRT, video, logIn, search, idle and await
 * are also used by SubtitlesPlayerTest, so changes to their waits or view ids affect both classes.
 */
package com.selrirex.allconnect.android.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.view.fragments.QuickSuggestFragment;
import com.selrirex.allconnect.android.view.fragments.SelectSubtitleFragment;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import standin.subtitles.SubtitleServiceStandIn;
import unnamed.MediaType2;
import unnamed.SourceType;
import unnamed.SubtitleLoginService;
import unnamed.SubtitleUtils;

/**
 * Job 15: subtitles from the subtitle service stand-in (open_subtitle_base_url, port 8765) through
 * SubtitlesActivity: the log in and the search by title and language.
 */
@RunWith(RobolectricTestRunner.class)
public class SubtitlesScreenTest {
    /**
     * One cue with CRLF line ends and comma millisecond separators; SubtitlesPlayerTest expects
     * the served copy in dot form.
     */
    static final String SRT = "1\r\n00:00:01,000 --> 00:00:04,000\r\nHello bunny\r\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application application;
    private SubtitleServiceStandIn service;

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(3));
        DevicesActivityStartTest.connectWifi(application);
        File dir = folder.newFolder("subs");
        // Two titles and two languages make the search filter both: the Big Buck Bunny title in
        // eng matches one of the three files.
        for (String name : new String[] {"Big Buck Bunny.eng.srt", "Big Buck Bunny.fre.srt", "Sintel.eng.srt"}) {
            Files.write(new File(dir, name).toPath(), SRT.getBytes(StandardCharsets.UTF_8));
        }
        service = new SubtitleServiceStandIn(dir, "alice", "secret");
        service.start(8765);
    }

    @After
    public void tearDown() {
        service.stop();
    }

    @Test
    public void wrongPasswordFailsAndRightOneLogsIn() throws Exception {
        SubtitlesActivity activity = Robolectric.buildActivity(SubtitlesActivity.class,
                SubtitlesActivity.createIntent(application, video(application))).setup().get();
        activity.findViewById(R.id.add_subtitles).performClick();
        idle();

        login(activity, "wrong");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return application.getString(R.string.invalid_password).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals("", SubtitleUtils.getLoginToken(application));

        login(activity, "secret");
        // The activity variable is not final, so this copy lets the anonymous Callable refer to
        // it.
        final SubtitlesActivity a = activity;
        await(new Callable<Boolean>() {
            public Boolean call() {
                return current(a) instanceof QuickSuggestFragment;
            }
        });
        assertTrue(!SubtitleUtils.getLoginToken(application).isEmpty());
    }

    @Test
    public void searchByTitleAndLanguageListsTheMatchingFiles() throws Exception {
        // Stores a token directly, so the activity opens already logged in and the search skips
        // the login form.
        logIn(application);
        SubtitlesActivity activity = Robolectric.buildActivity(SubtitlesActivity.class,
                SubtitlesActivity.createIntent(application, video(application))).setup().get();
        RecyclerView found = search(activity);
        assertEquals(1, found.getAdapter().getItemCount());
        // The screen shown after picking the suggestion must be SelectSubtitleFragment, found
        // through content_frame.
        assertEquals(SelectSubtitleFragment.class, current(activity).getClass());
        found.measure(0, 0);
        found.layout(0, 0, 1000, 1000);
        String row = ((TextView) found.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.subtitle))
                .getText().toString();
        assertTrue(row, row.contains("English"));
    }

    // ---- helpers ----

    static MediaInfo video(Application application) throws Exception {
        // Writes 5000 zero bytes so a real local file exists at the path; the title matches the
        // service's file names, and the duration of 600000 ms is ten minutes.
        File file = new File(application.getCacheDir(), "bunny.mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[5000]);
        }
        return new MediaInfo.MediaInfoBuilder(MediaType2.VIDEO, SourceType.LOCAL, file.getAbsolutePath(), "video/mp4")
                .withTitle("Big Buck Bunny").withDuration(600000).build();
    }

    static void logIn(Application application) {
        // toBlocking().single() blocks the test thread until the Rx source emits, and fails if it
        // emits no value or more than one.
        SubtitleUtils.saveLoginToken(new SubtitleLoginService((AllConnectApplication) application)
                .suggest("alice", "secret").toBlocking().single(), (AllConnectApplication) application);
    }

    private void login(SubtitlesActivity activity, String password) {
        ((TextView) activity.findViewById(R.id.open_subtitle_username)).setText("alice");
        ((TextView) activity.findViewById(R.id.open_subtitle_password)).setText(password);
        activity.findViewById(R.id.login_open_subtitle).performClick();
    }

    /** Add subtitles, the media title in English, the one suggestion: the files found. */
    static RecyclerView search(final SubtitlesActivity activity) throws Exception {
        activity.findViewById(R.id.add_subtitles).performClick();
        idle();
        ((TextView) activity.findViewById(R.id.subtitle_title)).setText("bunny");
        final RecyclerView suggests = (RecyclerView) activity.findViewById(R.id.quick_suggests);
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Search is clicked only once the language spinner has entries, since it fills
                // after the screen opens.
                return android.widget.Spinner.class.cast(activity.findViewById(R.id.languages_spinner)).getCount() > 0;
            }
        });
        activity.findViewById(R.id.search_subtitle).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return suggests.getAdapter().getItemCount() == 1;
            }
        });
        suggests.measure(0, 0);
        suggests.layout(0, 0, 1000, 1000);
        // Clicking the single suggestion leads to the found_subtitles list, which is then waited
        // on until it has rows.
        suggests.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        final RecyclerView found = (RecyclerView) activity.findViewById(R.id.found_subtitles);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return found.getAdapter().getItemCount() > 0;
            }
        });
        return found;
    }

    private static Fragment current(SubtitlesActivity activity) {
        // Whatever fragment sits in content_frame is taken as the screen currently shown.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the services answer on Rx's io threads). */
    static void await(Callable<Boolean> condition) throws Exception {
        // Gives up after 20000 ms by System.currentTimeMillis; each round idles the main looper,
        // so posted results are applied, then sleeps 50 ms, so a condition true on the third check
        // costs about 100 ms of sleep.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(50);
        }
    }
}
