/*
 * Creates square, focusable TextView tiles with a fastlane background, TV text color and centered
 * text. Each item is bound by casting it to a String.
 */
package com.rentavik.videoplayertv;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.Presenter;

import com.ixnonor.crafts.R;

/** Draws a settings entry (a String) as a square tile with its label. */
public class SettingsPresenter extends Presenter {
    private static final int TILE_SIZE = 200;

    private final Context context;

    /**
     * Tiles are built from this context rather than the parent's, so their colors come from its
     * resources.
     */
    public SettingsPresenter(MainFragment fragment, Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        TextView tile = new TextView(context);
        // The size is in raw pixels, not dp, so a tile's physical size changes with screen
        // density.
        tile.setLayoutParams(new ViewGroup.LayoutParams(TILE_SIZE, TILE_SIZE));
        tile.setFocusable(true);
        tile.setFocusableInTouchMode(true);
        tile.setBackgroundColor(ContextCompat.getColor(context, R.color.fastlane_background));
        tile.setTextColor(ContextCompat.getColor(context, R.color.tv_text));
        tile.setGravity(Gravity.CENTER);
        return new ViewHolder(tile);
    }

    /**
     * Every settings item must be a String; any other type fails the cast.
     */
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        ((TextView) viewHolder.view).setText((String) item);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }
}
