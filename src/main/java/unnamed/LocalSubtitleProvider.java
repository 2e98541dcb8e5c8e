/*
 * Finds subtitles stored under the app's files directory, laid out as title, then language, then
 * format, then file. Each language folder becomes one SubtitleInfo, built from the first file of
 * each format folder. The scan runs when getSubtitles is called, not on subscription, and the list
 * is emitted through Observable.just.
 */
package unnamed;

import rx.Observable;
import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.SubtitleInfo;

import java.io.File;
import java.io.FileFilter;
import java.util.LinkedList;
import java.util.List;

public class LocalSubtitleProvider implements SubtitleProvider {
    private final AllConnectApplication application;

    public LocalSubtitleProvider(AllConnectApplication application) {
        this.application = application;
    }

    @Override
    public Observable<List<SubtitleInfo>> getSubtitles(MediaInfo media) {
        List<SubtitleInfo> subtitles = new LinkedList<>();
        File dir = new File(application.getFilesDir(), "/" + media.getTitle());
        // A missing title folder yields an empty list rather than an error.
        if (!dir.exists()) {
            return Observable.just(subtitles);
        }

        dir.mkdir();
        Logger.info("dir=%s", dir);
        for(File languageFolder: dir.listFiles(new DirectoryFilter())) {
            String languageCode = languageFolder.getName();
            List<File> files = new LinkedList<>();
            Logger.info("languageFolder=%s", languageCode);
            for (File formatFolder: languageFolder.listFiles(new DirectoryFilter())){
                Logger.info("formatFolder=%s", formatFolder);
                if (formatFolder.listFiles().length > 0) {
                    // The order of listFiles is not specified, so which file is taken from a
                    // folder holding several is not fixed.
                    File subtitleFile = formatFolder.listFiles()[0];
                    files.add(subtitleFile);
                }
            }

            SubtitleInfo subtitle = SubtitleUtils.buildSubtitleInfo(files);
            // Languages for which buildSubtitleInfo returns null are left out.
            if (subtitle != null) {
                subtitles.add(subtitle);
            }
        }

        return Observable.just(subtitles);
    }


    /**
     * Accepts only directories, so stray files at the language or format level are skipped.
     */
    class DirectoryFilter implements FileFilter {
        @Override
        public boolean accept(File file) {
            return file.isDirectory();
        }
    }
}
