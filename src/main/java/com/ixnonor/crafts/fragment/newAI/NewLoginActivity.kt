/*
 * Runs a Google sign-in or sign-out for the caller, chosen by the dataAction extra, and reports
 * back through the activity result with a status extra. Sign-in launches the Google intent and
 * picks up the account in onActivityResult. It then exchanges the account's ID token for a
 * Firebase credential, saves the display name and email in the package-named SharedPreferences,
 * and routes by the fromWhichPage extra. Sign-out signs out of Google first, then Firebase, and
 * then removes the stored keys. onCreate must assign both lateinit fields before either flow
 * starts, because both flows read them.
 */
package com.ixnonor.crafts.fragment.newAI

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.ixnonor.crafts.R
import com.ixnonor.crafts.activity.MainActivity

class NewLoginActivity : AppCompatActivity() {

    private lateinit var googleSignInClient: GoogleSignInClient
    private lateinit var firebaseAuth: FirebaseAuth

    /**
     * This is the code that onActivityResult checks; results arriving with any other request code
     * are ignored here.
     */
    private val signInRequestCode = 1000

    // Handle the result from the Google Sign-In Intent
    private fun handleSignInResult(task: Task<GoogleSignInAccount>) {
        try {
            // getResult throws ApiException when the Google sign-in failed, and the catch below
            // turns that into a toast.
            val account = task.getResult(ApiException::class.java)
            val idToken = account?.idToken

            // Without an ID token there is nothing to exchange for a Firebase credential, so the
            // caller gets RESULT_CANCELED.
            if (idToken != null) {
                val credential = GoogleAuthProvider.getCredential(idToken, null)
                firebaseAuth.signInWithCredential(credential)
                    .addOnCompleteListener { task ->
                        onFirebaseSignInComplete(this, task)
                    }
            } else {
                Toast.makeText(this, "ID token is null", Toast.LENGTH_SHORT).show()
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
        } catch (e: ApiException) {
            // Status code 12501 gets the cancelled wording and every other code gets the generic
            // failure. This path finishes without calling setResult.
            val errorMessage = if (e.statusCode == 12501) {
                "Sign-in cancelled"
            } else {
                "Sign in failed"
            }
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    /**
     * Runs when the Firebase credential sign-in completes. The user is read from
     * firebaseAuth.currentUser, so the name and email may be null, and null is what gets stored in
     * that case.
     */
    private fun onFirebaseSignInComplete(context: NewLoginActivity, task: Task<*>) {
        if (task.isSuccessful) {
            val user = context.firebaseAuth.currentUser
            // Handle user data after successful sign-in
            Toast.makeText(context, "Signed in as: ${user?.displayName}", Toast.LENGTH_SHORT).show()
            // Store user data in SharedPreferences
            context.getSharedPreferences(context.packageName, MODE_PRIVATE)
                .edit().putString("userDisplayName", user?.displayName).apply()
            context.getSharedPreferences(context.packageName, MODE_PRIVATE)
                .edit().putString("userEmailId", user?.email).apply()
            Log.e("UserDatas", "Name: ${user?.displayName}, emailId: ${user?.email}")

            // RESULT_OK with status signInSuccess is set before the branch below, so every
            // successful path carries it when this activity finishes.
            val resultIntent = Intent()
            resultIntent.putExtra("status", "signInSuccess")
            context.setResult(Activity.RESULT_OK, resultIntent)

            // Handle navigation based on the intent source
            when (context.intent.getStringExtra("fromWhichPage")) {
                "foodLogger" -> {
                    // NEW_TASK together with CLEAR_TASK clears the existing task and starts
                    // MainActivity as its new root, with the showCalorieTracker flag set.
                    val intent = Intent(context, MainActivity::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        putExtra("showCalorieTracker", true)
                    }
                    context.startActivity(intent)
                    context.finish()
                }
                "ketoNewAssistant" -> {
                    // Uses the same task clearing as the foodLogger branch, but with the
                    // openNewAssistant flag instead.
                    val intent = Intent(context, MainActivity::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        putExtra("openNewAssistant", true)
                    }
                    context.startActivity(intent)
                    context.finish()
                }
                "fromSettings" -> {
                    context.finish()
                }
                else -> context.finish()
            }
        } else {
            // A failed Firebase sign-in reports RESULT_CANCELED, with no status extra.
            context.setResult(Activity.RESULT_CANCELED)
            context.finish()
        }
    }

    // Launch the Google Sign-In Intent
    private fun startSignIn() {
        // Pairs with onActivityResult through signInRequestCode.
        val signInIntent = googleSignInClient.signInIntent
        startActivityForResult(signInIntent, signInRequestCode)
    }

    // Sign out of Google, then of Firebase
    private fun startSignOut() {
        // Passing this activity scopes the completion listener to this activity's lifecycle.
        googleSignInClient.signOut().addOnCompleteListener(this) { task ->
            onSignOutComplete(this, task)
        }
    }

    /**
     * The task is never inspected, so the Firebase sign-out, the removal of userDisplayName and
     * userEmailId, and RESULT_OK with signOutSuccess follow whether or not the Google sign-out
     * succeeded.
     */
    private fun onSignOutComplete(context: NewLoginActivity, task: Task<*>) {
        context.firebaseAuth.signOut()
        context.getSharedPreferences(context.packageName, MODE_PRIVATE)
            .edit().remove("userDisplayName").apply()
        context.getSharedPreferences(context.packageName, MODE_PRIVATE)
            .edit().remove("userEmailId").apply()
        Toast.makeText(context, "Signed out successfully", Toast.LENGTH_SHORT).show()

        val resultIntent = Intent()
        resultIntent.putExtra("status", "signOutSuccess")
        context.setResult(Activity.RESULT_OK, resultIntent)
        context.finish()
    }

    // Handle the result of the Google Sign-In intent
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == signInRequestCode) {
            // Any resultCode is passed on, because the returned task itself carries success or
            // failure.
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        }
    }

    // Called when the activity is created
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_login)

        // Must be set before onFirebaseSignInComplete or onSignOutComplete can run, since both
        // read it.
        firebaseAuth = FirebaseAuth.getInstance()

        // Configure Google Sign-In options
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .requestIdToken(getString(R.string.default_web_client_id))
            .build()
        // requestIdToken with the web client id lets handleSignInResult obtain the ID token that
        // it needs for the Firebase exchange.
        googleSignInClient = GoogleSignIn.getClient(this, gso)

        // Handle the sign-in or sign-out process based on the provided intent; a recreated screen
        // waits for the result of the flow it already started
        if (savedInstanceState == null) when (intent.getStringExtra("dataAction")) {
            "signIn" -> startSignIn()
            "signOut" -> startSignOut()
            else -> finish()
        }
    }
}
