package com.quatadex.android.ui.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Random;

/**
 * Shows the screenshot with the drawing layer (bitmap) over it. Touches go to the editor's
 * gestures and draw on the layer as the editor's brush says: lines for PEN, dots for SPRAY. The
 * layer has the screenshot's size; touches are scaled from the view to it.
 */
public class OverlayView extends View {
    public Bitmap bitmap;
    private Bitmap screenshot;
    private Canvas layerCanvas;
    private EditorOverlay editor;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private float lastX;
    private float lastY;

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(8f);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOverlayLayout(EditorOverlay editor) {
        this.editor = editor;
    }

    public void setScreenshotBitmap(Bitmap screenshot) {
        this.screenshot = screenshot;
    }

    /**
     * Starts the layer from a copy of the given overlay, or empty when it is null.
     */
    public void setOverlayBitmap(Bitmap overlay) {
        if (overlay != null) {
            bitmap = overlay.copy(Bitmap.Config.ARGB_8888, true);
        } else if (screenshot != null) {
            bitmap = Bitmap.createBitmap(screenshot.getWidth(), screenshot.getHeight(), Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        }
        layerCanvas = new Canvas(bitmap);
    }

    public void clear() {
        if (bitmap != null) {
            bitmap.eraseColor(Color.TRANSPARENT);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (bitmap == null) {
            setOverlayBitmap(null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        editor.gestureDetector.onTouchEvent(event);
        if (bitmap == null) {
            setOverlayBitmap(null);
        }
        float scaleX = getWidth() > 0 ? (float) bitmap.getWidth() / getWidth() : 1f;
        float scaleY = getHeight() > 0 ? (float) bitmap.getHeight() / getHeight() : 1f;
        float x = event.getX() * scaleX;
        float y = event.getY() * scaleY;
        if (editor.mode == EditorOverlay.BrushMode.SPRAY) {
            for (int i = 0; i < 20; i++) {
                layerCanvas.drawCircle(x + random.nextInt(41) - 20, y + random.nextInt(41) - 20, 2f, paint);
            }
        } else if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            layerCanvas.drawLine(lastX, lastY, x, y, paint);
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect target = new Rect(0, 0, getWidth(), getHeight());
        if (screenshot != null) {
            canvas.drawBitmap(screenshot, null, target, null);
        }
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, target, null);
        }
    }
}
