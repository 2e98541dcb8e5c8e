/*
 * Drives SettingsActivity and TutorialActivity through Robolectric's full lifecycle with setup(),
 * then acts on their views and checks what each action leads to. For settings, that is the next
 * started intent, the dialog fields the activity exposes, or a tagged fragment. For the tutorial,
 * it is the pager size and the action-bar title. The main looper is idled after each action whose
 * effects are posted, so dialogs are shown or dismissed before the assertions run.
 */
package com.selrirex.allconnect.android.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.chromecast.allconnect.casttv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.TutorialResources;

/**
 * Settings opens each of its entries' screens; the tutorial pages through its images and texts.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndTutorialTest {

    /**
     * Pops the next intent from the shadow's queue of started activities, so successive calls
     * check starts in the order they happened; a click that started nothing fails the
     * assertNotNull.
     */
    private static String startedClass(SettingsActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        return next.getComponent().getClassName();
    }

    /**
     * Runs the tasks already posted to the main looper, such as the callbacks behind dialog show
     * and dismiss, before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsEntriesOpenTheirScreens() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The list is found as the first child of content_frame; the count of 4 matches the four
        // ENTRY_ positions clicked below.
        ListView entries = (ListView) ((android.view.ViewGroup) activity.findViewById(R.id.content_frame)).getChildAt(0);
        assertEquals(4, entries.getCount());

        // The view argument is null, so each click depends only on the position given by the
        // ENTRY_ constant.
        entries.performItemClick(null, SettingsActivity.ENTRY_REMOVE_ADS, 0);
        assertEquals(PurchaseOptionsActivity.class.getName(), startedClass(activity));

        entries.performItemClick(null, SettingsActivity.ENTRY_TUTORIAL, 0);
        assertEquals(TutorialActivity.class.getName(), startedClass(activity));

        entries.performItemClick(null, SettingsActivity.ENTRY_ACCOUNTS, 0);
        idle();
        assertTrue(activity.accountsDialog.isShowing());
        // Dismissing is expected to clear the accountsDialog field, which the assertNull after
        // idling checks.
        activity.accountsDialog.dismiss();
        idle();
        assertNull(activity.accountsDialog);

        // The feedback entry is opened twice because each button closes the dialog: positive
        // starts FeedBackActivity, neutral adds the fragment tagged JoinBetaDialogFragment instead
        // of starting an activity.
        entries.performItemClick(null, SettingsActivity.ENTRY_FEEDBACK_AND_BETA, 0);
        idle();
        activity.supportDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(FeedBackActivity.class.getName(), startedClass(activity));
        assertNull(activity.supportDialog);

        entries.performItemClick(null, SettingsActivity.ENTRY_FEEDBACK_AND_BETA, 0);
        idle();
        activity.supportDialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("JoinBetaDialogFragment"));
    }

    @Test
    public void tutorialPagesThroughItsImagesAndTexts() {
        // The intent is built by createIntent for the FILE_BROWSER type; that type is expected to
        // have two pages, and moving to the second sets the file-browser title.
        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class, TutorialActivity.createIntent(
                RuntimeEnvironment.getApplication(), TutorialResources.TutorialType.FILE_BROWSER)).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.tutorial_pager);
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        idle();
        assertEquals(activity.getString(R.string.file_browser_tutorial_title), activity.getSupportActionBar().getTitle());
    }
}
