/*
 * Shows the home screen as a web page bundled in the app's assets inside a WebView, with a
 * floating assistant image and a quick-search button over it. Once the view exists, onViewCreated
 * reads the app's shared preferences, wires both buttons and then calls loadHomeContent.
 * loadHomeContent checks connectivity and either builds the WebView in setupWebView or shows a
 * retry dialog that repeats the check. setupWebView also requests a category list in the
 * background and stores one randomly chosen category in preferences. The preferences field is
 * filled in onViewCreated and read later by the scroll listener and the web view client, so setup
 * has to run in that order.
 */
package com.ixnonor.crafts.fragment.newHome;

import base.BaseValues;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnonor.crafts.R;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import cz.msebera.android.httpclient.Header;

import web.AssistantWebViewClient;

import java.util.Random;

import org.json.JSONArray;

public class BabyLed extends Fragment {
    AssistantWebViewClient webViewClient;
    WebView webView;
    ImageView assistantImage;
    /**
     * Asset page that setupWebView loads after appending query parameters and, in dark theme, a
     * dark flag.
     */
    String webUrl = "file:///android_asset/babyled/index.html";
    BaseValues baseValues;
    /**
     * Stays null until onViewCreated loads the private preferences file named after the package.
     * The assistant visibility check, the scroll listener and the web view client all read it.
     */
    SharedPreferences preferences = null;
    public FloatingActionButton floatingButton;

