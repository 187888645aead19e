/*
 * Drives the camera tracing screen and the drawing canvas under Robolectric, using a generated
 * reference picture and synthetic touches, and checks opacity, zoom, drag, pinch, lock, undo and
 * eraser behaviour. picture() writes the image that each screen receives as its "bitmap_uri"
 * extra. touch() and pinchOut() hand events straight to Activity.onTouchEvent, while stroke()
 * routes them through the window so views on the way can consume them. The camera test opens the
 * camera by calling surfaceCreated itself and then reads the activity's private camera field, so
 * the test depends on that field's name.
 */
package com.ixnonor.crafts.drawing_overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.ixnonor.crafts.R;
import com.ixnonor.crafts.drawing_overlay.canvas.DrawCanvasActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import bottomsheets.ShapeBSFragment;
import ja.burhanrashid52.photoeditor.DrawingView;
import ja.burhanrashid52.photoeditor.PhotoEditorView;
import ja.burhanrashid52.photoeditor.shape.ShapeType;
import start.Screens;

@RunWith(RobolectricTestRunner.class)
public class DrawingScreensTest {
    private static String picture() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "reference.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file).toString();
    }

    /**
     * Sends a one-pointer event, with equal down and event times, to the activity alone and
     * bypasses the view hierarchy, so callers rely on the activity's own onTouchEvent to move the
     * overlay.
     */
    private static void touch(Activity activity, int action, float x, float y) {
        activity.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** A second finger moving away from a first one that stays put. */
    private static void pinchOut(Activity activity) {
        // One time base keeps every pointer event in a single gesture, and each later event is 20
        // ms after the one before.
        long now = SystemClock.uptimeMillis();
        touch(activity, MotionEvent.ACTION_DOWN, 100, 300);
        // The gap runs 120, 290, 460, 630, 800, which gives five two-finger events; the first
        // finger stays at (100, 300) throughout, so only the spread grows.
        for (int apart = 120, i = 0; apart <= 800; apart += 170, i++) {
            MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            // Pointer 0 keeps the default id 0, so the second finger needs a distinct id to count
            // as a new finger.
            fingers[1].id = 1;
            at[0].x = 100;
            at[0].y = 300;
            at[1].x = 100 + apart;
            at[1].y = 300;
            // The first pass announces the second finger as a pointer-down at index 1, shifted
            // into the action's pointer-index bits; later passes are plain moves.
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            activity.onTouchEvent(MotionEvent.obtain(now, now + 20 * i, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
        }
    }

    /** A finger stroke on the screen, in the editor's coordinates. */
    private static void stroke(Activity activity, View editor, float x1, float y1, float x2, float y2) {
        // getLocationInWindow gives the editor's top-left corner in window coordinates, and adding
        // it lets callers write x1..y2 relative to the editor.
        int[] at = new int[2];
        editor.getLocationInWindow(at);
        // Dispatching through the decor view lets the editor's child views receive the stroke,
        // unlike touch(), which reaches only the activity.
        View window = activity.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        // Down, move and up, 10 ms apart, form one complete stroke, so the canvas test can count
        // one path per call.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + x1, at[1] + y1, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, at[0] + x2, at[1] + y2, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, at[0] + x2, at[1] + y2, 0));
    }

    @Test
    public void cameraOverlayTracesThePictureOverThePreview() throws Exception {
        // The permission is granted before the activity starts so that surfaceCreated goes on to
        // open the camera; the next test covers the path without it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraOverlayActivity.class).putExtra("bitmap_uri", picture());
        CameraOverlayActivity activity = Robolectric.buildActivity(CameraOverlayActivity.class, intent).setup().get();
        // The surface callback is called by hand so that the activity opens the camera and starts
        // the preview.
        activity.surfaceCreated(((SurfaceView) activity.findViewById(R.id.surfaceView)).getHolder());
        // The camera can only be reached through the private field named "camera"; renaming that
        // field breaks this lookup.
        java.lang.reflect.Field opened = CameraOverlayActivity.class.getDeclaredField("camera");
        opened.setAccessible(true);
        Camera camera = (Camera) opened.get(activity);
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(90, shadowOf(camera).getDisplayOrientation());
        ImageView overlay = activity.findViewById(R.id.overlayImageView);
        // The overlay image is not necessarily set when setup returns, so the test waits for a
        // drawable before using the controls.
        assertTrue(Screens.await(() -> overlay.getDrawable() != null));

        ((SeekBar) activity.findViewById(R.id.opacitySeekBar)).setProgress(50);
        // 127 is 255 × 50 / 100 rounded down, the image alpha the test expects for progress 50.
        assertEquals(127, overlay.getImageAlpha());
        SeekBar zoom = activity.findViewById(R.id.zoomSeekBar);
        zoom.setProgress(75);
        // Progress 75 must give a scale of exactly 2.0, and the later pinch is measured against
        // this scale.
        assertEquals(2.0f, overlay.getScaleX(), 0.001f);
        // A drag from (10, 10) to (30, 50) moves the overlay by the finger's delta: 30 − 10 = 20
        // horizontally and 50 − 10 = 40 vertically.
        touch(activity, MotionEvent.ACTION_DOWN, 10, 10);
        touch(activity, MotionEvent.ACTION_MOVE, 30, 50);
        assertEquals(20f, overlay.getTranslationX(), 0.001f);
        assertEquals(40f, overlay.getTranslationY(), 0.001f);
        pinchOut(activity);
        // The pinched scale is kept so the test can show later that the lock freezes it.
        float pinched = overlay.getScaleX();
        assertTrue(pinched > 2.0f);

        // Locking disables the zoom seek bar and swaps the icon to the closed lock, and after it
        // drags and pinches must leave the overlay as it is.
        activity.findViewById(R.id.lockImageView).performClick();
        assertFalse(zoom.isEnabled());
        assertEquals(R.drawable.ic_close_lock, shadowOf(((ImageView) activity.findViewById(R.id.lockImageView)).getDrawable()).getCreatedFromResId());
        touch(activity, MotionEvent.ACTION_DOWN, 10, 10);
        touch(activity, MotionEvent.ACTION_MOVE, 90, 90);
        // The translation is still 20 after an 80-pixel drag, so the locked overlay ignored the
        // move.
        assertEquals(20f, overlay.getTranslationX(), 0.001f);
        pinchOut(activity);
        assertEquals(pinched, overlay.getScaleX(), 0.001f);

        activity.findViewById(R.id.arrowImageView).performClick();
        // The arrow's effect is checked only after 300 ms of settling, and its expected end
        // rotation is 270 degrees.
        Screens.settle(Duration.ofMillis(300));
        assertEquals(270f, activity.findViewById(R.id.arrowImageView).getRotation(), 0.001f);

        // Back does not finish the activity at once: it shows an exit dialog, and only the
        // dialog's positive button finishes.
        activity.getOnBackPressedDispatcher().onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle(Duration.ZERO);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAPictureOrTheCameraPermissionItAsksThenPointsToSettings() {
        // With no bitmap_uri extra and no CAMERA grant, this test follows the path where
        // permission has to be asked for.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraOverlayActivity.class);
        CameraOverlayActivity activity = Robolectric.buildActivity(CameraOverlayActivity.class, intent).setup().get();
        // With the rationale flag true, the surface callback first shows an explanation dialog,
        // and its positive button makes the actual request.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        activity.surfaceCreated(((SurfaceView) activity.findViewById(R.id.surfaceView)).getHolder());
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle(Duration.ZERO);
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Clearing the rationale flag before the denial stands for a user who declined further
        // prompts, and the activity answers with a dialog that leads to settings.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        // Request code 100 is passed in directly, so the test assumes the activity asked for the
        // camera with that code.
        activity.onRequestPermissionsResult(100, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle(Duration.ZERO);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent opens this app's own details page through a package: URI.
        assertEquals("package:com.ixnonor.crafts", settings.getData().toString());
    }

    @Test
    public void drawCanvasDrawsWithTheChosenShapeAndUndoes() throws Exception {
        // The canvas gets the same reference picture and shows it as an overlay beside the drawing
        // surface.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrawCanvasActivity.class).putExtra("bitmap_uri", picture());
        DrawCanvasActivity activity = Robolectric.buildActivity(DrawCanvasActivity.class, intent).setup().get();
        Screens.settle(Duration.ZERO);
        // The DrawingView is found by type among the editor's children; if several match, the last
        // one wins, and if none matches, the next line fails with a NullPointerException.
        DrawingView drawing = null;
        PhotoEditorView editor = activity.findViewById(R.id.photoEditorView);
        for (int i = 0; i < editor.getChildCount(); i++) {
            if (editor.getChildAt(i) instanceof DrawingView) {
                drawing = (DrawingView) editor.getChildAt(i);
            }
        }
        assertTrue(drawing.isDrawingEnabled());
        // The shape bottom sheet is expected to be the first fragment and to be showing already
        // when the screen opens.
        ShapeBSFragment sheet = (ShapeBSFragment) activity.getSupportFragmentManager().getFragments().get(0);
        assertTrue(sheet.isAdded());
        ((RadioButton) sheet.requireView().findViewById(R.id.shapeOval)).performClick();
        // Each sheet control writes straight into the drawing view's current shape builder, so the
        // oval shape, opaque red 0xFFFF0000, size 40 and opacity 100 are all read back from it.
        assertEquals(ShapeType.Oval.INSTANCE, drawing.getCurrentShapeBuilder().getShapeType());
        sheet.requireView().findViewById(R.id.colorRed).performClick();
        assertEquals(0xFFFF0000, drawing.getCurrentShapeBuilder().getShapeColor());
        ((SeekBar) sheet.requireView().findViewById(R.id.shapeSize)).setProgress(40);
        assertEquals(40f, drawing.getCurrentShapeBuilder().getShapeSize(), 0.001f);
        ((SeekBar) sheet.requireView().findViewById(R.id.shapeOpacity)).setProgress(100);
        assertEquals(Integer.valueOf(100), drawing.getCurrentShapeBuilder().getShapeOpacity());

        sheet.dismiss();
        Screens.settle(Duration.ZERO);
        // Once the sheet is gone, the drawing surface must fill the editor's full height.
        assertEquals(editor.getHeight(), drawing.getHeight());
        stroke(activity, editor, 10, 10, 100, 120);
        stroke(activity, editor, 30, 200, 150, 220);
        // Each stroke leaves one path, and the editor's translation staying at 0 shows that a
        // one-finger stroke draws rather than pans.
        assertEquals(2, drawing.getDrawingPath().first.size());
        assertEquals(0f, editor.getTranslationX(), 0.001f);
        // Undo removes the newest path (2 → 1) and redo puts it back (1 → 2).
        activity.findViewById(R.id.imgUndo).performClick();
        assertEquals(1, drawing.getDrawingPath().first.size());
        activity.findViewById(R.id.imgRedo).performClick();
        assertEquals(2, drawing.getDrawingPath().first.size());

        // Eraser strokes are kept as paths too, so the count rises to 3; the newest path carries a
        // transfer mode on its paint.
        activity.findViewById(R.id.imgEraser).performClick();
        stroke(activity, editor, 10, 10, 100, 120);
        assertEquals(3, drawing.getDrawingPath().first.size());
        assertNotNull(drawing.getDrawingPath().first.peek().getPaint().getXfermode());

        // The reference overlay uses the same opacity mapping as the camera screen, so progress 50
        // gives alpha 127.
        ImageView reference = activity.findViewById(R.id.overlayImageView);
        assertNotNull(reference.getDrawable());
        ((SeekBar) activity.findViewById(R.id.opacitySeekBar)).setProgress(50);
        assertEquals(127, reference.getImageAlpha());
        ((SeekBar) activity.findViewById(R.id.zoomSeekBar)).setProgress(75);
        // Zoom scales the editor and the reference together, both to 2.0 at progress 75, and a
        // pinch then grows the reference past that.
        assertEquals(2.0f, editor.getScaleX(), 0.001f);
        assertEquals(2.0f, reference.getScaleX(), 0.001f);
        pinchOut(activity);
        assertTrue(reference.getScaleX() > 2.0f);
    }
}
