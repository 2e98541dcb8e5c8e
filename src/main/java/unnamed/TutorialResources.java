/*
 * Turns a TutorialType into the Android resource ids a tutorial screen needs: a pair of parallel
 * arrays of image and text resource ids, and a title string resource. Each method switches on the
 * type fixed at construction and reads from the application's resources.
 */
package unnamed;

import android.content.res.TypedArray;
import android.support.annotation.StringRes;
import android.support.v4.util.Pair;

import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.android.AllConnectApplication;

public class TutorialResources {

    public enum TutorialType {
            QUEUE,
            FILE_BROWSER,
            YOUTUBE,
            VIMEO,
            TED,
            APP
    }

    /**
     * Fixed at construction; selects which resource arrays and title both methods return.
     */
    private final TutorialType tutorialType;
    private final AllConnectApplication application;

    public TutorialResources(final TutorialType tutorialType, final AllConnectApplication application) {
        this.tutorialType = tutorialType;
        this.application = application;
    }

    /**
     * Reads the type's image and text typed arrays, copies their resource ids into plain int
     * arrays, and recycles both arrays before returning them as a Pair with images first and texts
     * second.
     */
    public Pair<int[], int[]> getTutorialResourceIds() {
        TypedArray imageTa = null;
        TypedArray textTa = null;

        Logger.info("Tutorial activity, type is %s", tutorialType);

        switch (tutorialType) {
            case QUEUE:
                imageTa = application.getResources().obtainTypedArray(R.array.queue_tutorial_images);
                textTa = application.getResources().obtainTypedArray(R.array.queue_tutorial_texts);
                break;

            case FILE_BROWSER:
                imageTa = application.getResources().obtainTypedArray(R.array.file_browser_tutorial_images);
                textTa = application.getResources().obtainTypedArray(R.array.file_browser_tutorial_texts);
                break;

            case YOUTUBE:
                imageTa = application.getResources().obtainTypedArray(R.array.youtube_tutorial_images);
                textTa = application.getResources().obtainTypedArray(R.array.youtube_tutorial_texts);
                break;

            case VIMEO:
                imageTa = application.getResources().obtainTypedArray(R.array.vimeo_tutorial_images);
                textTa = application.getResources().obtainTypedArray(R.array.vimeo_tutorial_texts);
                break;

            case TED:
                imageTa = application.getResources().obtainTypedArray(R.array.ted_tutorial_images);
                textTa = application.getResources().obtainTypedArray(R.array.ted_tutorial_texts);
                break;

            case APP:
                imageTa = application.getResources().obtainTypedArray(R.array.app_tutorial_images);
                textTa = application.getResources().obtainTypedArray(R.array.app_tutorial_texts);
                break;
        }

        // Null is returned only when no switch case assigned the arrays.
        if (imageTa == null || textTa == null)
            return null;

        final int[] tutorialImageIds = new int[imageTa.length()];
        final int[] tutorialTextIds = new int[textTa.length()];

        // Both arrays are filled by the same index up to the image count, so the text array must
        // have at least as many entries as the image array; an entry that is not a resource
        // reference yields 0.
        for (int i = 0; i < tutorialImageIds.length; i++) {
            tutorialImageIds[i] = imageTa.getResourceId(i, 0);
            tutorialTextIds[i] = textTa.getResourceId(i, 0);
        }

        // TypedArray instances must be recycled after use; the ids have already been copied out,
        // so nothing is read from them afterwards.
        imageTa.recycle();
        textTa.recycle();

        final Pair<int[], int[]> rc = new Pair<>(tutorialImageIds, tutorialTextIds);
        return rc;
    }

    @StringRes
    public int getTutorialTitleRes() {
        // Stays 0 when no case matches, which is not a valid resource id.
        int rc = 0;
        switch (tutorialType) {
            case QUEUE:
                rc = R.string.queue_tutorial_title;
                break;

            case FILE_BROWSER:
                rc = R.string.file_browser_tutorial_title;
                break;

            case YOUTUBE:
                rc = R.string.youtube_tutorial_title;
                break;

            case VIMEO:
                rc = R.string.vimeo_tutorial_title;
                break;

            case TED:
                rc = R.string.ted_tutorial_title;
                break;

            case APP:
                rc = R.string.app_tutorial_title;
                break;
        }
        return rc;
    }

}
