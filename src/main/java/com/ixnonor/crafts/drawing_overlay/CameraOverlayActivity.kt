/*
 * Shows a live camera preview with a chosen image laid over it. The image URI arrives in the
 * bitmap_uri extra. The overlay's opacity and size come from two seek bars, a pinch gesture and
 * one-finger drags, and these share the scale and translation fields. The camera opens in
 * surfaceCreated once the CAMERA permission is held; otherwise that callback asks for the
 * permission, and onRequestPermissionsResult calls it again on a grant. A lock toggle stops
 * resizing and dragging, an arrow slides the seek-bar panel out of view and back, and Back asks
 * for confirmation before finishing.
 */
package com.ixnonor.crafts.drawing_overlay

import android.Manifest
import android.animation.ObjectAnimator
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.hardware.Camera
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.ixnonor.crafts.R

class CameraOverlayActivity : AppCompatActivity(), SurfaceHolder.Callback {

    private var camera: Camera? = null
    private lateinit var surfaceHolder: SurfaceHolder

    private lateinit var surfaceView: SurfaceView
    private lateinit var overlayImageView: ImageView
    private lateinit var opacitySeekBar: SeekBar
    private lateinit var zoomSeekBar: SeekBar

    private lateinit var scaleGestureDetector: ScaleGestureDetector
    private var scale = 1.0f
    private var locked = false

    private lateinit var rootLayout: RelativeLayout
    private lateinit var lockImageView: ImageView
    private lateinit var arrowImageView: ImageView
    private lateinit var popupAnimation: Animation
    private lateinit var popdownAnimation: Animation
    private lateinit var seekbarLayout: LinearLayout
    private var expanded = true
    /**
     * These are the Y bounds of the panel's slide, filled in by updateSeekbarBounds after layout.
     * Both stay 0 until then, so a toggle before that moves the panel by zero.
     */
    private var seekbarStartY = 0f

    private var seekbarEndY = 0f

    /**
     * The collapsed end leaves expandedHeightPx of the panel in view. For example, a panel at
     * y=1000 with height 300, and 56dp at density 3 (168px), gives an end of 1132, which is a
     * downward shift of 132px.
     */
    private fun updateSeekbarBounds(expandedHeightPx: Float) {
        seekbarStartY = seekbarLayout.y
        seekbarEndY = seekbarStartY + seekbarLayout.height - expandedHeightPx
    }

    private fun toggleSeekbar() {
        if (expanded) {
            seekbarLayout.startAnimation(popdownAnimation)
            // translationY is measured from the laid-out position, so the shift is the difference
            // between the two bounds. The view animation and the property animation are started
            // together.
            val moveDown = ObjectAnimator.ofFloat(seekbarLayout, "translationY", seekbarEndY - seekbarStartY)
            moveDown.duration = 200
            moveDown.start()
            arrowImageView.animate().rotation(270f).setDuration(200).start()
        } else {
            seekbarLayout.startAnimation(popupAnimation)
            // A translationY of 0 puts the panel back at its laid-out position.
            val moveUp = ObjectAnimator.ofFloat(seekbarLayout, "translationY", 0f)
            moveUp.duration = 200
            moveUp.start()
            arrowImageView.animate().rotation(90f).setDuration(200).start()
        }
        // expanded starts as true, so the first click collapses the panel.
        expanded = !expanded
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera_overlay)

        // Initialize views
        rootLayout = findViewById(R.id.rootLayout)
        lockImageView = findViewById(R.id.lockImageView)
        arrowImageView = findViewById(R.id.arrowImageView)
        seekbarLayout = findViewById(R.id.seekbarLayout)

        popupAnimation = AnimationUtils.loadAnimation(this, R.anim.popup)
        popdownAnimation = AnimationUtils.loadAnimation(this, R.anim.popdown)