    /**
     * Builds, but does not show, a non-cancelable offline dialog for the assistant. Retry checks
     * connectivity again: when online it opens the onboarding screen as onAssistantClick does, and
     * when offline it builds and shows a fresh copy of this dialog, so the user can retry any
     * number of times. Cancel only dismisses. If building throws, null is returned and the
     * caller's show() fails inside the caller's own try.
     */
    private AlertDialog createOnboardingDialog(Context context) {
        AlertDialog dialog = null;
        try {
            dialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_internet))
                    .setMessage(getString(R.string.network_message))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                if (isNetworkAvailable(context)) {
                                    try {
                                        Intent intent = new Intent(getActivity(), OnBoardingMainActivity.class);
                                        intent.putExtra("fromCardView", "fromRemyAssistant");
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    createOnboardingDialog(context).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .create();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    /**
     * Has the same offline dialog shape as above, but guards the home page. Retry runs
     * setupWebView on the view captured here once a connection exists, so the page loads into the
     * original layout; otherwise it shows a new retry dialog. Cancel moves the host MainActivity
     * to the more destination.
     */
    private AlertDialog createRetryDialog(Context context, View view) {
        AlertDialog dialog = null;
        try {
            dialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_internet))
                    .setMessage(getString(R.string.network_message))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                if (isNetworkAvailable(context)) {
                                    setupWebView(view);
                                } else {
                                    createRetryDialog(context, view).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                dialog.dismiss();
                                try {
                                    ((MainActivity) getActivity()).navController.navigate(R.id.moreFragment, null);
                                    BottomNavigationView bottomNavigationView = ((MainActivity) getActivity()).findViewById(R.id.bnvmain);
                                    bottomNavigationView.setSelectedItemId(R.id.moreFragment);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .create();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }


    /**
     * Configures the WebView and loads the page. It is reached only from loadHomeContent or a
     * retry dialog, and only after a connection was found. It needs preferences to be set already.
     * Each step's failure is caught and printed, and the analytics block at the end runs even when
     * the main block fails.
     */
    private void setupWebView(View view) {
        try {
            webView = view.findViewById(R.id.wvassistant);
            try {
                webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        // Scrolling down (for example scrollY going from 0 to 120) fades the
                        // assistant image out and removes it from layout. This happens only while
                        // the image is visible, so the fade does not replay on every scroll event.
                        if (scrollY > oldScrollY) {
                            try {

                                if (assistantImage.getVisibility() == View.VISIBLE) {
                                    Animation fadeout = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
                                    assistantImage.startAnimation(fadeout);
                                    try {
                                        assistantImage.setVisibility(View.GONE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                // Scrolling up brings the image back without animation, and only
                                // when showAssistant is true. Equal offsets change nothing.
                                if (scrollY < oldScrollY) {
                                    if (preferences.getBoolean("showAssistant", false)) {
                                        assistantImage.setVisibility(View.VISIBLE);
                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Reuses the activity's BaseValues when the host is a MainActivity that has one;
                // otherwise a new one is built, so baseValues is never null below.
                baseValues = ((MainActivity) getActivity()).baseValues;
                if (null == baseValues) {
                    baseValues = new BaseValues(getActivity());
                }

            } catch (Exception e) {
                baseValues = new BaseValues(getActivity());
            }
            // The getQueryParams output is appended directly to the asset URL, and the night-mode
            // check below appends &dark after it.
            String pageUrl = webUrl + baseValues.getQueryParams(getActivity());

            try {
                // Masking uiMode keeps only the night-mode bits, so the result equals
                // UI_MODE_NIGHT_YES exactly when the dark theme is active.
                int nightModeFlags =
                        getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;


                if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
                    pageUrl += "&dark";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            webViewClient = new AssistantWebViewClient(
                    getActivity(), getActivity(), preferences);
            WebSettings webSettings = webView.getSettings();
            try {
                webSettings.setDomStorageEnabled(true);
                webSettings.setJavaScriptEnabled(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Skip the cache once when the activity asks for a fresh load
                if (((MainActivity) getActivity()).forceReload) {

                    webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

                    ((MainActivity) getActivity()).forceReload = false;
                }
                else
                {
                    webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                }
            } catch (Exception e) {
                // Reached when the host is not a MainActivity; the cache-first mode is then used,
                // as in the normal case.
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                e.printStackTrace();
            }


            Log.d("newhomeopenb", "url: " + pageUrl);

            webSettings.setAllowContentAccess(true);

            webView.loadUrl(pageUrl);
            webView.setWebViewClient(webViewClient);
            // Built from a string resource, the app's version code and BaseValues' extra
            // parameters. The fetch is asynchronous, so the stored category appears only after the
            // response arrives.
            String randomCategoryUrl = getString(R.string.random_category_url) + "?versionCode=" + BaseValues.versionCode + baseValues.getExtraParams(getActivity());
            fetchRandomCategory(randomCategoryUrl);

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Logs an analytics event carrying the chosen language, read from languageset and
            // defaulting to en when unset.
            Bundle bundle = new Bundle();
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            bundle.putString("language", sharedPreferences.getString("languageset", "en"));
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            mFirebaseAnalytics.logEvent("newHomeopened", bundle);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_baby_led, container, false);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // The flag must be set for setStatusBarColor to take effect.
        Window window = getActivity().getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.BLUE);

        // Must be loaded before loadHomeContent at the end of this method, because setupWebView
        // passes this field on and its scroll listener reads it.
        preferences = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);

        assistantImage = view.findViewById(R.id.imgRemyAssistant);

        // The assistant image starts visible only when showAssistant is true; a missing key counts
        // as false.
        try {
            if (preferences.getBoolean("showAssistant", false)) {
                assistantImage.setVisibility(View.VISIBLE);
            } else {
                assistantImage.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        assistantImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    onAssistantClick(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

        try {
            // Hidden when the package name contains kids or equals one listed package, and shown
            // for any other package. Tapping it opens SecondMainActivity with the searchFragment
            // flag set.
            floatingButton = view.findViewById(R.id.quickSearch);
            if (getActivity().getPackageName().contains("kids") || getActivity().getPackageName().equals("baby.led.weaning.cookbook")) {
                floatingButton.hide();
            } else {
                floatingButton.show();
            }

            floatingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(getActivity(), SecondMainActivity.class);
                        intent.putExtra("searchFragment", true);
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs last so that preferences and assistantImage, which setupWebView's listeners use,
        // are already set.
        loadHomeContent(getContext(), view);


    }

    /**
     * Requests a JSON array of objects that carry a category field, using the BaseValues HTTP
     * client, so baseValues must already be set. On success one element is picked at random and
     * its category is stored under randomCategory. A failed request does nothing and leaves any
     * earlier stored value in place.
     */
    void fetchRandomCategory(String url) {
        try {
            AsyncHttpClient client = baseValues.getHttpClient();
            client.get(getContext(), url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                        String json = new String(responseBody);
                        JSONArray jsonArray = new JSONArray(json);
                        try {
                            // nextInt(length) yields 0 to length minus 1, for example 0 to 3 for
                            // four entries. With an empty array nextInt throws, the fallback to
                            // element 0 throws too, and the outer catch leaves nothing stored.
                            int randomCategoryIndex = new Random().nextInt(jsonArray.length());
                            String category = jsonArray.getJSONObject(randomCategoryIndex).getString("category");
                            sharedPreferences.edit().putString("randomCategory", category).apply();
                        } catch (Exception e) {
                            // Also reached when the chosen element has no category string; the
                            // first element's category is stored instead.
                            sharedPreferences.edit().putString("randomCategory", jsonArray.getJSONObject(0).getString("category")).apply();
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns true only when an active network exists and reports connected, and false when there
     * is none. If querying the connectivity service throws, it returns true, so callers proceed to
     * load instead of showing an offline dialog.
     */
    public boolean isNetworkAvailable(Context context) {
        boolean decision = true;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected())
                decision = true;
            else
                decision = false;
        } catch (Exception e) {
            decision = true;
            e.printStackTrace();
        }

        return decision;
    }

    /**
     * When online, opens the onboarding screen with a fromCardView extra. When offline, shows the
     * onboarding dialog, whose Retry repeats this same check.
     */
    public void onAssistantClick(Context context) {
        try {
            if (isNetworkAvailable(context)) {
                try {
                    Intent intent = new Intent(getActivity(), OnBoardingMainActivity.class);
                    intent.putExtra("fromCardView", "fromRemyAssistant");
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                createOnboardingDialog(context).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called at the end of onViewCreated. When offline, the whole setupWebView call waits until a
     * retry succeeds, so no page load, category request or analytics event happens before then.
     */
    public void loadHomeContent(Context context, View view) {

        try {
            if (isNetworkAvailable(context)) {
                setupWebView(view);
            } else {
                createRetryDialog(context, view).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
