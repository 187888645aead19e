package sharecard;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

/** What the share card page may do, as window.appInterface: share its text, or close. */
public class AppInterface {
    private final Activity activity;

    public AppInterface(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void share(String text) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(send, null));
    }

    @JavascriptInterface
    public void close() {
        activity.finish();
    }
}
