package com.quatadex.android.ui.overlay;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes the overlay and screenshot files off the main thread, then hands them to the editor as
 * {screenshot, overlay}. A null or unreadable overlay file gives a null overlay.
 */
class BitmapLoader extends Thread {
    final EditorOverlay editor;
    final String overlayFileName;
    final String screenshotFileName;

    BitmapLoader(EditorOverlay editor, String overlayFileName, String screenshotFileName) {
        this.editor = editor;
        this.overlayFileName = overlayFileName;
        this.screenshotFileName = screenshotFileName;
    }

    @Override
    public void run() {
        Bitmap screenshot = screenshotFileName == null ? null : BitmapFactory.decodeFile(screenshotFileName);
        Bitmap overlay = overlayFileName == null ? null : BitmapFactory.decodeFile(overlayFileName);
        editor.handler.post(editor.new BitmapApplier(new Bitmap[]{screenshot, overlay}));
    }
}
