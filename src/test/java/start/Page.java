package start;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs a bundled page's scripts in Rhino, as the WebView would, with the little of the DOM they
 * use: its elements by id (value, src, style), location and the app's JavaScript interfaces. A
 * link the page opens goes to the view's WebViewClient; a click runs a button's onclick.
 */
public final class Page {
    private final String html;
    private final WebView view;
    private final Context js = Context.enter();
    private final ScriptableObject scope = js.initStandardObjects();

    /** The page of src/main/assets/{asset}, shown in the given view with its JavaScript interfaces. */
    public Page(String asset, WebView view, String... interfaces) throws IOException {
        Path file = Path.of("src/main/assets", asset);
        this.html = Files.readString(file);
        this.view = view;
        js.setOptimizationLevel(-1);
        js.setLanguageVersion(Context.VERSION_ES6);
        ScriptableObject.putProperty(scope, "page", Context.javaToJS(this, scope));
        for (String name : interfaces) {
            ScriptableObject.putProperty(scope, name, Context.javaToJS(shadowOf(view).getJavascriptInterface(name), scope));
        }
        StringBuilder elements = new StringBuilder("var elements = {};");
        for (Matcher id = Pattern.compile(" id=\"([^\"]+)\"").matcher(html); id.find(); ) {
            elements.append("elements['").append(id.group(1)).append("'] = {value: '', src: '', style: {}};");
        }
        run(elements + "var document = {getElementById: function (id) { return elements[id] || null; }};"
                + "var location = {set href(link) { page.open(link); }};");
        for (Matcher script = Pattern.compile("<script src=\"([^\"]+)\"></script>").matcher(html); script.find(); ) {
            run(Files.readString(file.resolveSibling(script.group(1))));
        }
    }

    public Object run(String script) {
        return js.evaluateString(scope, script, "page", 1, null);
    }

    /** Taps the button with this label. */
    public void click(String label) {
        Matcher button = Pattern.compile("<button onclick=\"([^\"]*)\">" + Pattern.quote(label) + "</button>").matcher(html);
        if (!button.find()) {
            throw new IllegalArgumentException("no button " + label);
        }
        run(button.group(1));
    }

    /** Runs the script the app last handed the view as a javascript: URL. */
    public void runLoadedScript() {
        run(shadowOf(view).getLastLoadedUrl().substring("javascript:".length()));
    }

    /** The page navigates: the WebViewClient decides, as in the WebView. */
    public void open(String link) {
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, Screens.request(link));
    }
}
