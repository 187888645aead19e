package sharecard;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Once the share card page is in, shows the streak count on it. */
public class ShareCardWebViewClient extends WebViewClient {
    private final int writerPageCount;

    public ShareCardWebViewClient(Context context, Activity activity, SharedPreferences preferences, int writerPageCount) {
        this.writerPageCount = writerPageCount;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        view.evaluateJavascript("showStreak(" + writerPageCount + ")", null);
    }
}
