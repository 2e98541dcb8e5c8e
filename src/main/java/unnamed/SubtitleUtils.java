package unnamed;

import de.timroes.axmlrpc.XMLRPCException;
import de.timroes.axmlrpc.XMLRPCClient;
import rx.functions.Func0;
import rx.Observable;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.contentmanager.containers.SubtitleInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Utility class for subtitle operations
 */
public class SubtitleUtils {

    /**
     * Creates a SubtitleInfo object representing a downloaded subtitle file
     *
     * @param files List of subtitle files
     * @return SubtitleInfo object, or null if the file name cannot be parsed
     */
    public static SubtitleInfo buildSubtitleInfo(List<File> files) {

        // Holds one path per format, so when files share an extension the last one wins.
        Map<SubtitleInfo.SubtitleFormat, String> paths = new HashMap<>();
        for (File file : files) {
            String ext = getExtension(file);
            // The upper-cased extension must name a SubtitleFormat constant, or valueOf throws
            // IllegalArgumentException. An empty extension throws as well.
            SubtitleInfo.SubtitleFormat subtitleFormat =
                    SubtitleInfo.SubtitleFormat.valueOf(ext.toUpperCase());
            paths.put(subtitleFormat, file.getAbsolutePath());
        }

        // Only the first file's name is parsed, so all files must share the same encoded name. An
        // empty list throws here.
        Map<String, String> map = parseFileName(files.get(0));

        return map == null ? null : new SubtitleInfo.SubtitleInfoBuilder(
                map.get("languageName"),
                map.get("iso639"),
                paths)
                .withImdbId(map.get("imdbID"))
                .withFps(map.get("fps"))
                .build();

    }

    /**
     * Parses subtitle file name (encoded) to obtain information about subtitle itself
     *
     * @param file File with name encoded in a special format
     * @return Map with subtitle information, or null if the name has too few parts
     */
    private static Map<String, String> parseFileName(File file) {
        // The name must contain a dot, or substring(0, -1) throws. Only the last extension is
        // dropped.
        String substring = file.getName().substring(0, file.getName().lastIndexOf("."));
        String[] parts = substring.split("_");
        // For example, "Movie_Title_123_en_English_25.srt" splits into six parts: fps 25, language
        // English, ISO code en, IMDb id 123. At least five parts are required although only the
        // last four are read. An underscore inside a value shifts every field.
        if (parts.length < 5) return null;
        Map<String, String> map = new HashMap<>();
        map.put("fps", parts[parts.length - 1]);
        map.put("languageName", parts[parts.length - 2]);
        map.put("iso639", parts[parts.length - 3]);
        map.put("imdbID", parts[parts.length - 4]);
        return map;
    }

    public static String getExtension(File file) {
        String ext = "";
        int i = file.getName().lastIndexOf('.');

        // i > 0 treats a leading dot (".srt") as no extension. That case and a name with no dot
        // both give "".
        if (i > 0) {
            ext = file.getName().substring(i + 1);
        }
        return ext;
    }

    /**
     * Checks if token is valid
     *
     * @param ctx Context
     * @return Observable emitting true when token is valid, false or error otherwise
     */
    public static Observable<Boolean> validateToken(final Context ctx) {
        return Observable.defer(new Func0() {

            @Override
            public Object call() {
                return checkToken();
            }

            @SuppressWarnings("ThrowableInstanceNeverThrown")
            public Observable<Boolean> checkToken() {
                String token = getLoginToken(ctx);
                // With no stored token the result is false and no request is made.
                if (TextUtils.isEmpty(token)) {
                    return Observable.just(false);
                }

                try {
                    String langUrl = ctx.getResources().getString(R.string.open_subtitle_base_url);
                    String userAgent =
                            ctx.getResources().getString(R.string.open_subtitle_user_agent);
                    XMLRPCClient xmlRpcClient =
                            new XMLRPCClient(new URL(langUrl), userAgent);
                    @SuppressWarnings({"unchecked"})
                    HashMap<String, Object> response = (HashMap<String, Object>)
                            xmlRpcClient.call("NoOperation", token);

                    final String status = response.get("status").toString();
                    Logger.debug("NoOperation(), status=%s", status);
                    // Any status text containing "200" counts as valid.
                    return status.contains("200") ? Observable.just(true) : Observable.just(false);
                } catch (MalformedURLException e) {
                    Logger.warn("NoOperation(), Base url can not be parsed");
                    return Observable.error(e);
                } catch (XMLRPCException e) {
                    Logger.warn("NoOperation(), XMLRPC exception");
                    return Observable.error(e);
                }
            }
        });
    }

    /**
     * Updates the token in shared preferences
     *
     * @param token New token to save
     * @param ctx   Context
     */
    public static void saveLoginToken(String token, AllConnectApplication ctx) {
        // A null context is ignored and nothing is stored.
        if (ctx == null) {
            return;
        }
        SharedPreferences sharedPreferences =
                ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The prefs file and key must match getLoginToken, or the saved token is never read back.
        editor.putString("KEY_OPENSUBTITLE_LOGIN_TOKEN", token);
        // apply() updates memory at once and writes to disk in the background.
        editor.apply();
    }

    /**
     * Decodes GZIPed Base64 string to unicoded string
     *
     * @param charSetName Encoding of the string
     * @param encoded     Encoded string
     * @return Decoded string
     * @throws IOException if IO error occurs
     */
    public static String decodeGzipBase64(String charSetName, String encoded) throws IOException {
        // Invalid Base64 throws IllegalArgumentException. Data that is not gzip makes the
        // GZIPInputStream constructor throw IOException.
        byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
        InputStream in = new ByteArrayInputStream(bytes);
        GZIPInputStream gzipStream = new GZIPInputStream(in);
        Reader reader = new InputStreamReader(gzipStream, charSetName);
        StringWriter stringWriter = new StringWriter();

        // Reads in chunks of 10 KiB characters. read returns -1 at the end of the stream, which
        // ends the loop.
        char[] chars = new char[10 * 1024];
        int count = 0;
        while ((count = reader.read(chars)) > 0) {
            stringWriter.write(chars, 0, count);
        }
        String tempStr = stringWriter.toString();
        stringWriter.close();
        reader.close();
        gzipStream.close();
        return tempStr;
    }

    /**
     * Get Open Subtitle Login Token
     *
     * @param ctx Context
     * @return Login token or empty string if none found
     */
    public static String getLoginToken(Context ctx) {
        // A null context also yields "".
        String token = "";

        if (ctx != null) {
            SharedPreferences sharedPreferences =
                    ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
            token = sharedPreferences.getString("KEY_OPENSUBTITLE_LOGIN_TOKEN", "");
            // Logs only whether a token exists, never its value.
            Logger.debug("token: %s", TextUtils.isEmpty(token) ? "empty" : "present");
        }

        return token;
    }

}
