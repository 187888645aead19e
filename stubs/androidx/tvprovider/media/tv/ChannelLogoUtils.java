/*
 * Stand-in for androidx.tvprovider (not served by the registries): stores a channel's logo in the
 * TV provider as a PNG.
 */
package androidx.tvprovider.media.tv;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.tv.TvContract;

import java.io.IOException;
import java.io.OutputStream;

public final class ChannelLogoUtils {
    private ChannelLogoUtils() {
    }

    /** Writes the logo of the channel; false when there is no logo or the provider refuses it. */
    public static boolean storeChannelLogo(Context context, long channelId, Bitmap logo) {
        if (logo == null) {
            return false;
        }
        try (OutputStream out = context.getContentResolver().openOutputStream(TvContract.buildChannelLogoUri(channelId))) {
            return out != null && logo.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }
}
