package web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixnonor.crafts.animegenerator.AnimeGeneratorActivity;
import com.ixnonor.crafts.animegenerator.favorite.AnimeFavoriteActivity;
import com.ixnonor.crafts.drawing_overlay.canvas.DrawCanvasActivity;
import com.ixnonor.crafts.fragment.newAI.NewAIActivity;
import com.ixnonor.crafts.fragment.streak.StreakActivity;

/**
 * Opens the screens that the home page links to with "app://" links: anime, favorites, draw,
 * assistant and streak.
 */
public class AssistantWebViewClient extends WebViewClient {
    private final Context context;

    public AssistantWebViewClient(Context context, Activity activity, SharedPreferences preferences) {
        this.context = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // A false result lets the WebView load the link itself, so ordinary page links keep
        // working.
        if (!"app".equals(request.getUrl().getScheme())) {
            return false;
        }
        Class<?> screen;
        switch (request.getUrl().getHost()) {
            case "anime":
                screen = AnimeGeneratorActivity.class;
                break;
            case "favorites":
                screen = AnimeFavoriteActivity.class;
                break;
            case "draw":
                screen = DrawCanvasActivity.class;
                break;
            case "assistant":
                screen = NewAIActivity.class;
                break;
            case "streak":
                screen = StreakActivity.class;
                break;
            default:
                return true;
        }
        context.startActivity(new Intent(context, screen));
        return true;
    }
}
