/*
 * Lets the user draw on a PhotoEditor canvas over a reference image loaded from the URI string in
 * the "bitmap_uri" extra. onCreate wires the views, builds the editor, opens the shape sheet and
 * attaches the seek bar and pinch listeners. The opacity bar sets the overlay's alpha, while the
 * zoom bar and pinch both write the shared scaleFactor. Dragging moves the overlay and canvas by
 * one shared offset. Shape-sheet callbacks change the ShapeBuilder made in showShapeSheet and pass
 * it back to the editor, so they need that method to have run first.
 */
package com.ixnonor.crafts.drawing_overlay.canvas

import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import bottomsheets.BrushBSFragment
import bottomsheets.ShapeBSFragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixnonor.crafts.R
import ja.burhanrashid52.photoeditor.OnPhotoEditorListener
import ja.burhanrashid52.photoeditor.PhotoEditor
import ja.burhanrashid52.photoeditor.PhotoEditorView
import ja.burhanrashid52.photoeditor.ViewType
import ja.burhanrashid52.photoeditor.shape.ShapeBuilder
import ja.burhanrashid52.photoeditor.shape.ShapeType

class DrawCanvasActivity : AppCompatActivity(), View.OnClickListener, OnPhotoEditorListener,
    BrushBSFragment.Listener, ShapeBSFragment.shapeBuildListener {

    lateinit var photoEditor: PhotoEditor
    private lateinit var photoEditorView: PhotoEditorView
    private lateinit var brushBSFragment: BrushBSFragment
    private lateinit var shapeBuilder: ShapeBuilder
    private lateinit var shapeBSFragment: ShapeBSFragment
    private lateinit var imgUndo: ImageView
    private lateinit var imgRedo: ImageView
    private lateinit var imgBrush: ImageView
    private lateinit var imgEraser: ImageView
    private lateinit var overlayImageView: ImageView
    private lateinit var opacitySeekBar: SeekBar
    private lateinit var zoomSeekBar: SeekBar
    /**
     * Previous pointer position, used so each ACTION_MOVE adds only the distance since the last
     * event.
     */
    private var lastTouchX = 0f
    private var lastTouchY = 0f
    /**
     * Running offset applied to both the overlay and the canvas so they stay aligned.
     */
    private var translationX = 0f
    private var translationY = 0f
    private lateinit var scaleGestureDetector: ScaleGestureDetector
    /**
     * Shared by the zoom seek bar, which overwrites it, and the pinch listener, which multiplies
     * it.
     */
    private var scaleFactor = 1.0f

    // Photo editor listener
    override fun onStartViewChangeListener(viewType: ViewType) {}

    override fun onAddViewListener(viewType: ViewType, count: Int) {}

    override fun onRemoveViewListener(viewType: ViewType, count: Int) {}

    override fun onStopViewChangeListener(viewType: ViewType) {}

    override fun onTouchSourceImage(event: MotionEvent) {}

    override fun onEditTextChangeListener(rootView: View, text: String, colorCode: Int) {}

    // ShapeType Listener
    override fun onShapeTypeSelected(shapeType: ShapeType) {
        // Each ShapeBuilder setter returns the builder, and passing it back to setShape makes the
        // editor use the updated settings.
        photoEditor.setShape(shapeBuilder.withShapeType(shapeType))
    }

    // ShapeBuilder Listener
    override fun onShapeStyleSelected(shapeStyle: Int) {
        photoEditor.setShape(shapeBuilder.withShapeColor(shapeStyle))
    }

    override fun onShapeFillSelected(fill: Int) {
        photoEditor.setShape(shapeBuilder.withShapeOpacity(fill))
    }

    override fun onShapeStrokeSelected(stroke: Int) {
        // The sheet reports stroke as an Int, but ShapeBuilder takes the size as a Float.
        photoEditor.setShape(shapeBuilder.withShapeSize(stroke.toFloat()))
    }

    // Event click listener
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.imgUndo -> {
                // The button's enabled state follows the Boolean that undo() returns.
                imgUndo.isEnabled = photoEditor.undo()
            }

            R.id.imgRedo -> {
                imgRedo.isEnabled = photoEditor.redo()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_draw_canvas)
        // enableEdgeToEdge lets content draw under the system bars, so this listener pads the root
        // view back out of them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            applyInsetsPadding(v, insets)
        }

        // Fragments
        brushBSFragment = BrushBSFragment()
        brushBSFragment.setListener(this)
        shapeBSFragment = ShapeBSFragment()
        shapeBSFragment.setListener(this)
        opacitySeekBar = findViewById(R.id.opacitySeekBar)
        zoomSeekBar = findViewById(R.id.zoomSeekBar)
        photoEditorView = findViewById(R.id.photoEditorView)

        // Undo addition
        imgUndo = findViewById(R.id.imgUndo)
        imgUndo.setOnClickListener {
            photoEditor.undo()
        }

        // Redo addition
        imgRedo = findViewById(R.id.imgRedo)
        imgRedo.setOnClickListener {
            photoEditor.redo()
        }

        photoEditor = PhotoEditor.Builder(this, photoEditorView)
            .setPinchTextScalable(true)
            .build()
        photoEditor.setOnPhotoEditorListener(this)
        overlayImageView = findViewById(R.id.overlayImageView)
        showShapeSheet()

        // Brush addition
        imgBrush = findViewById(R.id.imgBrush)
        imgBrush.setOnClickListener {
            showShapeSheet()
        }

        // Eraser addition
        imgEraser = findViewById(R.id.imgEraser)
        imgEraser.setOnClickListener {
            // Switches the editor's brush to erasing; tapping imgBrush calls showShapeSheet, which
            // turns brush drawing mode back on.
            photoEditor.brushEraser()
        }

        // Load selected image from Intent
        val imageUriString = intent.getStringExtra("bitmap_uri")
        if (imageUriString != null) {
            val inputStream = contentResolver.openInputStream(Uri.parse(imageUriString))
            // use closes the stream even if decoding throws; decodeStream returns null for data it
            // cannot decode, which leaves the overlay empty.
            val selectedBitmap = inputStream.use { BitmapFactory.decodeStream(it) }
            overlayImageView.setImageBitmap(selectedBitmap)
        }

        // Opacity SeekBar
        opacitySeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Maps progress to an alpha from 0 to 255: for example, 30 gives 30 / 100.0 × 255
                // = 76.5, truncated to 76.
                val opacity = (progress / 100.0 * 255).toInt()
                overlayImageView.imageAlpha = opacity
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
        // Set once the listener is attached, so the reference starts at 30% opacity.
        opacitySeekBar.progress = 30

        // Zoom SeekBar
        zoomSeekBar.progress = (0.25 * 100).toInt()
        zoomSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Maps progress linearly from 0.5 to 2.5: 0 gives 0.5, 25 gives 1.0, and 100 gives
                // 2.5.
                scaleFactor = 0.5f + (progress.toFloat() / 100) * 2f
                overlayImageView.scaleX = scaleFactor
                overlayImageView.scaleY = scaleFactor
                photoEditorView.scaleX = scaleFactor
                photoEditorView.scaleY = scaleFactor
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })

        scaleGestureDetector = ScaleGestureDetector(
            this,
            object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
                override fun onScale(detector: ScaleGestureDetector): Boolean {
                    // Each pinch step multiplies the current factor, so it picks up from any
                    // seek-bar value; for example, 2.8 × 1.2 = 3.36 is clamped to 3.0.
                    scaleFactor *= detector.scaleFactor
                    scaleFactor = scaleFactor.coerceIn(0.5f, 3.0f)
                    overlayImageView.scaleX = scaleFactor
                    overlayImageView.scaleY = scaleFactor
                    return true
                }
                }
        )

    }

    // Dragging moves the overlay image and the drawing canvas together
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event ?: return false
        // The pinch detector sees every event first; moves during a pinch still fall through to
        // the drag code below.
        scaleGestureDetector.onTouchEvent(event)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchX = event.x
                lastTouchY = event.y
            }
            MotionEvent.ACTION_MOVE -> {
                // For example, a down at (100, 200) and a move to (130, 180) shift both views by
                // 30 across and −20 down.
                val dx = event.x - lastTouchX
                val dy = event.y - lastTouchY
                translationX += dx
                translationY += dy
                overlayImageView.translationX = translationX
                overlayImageView.translationY = translationY
                photoEditorView.translationX = translationX
                photoEditorView.translationY = translationY
                lastTouchX = event.x
                lastTouchY = event.y
            }
        }
        // Returning true consumes every non-null event the activity receives, including ones
        // neither gesture used.
        return true
    }

    private fun applyInsetsPadding(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        v.setPadding(
            systemBarsInsets.left,
            systemBarsInsets.top,
            systemBarsInsets.right,
            systemBarsInsets.bottom
        )
        // Returning the insets unconsumed leaves them available to child views.
        return insets
    }

    private fun showShapeSheet() {
        photoEditor.setBrushDrawingMode(true)
        // A new builder each time resets any shape settings picked earlier.
        shapeBuilder = ShapeBuilder()
        photoEditor.setShape(shapeBuilder)
        showBottomSheet(shapeBSFragment)
    }

    private fun showBottomSheet(bottomSheet: BottomSheetDialogFragment?) {
        // Showing a fragment that is already added throws, so repeated taps on imgBrush are
        // ignored while the sheet is open.
        if (bottomSheet != null && !bottomSheet.isAdded) {
            bottomSheet.show(supportFragmentManager, bottomSheet.tag)
        }
    }

}