        val expandedHeightDp = 56
        val density = resources.displayMetrics.density
        val expandedHeightPx = expandedHeightDp * density
        // post delays the reading until after layout, when seekbarLayout.y and height hold real
        // values.
        seekbarLayout.post { updateSeekbarBounds(expandedHeightPx) }

        // Arrow click logic
        arrowImageView.setOnClickListener { toggleSeekbar() }

        // Lock logic
        lockImageView.setOnClickListener {
            // Locking disables the zoom bar, and the zoom listener and onTouchEvent also check the
            // flag, so a locked overlay can't be resized by the bar or a pinch, or dragged.
            if (locked) {
                locked = false
                lockImageView.setImageResource(R.drawable.ic_open_lock)
                zoomSeekBar.isEnabled = true
            } else {
                locked = true
                lockImageView.setImageResource(R.drawable.ic_close_lock)
                zoomSeekBar.isEnabled = false
            }
        }

        // Camera setup
        surfaceView = findViewById(R.id.surfaceView)
        overlayImageView = findViewById(R.id.overlayImageView)
        opacitySeekBar = findViewById(R.id.opacitySeekBar)
        zoomSeekBar = findViewById(R.id.zoomSeekBar)

        // Load bitmap
        val imagePath = intent.getStringExtra("bitmap_uri")
        imagePath?.let {
            val uri = Uri.parse(it)
            // use closes the stream after decoding. With no extra, finalBitmap stays null.
            finalBitmap = contentResolver.openInputStream(uri).use { stream -> BitmapFactory.decodeStream(stream) }
        }
        bitmapLoaded = true
        Glide.with(this)
            .load(finalBitmap)
            .fitCenter()
            .into(overlayImageView)

        // 76 out of 255 is about 30%, which matches the opacity bar's starting progress of 30.
        overlayImageView.imageAlpha = 76
        surfaceView.holder.addCallback(this)
        // This is set before the listener below is attached, so the alpha comes from the line
        // above and not from the listener.
        opacitySeekBar.progress = 30

