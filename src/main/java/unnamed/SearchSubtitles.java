package unnamed;

import java.util.HashMap;

/**
 * Class representing one subtitle search result in OpenSubtitles.org scheme
 */
public class SearchSubtitles {
    /**
     * Every field is the raw string from the search result, including counts, rating and frame
     * rate. Nothing is parsed or checked.
     */
    private final String movieReleaseName;
    private final String idSubtitleFile;
    private final String subDownloadLink;
    private final String subFormat;
    private final String subRating;
    private final String subDownloadsCnt;
    private final String languageName;
    private final String iso639;
    private final String movieFps;
    private final String idMovieImdb;
    private final String subEncoding;

    /**
     * Parameter order differs from field order. Every argument is a String, so a swapped argument
     * in fromMap would still compile; callers must match this order exactly.
     */
    private SearchSubtitles(String movieReleaseName, String idSubtitleFile,
                            String subDownloadsCnt, String subFormat,
                            String iso639, String movieFps, String subRating,
                            String languageName, String subDownloadLink,
                            String idMovieImdb, String subEncoding) {
        this.movieReleaseName = movieReleaseName;
        this.idSubtitleFile = idSubtitleFile;
        this.subFormat = subFormat;
        this.subDownloadsCnt = subDownloadsCnt;
        this.iso639 = iso639;
        this.movieFps = movieFps;
        this.subRating = subRating;
        this.languageName = languageName;
        this.subDownloadLink = subDownloadLink;
        this.idMovieImdb = idMovieImdb;
        this.subEncoding = subEncoding;
    }

    /**
     * Gets movie release name
     *
     * @return name
     */
    public String getMovieReleaseName() {
        return movieReleaseName;
    }

    /**
     * Gets ID of subtitle file
     *
     * @return ID of subtitle file
     */
    public String getIdSubtitleFile() {
        return idSubtitleFile;
    }

    /**
     * Gets number of downloads for this subtitle file
     *
     * @return number of downloads
     */
    public String getSubDownloadsCnt() {
        return subDownloadsCnt;
    }

    /**
     * Gets subtitle file format
     *
     * @return subtitle file format
     */
    public String getSubFormat() {
        return subFormat;
    }

    /**
     * Gets subtitle rating
     *
     * @return subtitle rating
     */
    public String getSubRating() {
        return subRating;
    }

    /**
     * Gets natural language name of subtitle file
     *
     * @return language
     */
    public String getLanguageName() {
        return languageName;
    }

    /**
     * Gets movie frame rate
     *
     * @return movie frame rate
     */
    public String getMovieFps() {
        return movieFps;
    }

    /**
     * Gets IMDB id of linked movie
     *
     * @return IMDB id
     */
    public String getIdMovieImdb() {
        return idMovieImdb;
    }

    /**
     * Gets ISO 639 subtitle language code
     *
     * @return language code
     */
    public String getIso639() {
        return iso639;
    }

    /**
     * Gets file encoding
     *
     * @return encoding
     */
    public String getSubEncoding() {
        return subEncoding;
    }

    /**
     * Gets subtitle download link
     *
     * @return download link
     */
    public String getSubDownloadLink() {
        return subDownloadLink;
    }

    @Override
    public String toString() {
        return "SearchSubtitles{" +
                "movieReleaseName='" + movieReleaseName + '\'' +
                ", idSubtitleFile='" + idSubtitleFile + '\'' +
                ", subFormat='" + subFormat + '\'' +
                ", subRating='" + subRating + '\'' +
                ", subDownloadsCnt='" + subDownloadsCnt + '\'' +
                ", languageName='" + languageName + '\'' +
                ", iso639='" + iso639 + '\'' +
                ", subDownloadLink='" + subDownloadLink + '\'' +
                ", movieFPS='" + movieFps + '\'' +
                ", idMovieImdb='" + idMovieImdb + '\'' +
                ", subEncoding='" + subEncoding + '\'' +
                '}';
    }

    /**
     * Builder for subtitle search result.
     */
    public static class Builder {

        /**
         * Keys are matched case-sensitively against the response names. A missing key leaves that
         * field null, for example no "SubEncoding" makes getSubEncoding() return null. The map is
         * only read, not kept.
         */
        public SearchSubtitles fromMap(HashMap<String, String> response) {
            return new SearchSubtitles(response.get("MovieReleaseName"),
                    response.get("IDSubtitleFile"),
                    response.get("SubDownloadsCnt"),
                    response.get("SubFormat"),
                    response.get("ISO639"),
                    response.get("MovieFPS"),
                    response.get("SubRating"),
                    response.get("LanguageName"),
                    response.get("SubDownloadLink"),
                    response.get("IDMovieImdb"),
                    response.get("SubEncoding"));

        }
    }

}
