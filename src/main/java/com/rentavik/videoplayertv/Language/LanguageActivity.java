/*
 * Lets the user pick an app language. attachBaseContext rebuilds the base context from the locale
 * stored as "languageset" in the default preferences before any view exists. onCreate shows a
 * progress wheel and calls handleAction with "loadingLang", which fetches the language list
 * through AsyncHttpClient into LanguageResponseHandler. Radio changes go to
 * LanguageCheckedListener and the Done card to DoneClickListener. A "doneClick" state shows a
 * changing-language message, then opens onboarding or MainActivity depending on fromOnBoarding.
 * With no network, either state is handed to a retry dialog.
 */
package com.rentavik.videoplayertv.Language;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.rentavik.videoplayertv.MainActivity;
import com.rentavik.videoplayertv.Onboarding.OnBoardingMainActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.ixnonor.crafts.R;

import java.util.Locale;

public class LanguageActivity extends Activity {

    SharedPreferences prefs;
    RadioGroup languageGroup;
    String defaultLanguage = "en";
    com.rentavik.videoplayertv.Onboarding.OnboardingHelper onboardingHelper;
    ProgressBar progressWheel;
    TextView categoryName, langText;
    CardView cardView;
    ScrollView scrollView;
    /**
     * Read from the "fromOnBoarding" intent extra; decides where the Done action leads.
     */
    boolean fromOnBoarding = false;
    @Override
    protected void attachBaseContext(Context newBase) {

        try {
            SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(newBase);
            // Read from the default shared preferences, not from the package-named file held in
            // prefs, with "en" as the fallback.
            String languageToLoad = defaultPrefs.getString("languageset", "en");
            Locale locale = new Locale(languageToLoad);
            Configuration config = newBase.getResources().getConfiguration();
            config.setLocale(locale);
            // From API 24 the locale is also set as the process-wide default LocaleList and as the
            // configuration's locale list.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                config.setLocales(localeList);
            }
            // The new context's resources resolve strings for the chosen locale and are wrapped
            // before becoming this activity's base.
            Context context = newBase.createConfigurationContext(config);
            super.attachBaseContext(new LanguageContextWrapper(context));
        }catch(Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Reads the current primary locale from the locale list on API 24 and above, or the single
     * locale field below it. If that read throws, current stays null and nothing is changed.
     */
    public void applyLocale(Context context, Locale locale) {
            try {
                Resources resources = context.getResources();
                Configuration configuration = resources.getConfiguration();

                Locale current = null;
                try {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        current = configuration.getLocales().get(0);
                    } else {
                        current = configuration.locale;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Switches whenever the target differs from the current locale.
                if (current != null && !current.equals(locale)) {
                    Locale.setDefault(locale);
                    // A copy is edited, so the live configuration is only replaced through
                    // updateConfiguration.
                    Configuration newConfig = new Configuration(configuration);
                    newConfig.setLocale(locale);
                    resources.updateConfiguration(newConfig, resources.getDisplayMetrics());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


    }
    /**
     * Not cancelable; the state string and context go to RetryClickListener. Returns null if
     * building fails, and handleAction's catch absorbs the resulting show() failure.
     */
    final AlertDialog createNoConnectionDialog(Context context,String state) {
        AlertDialog dialog = null;
        try {
            dialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new RetryClickListener(this, context, state))
                    .setNegativeButton(getString(R.string.cancel), new CancelClickListener(this))
                    .create();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }
    void loadLanguages(){
        try{
            // The three parts are joined with no separator, so the language_url resource must end
            // with whatever separator the package name needs.
            String url = getString(R.string.language_url) + getPackageName()+ onboardingHelper.getUrlSuffix();
            AsyncHttpClient client = new AsyncHttpClient();
            client.get(LanguageActivity.this, url, new LanguageResponseHandler(this));
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected();
        }catch (Exception e){
            e.printStackTrace();
            return true;
        }
    }
    /**
     * With a network, "loadingLang" starts the fetch and "doneClick" leaves the screen; any other
     * state does nothing. A null state throws and is caught.
     */
    public void handleAction(Context context, String state){
        try {
            if (isNetworkAvailable(context)) {
                if (state.equals("loadingLang")) {
                        loadLanguages();

                } else if (state.equals("doneClick")) {

                    try {
                        // The message, wheel and hidden list appear before the next activity
                        // starts.
                        categoryName.setText(getString(R.string.changing_language));
                        progressWheel.setVisibility(View.VISIBLE);
                        scrollView.setVisibility(View.INVISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Intent i;
                        // From onboarding, CLEAR_TOP returns to the existing onboarding screen;
                        // otherwise MainActivity starts with the "target" extra set to "none".
                        if (fromOnBoarding) {
                            i = new Intent(LanguageActivity.this, OnBoardingMainActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        } else {
                            i = new Intent(LanguageActivity.this, MainActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.putExtra("target", "none");
                        }

                        startActivity(i);
                        // Removes this screen, so Back from the next activity does not come here.
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // The Done card is re-enabled before the retry dialog appears.
                cardView.setEnabled(true);
                createNoConnectionDialog(context, state).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onBackPressed() {
        // Back always leads to onboarding, whatever fromOnBoarding says.
        Intent i = new Intent(LanguageActivity.this, OnBoardingMainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; Android throws if this comes
        // later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.new_custom);
        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        try {
            fromOnBoarding = getIntent().getBooleanExtra("fromOnBoarding", false);
        }catch (Exception e){
            e.printStackTrace();
        }
        onboardingHelper = new com.rentavik.videoplayertv.Onboarding.OnboardingHelper(LanguageActivity.this);
        progressWheel = findViewById(R.id.progress_wheel);
        // Languages are loading at this point, so the wheel is shown and the Done card hidden.
        progressWheel.setVisibility(View.VISIBLE);
        cardView = findViewById(R.id.card_view);
        cardView.setVisibility(View.GONE);
        langText = findViewById(R.id.lang_txt);
        langText.setVisibility(View.VISIBLE);
        languageGroup = findViewById(R.id.language);
        categoryName = findViewById(R.id.category_name);
        scrollView = findViewById(R.id.scrollView1);
        String state = "loadingLang";
        // The fetch starts before the radio and Done listeners are attached.
        handleAction(this, state);
        languageGroup.setOnCheckedChangeListener(new LanguageCheckedListener(this));
        cardView.setOnClickListener(new DoneClickListener(this));
    }
}
