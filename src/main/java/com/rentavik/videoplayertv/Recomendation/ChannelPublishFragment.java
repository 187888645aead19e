/*
 * Guided step with a single action. Clicking it builds a preview channel that links back into the
 * app, then either inserts it into the TV provider or updates the stored row. It then saves the
 * launcher icon as the channel logo, asks the system to show the channel on Android O and later,
 * and closes the activity. The id kept in the package-named preferences means later clicks update
 * the channel instead of adding another one.
 */
package com.rentavik.videoplayertv.Recomendation;

import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.tvprovider.media.tv.Channel;
import androidx.tvprovider.media.tv.ChannelLogoUtils;
import androidx.tvprovider.media.tv.TvContractCompat;

import com.ixnonor.crafts.R;

import java.util.List;

/**
 * Guided step whose action publishes the app's channel on the TV home screen, as the video list
 * does: inserted once (its id kept as "channelId"), updated afterwards, with the app's logo.
 */
public class ChannelPublishFragment extends GuidedStepSupportFragment {

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(getString(R.string.publish_channel), getString(R.string.publish_channel_description),
                getString(R.string.app_name), null);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        // The click handler never checks this id of 1, so clicking any action publishes the
        // channel.
        actions.add(new GuidedAction.Builder(requireContext()).id(1).title(getString(R.string.publish)).build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        Context context = requireContext();
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        Channel channel = new Channel.Builder().setType("TYPE_PREVIEW").setDisplayName("")
                .setAppLinkIntentUri(Uri.parse("videoplayer://" + context.getPackageName() + "/playvideo")).build();
        // -1 means no channel has been inserted yet, so the first click inserts and every later
        // click updates.
        long channelId = prefs.getLong("channelId", -1);
        if (channelId == -1) {
            Uri channelUri = context.getContentResolver().insert(TvContractCompat.Channels.CONTENT_URI, channel.toContentValues());
            // If the provider returns no usable URI, nothing is saved and the activity stays open,
            // so the next click tries the insert again.
            if (channelUri == null || channelUri.equals(Uri.EMPTY)) {
                return;
            }
            channelId = ContentUris.parseId(channelUri);
            prefs.edit().putLong("channelId", channelId).apply();
        } else {
            // Rewrites the row with the same values, keeping the saved id; no new channel is
            // created.
            context.getContentResolver().update(TvContract.buildChannelUri(channelId), channel.toContentValues(), null, null);
        }
        ChannelLogoUtils.storeChannelLogo(context, channelId, BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // requestChannelBrowsable exists only from API 26, so older versions get the channel
            // and logo without this request.
            TvContract.requestChannelBrowsable(context, channelId);
        }
        requireActivity().finish();
    }
}
