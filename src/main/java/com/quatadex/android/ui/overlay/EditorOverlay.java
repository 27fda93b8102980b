/*
 * Screenshot editor overlay: inflates the editor layout, wires the eraser, pencil and spray
 * buttons to clear the drawing or choose a brush mode, and hides or shows the header and toolbar
 * in response to gestures. OverlayView holds the drawing and is given this overlay in init.
 * setBitmaps hands the file names to a BitmapLoader thread, and BitmapApplier puts the loaded
 * bitmaps into the view. init is called from the constructor, so a subclass that overrides it runs
 * its version before its own fields are initialised.
 */
package com.quatadex.android.ui.overlay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.quatadex.android.R;
import com.quatadex.android.ui.util.BaseOverlay;

public class EditorOverlay extends BaseOverlay implements View.OnClickListener {

    public View deleteButton;
    public View reportButton;
    public View sprayButton;
    public View pencilButton;
    public OverlayView overlayView;
    public View contentView;
    public View header;
    public View toolbar;
    public Handler handler;
    /**
     * Set to PEN by init and switched by the pencil and spray buttons.
     */
    BrushMode mode = BrushMode.PEN;

    /**
     * This overlay is the gesture listener, so onDown, onFling and onSingleTapUp receive its
     * callbacks.
     */
    GestureDetector gestureDetector = new GestureDetector(this);

    public EditorOverlay(Activity activity) {
        // Runs after the field initialisers above, so mode and gestureDetector already exist; a
        // subclass's own fields are not yet initialised here.
        init(activity);
    }

    public void clear() {
        overlayView.clear();
    }

    /**
     * The base editor has no text inputs, so contact, description and title are empty;
     * FeedbackOverlay returns its edit fields instead.
     */
    public String getContact() {
        return "";
    }

    public View getContentView() {
        return contentView;
    }

    public String getDescription() {
        return "";
    }

    public Bitmap getOverlayBitmap() {
        return overlayView.bitmap;
    }

    public String getTitle() {
        return "";
    }

    public void init(Activity activity) {
        contentView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.quatadex_editor, null);

        overlayView = (OverlayView) contentView.findViewById(R.id.quatadex_overlay);
        overlayView.setOverlayLayout(this);
        header = contentView.findViewById(R.id.quatadex_overlay_header);
        toolbar = contentView.findViewById(R.id.quatadex_overlay_toolbar);

        contentView.findViewById(R.id.quatadex_overlay_eraser).setOnClickListener(this);
        pencilButton = contentView.findViewById(R.id.quatadex_overlay_pencil);
        pencilButton.setOnClickListener(this);
        // The pencil starts selected to match the PEN mode set below.
        pencilButton.setSelected(true);
        mode = BrushMode.PEN;
        sprayButton = contentView.findViewById(R.id.quatadex_overlay_spray);
        sprayButton.setOnClickListener(this);
        reportButton = contentView.findViewById(R.id.quatadex_overlay_go_report);
        // The report and delete buttons get no listener here; only the references are kept.
        deleteButton = contentView.findViewById(R.id.quatadex_overlay_delete_screenshot);

        // A handler on the main looper, so work on views can be run on the main thread from other
        // threads.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.quatadex_overlay_eraser) {
            clear();
        } else if (id == R.id.quatadex_overlay_pencil) {
            pencilButton.setSelected(true);
            sprayButton.setSelected(false);
            mode = BrushMode.PEN;
        } else if (id == R.id.quatadex_overlay_spray) {
            pencilButton.setSelected(false);
            sprayButton.setSelected(true);
            mode = BrushMode.SPRAY;
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Every touch-down fades out and hides the header and toolbar; onFling and onSingleTapUp
        // show them again if they are hidden.
        Animation fadeOut = AnimationUtils.loadAnimation(getContentView().getContext(),
                R.anim.quatadex_edit_screeshot_fadeout);

        header.startAnimation(fadeOut);
        toolbar.startAnimation(fadeOut);
        header.setVisibility(View.GONE);
        toolbar.setVisibility(View.GONE);

        // Returning false reports the gesture as not consumed; every handler here does the same.
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Fades in only when hidden, so repeated flings do not restart the animation on bars that
        // are already visible.
        if (header.getVisibility() == View.GONE) {
            Animation fadeIn = AnimationUtils.loadAnimation(getContentView().getContext(),
                    R.anim.quatadex_edit_screeshot_fadein);

            header.startAnimation(fadeIn);
            toolbar.startAnimation(fadeIn);
            header.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.VISIBLE);
        }

        return false;
    }

    public boolean onFlingonSingleTapUp(MotionEvent e) {
        if (header.getVisibility() == View.GONE) {
            Animation fadeIn = AnimationUtils.loadAnimation(getContentView().getContext(),
                    R.anim.quatadex_edit_screeshot_fadein);

            header.startAnimation(fadeIn);
            toolbar.startAnimation(fadeIn);
            header.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.VISIBLE);
        } else {
            Animation fadeOut = AnimationUtils.loadAnimation(getContentView().getContext(),
                    R.anim.quatadex_edit_screeshot_fadeout);

            header.startAnimation(fadeOut);
            toolbar.startAnimation(fadeOut);
            header.setVisibility(View.GONE);
            toolbar.setVisibility(View.GONE);
        }

        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (header.getVisibility() == View.GONE) {
            Animation fadeIn = AnimationUtils.loadAnimation(getContentView().getContext(),
                    R.anim.quatadex_edit_screeshot_fadein);

            header.startAnimation(fadeIn);
            toolbar.startAnimation(fadeIn);
            header.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.VISIBLE);
        }

        return false;
    }

    public void setBitmaps(String fileName, String overlayFileName) {
        // The overlay file name is passed before the screenshot file name.
        new BitmapLoader(this, overlayFileName, fileName).start();
    }

    /**
     * Holds the screenshot at index 0 and the drawing at index 1. It touches views, so it must run
     * on the main thread, and invalidate makes the view redraw with both.
     */
    class BitmapApplier implements Runnable {

        private Bitmap[] bitmaps;

        public BitmapApplier(Bitmap[] bitmaps) {
            this.bitmaps = bitmaps;
        }

        @Override
        public void run() {
            overlayView.setScreenshotBitmap(bitmaps[0]);
            overlayView.setOverlayBitmap(bitmaps[1]);
            overlayView.invalidate();
        }
    }

    enum BrushMode {
        PEN, SPRAY
    }
}
