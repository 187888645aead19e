/*
 * Reads the openTo and assistantMessage extras from the launching intent, falling back to
 * NewAssistant and an empty string, and shows an AIChatFragment that carries both as arguments in
 * the fragment container.
 */
package com.ixnonor.crafts.fragment.newAI

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import aichat.AIChatFragment
import com.ixnonor.crafts.R

class NewAIActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_ai)

        val openTo = intent.getStringExtra("openTo") ?: "NewAssistant"
        val assistantMessage=intent.getStringExtra("assistantMessage")?:""

        // Create the fragment and pass extra argument
        val fragment = AIChatFragment().apply {
            arguments = Bundle().apply {
                putString("openTo", openTo)
                putString("assistantMessage", assistantMessage)
            }
        }

        // Load the fragment into the container
        if (savedInstanceState == null) {
            // This commits only on first creation. On recreation the fragment manager restores the
            // earlier fragment, and the instance built above is left unused.
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit()
        }
    }
}
