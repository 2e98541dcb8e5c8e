/*
 * Declares injection for SubtitlesActivity and its four subtitle fragments through the extended
 * injector interfaces. The factory builds it from an AppComponent with a new ContentModule on each
 * call, so every component gets its own ContentModule.
 */
package unnamed;

import com.selrirex.allconnect.android.view.activities.SubtitlesActivity;
import com.selrirex.allconnect.android.view.fragments.ChooseSubtitlesFragment;
import com.selrirex.allconnect.android.view.fragments.OpenSubtitleLoginFragment;
import com.selrirex.allconnect.android.view.fragments.QuickSuggestFragment;
import com.selrirex.allconnect.android.view.fragments.SelectSubtitleFragment;

public interface SubtitlesComponent2 extends ChooseSubtitlesFragment.FragmentInjector,
        OpenSubtitleLoginFragment.LoginInjector, QuickSuggestFragment.QuickSuggestFragmentComponent,
        SelectSubtitleFragment.FragmentInjector {

    // Field and method injection.
    SubtitlesActivity injectSubtitlesActivity(SubtitlesActivity activity);

    final class Factory {

        public static SubtitlesComponent2 create(AppComponent appComponent) {
            return DaggerSubtitlesComponent.builder()
                    .contentModule(new ContentModule())
                    .appComponent(appComponent)
                    .build();
        }
    }
}
