/*
 * Fetches the available languages over HTTP and turns each into a radio button carrying its code
 * as the tag. It saves the code of whichever button becomes checked, which BaseValues later sends
 * as "lang". The Done card stays hidden until the request ends either way. Done then restarts
 * onboarding in a fresh task or just closes the screen.
 */
package com.ixnonor.crafts.fragment.lanugage

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import base.BaseValues
import com.ixnonor.crafts.R
import com.ixnonor.crafts.newOnboarding.NewOnboardingActivity
import com.loopj.android.http.TextHttpResponseHandler
import cz.msebera.android.httpclient.Header
import org.json.JSONArray
import java.util.Locale

/**
 * The phone's language screen: lists the app's languages, stores the checked one as "languageset"
 * (which the onboarding screen applies) and, opened from onboarding, returns there on Done.
 */
class LanguageActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.new_custom)
        val prefs = getSharedPreferences(packageName, MODE_PRIVATE)
        val progress = findViewById<ProgressBar>(R.id.progress_wheel)
        val languages = findViewById<RadioGroup>(R.id.language)
        val done = findViewById<CardView>(R.id.card_view)
        done.visibility = View.GONE

        val baseValues = BaseValues(this)
        // The package name follows the resource string directly, and the standard parameters are
        // appended with "&". For example: "<language
        // url>com.ixnonor.crafts&lang=en&package=com.ixnonor.crafts".
        val url = getString(R.string.language_url) + packageName + baseValues.getExtraParams(this)
        baseValues.getHttpClient().get(this, url, object : TextHttpResponseHandler() {
            override fun onSuccess(statusCode: Int, headers: Array<out Header>?, response: String) {
                val list = JSONArray(response)
                // The saved choice is read when the response arrives and defaults to the device
                // language, such as "en".
                val current = prefs.getString("languageset", Locale.getDefault().language)
                for (i in 0 until list.length()) {
                    val button = RadioButton(this@LanguageActivity)
                    // Each added button gets a generated id, which RadioGroup.check and the
                    // checked-change callback work by.
                    button.id = View.generateViewId()
                    button.text = list.getJSONObject(i).getString("name")
                    button.tag = list.getJSONObject(i).getString("lang")
                    languages.addView(button)
                    // The listener below is registered before any response can arrive, so this
                    // check fires it and writes the same code back to the preferences.
                    if (button.tag == current) languages.check(button.id)
                }
            }

            override fun onFailure(statusCode: Int, headers: Array<out Header>?, response: String?, error: Throwable?) {
            }

            // onFinish runs after success and after failure, so Done appears even when no
            // languages were loaded.
            override fun onFinish() {
                progress.visibility = View.GONE
                done.visibility = View.VISIBLE
            }
        })
        // The tag read back is the "lang" code set above; a button tagged "es" stores "es".
        languages.setOnCheckedChangeListener { group, checkedId ->
            prefs.edit().putString("languageset", group.findViewById<View>(checkedId).tag as String).apply()
        }
        done.setOnClickListener {
            // CLEAR_TASK with NEW_TASK removes every activity in the task and starts onboarding
            // anew. Without the extra, finish simply returns to the caller.
            if (intent.getBooleanExtra("fromOnBoarding", false)) {
                startActivity(
                    Intent(this, NewOnboardingActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
            finish()
        }
    }
}
