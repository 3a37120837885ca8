/*
 * Robolectric test that uses the paint tool's views directly. It clicks a colour and a stroke in
 * the selector, draws one stroke with three touch events, collects the paints of the drawn draft
 * through a Canvas subclass, and then undoes. The undo listener's calls are kept in order, so the
 * last entry is the current undo state.
 */
package com.lorrovia.sdk.ubform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lorrovia.sdk.ubform.screenshot.annotation.paint.PaintAnnotationTool;
import com.lorrovia.sdk.ubform.screenshot.annotation.paint.UbDrawingView;
import com.lorrovia.sdk.ubform.sdk.form.model.UbColors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/**
 * N6: the paint tool draws with the colour and stroke picked in its selector, and a stroke can be
 * undone.
 */
@RunWith(RobolectricTestRunner.class)
public class PaintAnnotationToolTest {

    @Test
    public void drawsWithThePickedColourAndStrokeAndUndoes() {
        Application app = RuntimeEnvironment.getApplication();
        PaintAnnotationTool tool = new PaintAnnotationTool(UbColors.Companion.fromJson(null));
        List<Boolean> undoable = new ArrayList<>();
        // Each call is appended and the lambda returns Unit.INSTANCE, since the listener is a
        // Kotlin function type.
        tool.setUndoListener(canUndo -> {
            undoable.add(canUndo);
            return Unit.INSTANCE;
        });
        View drawing = tool.createView(app);
        ViewGroup selector = (ViewGroup) tool.getToolPicker().createView(app);

        // The selector's children are clicked by index (child 1, then child 3 of child 3), so the
        // test depends on the selector's layout order.
        selector.getChildAt(1).performClick();
        ((ViewGroup) selector.getChildAt(3)).getChildAt(3).performClick();
        // Down at (10,10), move to (60,40) and up there, at event times 0, 10 and 20 ms, form a
        // single stroke.
        drawing.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0));
        drawing.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60f, 40f, 0));
        drawing.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 60f, 40f, 0));

        List<Paint> strokes = new ArrayList<>();
        // Only drawPath is overridden, so each path the draft draws adds its paint and other draw
        // calls are ignored.
        tool.getDraft().draw(new Canvas() {
            @Override
            public void drawPath(Path path, Paint paint) {
                strokes.add(paint);
            }
        });
        assertEquals(1, strokes.size());
        assertEquals(Color.parseColor("#1E88E5"), strokes.get(0).getColor());
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.ub_pencil_stroke_width),
                strokes.get(0).getStrokeWidth(), 0f);
        // After the stroke, the last listener call must report that undo is possible.
        assertEquals(Boolean.TRUE, undoable.get(undoable.size() - 1));

        ((UbDrawingView) tool.getView()).undo();
        // Undoing the only stroke makes the listener report false, and no draft is left.
        assertEquals(Boolean.FALSE, undoable.get(undoable.size() - 1));
        assertNull(tool.getDraft());
    }
}
