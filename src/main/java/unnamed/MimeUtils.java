/*
 * Converts between file paths, MIME strings and the MediaType2 categories image, audio and video.
 * getMimeType takes the text after the last dot of a path and looks it up in MIME_TYPES, a table
 * from lower-case extension to MIME type. getMediaTypeOfFile passes that result to getMediaType,
 * which first normalises the string with correctMimeType and then classifies it by the family word
 * it contains. correctMimeType returns only values found in MIME_TYPES. MEDIA_TYPE_EXTENSIONS
 * holds the reverse direction, from MIME type to lists of extensions.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MimeUtils {

    //TODO please add new values when new extension types found.
    private static final Map<String, String>
            MIME_TYPES = new HashMap<String, String>() {
        {
            // Keys are lower-case extensions without the dot, and several keys can share one
            // value, as htm and html do. correctMimeType treats every value here as an already
            // valid type, and it matches those values exactly, with case counting.
            put("htm", "text/html");
            put("css", "text/css");
            put("html", "text/html");
            put("xml", "text/xml");
            put("txt", "text/plain");
            put("asc", "text/plain");
            put("jpg", "image/jpeg");
            put("jpeg", "image/jpeg");
            put("gif", "image/gif");
            put("png", "image/png");
            put("bmp", "image/bmp");
            put("webp", "image/webp");
            put("tiff", "image/tiff");
            put("tif", "image/tiff");
            put("wav", "audio/wav");
            put("mp3", "audio/mpeg");
            put("m3u", "audio/x-mpegurl");
            put("wma", "audio/x-ms-wma");
            put("m4a", "audio/mp4");
            put("ogg", "audio/ogg");
            put("oga", "audio/ogg");
            put("webm", "video/webm");
            put("flac", "audio/flac");
            put("aac", "audio/aac");
            put("amr", "audio/amr");
            put("aiff", "audio/x-aiff");
            put("aif", "audio/x-aiff");
            put("aifc", "audio/x-aiff");
            put("3gp", "video/3gpp");
            put("mkv", "video/x-matroska");
            put("avi", "video/x-msvideo");
            put("mov", "video/quicktime");
            put("mpg", "video/mpeg");
            put("ts", "video/MP2T");
            put("wmv", "video/x-ms-wmv");
            put("mp4", "video/mp4");
            put("ogv", "video/ogg");
            put("flv", "video/x-flv");
            put("swf", "application/x-shockwave-flash");
            put("js", "application/javascript");
            put("pdf", "application/pdf");
            put("doc", "application/msword");
            put("zip", "application/octet-stream");
            put("exe", "application/octet-stream");
            put("class", "application/octet-stream");
        }
    };

    /**
     * Maps media mime types to their file extensions.
     */
    private static final Map<String, List<String>>
            MEDIA_TYPE_EXTENSIONS = buildMediaTypeExtensions();

    /**
     * @param fullFilePath full path of the requested file.
     *
     * @return returns mime type depending on extension of the file,
     * or in the case of unknown extension it is default to
     * application/octet-stream
     */
    public static String getMimeType(String fullFilePath) {
        // This default is returned for a null, empty, extensionless or unlisted path.
        String fileType = "application/octet-stream";
        if (fullFilePath != null && !fullFilePath.isEmpty()) {
            String extension = "";
            // lastIndexOf searches the whole path. For "/data.v2/notes" the extension becomes
            // "v2/notes", which is not in the table, so the default is returned.
            int point = fullFilePath.lastIndexOf('.');
            // point > 0 skips a dot at index 0, so ".png" has no extension and gets
            // application/octet-stream.
            if (point > 0) {
                // file extension
                extension = fullFilePath.substring(point + 1).toLowerCase();
            }
            // Because the extension is lower-cased above, the lookup ignores case. Example:
            // "/music/Song.MP3" gives "mp3" and so "audio/mpeg".
            if (MIME_TYPES.containsKey(extension)) {
                // return the found mime type
                fileType = MIME_TYPES.get(extension);
            }
        }
        return fileType;
    }


    /**
     * To find out type of @param mime String, possible type of (AUDIO, IMAGE or VIDEO)
     * If no parameter is given to find type or if the mime is not a media type, will
     * return "null"
     *
     * @param mime mime type to classify.
     *
     * @return returns MediaType2 depending on @mime, or null for a missing or non-media mime
     */
    public static MediaType2 getMediaType(String mime) {
        // type stays null for a null mime, or when the corrected form names none of the three
        // families.
        MediaType2 type = null;
        if (mime != null) {
            // Correction runs first, so a loose string such as "image/jpg" becomes "image/jpeg"
            // before it is classified. A null mime never reaches correctMimeType, which throws for
            // null.
            String mediaFormat = MimeUtils.correctMimeType(mime);
            // The checks run image, audio, video in that order and use contains, so the first
            // family word found decides the result.
            if (mediaFormat.contains("image")) {
                type = MediaType2.IMAGE;
            } else if (mediaFormat.contains("audio")) {
                type = MediaType2.AUDIO;
            } else if (mediaFormat.contains("video")) {
                type = MediaType2.VIDEO;
            } else {
                // Non-media results such as "text/html" or "application/pdf" are only logged, and
                // null is returned.
                Logger.warn(mediaFormat);
            }
        }
        return type;
    }

    /**
     * Finds the media type of 'file' using file name extension
     *
     * @param file to be analyzed
     *
     * @return returns MediaType2 depending on @file
     *
     * @see MimeUtils#getMimeType
     * @see MimeUtils#getMediaType
     */
    public static MediaType2 getMediaTypeOfFile(String file) {
        // getMimeType never returns null, so a string always reaches getMediaType. An unknown
        // extension gives application/octet-stream and so a null result with a warning logged.
        // Example: "clip.mkv" gives "video/x-matroska" and then VIDEO.
        String mime = MimeUtils.getMimeType(file);
        return getMediaType(mime);
    }

    /**
     * Correct wrong mime type.
     *
     * @param mime String, that correct to return mime type.
     *
     * @return returns String as corrected mime
     *
     * @throws ContextRuntimeException if mime is null
     */
    public static String correctMimeType(String mime) {
        // This is returned when no step below recognises the string.
        String correctedMime = "application/octet-stream";

        if (mime != null) {
            // An exact match against a table value, such as "audio/mp4", is returned unchanged and
            // nothing is logged.
            if (MIME_TYPES.values().contains(mime)) {
                correctedMime = mime;
            } else {
                Logger.warn("unknown MimeType:" + mime);
                // This accepts a bare extension passed in as the mime, so "mp3" gives
                // "audio/mpeg". The warning above is still logged first.
                if (MIME_TYPES.containsKey(mime)) {
                    correctedMime = MIME_TYPES.get(mime);
                } else {
                    // The first key found as a substring wins, for example "image/jpg" contains
                    // "jpg" and gives "image/jpeg". A key whose value is outside the named image,
                    // audio or video family is passed over. HashMap iteration order is unspecified,
                    // so when several keys occur the winner is not fixed.
                    Iterator<String> mimeIt = MIME_TYPES.keySet().iterator();
                    boolean found = false;
                    while (mimeIt.hasNext()) {
                        String key = mimeIt.next();
                        // Example: "audio/x-mp4" contains the key "mp4", but its value "video/mp4"
                        // is in a different family, so that key is skipped. No other key occurs,
                        // and the audio fallback below gives "audio/mpeg".
                        if (mime.contains(key) && sameMediaFamily(mime, MIME_TYPES.get(key))) {
                            correctedMime = MIME_TYPES.get(key);
                            found = true;
                            break;
                        }
                    }
                    // Family fallbacks apply only when no usable key occurred in the string.
                    if (!found) {
                        // The order is video, then image, then audio. Matching counts case, so
                        // "IMAGE/JPEG" misses the table, the keys and these words, and ends as
                        // application/octet-stream.
                        if (mime.contains("video")) {
                            correctedMime = "video/mp4";
                        } else if (mime.contains("image")) {
                            correctedMime = "image/jpeg";
                        } else if (mime.contains("audio")) {
                            correctedMime = "audio/mpeg";
                        } else {
                            // Nothing matched, so the octet-stream default is returned after
                            // logging.
                            Logger.error("failed to correct: %s", mime);
                        }
                    }
                }
            }
        } else {
            // Unlike getMediaType, this method rejects null instead of returning a default.
            throw new ContextRuntimeException(ErrorCode.INVALID_ARGUMENTS, "Given Mime is null");
        }
        return correctedMime;
    }

    /**
     * Says whether a key found inside mime may be used. It returns true unless mime names the
     * image, audio or video family and value belongs to a different family.
     */
    private static boolean sameMediaFamily(String mime, String value) {
        int slash = mime.indexOf('/');
        // With no slash there is no family to compare, so every key is accepted.
        if (slash < 0) {
            return true;
        }
        String family = mime.substring(0, slash + 1);
        // Other prefixes such as "text/" or "application/" are not filtered, so any key found in
        // them is accepted.
        if (!family.equals("image/") && !family.equals("audio/") && !family.equals("video/")) {
            return true;
        }
        // Example: "image/x-png" has the family "image/", and the key "png" maps to "image/png",
        // so the key is used.
        return value.startsWith(family);
    }

    /**
     * Builds a new HashMap in which each MIME type gets its own list object, filled in the
     * instance initialiser of an anonymous ArrayList subclass. One extension can appear under
     * several types, as "wav" does under audio/x-wav and audio/wav.
     */
    private static Map<String, List<String>> buildMediaTypeExtensions() {
        Map<String, List<String>> typeExtensions = new HashMap<String, List<String>>();

        List<String> mediaTypeExtensions;

        // Image types
        mediaTypeExtensions = new ArrayList<String>() {
            {
                add("jpg");
                add("jpeg");
                add("jpe");
            }
        };
        typeExtensions.put("image/jpeg", mediaTypeExtensions);

        mediaTypeExtensions = new ArrayList<String>() {
            {
                add("gif");
            }
        };
        typeExtensions.put("image/gif", mediaTypeExtensions);

        mediaTypeExtensions = new ArrayList<String>() {
            {
                add("png");
            }
        };
        typeExtensions.put("image/png", mediaTypeExtensions);

        mediaTypeExtensions = new ArrayList<String>() {
            {
                add("bmp");
            }
        };
        typeExtensions.put("image/bmp", mediaTypeExtensions);

        mediaTypeExtensions = new ArrayList<String>() {
            {
                add("webp");
            }
        };
        typeExtensions.put("image/webp", mediaTypeExtensions);

        mediaTypeExtensions = new ArrayList<String>() {
            {
                add("tiff");
                add("tif");
            }
        };
        typeExtensions.put("image/tiff", mediaTypeExtensions);

        // Audio/music types
        mediaTypeExtensions = new ArrayList<String>() {
            {
                add("wav");
            }
        };
        typeExtensions.put("audio/x-wav", mediaTypeExtensions);

        mediaTypeExtensions = new ArrayList<String>() {
            {
                add("wav");
            }
        };
        typeExtensions.put("audio/wav", mediaTypeExtensions);

        mediaTypeExtensions = new ArrayList<String>() {
            {
                add("mpga");
                add("mp3");
                add("m3a");
                add("mp2a");
                add("m2a");
                add("mp2");
            }
        };
        typeExtensions.put("audio/mpeg", mediaTypeExtensions);

        mediaTypeExtensions = new ArrayList<String>() {
            {
                add("m3u");
            }
        };
        typeExtensions.put("audio/x-mpegurl", mediaTypeExtensions);

        mediaTypeExtensions = new ArrayList<String>() {
            {
                add("wma");
            }
        };
        typeExtensions.put("audio/x-ms-wma", mediaTypeExtensions);

        mediaTypeExtensions = new ArrayList<String>() {
            {
                add("mp4a");
                add("m4a");
                add("m4b");
                add("m4p");
                add("m4r");
            }
        };
        typeExtensions.put("audio/mp4", mediaTypeExtensions);

        mediaTypeExtensions = new ArrayList<String>() {
            {
                add("aac");
            }
        };
        typeExtensions.put("audio/x-aac", mediaTypeExtensions);

        mediaTypeExtensions = new ArrayList<String>() {
            {
                add("ogg");
                add("oga");
                add("spx");
            }
        };
        typeExtensions.put("audio/ogg", mediaTypeExtensions);

        mediaTypeExtensions = new ArrayList<String>() {
            {
                add("amr");
            }
        };
        typeExtensions.put("audio/amr", mediaTypeExtensions);

        mediaTypeExtensions = new ArrayList<String>() {
            {
                add("flac");
            }
        };
        typeExtensions.put("audio/flac", mediaTypeExtensions);

        mediaTypeExtensions = new ArrayList<String>() {
            {
                add("weba");
            }
        };
        typeExtensions.put("audio/webm", mediaTypeExtensions);

        mediaTypeExtensions = new ArrayList<String>() {
            {
                add("3gp");
            }
        };
        // "3gp" and "3g2" are listed under both an audio type and a video type, so an extension
        // does not lead back to a single entry here.
        typeExtensions.put("audio/3gpp", mediaTypeExtensions);

        mediaTypeExtensions = new ArrayList<String>() {
            {
                add("3g2");
            }
        };
        typeExtensions.put("audio/3gpp2", mediaTypeExtensions);

        mediaTypeExtensions = new ArrayList<String>() {
            {
                add("weba");
            }
        };
        // This second put for audio/webm replaces the earlier list with an equal one, so the map
        // holds a single audio/webm entry.
        typeExtensions.put("audio/webm", mediaTypeExtensions);

        mediaTypeExtensions = new ArrayList<String>() {
            {
                add("aiff");
                add("aif");
                add("aifc");
            }
        };
        // audio/aiff and audio/x-aiff hold the same three extensions in separate list objects.
        typeExtensions.put("audio/aiff", mediaTypeExtensions);

        mediaTypeExtensions = new ArrayList<String>() {
            {
                add("aiff");
                add("aif");
                add("aifc");
            }
        };
        typeExtensions.put("audio/x-aiff", mediaTypeExtensions);

        // Video types
        mediaTypeExtensions = new ArrayList<String>() {
            {
                add("mp4");
                add("mp4v");
                add("m4v");
                add("mpg4");
            }
        };
        typeExtensions.put("video/mp4", mediaTypeExtensions);

        mediaTypeExtensions = new ArrayList<String>() {
            {
                add("mkv");
                add("mk3d");
                add("mks");
            }
        };
        typeExtensions.put("video/x-matroska", mediaTypeExtensions);

        mediaTypeExtensions = new ArrayList<String>() {
            {
                add("3gp");
            }
        };
        typeExtensions.put("video/3gpp", mediaTypeExtensions);

        mediaTypeExtensions = new ArrayList<String>() {
            {
                add("3g2");
            }
        };
        typeExtensions.put("video/3gpp2", mediaTypeExtensions);

        mediaTypeExtensions = new ArrayList<String>() {
            {
                add("avi");
            }
        };
        typeExtensions.put("video/x-msvideo", mediaTypeExtensions);

        mediaTypeExtensions = new ArrayList<String>() {
            {
                add("mov");
            }
        };
        typeExtensions.put("video/quicktime", mediaTypeExtensions);

        mediaTypeExtensions = new ArrayList<String>() {
            {
                add("mpg");
                add("mpeg");
                add("mpe");
                add("m1v");
                add("m2v");
            }
        };
        typeExtensions.put("video/mpeg", mediaTypeExtensions);

        mediaTypeExtensions = new ArrayList<String>() {
            {
                add("ts");
            }
        };
        typeExtensions.put("video/mp2t", mediaTypeExtensions);

        mediaTypeExtensions = new ArrayList<String>() {
            {
                add("wmv");
            }
        };
        typeExtensions.put("video/x-ms-wmv", mediaTypeExtensions);

        mediaTypeExtensions = new ArrayList<String>() {
            {
                add("ogv");
            }
        };
        typeExtensions.put("video/ogg", mediaTypeExtensions);

        mediaTypeExtensions = new ArrayList<String>() {
            {
                add("flv");
            }
        };
        typeExtensions.put("video/x-flv", mediaTypeExtensions);

        mediaTypeExtensions = new ArrayList<String>() {
            {
                add("webm");
            }
        };
        typeExtensions.put("video/webm", mediaTypeExtensions);

        // The result becomes MEDIA_TYPE_EXTENSIONS. Iterating a HashMap gives no fixed order of
        // MIME types.
        return typeExtensions;
    }
}