        // Handle opacity
        opacitySeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seek: SeekBar, progress: Int, fromUser: Boolean) {
                // Maps progress to alpha, e.g. 50 gives 127.5, which is truncated to 127.
                overlayImageView.imageAlpha = (progress / 100.0 * 255).toInt()
            }

            override fun onStartTrackingTouch(seek: SeekBar) {}
            override fun onStopTrackingTouch(seek: SeekBar) {}
        })

        // Handle scaling
        val startProgress = (0.25 * 100).toInt()
        zoomSeekBar.progress = startProgress

        zoomSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seek: SeekBar, progress: Int, fromUser: Boolean) {
                if (!locked) {
                    // Linear map from progress to scale: 0 gives 0.5 and 100 gives 2.5, below the
                    // pinch limit of 3.0. The bar does not follow pinch changes, so moving it
                    // replaces a pinched scale.
                    scale = 0.5f + (progress / 100f) * 2f
                    overlayImageView.scaleX = scale
                    overlayImageView.scaleY = scale
                }
            }

            override fun onStartTrackingTouch(seek: SeekBar) {}
            override fun onStopTrackingTouch(seek: SeekBar) {}
        })

        // Pinch detector
        scaleGestureDetector = ScaleGestureDetector(this, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                // Multiplies by the gesture's per-event factor, so a pinch builds on the current
                // scale, including one set by the bar. Clamping keeps it in 0.5..3.0, e.g. 2.8 ×
                // 1.2 = 3.36 becomes 3.0.
                scale *= detector.scaleFactor
                scale = scale.coerceIn(0.5f, 3.0f)
                overlayImageView.scaleX = scale
                overlayImageView.scaleY = scale
                return true
            }
        })

        // The callback is enabled from the start, so every Back press opens the confirmation
        // dialog instead of finishing the activity.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                showExitDialog()
            }
        })
    }

    private fun showExitDialog() {
        AlertDialog.Builder(this)
            .setTitle("Exit Confirmation")
            .setMessage("Are you sure? You will lose your current progress.")
            .setPositiveButton("Exit") { _, _ -> finish() }
            .setNegativeButton("Cancel") { dialog, _ -> dialog.dismiss() }
            .show()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 100 is the request code that requestCameraPermission uses.
        if (requestCode == 100) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Runs the camera setup again with the holder saved by the earlier surfaceCreated
                // call, which returned early for lack of permission. surfaceHolder is lateinit, so
                // this depends on that call having run first.
                surfaceCreated(surfaceHolder)
            } else {
                // When there is no rationale to show after a denial, the denial is treated as
                // permanent, and the user is offered the app's system settings page.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    AlertDialog.Builder(this)
                        .setTitle("Camera Permission Denied")
                        .setMessage("You have denied camera permission permanently. Please enable it in settings.")
                        .setPositiveButton("Open Settings") { _, _ ->
                            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            intent.data = Uri.fromParts("package", packageName, null)
                            startActivity(intent)
                        }
                        .setNegativeButton("Cancel", null)
                        .show()
                }
            }
        }
    }

    private var lastTouchX = 0f
    private var lastTouchY = 0f
    /**
     * Running drag offset in pixels. It starts at 0 and is never reset, so drags add up across
     * gestures.
     */
    private var translationX = 0f
    private var translationY = 0f
    private var finalBitmap: Bitmap? = null
    private var bitmapLoaded = false

    /**
     * Returning before the detector is fed is what stops pinch scaling while the overlay is
     * locked, because onScale has no check of its own.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event == null) return false
        if (locked) return false
        scaleGestureDetector.onTouchEvent(event)
        // Matches on event.action, so ACTION_MOVE events during a pinch also shift the overlay by
        // the first pointer's movement.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchX = event.x
                lastTouchY = event.y
            }
            MotionEvent.ACTION_MOVE -> {
                // Delta since the previous event: moving from x=200 to x=215 adds 15 to
                // translationX.
                val dx = event.x - lastTouchX
                val dy = event.y - lastTouchY
                translationX += dx
                translationY += dy
                overlayImageView.translationX = translationX
                overlayImageView.translationY = translationY
                lastTouchX = event.x
                lastTouchY = event.y
            }
        }
        return true
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        // Kept so that onRequestPermissionsResult can run this setup again later.
        surfaceHolder = holder

        Log.d("cameraPermission","cam accepted: "+ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA))
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                AlertDialog.Builder(this)
                    .setTitle("Camera Permission Needed")
                    .setMessage("This app requires camera access to function properly.")
                    .setPositiveButton("OK") { _, _ -> requestCameraPermission() }
                    .setNegativeButton("Cancel", null)
                    .show()
            } else {
                requestCameraPermission()
            }
            // Without the permission the camera is not opened. Setup resumes only through
            // onRequestPermissionsResult when the permission is granted.
            return
        }

        // With no argument, Camera.open() opens the first back-facing camera and returns null if
        // there is none, which is why the calls below use safe calls.
        camera = Camera.open()
        // Rotates the preview 90 degrees clockwise.
        camera?.setDisplayOrientation(90)
        val params = camera?.parameters
        // Prefers continuous-picture focus, falls back to auto focus, and otherwise leaves the
        // camera's default mode in place.
        if (params?.supportedFocusModes?.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) == true) {
            params.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
        } else if (params?.supportedFocusModes?.contains(Camera.Parameters.FOCUS_MODE_AUTO) == true) {
            params.focusMode = Camera.Parameters.FOCUS_MODE_AUTO
        }
        // Changes to params take effect only once they are set back on the camera.
        camera?.parameters = params
        camera?.setPreviewDisplay(surfaceHolder)
        camera?.startPreview()
    }

    private fun requestCameraPermission() {
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), 100)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // Frees the camera when the preview surface goes away. The next surfaceCreated opens a new
        // one.
        camera?.release()
    }

    /**
     * Size or format changes leave the running preview as it is.
     */
    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}
}
