/*
 * Shows a web-based video player fragment full screen and turns remote-control key presses into
 * script calls on it. onCreate puts a new fragment in the player container and keeps a reference
 * to it. dispatchKeyEvent uses that reference to send D-pad and media keys to the page, while Back
 * closes the activity.
 */
package com.rentavik.videoplayertv.Webplayer;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.ixnonor.crafts.R;

public class WebPlayerActivity extends FragmentActivity {
    WebPlayerFragment playerFragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_player);
        playerFragment = new WebPlayerFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace rather than add, so any fragment already in the container is swapped out for
        // this new one.
        ft.replace(R.id.player_container, playerFragment);
        ft.commit();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // super.dispatchKeyEvent is never called, so no key reaches the window's views directly;
        // returning false only reports the event as unhandled.
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        // Back finishes on the press only; its release also comes through here and returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (action == KeyEvent.ACTION_DOWN) {
                finish();
            }
        } else  if (action == KeyEvent.ACTION_DOWN) {
            if (playerFragment != null){
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    // Map D-pad and media keys to calls into the web player's script
                    String script;
                    if (keyCode != KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_DPAD_UP:
                            case KeyEvent.KEYCODE_DPAD_DOWN:
                                script = "peekInformation()";
                                break;
                            case KeyEvent.KEYCODE_DPAD_LEFT:
                                script = "rewindSeek()";
                                break;
                            case KeyEvent.KEYCODE_DPAD_RIGHT:
                                script = "forwardSeek()";
                                break;
                            case KeyEvent.KEYCODE_DPAD_CENTER:
                                script = "playOrPause()";
                                break;
                            // Any other key press is consumed here without running a script.
                            default:
                                return true;
                        }
                    } else {
                        script = "playOrPause()";
                    }
                    // For example, a D-pad left press runs rewindSeek() in the page.
                    playerFragment.runJavascript(script);
                } else {
                    try {
                        playerFragment.getActivity().finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        }
        // Reached for Back, for any key release, and when playerFragment is null.
        return false;
    }
}
