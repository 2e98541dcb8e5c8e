/*
 * Two Robolectric tests that use a plain Application instead of the app's own class, so only the
 * screen under test is set up. Each test clicks, idles the main looper so that posted work runs,
 * and then reads the next started intent from the activity's shadow to check its action, data and
 * extras.
 */
package com.selrirex.allconnect.android.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.RadioButton;

import com.chromecast.allconnect.casttv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.JoinBetaDialogFragment;

/**
 * Feedback hands a mail with the text typed to the mail app; join beta opens the community page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedbackAndBetaTest {

    @Test
    public void feedbackStartsAMailIntentWithTheTextTyped() {
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // No kind is chosen until a tap sets the subject's tag.
        assertFalse(((RadioButton) activity.findViewById(R.id.radio_feature_request)).isChecked());
        ((EditText) activity.findViewById(R.id.feedback_desc)).setText("The queue works");
        // Choosing the error-report radio button is what puts "[error report]" into the subject
        // checked below.
        activity.findViewById(R.id.radio_error_report).performClick();
        // ButterKnife's click debounce re-enables clicks on the next main-looper turn.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.feedback_send).performClick();

        // getNextStartedActivity gives null when nothing was started, which is why it is checked
        // for null first.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertNotNull(mail);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("AllConnect [error report]", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("The queue works"));
        // The body must also carry the version line ending in CRLF.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("AllConnect version: 1.0\r\n"));
    }

    @Test
    public void joinBetaOpensTheCommunityPage() {
        // A bare AppCompatActivity hosts the dialog, so no app screen takes part.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        JoinBetaDialogFragment dialog = new JoinBetaDialogFragment();
        dialog.show(activity.getSupportFragmentManager(), "JoinBetaDialogFragment");
        // This makes show() take effect at once, so getDialog() is non-null for the click below.
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();

        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the view intent in EXTRA_INTENT, so the URL is read from the inner
        // intent.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(activity.getString(R.string.community_url), view.getDataString());
    }
}
