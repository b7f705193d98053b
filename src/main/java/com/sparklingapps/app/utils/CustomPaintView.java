/*
 * Records touches as strokes, each with its own paint fixed when the finger went down, and redraws
 * all of them above the image on every draw. Two lists provide undo and redo: undo moves the last
 * stroke to the undone list, redo moves it back, and a new stroke empties the undone list. Each
 * change is reported to the HomeViewModel's isPaintAvailable when one is set.
 */
package com.sparklingapps.app.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;

import app.ui.home.HomeViewModel;

/**
 * The drawing surface: an image view (the picked photo) with the user's strokes over it. The
 * strokes lie on their own transparent layer, so the eraser clears strokes and keeps the photo.
 */
public class CustomPaintView extends AppCompatImageView {
    /**
     * Strokes are drawn in list order, so later strokes, erasers included, cover earlier ones.
     */
    private final ArrayList<Stroke> strokes = new ArrayList<>();
    private final ArrayList<Stroke> undone = new ArrayList<>();
    /**
     * The stroke under the finger. It is null between gestures, and onDraw draws it while it is in
     * progress.
     */
    private Stroke current;
    private HomeViewModel vm;
    /**
     * Color, size and eraser mode apply only to strokes begun after a change; finished strokes
     * keep their own paint.
     */
    private int color = Color.BLACK;
    private float pencilSize = 10f;
    private boolean eraserModeEnabled;

    private static class Stroke {
        final Path path = new Path();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public CustomPaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVm(HomeViewModel vm) {
        this.vm = vm;
    }

    public float getCurrentPencilSize() {
        return pencilSize;
    }

    public void setCurrentPencilSize1(float size) {
        pencilSize = size;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isEraserModeEnabled() {
        return eraserModeEnabled;
    }

    public void setEraserModeEnabled(boolean enabled) {
        eraserModeEnabled = enabled;
    }

    public boolean canUndo() {
        return !strokes.isEmpty();
    }

    public boolean canRedo() {
        return !undone.isEmpty();
    }

    public void undo() {
        if (canUndo()) undone.add(strokes.remove(strokes.size() - 1));
        changed(true);
    }

    public void redo() {
        if (canRedo()) strokes.add(undone.remove(undone.size() - 1));
        changed(true);
    }

    /**
     * Empties both lists, so a clear cannot be undone. A stroke still in progress stays in
     * current.
     */
    public void clear() {
        strokes.clear();
        undone.clear();
        changed(false);
    }

    /**
     * Removes only the photo; the strokes remain.
     */
    public void removeImage() {
        setImageDrawable(null);
    }

    private void changed(boolean paintAvailable) {
        invalidate();
        // With no HomeViewModel set, only the redraw happens.
        if (vm != null) vm.isPaintAvailable().setValue(paintAvailable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = new Stroke();
                current.paint.setStyle(Paint.Style.STROKE);
                current.paint.setStrokeCap(Paint.Cap.ROUND);
                current.paint.setStrokeJoin(Paint.Join.ROUND);
                current.paint.setStrokeWidth(pencilSize);
                current.paint.setColor(color);
                if (eraserModeEnabled) {
                    // CLEAR ignores the color and turns the covered pixels of the stroke layer
                    // transparent.
                    current.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                }
                current.path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves that arrive with no stroke begun are skipped.
                if (current != null) current.path.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                if (current == null) break;
                current.path.lineTo(x, y);
                strokes.add(current);
                undone.clear();
                current = null;
                changed(true);
                break;
            default:
                // Other actions, such as ACTION_CANCEL, are not consumed. A cancelled gesture
                // leaves current set until the next touch down replaces it.
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The offscreen layer holds only the strokes, so CLEAR erases stroke pixels. Without it,
        // the eraser would also wipe the photo that super.onDraw drew.
        int layer = canvas.saveLayer(null, null);
        for (Stroke stroke : strokes) canvas.drawPath(stroke.path, stroke.paint);
        if (current != null) canvas.drawPath(current.path, current.paint);
        // Restoring composites the stroke layer over the image.
        canvas.restoreToCount(layer);
    }
}
