/*
 * Checks that CollapsingTextDrawer blends position, colour and text size in proportion to the
 * expansion fraction, running on Robolectric with native graphics. The test sets up the drawer on
 * a laid-out 400x300 view, then draws at fractions 0, 1 and 0.5. Each draw goes into a canvas
 * subclass that records what was drawn. The ends must match the configured bounds, colours and
 * sizes, and the midpoint must be their average.
 */
package com.google.android.material.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

import com.gmail.viertelstein.passwordgenerator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * CollapsingTextDrawer draws its text between the expanded bounds (fraction 0) and the collapsed
 * bounds (1).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollapsingTextTest {

    // records the text CollapsingTextDrawer draws, where, in which colour and at which size after
    // the canvas scale
    private static class RecordingCanvas extends Canvas {
        /**
         * These fields keep only the most recent drawText call, since each call overwrites them.
         */
        String text;
        float x;
        float y;
        int color;
        float size;

        RecordingCanvas() {
            // The bitmap size matches the 400x300 layout of the view used in the test.
            super(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
            this.text = text.subSequence(start, end).toString();
            this.x = x;
            this.y = y;
            this.color = paint.getColor();
            float[] matrix = new float[9];
            getMatrix().getValues(matrix);
            // Multiplying by MSCALE_X folds any canvas scaling into the recorded size. For
            // example, a paint size of 20 under a 2x scale records 40, whether the drawer scales
            // the paint or the canvas.
            this.size = paint.getTextSize() * matrix[Matrix.MSCALE_X];
        }
    }

    /**
     * A fresh canvas per call keeps one fraction's record from leaking into the next.
     */
    private static RecordingCanvas draw(CollapsingTextDrawer helper, float fraction) {
        helper.setExpansionFraction(fraction);
        RecordingCanvas canvas = new RecordingCanvas();
        helper.draw(canvas);
        return canvas;
    }

    @Test
    public void drawsBetweenExpandedAndCollapsed() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        activity.setTheme(R.style.Theme_AppCompat_Light);
        View view = new View(activity);
        view.layout(0, 0, 400, 300);

        CollapsingTextDrawer helper = new CollapsingTextDrawer(view);
        helper.setExpandedBounds(40, 200, 400, 300);
        helper.setCollapsedBounds(10, 0, 210, 100);
        helper.setExpandedTextSize(40f);
        helper.setCollapsedTextAppearance(R.style.TextAppearance_AppCompat_Small);
        // The expected collapsed size is read from resources rather than hard-coded.
        float collapsedSize = activity.getResources().getDimension(R.dimen.abc_text_size_small_material);
        helper.setExpandedTextColor(ColorStateList.valueOf(Color.RED));
        helper.setCollapsedTextColor(ColorStateList.valueOf(Color.BLUE));
        helper.setText("Title");

        RecordingCanvas expanded = draw(helper, 0f);
        assertEquals("Title", expanded.text);
        assertEquals(40f, expanded.x, 0.01f);
        // The baseline depends on font metrics, so it is only checked to lie within the expanded
        // bounds.
        assertTrue(expanded.y > 200 && expanded.y <= 300);
        assertEquals(Color.RED, expanded.color);
        assertEquals(40f, expanded.size, 0.01f);

        RecordingCanvas collapsed = draw(helper, 1f);
        assertEquals(10f, collapsed.x, 0.01f);
        assertTrue(collapsed.y > 0 && collapsed.y <= 100);
        assertEquals(Color.BLUE, collapsed.color);
        assertEquals(collapsedSize, collapsed.size, 0.01f);

        RecordingCanvas half = draw(helper, 0.5f);
        // The left edge is linear: 40 + (10 - 40) * 0.5 = 25.
        assertEquals(25f, half.x, 0.01f);
        assertEquals((expanded.y + collapsed.y) / 2, half.y, 0.01f);
        // Halfway between red (255,0,0) and blue (0,0,255), the assertion expects 127 for red and
        // blue and 0 for green, compared exactly.
        assertEquals(Color.rgb(127, 0, 127), half.color);
        assertEquals((40f + collapsedSize) / 2, half.size, 0.01f);
    }
}
