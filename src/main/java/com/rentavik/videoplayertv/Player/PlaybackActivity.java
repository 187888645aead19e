/*
 * Hosts PlaybackFragment full screen. When launched from a deep link, it first copies the link's
 * path segments into intent extras, which the fragment can then read. This happens only on first
 * creation, so after recreation the existing fragment is kept and nothing is read again.
 */
package com.rentavik.videoplayertv.Player;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.rentavik.videoplayertv.Onboarding.OnboardingHelper;

import java.util.List;

/**
 * Activity for video playing.
 */
public class PlaybackActivity extends FragmentActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            if(getIntent().getData()!=null) {
                try {
                    Log.d("theitem",""+getIntent().getData());
                    // Segment 1 is the video ID, 2 the title and 3 the image URL. With fewer than
                    // four segments, get throws and is caught, leaving the extras unset.
                    List<String> dataList=getIntent().getData().getPathSegments();
                    // Image URL segment encodes '/' as ",.,"
                    String imageUrl=dataList.get(3).replace(",.,","/");
                    getIntent().putExtra("videoId",dataList.get(1));
                    getIntent().putExtra("videoTitle",dataList.get(2));
                    getIntent().putExtra("videoImage",imageUrl);


                    if(dataList.size()==4){
                        TextUtils.equals(dataList.get(0), "playvideo");
                    }

                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The fragment is added after the extras are written, so it sees them on the same
            // intent.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(android.R.id.content, new PlaybackFragment());
            transaction.commit();
        }

        new OnboardingHelper(this);


    }


}
