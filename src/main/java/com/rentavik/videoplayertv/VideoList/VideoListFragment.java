/*
 * Shows a four-column grid of videos for one category and feeds the first three into an Android TV
 * home-screen preview channel. onCreate builds the grid and a request URL carrying the category,
 * then posts LoadUrlRunnable after one second. parseRecommendations turns a JSON array response
 * into VideoItem cards, keeps up to three as recommendations and calls publishChannels.
 * publishChannels creates or updates one channel, inserts preview programs while a stored counter
 * is below 17, and afterwards rewrites stored programs in rotation. State kept across runs lives
 * in the package-named SharedPreferences: channelId, channelLength, programList, channelEnterVal
 * and the saved recommendation data.
 */
package com.rentavik.videoplayertv.VideoList;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.tv.TvContract;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.VerticalGridPresenter;

import androidx.tvprovider.media.tv.Channel;
import androidx.tvprovider.media.tv.ChannelLogoUtils;
import androidx.tvprovider.media.tv.PreviewProgram;
import androidx.tvprovider.media.tv.TvContractCompat;

import com.rentavik.videoplayertv.Player.PlaybackActivity;
import com.ixnonor.crafts.R;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * VideoList loads a grid of videos to play
 */
public class VideoListFragment extends VerticalGridSupportFragment {
    /**
     * Holds the VideoItem cards; parseRecommendations inserts each new batch at position 0.
     */
    private ArrayObjectAdapter rowsAdapter;
    /**
     * Stays "" when the intent has no categoryName, and that value is still saved as
     * recomendedChannel.
     */
    String categoryName = "";
    com.rentavik.videoplayertv.Onboarding.OnboardingHelper onboardingHelper;
    /**
     * recommendedChannels holds at most three objects, at indexes 0 to 2, replaced in place on
     * each parse. A later response with fewer items therefore keeps older entries past its own
     * length. programList holds the provider row ids of inserted preview programs, in insertion
     * order, and mirrors the "programList" preference.
     */
    JSONArray recommendedChannels,programList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onboardingHelper = new com.rentavik.videoplayertv.Onboarding.OnboardingHelper(getActivity());
        // Presenter built with a medium zoom and four columns per row.
        VerticalGridPresenter gridRowPresenter = new VerticalGridPresenter(FocusHighlight.ZOOM_FACTOR_MEDIUM);
        gridRowPresenter.setNumberOfColumns(4);
        setGridPresenter(gridRowPresenter);
        CardPresenter cardPresenter = new CardPresenter(getActivity());
        rowsAdapter = new ArrayObjectAdapter(cardPresenter);
        setAdapter(rowsAdapter);
        // The same extra sets both the grid title and the query sent to the server.
        String caption = getActivity().getIntent().getStringExtra("categoryName");
        if (caption != null) {
            setTitle(caption);
            categoryName = caption;
        }
        String url = getString(R.string.homeurl);
        try {
            if (null != caption) {
                // URL-encodes the category as the lurl query value, so "Rock & Roll" becomes
                // "?lurl=Rock+%26+Roll".
                String encodedName = URLEncoder.encode(caption, "UTF-8");
                url += "?lurl=" + encodedName;
            }
        } catch (Exception e) {
            // If encoding throws, the URL is used without the query.
            e.printStackTrace();
        }
        prepareEntranceTransition();
        // The Handler is bound to the looper of the thread running onCreate, so the runnable gets
        // the built URL one second later on that same thread.
        new Handler().postDelayed(new LoadUrlRunnable(this, url), 1000);
    }

    /**
     * Expects a JSON array of objects. A key missing from an item leaves that field as "".
     */
    void parseRecommendations(String response) {
        ArrayList<VideoItem> videoItems = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(response);
            for(int i =0;i<jsonArray.length();i++){
                String id = "";
                String channelname = "";
                String title="";
                String high_thumbnail="";
                String low_thumbnail="";
                String medium_thumbnail="";
                if (jsonArray.getJSONObject(i).has("id")) {
                    id = jsonArray.getJSONObject(i).getString("id");
                }
                if (jsonArray.getJSONObject(i).has("channelname")) {
                    channelname = jsonArray.getJSONObject(i).getString("channelname");
                }
                if (jsonArray.getJSONObject(i).has("title")) {
                    title = jsonArray.getJSONObject(i).getString("title");
                }
                // Input keys contain spaces, while the recommendation objects built below use
                // camelCase keys such as highThumbnail.
                if (jsonArray.getJSONObject(i).has("high thumbnail")) {
                    high_thumbnail = jsonArray.getJSONObject(i).getString("high thumbnail");
                }
                if (jsonArray.getJSONObject(i).has("low thumbnail")) {
                    low_thumbnail = jsonArray.getJSONObject(i).getString("low thumbnail");
                }
                if (jsonArray.getJSONObject(i).has("medium thumbnail")) {
                    medium_thumbnail = jsonArray.getJSONObject(i).getString("medium thumbnail");
                }
                VideoItem videoItem = new VideoItem();
                videoItem.setId(id);
                videoItem.setChannelName(channelname);
                videoItem.setTitle(title);
                videoItem.setHighThumbnail(high_thumbnail);
                videoItem.setLowThumbnail(low_thumbnail);
                videoItem.setMediumThumbnail(medium_thumbnail);
                videoItems.add(videoItem);
                // Only the first three items become home-screen recommendations.
                if(i<3) {
                try {
                    JSONObject channelJsonObject = new JSONObject();
                    channelJsonObject.put("id",id);
                    channelJsonObject.put("title",  title);
                    channelJsonObject.put("channelname", channelname);
                    channelJsonObject.put("highThumbnail", high_thumbnail);
                    channelJsonObject.put("mediumThumbnail", medium_thumbnail);
                    channelJsonObject.put("lowThumbnail", low_thumbnail);
                    recommendedChannels.put(i,channelJsonObject);
                    // The counter goes up once per recommended item and defaults to 1. A load with
                    // three or more items adds 3, so after load n it reaches 1+3n. Load 5 ends at
                    // 16 and still inserts programs, while load 6 ends at 19 and switches to
                    // updates.
                    int channelLength = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getInt("channelLength", 1)+1;
                    getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).edit().putInt("channelLength", channelLength).apply();
                    // Once the counter reaches exactly 30 it drops back to 17, so it cycles 17..29
                    // and stays at or above 17 after the first few loads, which switches
                    // publishing from inserting programs to updating stored ones.
                    if(getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getInt("channelLength", 1)==30){
                        getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).edit().putInt("channelLength", 17).apply();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                }
            }
            // Saved even when the response had no items, which stores "[]".
            getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).edit().putString("recomendedData", recommendedChannels.toString()).apply();
            getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).edit().putString("recomendedChannel", categoryName).apply();
            publishChannels(recommendedChannels.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs outside the try, so items parsed before a JSON error still appear. In that case
        // preferences are left unchanged and nothing is published.
        rowsAdapter.addAll(0, videoItems);
    }

    /**
     * Takes the JSON array string built by parseRecommendations, with keys id, title, channelname,
     * highThumbnail and mediumThumbnail.
     */
    public void publishChannels(String recomendData){
        long channelId;
        Channel.Builder builder = new Channel.Builder();
        builder.setType("TYPE_PREVIEW");
        builder.setDisplayName("");
        builder.setAppLinkIntentUri(Uri.parse("videoplayer://"+ getActivity().getPackageName() + "/playvideo"));
        // A channelId of -1 means no channel has been stored yet, so a new one is inserted.
        if(getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getLong("channelId",-1)== -1) {
            Uri channelUri = getActivity().getContentResolver().insert(TvContractCompat.Channels.CONTENT_URI, builder.build().toContentValues());
            if (channelUri == null || channelUri.equals(Uri.EMPTY)) {
                Log.e("recomendation", "Insert channel failed");
                // On failure 0 is not stored, so the next call tries the insert again, while this
                // call goes on using id 0.
                channelId = 0;
            } else {
                channelId = ContentUris.parseId(channelUri);
                Log.d("recomendation", "the channelId: " + channelId);
                getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).edit().putLong("channelId", channelId).apply();
            }
        }else {
            channelId = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getLong("channelId",-1);
            // Reuses the stored row and rewrites it with the same builder values.
            getActivity().getContentResolver().update(TvContract.buildChannelUri(channelId), builder.build().toContentValues(),null,null);
            Log.d("recomendation", "recieplist channelId: " + channelId);
        }
        // Stores the launcher icon as the channel logo on every call.
        Bitmap itemIcon = BitmapFactory.decodeResource(getActivity().getResources(), R.mipmap.ic_launcher);
        ChannelLogoUtils.storeChannelLogo(getActivity(), channelId, itemIcon);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Only needed from API 26 on, where the app asks the user to show the channel.
            TvContract.requestChannelBrowsable(getActivity(), channelId);
        }

        try {
            // An empty string skips all program work, but the channel is still created or updated.
            if (!recomendData.equals("")) {
                JSONArray channelDatas = new JSONArray(recomendData);
                Log.d("recomendation","recomendData: "+recomendData);
                // channelLength is 0 only if it was never written; parseRecommendations writes it
                // first, so the stored list is normally reloaded.
                if (getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getInt("channelLength", 0) != 0) {
                    programList = new JSONArray(getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("programList","[]"));
                } else {
                    programList = new JSONArray();
                }
                Log.d("recomendation","programJsonArray: "+programList.toString());
                for (int i = 0; i < channelDatas.length(); i++) {
                    String id = null;
                    try {
                        id = channelDatas.getJSONObject(i).getString("id");
                        String highThumbnail = channelDatas.getJSONObject(i).getString("highThumbnail");
                        // Replaces every "/" so the thumbnail URL fits in one path segment;
                        // "a/b.jpg" becomes "a,.,b.jpg".
                        String thumbnailSegment = highThumbnail.replace("/", ",.,");
                        PreviewProgram.Builder programBuilder = new PreviewProgram.Builder();
                        // Sets the channel ID for this program.
                        programBuilder.setChannelId(channelId);
                        programBuilder.setTitle(channelDatas.getJSONObject(i).getString("title"));
                        programBuilder.setDescription(channelDatas.getJSONObject(i).getString("channelname"));
                        programBuilder.setPosterArtUri(Uri.parse(channelDatas.getJSONObject(i).getString("mediumThumbnail")));
                        // App link that opens this video in the player; the title is encoded so
                        // "?" or "/" in it stay inside its path segment.
                        programBuilder.setIntentUri(Uri.parse("videoplayer://"+ getActivity().getPackageName() + "/playvideo/" + channelDatas.getJSONObject(i).getString("id") +"/"+Uri.encode(channelDatas.getJSONObject(i).getString("title"))+"/"+thumbnailSegment));
                        // Tags the program with the video id.
                        programBuilder.setInternalProviderId(id);
                        // Every program in one call gets the same weight, the item count.
                        programBuilder.setWeight(channelDatas.length());
                        programBuilder.setType(0);
                        PreviewProgram program= programBuilder.build();
                        Log.d("recomendation","channelLength: "+getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getInt("channelLength", 0));
                        // Below 17 new program rows are inserted; from 17 on, existing rows are
                        // overwritten instead of growing the channel.
                        if (getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getInt("channelLength", 0) < 17) {
                            try {
                                    Uri programUri = getActivity().getContentResolver().insert(TvContractCompat.PreviewPrograms.CONTENT_URI, program.toContentValues());
                                    if (programUri == null || programUri.equals(Uri.EMPTY)) {
                                        Log.e("Recomend", "Insert program failed");
                                    } else {
                                        Log.d("recomendation", "program id: " + ContentUris.parseId(programUri));
                                        Log.d("recomendation", "programJsonArray.length()%15: " + (programList.length() % 15));
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("id", ContentUris.parseId(programUri));
                                        // Appends the new row id and saves the list after each
                                        // insert, so a failing later item still leaves earlier ids
                                        // saved.
                                        programList.put(programList.length(), jsonObject);
                                        getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).edit().putString("programList",programList.toString()).apply();
                                    }
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                        }else {
                            try {
                                // Persistent cursor into programList, naming which stored program
                                // the next item replaces.
                                int channelEnterVal = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getInt("channelEnterVal", 0);
                                // An index past the end of the list is skipped, but the cursor
                                // still advances.
                                if (channelEnterVal < programList.length()) {
                                    Log.d("recomendation", "channelEnterVal: " + channelEnterVal + " programJsonArray.getJSONObject: " + programList.getJSONObject(channelEnterVal).getInt("id"));
                                    getActivity().getContentResolver().update(ContentUris.withAppendedId(TvContractCompat.PreviewPrograms.CONTENT_URI, programList.getJSONObject(channelEnterVal).getInt("id")), program.toContentValues(), null, null);
                                }
                                channelEnterVal++;
                                // The cursor cycles through 0 to 14. With twelve stored ids, steps
                                // 12, 13 and 14 update nothing.
                                if(channelEnterVal==15){
                                    channelEnterVal = 0;
                                }
                                getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).edit().putInt("channelEnterVal",channelEnterVal).apply();
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        // A missing key in one item skips only that item.
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must exist before parseRecommendations or openVideo runs, since both use it without a
        // null check.
        recommendedChannels = new JSONArray();
        // Passes the fragment itself so the listener can call back into it.
        setOnItemViewClickedListener(new ItemViewClickedListener(this));
    }

    /**
     * The dialog cannot be dismissed without a choice. Retry gets the context and item, and the
     * method returns null if building fails.
     */
    final AlertDialog buildNoConnectionDialog(final Context context, final Object data) {
        AlertDialog alertDialog = null;
        try {
            alertDialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new RetryClickListener(this, context, data))
                    .setNegativeButton(getString(R.string.cancel), new CancelClickListener(this))
                    .create();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return alertDialog;
    }

    public boolean isNetworkAvailable(Context context) {
        // Starts true, so a failed lookup counts as connected.
        boolean isNetworkAvailable = true;
        try {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            isNetworkAvailable = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isNetworkAvailable;
    }

    /**
     * data must be a VideoItem; another type throws in the cast, and the outer catch swallows it.
     */
    public void openVideo(Object data, Context context) {
        // Loads playback activity upon clicking an item.
        try {
            if (isNetworkAvailable(context)) {
                Log.d("videoexample", "Item: " + data.toString());
                Log.d("videoid", "Item: " + ((VideoItem) data).getId());
                Intent intent = new Intent(getActivity(), PlaybackActivity.class);
                intent.putExtra("videoId", ((VideoItem) data).getId());
                intent.putExtra("videoTitle", ((VideoItem) data).getTitle());
                intent.putExtra("videoImage", ((VideoItem) data).getImage());
                // Hands the player the current recommendations, up to three objects, as a JSON
                // string.
                intent.putExtra("totalVideo", recommendedChannels.toString());
                startActivity(intent);
            } else {
                buildNoConnectionDialog(context, data).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
