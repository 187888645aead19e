package base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.pm.PackageInfoCompat;

import com.loopj.android.http.AsyncHttpClient;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * The values the app's requests and pages share: the version code, the standard query parameters
 * (the chosen language and the package), the HTTP client and a small cache of downloaded data.
 */
public class BaseValues {
    /** The app's version code, read when a BaseValues is made. */
    public static int versionCode = 1;

    private static final AsyncHttpClient httpClient = new AsyncHttpClient();

    public final DataCache dataCache;

    public BaseValues(Context context) {
        try {
            versionCode = (int) PackageInfoCompat.getLongVersionCode(context.getPackageManager().getPackageInfo(context.getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        dataCache = new DataCache(context.getCacheDir());
    }

    /** The standard parameters: "lang=..&package=..", the language as stored by the language screen. */
    public String buildQuery(Context context) {
        String language = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .getString("languageset", Locale.getDefault().getLanguage());
        return "lang=" + Uri.encode(language) + "&package=" + context.getPackageName();
    }

    /** The standard parameters as a query of their own: "?lang=..&package=..". */
    public String getQueryParams(Context context) {
        return "?" + buildQuery(context);
    }

    /** The standard parameters to follow an existing query: "&lang=..&package=..". */
    public String getExtraParams(Context context) {
        return "&" + buildQuery(context);
    }

    public AsyncHttpClient getHttpClient() {
        return httpClient;
    }

    /** Downloaded response bodies kept in the app's cache folder, one file per key. */
    public static class DataCache {
        private final File folder;

        DataCache(File folder) {
            this.folder = folder;
        }

        public void save(String body, String key) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, key + ".json"))) {
                out.write((body == null ? "" : body).getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /** The body saved under the key, or "" when there is none. */
        public String load(String key) {
            File file = new File(folder, key + ".json");
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                byte[] body = new byte[(int) file.length()];
                in.readFully(body);
                return new String(body, StandardCharsets.UTF_8);
            } catch (IOException e) {
                return "";
            }
        }
    }
}
